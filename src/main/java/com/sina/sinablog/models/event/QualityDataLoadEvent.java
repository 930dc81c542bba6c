/*
 * Describes a paged load with subject and module ids, an int page number and a page size, all set
 * by the one constructor.
 */
package com.sina.sinablog.models.event;

/**
 * 来自于精品的专栏和经典的事件加载
 */

public class QualityDataLoadEvent {

    public QualityDataLoadEvent(String subjectId, String moduleId, int page, int pageSize) {
        this.subjectId = subjectId;
        this.moduleId = moduleId;
        this.page = page;
        this.pageSize = pageSize;
    }

    public String subjectId;

    public String moduleId;

    public int page;

    public int pageSize;
}
