/*
 * Carries keyword suggestions as a plain array with no accessor methods.
 */
package com.sina.sinablog.models.jsonui;

public class SearchKeySuggest {
   public String[] data;   // 对关键字的数组

}
