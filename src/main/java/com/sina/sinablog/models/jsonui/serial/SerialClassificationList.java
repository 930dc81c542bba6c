/*
 * Adds a public children list, so a top-level category carries its subcategories.
 */
package com.sina.sinablog.models.jsonui.serial;

import java.util.ArrayList;

/**
 * 连载分类的一个大类和它的小类
 */
public class SerialClassificationList extends SerialClassification {

    public ArrayList<SerialClassification> children;
}
