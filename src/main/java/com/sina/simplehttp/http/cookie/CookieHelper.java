/*
 * Empty package-private final class with no members or behavior.
 */
package com.sina.simplehttp.http.cookie;

final class CookieHelper {
}
