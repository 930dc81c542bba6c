/*
 * Compound LinearLayout that inflates a row with an icon, a spinner and a label, then styles them
 * from XML attributes. init reads the two label texts, an optional icon, a text colour, a size and
 * a margin. mHasDrawable records whether an icon was supplied, so later visibility changes cannot
 * reveal an empty icon. updateUI drives the state: loading shows the spinner and disables the
 * view, and setStatus picks the label and icon visibility from the selected and loading flags.
 */
package com.sina.sinablog.customview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.sina.sinablog.R;

/**
 * 带图标、文本和加载进度的控件
 */

public class ProgressView extends LinearLayout {

    private ImageView mIconAdd;
    private ProgressBar mProgressBar;
    private TextView mTextView;

    /**
     * text_on is shown when not selected or while still loading; text_off is shown only once
     * selected and loading has finished.
     */
    private CharSequence text_on;
    private CharSequence text_off;

    /**
     * Set once in init and read by setIconVisibility.
     */
    private boolean mHasDrawable;

    public ProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        // Inflating with this as root attaches the children directly, so the findViewById calls
        // below must come after it.
        LayoutInflater.from(context).inflate(R.layout.view_attention_layout, this);
        mIconAdd = (ImageView) findViewById(R.id.icon_add);
        mTextView = (TextView) findViewById(R.id.attention_text);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_loading);

        // Values come from the XML attributes, then the theme's progressViewStyle, then the
        // default style; ta is recycled at the end of init.
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.ProgressView,
                R.attr.progressViewStyle,
                R.style.ProgressView_attrs);

        text_on = ta.getText(5);
        text_off = ta.getText(4);

        // Without an icon the image is GONE, so it takes no space in the row.
        Drawable drawable = ta.getDrawable(1);
        if (drawable != null) {
            mHasDrawable = true;
            mIconAdd.setImageDrawable(drawable);
            mIconAdd.setVisibility(View.VISIBLE);
        } else {
            mHasDrawable = false;
            mIconAdd.setVisibility(View.GONE);
        }
        ColorStateList textColor = ta.getColorStateList(2);
        if (textColor == null) {
            textColor = ColorStateList.valueOf(Color.BLACK);
        }
        mTextView.setTextColor(textColor);

        // The default 15 is in raw pixels, and setting it on the paint bypasses the TextView's own
        // unit handling.
        int textSize = ta.getDimensionPixelSize(3, 15);
        mTextView.getPaint().setTextSize(textSize);
        mTextView.setText(text_on);

        // The same margin, default 3 px, separates whichever of icon or spinner is showing from
        // the label; the casts rely on the inflated children having LinearLayout params.
        float margin = ta.getDimension(0, 3);
        ((LinearLayout.LayoutParams) mIconAdd.getLayoutParams())
                .rightMargin = (int) margin;
        ((LinearLayout.LayoutParams) mProgressBar.getLayoutParams())
                .rightMargin = (int) margin;

        ta.recycle();

    }

    /**
     * 仅在设置了图标时更改图标的可见性
     */
    private void setIconVisibility(int show) {
        if (mHasDrawable) {
            mIconAdd.setVisibility(show);
        }
    }

    public void setProgressBarColor(@ColorInt int color) {
        mProgressBar.getIndeterminateDrawable()
                .setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Example: (true, true) shows the spinner, disables the view, shows text_on and hides the
     * icon; (false, true) hides the spinner, enables the view and shows text_off with no icon.
     * setStatus runs after showProgress, so its icon choice wins.
     */
    public void updateUI(boolean loadingState, boolean selectState) {
        showProgress(loadingState);
        setEnabled(!loadingState);
        setStatus(selectState, loadingState);
        setSelected(selectState);
    }

    public void showProgress(boolean visible) {
        mProgressBar.setVisibility(visible ? View.VISIBLE : GONE);
        setIconVisibility(visible ? View.GONE : View.VISIBLE);
    }

    public void setStatus(boolean selectState, boolean loadingState) {
        if (selectState) {
            if (loadingState) {
                mTextView.setText(text_on);
            } else {
                mTextView.setText(text_off);
            }
            // 加载过程中显示菊花图标，否则图标消失直接显示文本即可
            mProgressBar.setVisibility(loadingState ? VISIBLE : GONE);
            setIconVisibility(GONE);
        } else {
            mTextView.setText(text_on);
            // 加载过程中显示菊花图标，否则显示图标和文本
            mProgressBar.setVisibility(loadingState ? VISIBLE : GONE);
            setIconVisibility(loadingState ? GONE : VISIBLE);
        }
    }

    /**
     * Ids of zero or less are ignored; both texts are set, so the label stops changing with state.
     */
    public void setText(@StringRes int resId) {
        if (resId > 0) {
            String text = getResources().getString(resId);
            text_on = text;
            text_off = text;
            mTextView.setText(text);
        }
    }

    public void setTextColor(ColorStateList textColor) {
        mTextView.setTextColor(textColor);
    }

    /**
     * Only stored; it appears on the next setStatus call.
     */
    public void setTextOff(String text_off) {
        this.text_off = text_off;
    }

    public void setTextOffColor(@ColorRes int resId) {
        if (resId > 0) {
            // The colour applies only while text_off is on screen; if both texts are equal, either
            // colour setter applies.
            if (mTextView.getText().equals(text_off)) {
                mTextView.setTextColor(getResources().getColor(resId));
            }
        }
    }

    public void setTextOn(String text_on) {
        this.text_on = text_on;
    }

    public void setTextOnColor(@ColorRes int resId) {
        if (resId > 0) {
            if (mTextView.getText().equals(text_on)) {
                mTextView.setTextColor(getResources().getColor(resId));
            }
        }
    }

    public void setmIconAdd(@DrawableRes int resId) {
        if (resId > 0) {
            // A hidden icon keeps its old image, even if it is shown again later.
            if (mIconAdd.getVisibility() == VISIBLE) {
                mIconAdd.setImageResource(resId);
            }
        }
    }
}
