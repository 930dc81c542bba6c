/*
 * Adjusts image URLs and request headers for Glide's URL loading. For URLs on numbered sinaimg.cn
 * hosts, getUrl swaps the first path segment for a size tag. getHeaders makes every request carry
 * the User-Agent value that is computed once when the class loads.
 */
package com.sina.sinablog.config;

import android.content.Context;

import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SinaImageUrlLoader extends BaseGlideUrlLoader<String> {

    private static final String USER_AGENT_HEADER = "User-Agent";
    private static final String LARGE_SIZE_TAG = "wap640";
    private static final String SMALL_SIZE_TAG = "wap320";

    private static final Headers DEFAULT_HEADERS;

    private static String userAgent = BlogConfig.getUserAgent(null);

    static {
        DEFAULT_HEADERS = new LazyHeaders.Builder()
                .addHeader(USER_AGENT_HEADER, userAgent)
                .build();
    }
    /**
     * The tag that getUrl puts in place of the host's first path segment.
     */
    private String sizeTag = SMALL_SIZE_TAG;

    public SinaImageUrlLoader(Context context) {
        super(context);
    }


    @Override
    protected Headers getHeaders(String url, int width, int height) {

        // Headers from the base loader are copied first, and the user agent is appended after
        // them.
        Headers headers = super.getHeaders(url, width, height);

        //如果客户端给的header为null，直接使用默认的header
        if (headers == null) {
            return DEFAULT_HEADERS;
        }

        LazyHeaders.Builder builder = new LazyHeaders.Builder();
        //添加客户端提供的headers
        Map<String, String> map = headers.getHeaders();
        for (String it : map.keySet()) {
            builder.addHeader(it, map.get(it));
        }

        //添加自己的header：user-agent
        builder.addHeader(USER_AGENT_HEADER, userAgent);
        return builder.build();
    }

    @Override
    protected String getUrl(String url, int width, int height) {

        //把新浪图片地址中的尺寸标记替换成 sizeTag
        Pattern p_sm = Pattern.compile("http://s[\\d]+.sinaimg.cn/(\\S+?)/(\\S++)");
        Matcher m_sm = p_sm.matcher(url);

        if (m_sm.find()) {
            String oldTag = m_sm.group(1);
            // String.replace swaps every occurrence of the segment text in the URL, not only the
            // one in the path position.
            url = url.replace(oldTag, sizeTag);
        }
        return url;
    }
}
