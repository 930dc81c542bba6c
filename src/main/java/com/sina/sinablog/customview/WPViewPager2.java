/*
 * A ViewPager whose one-argument setCurrentItem always jumps straight to the page without a scroll
 * animation.
 */
package com.sina.sinablog.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class WPViewPager2 extends ViewPager {

    public WPViewPager2(Context context) {
        super(context);
    }

    public WPViewPager2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item, false);
    }
}
