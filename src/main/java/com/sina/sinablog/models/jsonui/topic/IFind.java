/*
 * Attention option also exposing description, title, picture, fan count, id and selection.
 */
package com.sina.sinablog.models.jsonui.topic;

public interface IFind extends IAttentionOption {
    String getDesc();

    String getTitle();

    String getPic();

    int getFansNum();

    String getIds();

    boolean getIsSelected();
}
