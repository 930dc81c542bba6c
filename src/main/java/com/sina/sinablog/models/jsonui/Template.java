package com.sina.sinablog.models.jsonui;

import java.io.Serializable;

/**
 * 文章模板更新服务器信息
 */

public class Template implements Serializable{
    //文章js文件
    public String mOldJavascript;

    //文章Html文件
    public String mOldHtml;

    //文章js文件
    public String mModuleJavascript;

    //Html文件
    public String mModuleHtml;
}
