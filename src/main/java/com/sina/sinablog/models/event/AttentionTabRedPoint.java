package com.sina.sinablog.models.event;

/**
 * 关注tab小红点
 */
public class AttentionTabRedPoint {
}
