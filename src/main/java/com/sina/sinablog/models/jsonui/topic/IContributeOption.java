/*
 * Attention option that also reports an add-action type code.
 */
package com.sina.sinablog.models.jsonui.topic;

public interface IContributeOption extends IAttentionOption {
    String getAddActionType();
}
