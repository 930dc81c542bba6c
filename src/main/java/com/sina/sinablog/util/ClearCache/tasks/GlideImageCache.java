/*
 * File task covering the directory Glide uses for its photo cache, which it finds through the
 * application instance.
 */
package com.sina.sinablog.util.ClearCache.tasks;

import com.bumptech.glide.Glide;
import com.sina.sinablog.BlogApplication;

import java.io.File;

/**
 * Glide图片缓存
 */

public class GlideImageCache extends AbstractFileCache {
    /**
     * Nothing to set up, because getPath needs no state.
     */
    @Override
    protected void init() {

    }

    @Override
    protected String getPath() {
        File f = Glide.getPhotoCacheDir(BlogApplication.getInstance());
        return f.getAbsolutePath();
    }
}
