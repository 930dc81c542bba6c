/*
 * Converts article tags between the list form and the comma-joined string form, and edits tag
 * lists in place.
 */
package com.sina.sinablog.ui.article;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 博文标签: the models keep the tags as a list, the screens and the server as one comma-joined
 * string ("a,b").
 */
public class ArticleTagHelper {

    private static final String SEPARATOR = ",";

    /**
     * Null or empty gives "".
     */
    public static String joinTags(List<String> tags) {
        return tags == null ? "" : TextUtils.join(SEPARATOR, tags);
    }

    /**
     * Empty entries are dropped: "a,,b" gives [a, b].
     */
    public static List<String> splitTags(String tags) {
        List<String> list = new ArrayList<String>();
        // tags must not be null. Each piece is trimmed, so " a , b" gives [a, b], and a blank
        // piece such as " " is dropped like an empty one.
        for (String tag : tags.split(SEPARATOR)) {
            if (!TextUtils.isEmpty(tag.trim())) {
                list.add(tag.trim());
            }
        }
        return list;
    }

    public static boolean containsTag(List<String> tags, String tag) {
        return tags != null && tags.contains(tag);
    }

    /**
     * Adds to the caller's own list rather than a copy; only a null list gets a new one.
     * Duplicates are not checked, so adding "a" twice keeps two entries.
     */
    public static List<String> addTag(List<String> tags, String tag) {
        List<String> list = tags == null ? new ArrayList<String>() : tags;
        list.add(tag);
        return list;
    }

    /**
     * tags must not be null. Only the first equal entry is removed, and the caller's list itself
     * is changed.
     */
    public static List<String> removeTag(List<String> tags, String tag) {
        tags.remove(tag);
        return tags;
    }
}
