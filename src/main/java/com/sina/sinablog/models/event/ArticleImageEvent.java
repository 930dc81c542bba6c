/*
 * Groups an int index with an article id and an image URL, all passed to the single constructor.
 */
package com.sina.sinablog.models.event;

public class ArticleImageEvent {

    public int index;
    public String article_id;
    public String image_url;

    public ArticleImageEvent(int index,String article_id,String image_url){
        this.index = index;
        this.article_id = article_id;
        this.image_url = image_url;
    }
}
