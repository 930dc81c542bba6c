/*
 * Carries one serial id string supplied to the constructor.
 */
package com.sina.sinablog.models.event;

public class ArticleSerialChangeEvent {

    public String serialId;

    public ArticleSerialChangeEvent(String serialId) {
        this.serialId = serialId;
    }
}
