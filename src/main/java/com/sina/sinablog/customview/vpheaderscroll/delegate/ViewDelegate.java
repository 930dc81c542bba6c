package com.sina.sinablog.customview.vpheaderscroll.delegate;

import android.view.View;

/**
 * Callers pass touch coordinates relative to the view's top-left corner.
 */
public interface ViewDelegate {

    /**
     * Whether {@link View} is ready for a refresh based on the scroll position.
     */
    boolean isReadyForPull(View view, float x, float y);
}
