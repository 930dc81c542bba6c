/*
 * Serializable list-entry shape exposing id, picture, title, time text, content and read flag.
 */
package com.sina.sinablog.models.jsonui.topic;

import java.io.Serializable;

public interface IAttention extends Serializable {
    String getOptionId();

    String getPic();

    String getTitle();

    String getTime();

    String getContent();

    boolean isRead();
}
