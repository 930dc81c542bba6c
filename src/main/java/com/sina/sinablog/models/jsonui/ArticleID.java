/*
 * Serializable holder of an article's string id, which starts as an empty string rather than null.
 */
package com.sina.sinablog.models.jsonui;

import java.io.Serializable;

public class ArticleID implements Serializable {
    private String article_id = "";

    public String getArticle_id() {
        return article_id;
    }

    public void setArticle_id(String article_id) {
        this.article_id = article_id;
    }
}
