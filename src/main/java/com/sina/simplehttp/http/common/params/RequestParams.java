/*
 * Keeps the uri and an ordered map of text values.
 */
package com.sina.simplehttp.http.common.params;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The address of a request and its parameters, in the order they were added; a value is sent as
 * its text.
 */
public class RequestParams {

    private final String uri;
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public RequestParams(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public Map<String, String> getParams() {
        // The live map, so changes made through it change the request.
        return params;
    }

    public void addParameter(String name, Object value) {
        // null becomes "". Adding a name again replaces its value but keeps its first position, as
        // LinkedHashMap does.
        params.put(name, value == null ? "" : String.valueOf(value));
    }

    public void removeParameter(String name) {
        params.remove(name);
    }
}
