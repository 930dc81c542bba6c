/*
 * Groups single-method callback interfaces: a success flag, an article click with its view,
 * progress as total and downloaded sizes, a toggle state, and a string value.
 */
package com.sina.sinablog.ui.reader;

import android.view.View;

import com.sina.sinablog.models.jsonui.Article;

public class ReaderListeners {
    public interface OnResultListener {
        void onResult(boolean success);
    }

    public interface OnArticleClickListener {
        void onArticleClick(View v, Article articleContent);
    }

    public interface OnProgressListener {
        void onProgress(long totalSize, long downloadedSize);
    }

    public interface OnToggleListener {
        void onToggle(boolean isChecked);
    }

    public interface OnValueListener {
        void onValue(String value);
    }
}
