/*
 * Values AbsModel stores as a model's main and sub type.
 */
package com.sina.sinablog.models.jsonui.media;

public enum ModelType {
    TITLE, TEXT, IMAGE, VIDEO, SUB_IMAGE
}
