package com.sina.sinablog.ui.reader.views;

import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 滚动监听的View
 */
public class ScrollableViewHelper {

    /**
     * 获取滚动条位置，以判断列表是否到底 <br/>
     * Returns the distance already scrolled from the top when scrollTop is true,
     * otherwise the distance still left to the bottom; 0 means the view is at that edge.
     *
     * @param scrollableView 监听的View
     * @param scrollTop      是否滚动到顶部, false 到底部
     */
    public int getScrollableViewScrollPosition(
            View scrollableView, boolean scrollTop) {
        // A null view returns 0, the same value as being at an edge. So do unsupported types,
        // empty lists and missing adapters.
        if (scrollableView == null) {
            return 0;
        }

        if (scrollableView instanceof ScrollView) {
            if (scrollTop) {
                return scrollableView.getScrollY();
            } else {
                ScrollView scrollViewObject = (ScrollView) scrollableView;
                View contentView = scrollViewObject.getChildAt(0);
                // Assumes a first child exists. For example, child bottom 3000 − (height 800 +
                // scrollY 2000) = 200 px left.
                return contentView.getBottom() - (scrollViewObject.getHeight() + scrollViewObject
                        .getScrollY());
            }
        }

        if (scrollableView instanceof ListView) {
            ListView listViewObject = (ListView) scrollableView;
            // With no children this falls through to the final 0.
            if (listViewObject.getChildCount() > 0) {
                if (listViewObject.getAdapter() == null) {
                    return 0;
                }
                // Item count in list
                int listViewItemCount = listViewObject.getAdapter().getCount();
                // Assumes every row has the first visible row's height. For example, position 10 ×
                // 80 px − top (−30) = 830.
                if (scrollTop) {
                    // First visible item
                    int firstVisiblePosition = listViewObject.getFirstVisiblePosition();
                    // First visible item view object
                    View firstVisibleChild = listViewObject.getChildAt(0);

                    // First visible item height
                    int itemHeight = firstVisibleChild.getHeight();

                    // First visible item top
                    int itemTop = firstVisibleChild.getTop();

                    // Previous scrolled item height
                    int scrolledHeight = firstVisiblePosition * itemHeight;

                    // Scrolled height
                    return scrolledHeight - itemTop;
                } else {
                    // Last visible item
                    int lastVisiblePosition = listViewObject.getLastVisiblePosition();

                    // Last visible item view object
                    View lastVisibleChild = listViewObject.getChildAt(listViewObject
                            .getChildCount() - 1);
                    // Last visible item height
                    int lastVisibleItemHeight = lastVisibleChild.getHeight();

                    // Last visible item bottom
                    int lastVisibleItemTop = lastVisibleChild.getBottom();

                    // Holds the list's own bottom edge.
                    int lastVisibleItemCount = listViewObject.getBottom();

                    // Bottom screen item count
                    int bottomScreenItemCount = listViewItemCount - lastVisiblePosition - 1;
                    // Bottom screen item height
                    int bottomScreenItemHeight = bottomScreenItemCount * lastVisibleItemHeight;

                    // Rows below the last visible one are assumed to share its height. For
                    // example, 5 rows × 80 + bottom 900 − 880 = 420.
                    return bottomScreenItemHeight + lastVisibleItemTop - lastVisibleItemCount;
                }
            }
        }

        if (scrollableView instanceof RecyclerView) {
            RecyclerView recyclerViewObject = (RecyclerView) scrollableView;
            if (recyclerViewObject.getChildCount() > 0) {
                RecyclerView.LayoutManager layoutManager = recyclerViewObject
                        .getLayoutManager();
                // A missing adapter returns 0 before any layout manager call.
                if (recyclerViewObject.getAdapter() == null) {
                    return 0;
                }
                // Item count in list
                int listViewItemCount = recyclerViewObject.getAdapter().getItemCount();
                if (scrollTop) {
                    // First visible item view object
                    View firstVisibleChild = recyclerViewObject.getChildAt(0);

                    return recyclerViewObject.getChildLayoutPosition(firstVisibleChild)
                            * layoutManager.getDecoratedMeasuredHeight(firstVisibleChild)
                            - layoutManager.getDecoratedTop(firstVisibleChild);
                } else {
                    // Last visible item view object
                    View lastVisibleChild = recyclerViewObject.getChildAt(recyclerViewObject
                            .getChildCount() - 1);

                    return (listViewItemCount - 1 - recyclerViewObject.getChildLayoutPosition(lastVisibleChild))
                            * layoutManager.getDecoratedMeasuredHeight(lastVisibleChild)
                            + layoutManager.getDecoratedBottom(lastVisibleChild)
                            - recyclerViewObject.getBottom();
                }
            }
        }

        // Fallback for unsupported view types and empty lists: reported as being at the edge.
        return 0;
    }

}
