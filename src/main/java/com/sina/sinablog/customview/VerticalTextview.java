/*
 * A TextSwitcher that cycles through a list of strings on a timer, sliding each new line up into
 * view. setText stores the style that makeView applies to the TextViews the switcher creates.
 * setAnimTime installs the factory and animations, and setTextStillTime builds the Handler that
 * startAutoScroll and stopAutoScroll post to. Clicks report the index of the string currently
 * shown.
 */
package com.sina.sinablog.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;

/**
 * <p>垂直方向切换文字</p>
 */
public class VerticalTextview extends TextSwitcher implements ViewSwitcher.ViewFactory {

    /**
     * 开始滚动的flag
     */
    private static final int FLAG_START_AUTO_SCROLL = 0;
    /**
     * 停止滚动的flag
     */
    private static final int FLAG_STOP_AUTO_SCROLL = 1;
    private float mTextSize = 16;
    private int mPadding = 5;
    private int textColor = Color.BLACK;
    private Context mContext;
    private ArrayList<String> textList;
    private Handler handler;
    /**
     * Number of lines shown so far minus one; -1 means none yet. It is reduced modulo the list
     * size when read.
     */
    private int currentId = -1;

    /**
     * 左右两侧drawable
     */
    private int mResIdLeft = -1, mResIdRight = -1;


    /**
     * 初始化TextView
     */
    public VerticalTextview(Context context) {
        this(context, null);
        mContext = context;
    }

    public VerticalTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        textList = new ArrayList<String>();
    }


    /**
     * TextSwitcher必须使用ViewFactory创建用来显示的View
     */
    @Override
    public View makeView() {

        TextView tv = new TextView(mContext);
        //垂直居中
        tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        tv.setMaxLines(1);
        //设置字体颜色
        tv.setTextColor(textColor);
        // 设置字体大小
        tv.setTextSize(mTextSize);
        Drawable mLeftDrawable = null, mRightDrawable = null;
        // -1 means no drawable on that side. Bounds are set to the drawable's minimum size because
        // setCompoundDrawables needs them set.
        if (mResIdLeft != -1) {
            mLeftDrawable = getResources().getDrawable(mResIdLeft);
            mLeftDrawable.setBounds(0, 0, mLeftDrawable.getMinimumWidth(), mLeftDrawable.getMinimumHeight());
        }
        if (mResIdRight != -1) {
            mRightDrawable = getResources().getDrawable(mResIdRight);
            mRightDrawable.setBounds(0, 0, mRightDrawable.getMinimumWidth(), mRightDrawable.getMinimumHeight());
        }
        tv.setCompoundDrawables(mLeftDrawable, null, mRightDrawable, null);
        //设置drawablePading
        tv.setCompoundDrawablePadding(mPadding);
        // 设置可点击
        tv.setClickable(true);
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored until a line has been shown, and while the list is empty.
                if (itemClickListener != null && textList.size() > 0 && currentId != -1) {
                    itemClickListener.onItemClick(currentId % textList.size());
                }
            }
        });
        return tv;
    }

    public void setAnimTime(long animDuration) {
        // The factory is installed here, so style set through setText must come first to reach the
        // created views.
        setFactory(this);

        // The duration also serves as the slide distance in pixels: 300 slides a line in from 300
        // px below and out to 300 px above.
        Animation in = new TranslateAnimation(0, 0, animDuration, 0);
        in.setDuration(animDuration);
        in.setInterpolator(new AccelerateInterpolator());

        Animation out = new TranslateAnimation(0, 0, 0, -animDuration);
        out.setDuration(animDuration);
        out.setInterpolator(new AccelerateInterpolator());

        setInAnimation(in);
        setOutAnimation(out);
    }


    /**
     * 添加监听事件;
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    private OnItemClickListener itemClickListener;

    /**
     * 条目点击事件
     *
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * 添加文字
     *
     * @param textSize：文字大小
     * @param padding：drawablePading
     * @param textColor：text颜色
     */
    public void setText(float textSize, int padding, int textColor) {
        setText(textSize, padding, textColor, -1, -1);
    }

    public void setText(float textSize, int padding, int textColor, int leftImgRes, int rightImgRes) {
        this.mTextSize = textSize;
        this.mPadding = padding;
        this.textColor = textColor;
        this.mResIdLeft = leftImgRes;
        this.mResIdRight = rightImgRes;
    }

    /**
     * 添加数组
     */
    public void setTextList(ArrayList<String> titles) {
        textList.clear();
        textList.addAll(titles);
        // Restarting at -1 makes the next tick show the first item.
        currentId = -1;
    }

    /**
     * 设置文字切换停留的时间 单位毫秒
     */
    public void setTextStillTime(final long time) {
        // startAutoScroll and stopAutoScroll post to this handler, so this must be called before
        // either of them.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case FLAG_START_AUTO_SCROLL:
                        if (textList.size() > 0) {
                            // With three strings, currentId goes 0, 1, 2, 3 and shows items 0, 1,
                            // 2, 0.
                            currentId++;
                            setText(textList.get(currentId % textList.size()));
                        }
                        // Reschedules itself even when the list is empty, so the loop keeps
                        // running until stopped.
                        handler.sendEmptyMessageDelayed(0, time);
                        break;
                    case FLAG_STOP_AUTO_SCROLL:
                        // Removes the pending tick that keeps the loop alive.
                        handler.removeMessages(FLAG_START_AUTO_SCROLL);
                        break;
                }
            }
        };
    }

    /**
     * 开始滚动
     */
    public void startAutoScroll() {
        handler.sendEmptyMessage(FLAG_START_AUTO_SCROLL);
    }

    /**
     * 停止滚动
     */
    public void stopAutoScroll() {
        handler.sendEmptyMessage(FLAG_STOP_AUTO_SCROLL);
    }
}
