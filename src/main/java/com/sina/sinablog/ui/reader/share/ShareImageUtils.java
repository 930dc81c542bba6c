/*
 * Rewrites share-card picture addresses to a smaller size.
 */
package com.sina.sinablog.ui.reader.share;

import android.text.TextUtils;

import com.sina.sinablog.config.ImageUrlPatterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Picture addresses for share cards.
 */
class ShareImageUtils {

    /**
     * An image of the picture host is asked for in its small size (the size tag is the first path
     * segment); other addresses pass through unchanged.
     */
    static String replaceImageUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        Matcher matcher = Pattern.compile(ImageUrlPatterns.SINA_IMAGE_PATTERN).matcher(url);
        if (matcher.find()) {
            // Example: if group 1 is "big", the first "/big/" in the address becomes "/small/".
            // Pattern.quote makes the group's text match literally.
            return url.replaceFirst("/" + Pattern.quote(matcher.group(1)) + "/", "/small/");
        }
        return url;
    }
}
