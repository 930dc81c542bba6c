/*
 * Callbacks for photo taps, selection count changes and reaching the selection limit.
 */
package com.sina.sinablog.ui.media.photo;

import android.view.View;

public interface PhotoSelectListener {
    void onItemClick(View view, int position);

    void onSelectCount(int count);

    void onExceedLimit(int limit);
}
