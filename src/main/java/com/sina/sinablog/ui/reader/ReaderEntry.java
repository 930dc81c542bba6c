/*
 * Plain holder for one reader entry. The constructor maps the string "undefined", in any letter
 * case, to "none" for source and to an empty string for tag. Any other value, including null, is
 * stored as given.
 */
package com.sina.sinablog.ui.reader;

public class ReaderEntry {
    public String url;
    public String title;
    public String source;
    public String tag;
    public boolean visible;
    public boolean enabled;

    public ReaderEntry(String url, String title, String source, String tag, boolean visible, boolean enabled) {
        this.url = url;
        this.title = title;
        this.source = "undefined".equalsIgnoreCase(source) ? "none" : source;
        this.tag = "undefined".equalsIgnoreCase(tag) ? "" : tag;
        this.visible = visible;
        this.enabled = enabled;
    }
}
