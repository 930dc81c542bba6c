/*
 * Public-field page of Favourite items with a count and int start and end marks.
 */
package com.sina.sinablog.models.jsonui;

import java.util.List;

public class FavouriteList {
    public int endMark;
    public int fav_count;
    public List<Favourite> fav_list;
    public int startMark;
}
