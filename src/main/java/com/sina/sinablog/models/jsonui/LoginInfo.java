/*
 * Holds login result strings plus a cookies map in which each key carries a list of string values.
 */
package com.sina.sinablog.models.jsonui;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

public class LoginInfo {

    public String expire;
    public String sub;
    public String uid;
    // 两个字段名都可解析
    @SerializedName(value = "cookies",alternate = "cookie")
    public HashMap<String, ArrayList<String>> cookies;
}
