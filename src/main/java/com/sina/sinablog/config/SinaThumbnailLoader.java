/*
 * Glide loader that turns a string image address into the address of a resized copy. getUrl
 * matches ImageUrlPatterns.SINA_IMAGE_PATTERN and swaps the first path segment for a size tag
 * chosen at construction.
 */
package com.sina.sinablog.config;

import android.content.Context;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SinaThumbnailLoader extends BaseGlideUrlLoader<String> {

    private static final String smallSizeSuffix = "wap320";
    private static final String largeSizeSuffix = "wap640";

    /**
     * Starts as the small tag. Only the (Context, boolean) constructor can choose the large one;
     * the ModelCache and concrete-loader constructors keep the small tag.
     */
    private String sizeSuffix = smallSizeSuffix;

    public SinaThumbnailLoader(Context context) {
        this(context, false);
    }

    public SinaThumbnailLoader(Context context, boolean isLarge) {
        super(context);
        this.sizeSuffix = isLarge ? largeSizeSuffix : smallSizeSuffix;
    }

    public SinaThumbnailLoader(Context context, ModelCache<String, GlideUrl> modelCache) {
        super(context, modelCache);
    }

    public SinaThumbnailLoader(ModelLoader<GlideUrl, InputStream> concreteLoader) {
        super(concreteLoader);
    }

    public SinaThumbnailLoader(ModelLoader<GlideUrl, InputStream> concreteLoader, ModelCache<String, GlideUrl> modelCache) {
        super(concreteLoader, modelCache);
    }

    // 将图片地址中的尺寸段替换为所需尺寸
    @Override
    protected String getUrl(String model, int width, int height) {
        Pattern pattern = Pattern.compile(ImageUrlPatterns.SINA_IMAGE_PATTERN);
        Matcher matcher = pattern.matcher(model);
        if (!matcher.find()) {
            return model;
        }
        // Group 1 is the reluctant first path segment, so a path bmiddle/abc becomes wap320/abc.
        // String.replace changes every occurrence of that text in the whole address, and width and
        // height are not used.
        return model.replace(matcher.group(1), this.sizeSuffix);
    }
}
