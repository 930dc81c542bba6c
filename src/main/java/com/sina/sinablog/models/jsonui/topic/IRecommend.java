/*
 * Serializable attention option for recommendation rows, whose content text is built with a
 * Context.
 */
package com.sina.sinablog.models.jsonui.topic;

import android.content.Context;

import java.io.Serializable;

public interface IRecommend extends Serializable, IAttentionOption {
    String getTitle();

    String getTime();

    String getPic();

    String getContent(Context context);
}
