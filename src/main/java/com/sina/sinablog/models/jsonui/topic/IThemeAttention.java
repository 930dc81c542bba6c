/*
 * Serializable attention option giving a title, a picture and content text built with a Context.
 */
package com.sina.sinablog.models.jsonui.topic;

import android.content.Context;

import java.io.Serializable;

public interface IThemeAttention extends Serializable, IAttentionOption {
    String getTitle();

    String getPic();

    String getContent(Context context);

}
