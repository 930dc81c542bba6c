/*
 * Read-record response whose obtainUIModel returns the object itself, so callers use data
 * directly.
 */
package com.sina.sinablog.models.jsonui;

import com.sina.sinablog.models.jsondata.BaseJsonData;

/**
 * 阅读中心，我的阅读记录
 */
public class MyReadRecordItem extends BaseJsonData<MyReadRecordItem>{

    public UseTimeItem data;
    @Override
    public MyReadRecordItem obtainUIModel() {
        return this;
    }
}
