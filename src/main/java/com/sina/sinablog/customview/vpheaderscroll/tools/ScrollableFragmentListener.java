/*
 * A page hands itself and its pager index to the host when it attaches, and the same pair again
 * when it detaches.
 */
package com.sina.sinablog.customview.vpheaderscroll.tools;

/**
 * The host of the pages under a collapsing header; pages register here by their index.
 */
public interface ScrollableFragmentListener {
    void onFragmentAttached(ScrollableListener listener, int position);

    void onFragmentDetached(ScrollableListener listener, int position);
}
