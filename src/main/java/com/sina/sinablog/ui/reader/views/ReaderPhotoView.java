package com.sina.sinablog.ui.reader.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.bumptech.glide.Glide;
import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;

import java.io.File;
import java.io.IOException;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Zoomable picture of an article: shows the copy the reader has cached, else loads the url. A tap
 * and a long press go to the PhotoViewListener.
 */
public class ReaderPhotoView extends PhotoView {

    public interface PhotoViewListener {
        void onTapPhotoView();

        void onLongClickListener();
    }

    public ReaderPhotoView(Context context) {
        super(context);
    }

    public ReaderPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(Context context, String articleId, String imageUrl, final PhotoViewListener listener) {
        setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                if (listener != null) {
                    listener.onTapPhotoView();
                }
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onLongClickListener();
                }
                return true;
            }
        });
        File cached = null;
        try {
            cached = BlogApplication.getInstance().readerStore.getArticleImgFile(imageUrl);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (cached != null && cached.length() > 0) {
            Glide.with(context).load(cached).placeholder(R.mipmap.default_icon_for_article).dontAnimate().into(this);
        } else {
            Glide.with(context).load(imageUrl).placeholder(R.mipmap.default_icon_for_article).dontAnimate().into(this);
        }
    }
}
