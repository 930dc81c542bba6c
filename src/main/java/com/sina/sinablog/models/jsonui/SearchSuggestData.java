/*
 * Holds the suggestion strings returned by a search-suggest request.
 */
package com.sina.sinablog.models.jsonui;

public class SearchSuggestData {

    public String[] data;
}
