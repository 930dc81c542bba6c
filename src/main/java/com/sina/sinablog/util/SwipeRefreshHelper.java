/*
 * SwipeRefreshHelper wraps a SwipeRefreshLayout. setup registers this helper as the layout's
 * refresh listener, forwards pull gestures to the given RefreshCallback, and tints the spinner
 * with a color read from the style behind the theme's swipeToRefreshStyle attribute. setRefreshing
 * shows the spinner after a 50 ms delay but hides it at once.
 */
package com.sina.sinablog.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sina.sinablog.R;

/**
 * Swipe刷新助手
 */

public class SwipeRefreshHelper implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout refreshLayout;
    private RefreshCallback callback;
    private boolean refreshing;

    public SwipeRefreshHelper(Activity activity, final SwipeRefreshLayout refreshLayout, RefreshCallback callback) {
        setup(activity, refreshLayout, callback);
    }

    /**
     * 从主题中解析属性所指向的样式并获取属性值
     */
    public static TypedArray resolveThemeStyle(Context context, int theme, int[] attrs) {
        // The theme attribute is resolved to a style resource id first, and the requested
        // attributes are then read from that style.
        TypedValue tv = new TypedValue();
        context.getTheme().resolveAttribute(theme, tv, true);
        return context.obtainStyledAttributes(tv.resourceId, attrs);
    }

    @Override
    public void onRefresh() {
        callback.onRefresh();
    }

    public void setup(Activity activity, final SwipeRefreshLayout refreshLayout, RefreshCallback callback) {
        this.callback = callback;
        this.refreshLayout = refreshLayout;
        this.refreshLayout.setOnRefreshListener(this);
        // Index 0 is the first attribute of RefreshIndicator, and 0xFF0099CC is used when the
        // style does not define it. Passing the same color to all four scheme slots gives a
        // single-colored spinner.
        int mColor = resolveThemeStyle(activity, R.attr.swipeToRefreshStyle, R.styleable.RefreshIndicator)
                .getColor(0, 0xFF0099CC);
        this.refreshLayout.setColorSchemeColors(mColor, mColor, mColor, mColor);
    }

    public boolean isRefreshing() {
        return refreshLayout.isRefreshing();
    }

    public void setRefreshEnabled(boolean b) {
        refreshLayout.setEnabled(b);
    }

    public void setRefreshing(boolean refreshing) {
        // The runnable reads this field when it runs, not when it is posted. So a
        // setRefreshing(false) within 50 ms hides the spinner at once, and the pending task then
        // applies false again instead of showing it.
        this.refreshing = refreshing;
        if (refreshing) {
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(SwipeRefreshHelper.this.refreshing);
                }
            }, 50);
        } else {
            refreshLayout.setRefreshing(false);
        }

    }

    /**
     * 刷新回调接口
     */
    public interface RefreshCallback {
        public void onRefresh();
    }
}
