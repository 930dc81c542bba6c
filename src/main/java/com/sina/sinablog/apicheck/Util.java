/*
 * Empty public class with no members; it carries no behavior.
 */
package com.sina.sinablog.apicheck;

public class Util {
}
