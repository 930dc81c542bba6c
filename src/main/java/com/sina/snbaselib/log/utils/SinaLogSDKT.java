/*
 * Single tag provider whose tag() returns its constant name, CODE.
 */
package com.sina.snbaselib.log.utils;

import app.log.api.TagProvider;

/**
 * log Sdk 在App内区分不同模块的日志Tag
 */
public enum SinaLogSDKT implements TagProvider {

    /**
     * 默认Log所使用的Tag
     */
    CODE;

    @Override
    public String tag() {
        return toString();
    }
}
