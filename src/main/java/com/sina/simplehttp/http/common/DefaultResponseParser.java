/*
 * One shared Gson turns a JSON body into an instance of the given class.
 */
package com.sina.simplehttp.http.common;

import com.google.gson.Gson;

/**
 * Reads a JSON body into the bean by its field names.
 */
public class DefaultResponseParser {

    private static final Gson GSON = new Gson();

    public <T> T parse(Class<T> type, String body) {
        return GSON.fromJson(body, type);
    }
}
