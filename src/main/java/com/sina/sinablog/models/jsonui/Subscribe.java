/*
 * Subscription entry that also carries local paging state; it inherits the six guide-blogger
 * fields and adds public reply fields next to private local ones.
 */
package com.sina.sinablog.models.jsonui;

/**
 * 一个订阅 (栏目). result 1 表示已订阅; dbId is the local row id, the marks and request time its
 * paging state. A recommended subscription is a blog, with the fields of GuideAttention.
 */
public class Subscribe extends GuideAttention {

    public String id;
    public String name;
    public int result;
    public String mLastReadTime;
    public int unReadNum;

    private int dbId;
    /**
     * markStart and markEnd are ints here, unlike the long marks in ArticleClass, and like
     * requestTime they have setters only.
     */
    private int markStart;
    private int markEnd;
    private long requestTime;

    public int getDbId() {
        return dbId;
    }

    public void setDbId(int dbId) {
        this.dbId = dbId;
    }

    public void setMarkStart(int markStart) {
        this.markStart = markStart;
    }

    public void setMarkEnd(int markEnd) {
        this.markEnd = markEnd;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }
}
