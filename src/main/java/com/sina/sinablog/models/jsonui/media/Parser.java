package com.sina.sinablog.models.jsonui.media;

import android.content.Context;

/**
 * Models that are read from a JSON string and written back out as a string.
 */
public interface Parser {

    /**
     * 解析json文件
     *
     * @param text 输入的JSON串
     * @return 解析成功返回true，解析失败返回false
     */
    public boolean parser(String text);


    /**
     * 序列化
     *
     * @return 序列化后的字符串，失败时返回：null
     */
    public String serializer(Context context,int serialIndex);

}
