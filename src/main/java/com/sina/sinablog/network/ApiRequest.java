/*
 * Abstract RequestCallback that only forwards the tag and an optional page name to its parent.
 */
package com.sina.sinablog.network;

public abstract class ApiRequest<T> extends RequestCallback<T> {

    public ApiRequest(Object tag) {
        super(tag);
    }

    public ApiRequest(Object tag, String pageName) {
        super(tag, pageName);
    }
}
