/*
 * The request methods on offer; only GET.
 */
package com.sina.simplehttp.http.common;

public enum HttpMethod {
    GET
}
