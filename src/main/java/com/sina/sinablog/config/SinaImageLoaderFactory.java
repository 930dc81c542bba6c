/*
 * Supplies Glide with loaders that fetch String image URLs as InputStreams through
 * SinaImageUrlLoader, and teardown has nothing to release.
 */
package com.sina.sinablog.config;

import android.content.Context;

import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.InputStream;

public class SinaImageLoaderFactory implements ModelLoaderFactory<String, InputStream> {

    @Override
    public StreamModelLoader<String> build(Context context, GenericLoaderFactory multiFactory) {
        // Each build call creates a new loader bound to the given context.
        return new SinaImageUrlLoader(context);
    }

    @Override
    public void teardown() {

    }
}
