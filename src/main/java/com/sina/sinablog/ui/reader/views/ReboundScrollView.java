/*
 * A WebView container that gives its first child, when that child is a ReaderJsBridgeWebView, a
 * rubber-band effect at the content's top and bottom edges. onFinishInflate captures the child and
 * hooks its scroll callback to report top, bottom, up and down scrolling to an
 * OnReboundEndListener. onLayout records the child's resting bounds in mRect. dispatchTouchEvent
 * then shifts the child away from those bounds while dragging past an edge and animates it back on
 * release. Without that child, touches pass straight through and no rebound happens.
 */
package com.sina.sinablog.ui.reader.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;

/**
 * 橡皮筋效果的 Webview
 */
public class ReboundScrollView extends WebView {

    /**
     * Set only in onFinishInflate; while it is null, dispatchTouchEvent does no rebound work.
     */
    private ReaderJsBridgeWebView mContentView;
    /**
     * Used only by isScrollToBottom to widen the bottom-edge threshold by its height.
     */
    private View mBottomView;
    private boolean mEnableTopRebound = true;
    private boolean mEnableBottomRebound = true;

    /**
     * The child's resting bounds from the last layout; drag offsets are applied to these bounds
     * and the release restores them.
     */
    private Rect mRect = new Rect();
    /**
     * The y position that drag distances are measured from; it follows the finger while the
     * content is away from both edges.
     */
    private int lastY;
    private boolean rebound = false;
    /**
     * Sign of the child's displacement at release: positive means the content was pulled down past
     * the top, negative means it was pushed up past the bottom.
     */
    private int reboundDirection = 0;

    private OnReboundEndListener mOnReboundEndListener;

    public ReboundScrollView(Context context) {
        super(context);
    }

    public ReboundScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReboundScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * is webview scroll bottom
     */
    private boolean isScrollToBottom() {
        boolean scrollToBottom = false;
        // Converts the page height to view pixels by the zoom scale, so it can be compared with
        // the viewport bottom (height plus scrollY). For example, contentHeight 1000 at scale 2
        // gives 2000; a height of 800 with scrollY 1150 gives 1950, leaving 50 px.
        float scrollHeight = mContentView.getContentHeight() * mContentView.getScale();
        float webViewHeight = mContentView.getHeight() + mContentView.getScrollY();

        //if bottomView not null and visibility
        if (mBottomView != null) {
            if (mBottomView.getVisibility() == View.VISIBLE) {
                // With a visible bottom view of 60 px, the 50 px left in the example counts as the
                // bottom. A hidden bottom view doubles the allowance to 120 px.
                if (scrollHeight - webViewHeight <= mBottomView.getHeight()) {
                    scrollToBottom = true;
                }
            } else {
                //other situation
                if (scrollHeight - webViewHeight <= mBottomView.getHeight() * 2) {
                    scrollToBottom = true;
                }
            }
        } else {
            // Without a bottom view, the page is at the bottom only when essentially nothing is
            // left; the tiny tolerance absorbs float rounding from the scale.
            if (scrollHeight - webViewHeight <= 0.00001) {
                scrollToBottom = true;
            }
        }
        return scrollToBottom;

    }

    /**
     * is webview scroll top
     */
    private boolean isScrollToTop() {
        boolean scrollToTop = false;
        // Checks the child's scroll position when there is one, otherwise this view's own scroll
        // position.
        if (mContentView != null) {
            if (mContentView.getScrollY() == 0) {
                scrollToTop = true;
            }
        } else {
            if (getScrollY() == 0) {
                scrollToTop = true;
            }
        }
        return scrollToTop;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mContentView == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // To record down y position
                lastY = (int) ev.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (isScrollToTop() || isScrollToBottom()) {
                    int dis_y = (int) (ev.getY() - lastY);
                    // Top rebound being disabled blocks only downward drags (dis_y > 0), and
                    // bottom rebound being disabled blocks only upward drags (dis_y < 0).
                    if ((mEnableTopRebound || dis_y <= 0) && (mEnableBottomRebound || dis_y >= 0)) {

                        // Scroll 0.48 respective to current swipe length
                        int offset = (int) (dis_y * 0.48);
                        // A 100 px drag moves the child 48 px away from its resting bounds
                        // (truncated toward zero), which gives the resistance effect.
                        mContentView.layout(mRect.left, mRect.top + offset, mRect.right, mRect.bottom + offset);
                        rebound = true;
                    }
                } else {
                    // Keeps the reference point at the finger until an edge is reached, so the
                    // stretch counts only the distance dragged past the edge.
                    lastY = (int) ev.getY();
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (rebound) {
                    // Both the direction and the animation start are read from the child's
                    // displaced top before the layout is reset below; read afterwards, they would
                    // be zero.
                    reboundDirection = mContentView.getTop() - mRect.top;
                    final float releaseDis = ev.getY() - lastY;
                    TranslateAnimation ta = new TranslateAnimation(0, 0, mContentView.getTop(), mRect.top);
                    ta.setDuration(300);
                    ta.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // A release fires a completion only when the finger travelled more
                            // than 300 px past the edge point. A 400 px pull-down (192 px offset,
                            // releaseDis 400) fires onReboundTopComplete; a 250 px pull fires
                            // nothing.
                            if (mOnReboundEndListener != null) {
                                if (reboundDirection > 0) {
                                    if (releaseDis > 300) {
                                        mOnReboundEndListener.onReboundTopComplete();
                                    }
                                }

                                if (reboundDirection < 0) {
                                    if (-releaseDis > 300) {
                                        mOnReboundEndListener.onReboundBottomComplete();
                                    }
                                }

                                reboundDirection = 0;
                            }
                        }
                    });

                    // The child is put back at mRect immediately, and the animation draws the
                    // slide from the displaced top back to the resting top over 300 ms.
                    mContentView.startAnimation(ta);
                    mContentView.layout(mRect.left, mRect.top, mRect.right, mRect.bottom);
                    rebound = false;
                }
                break;
            }
        }
        // The event is still dispatched normally after the rebound bookkeeping, so the child
        // receives every touch.
        return super.dispatchTouchEvent(ev);
    }

    public View getmBottomView() {
        return mBottomView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only a ReaderJsBridgeWebView as the first child enables the rebound behaviour; any
        // callback already set on that child is replaced.
        if (getChildAt(0) instanceof ReaderJsBridgeWebView) {
            mContentView = (ReaderJsBridgeWebView) getChildAt(0);
            mContentView.setOnScrollChangedCallback(new ReaderJsBridgeWebView.OnScrollChangedCallback() {
                @Override
                public void onScroll(int l, int t, int oldl, int oldt) {
                    // Top and bottom are checked independently, so a page shorter than the
                    // viewport can report both in one scroll event.
                    if (isScrollToTop()) {
                        if (mOnReboundEndListener != null) {
                            mOnReboundEndListener.onScrollTop();
                        }
                    }

                    if (isScrollToBottom()) {
                        if (mOnReboundEndListener != null) {
                            mOnReboundEndListener.onScrollBottom();
                        }
                    }

                    // Between the edges, a growing scroll offset (t > oldt) is reported as
                    // onScrollUp and a shrinking one as onScrollDown; an unchanged offset reports
                    // nothing.
                    if (!isScrollToTop() && !isScrollToBottom()) {
                        if (t > oldt) {
                            if (mOnReboundEndListener != null) {
                                mOnReboundEndListener.onScrollUp();
                            }
                        } else if (t < oldt) {
                            if (mOnReboundEndListener != null) {
                                mOnReboundEndListener.onScrollDown();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Template function on layout completed
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        //if mContentView null, wait until its ready
        if (mContentView == null) {
            return;
        }

        //webview's location
        mRect.set(mContentView.getLeft(), mContentView.getTop(), mContentView.getRight(), mContentView.getBottom());
    }

    /**
     * Applies the same color to this container and to the captured child, so no mismatched
     * background shows while the child is displaced.
     */
    public void setBackground(int color) {
        setBackgroundColor(color);
        if (mContentView != null) {
            mContentView.setBackgroundColor(color);
        }
    }

    /**
     * Returns this so the rebound setters can be chained.
     */
    public ReboundScrollView setEnableBottomRebound(boolean enable) {
        mEnableBottomRebound = enable;
        return this;
    }

    public ReboundScrollView setEnableTopRebound(boolean enable) {
        mEnableTopRebound = enable;
        return this;
    }

    public ReboundScrollView setOnReboundEndListener(OnReboundEndListener listener) {
        mOnReboundEndListener = listener;
        return this;
    }

    public void setmBottomView(View view) {
        this.mBottomView = view;
    }

    /**
     * 回弹结束时回调
     *
     */
    public interface OnReboundEndListener {
        void onScrollTop();

        void onScrollBottom();

        void onScrollUp();

        void onScrollDown();

        void onReboundTopComplete();

        void onReboundBottomComplete();
    }

}
