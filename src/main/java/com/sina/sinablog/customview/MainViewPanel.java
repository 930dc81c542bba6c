/*
 * Full-size overlay holding three action buttons and a close icon, inflated from a layout and
 * added as this view's only child. openPanelView makes the panel visible and animates the buttons
 * in; closePanelView animates them out, and the out-animation's end listener hides the whole
 * panel. The buttons share one touch handler: press scales a button up, and release or cancel
 * scales it down and, 150 ms later, clears the animation and resets the intercept flag. A release
 * also closes the panel and logs an event chosen by the button's id. Dragging off a button sets
 * needIntercept, so this view takes over the rest of the gesture.
 */
package com.sina.sinablog.customview;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;

public class MainViewPanel extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {

    /**
     * Buttons and close icon from the inflated layout; init fills them in before initPanel and the
     * public methods use them.
     */
    private View iv_close, main_view_text, main_view_media, main_view_sign;
    private LinearLayout view_panel;
    private Animation mButtonInAnimation;
    private Animation mButtonOutAnimation;
    private Animation mButtonScaleLargeAnimation;
    private Animation mButtonScaleSmallAnimation;
    private Animation mCloseRotateAnimation;
    /**
     * Set when a finger drags off a button and read by onInterceptTouchEvent for move events; the
     * delayed step in clickPanelView clears it.
     */
    private boolean needIntercept = false;
    /**
     * Reused buffer for getLocationOnScreen so the hit test on each move event allocates no array.
     */
    private int[] mTempLocation = new int[2];
    private int themeMode;
    private ImageView main_iv_sign_logo;


    public MainViewPanel(Context context) {
        super(context);
        init();
    }

    public MainViewPanel(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MainViewPanel(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MainViewPanel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * isCancel is true for ACTION_CANCEL, so the button only shrinks; for ACTION_UP the panel also
     * starts closing at once. The 150 ms delay lets the shrink play before the animation is
     * cleared and the event is logged.
     */
    private void clickPanelView(final View v, final boolean isCancel) {
        v.startAnimation(mButtonScaleSmallAnimation);
        if (!isCancel) {
            closePanelView();
        }

        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                v.clearAnimation();
                setNeedIntercept(false);
                if (!isCancel) {
                    switch (v.getId()) {
                        case R.id.main_view_text:
                            BlogApplication.sinaLogger.onEvent("", "", "BS_WRITE_text_ADD", null);
                            break;
                        case R.id.main_view_media:
                            BlogApplication.sinaLogger.onEvent("", "", "BS_WRITE_IMG_VIDEO_ADD", null);
                            break;
                        case R.id.main_view_sign:
                            BlogApplication.sinaLogger.onEvent("", "", "BS_WRITE_riqian_ADD", null);
                            break;
                    }
                }
            }
        }, 150);
    }

    /**
     * Inflated with no parent and added with MATCH_PARENT in both directions, so the layout fills
     * this panel; initPanel needs these fields set first.
     */
    private void init() {
        View v = RelativeLayout.inflate(getContext(), R.layout.layout_main_view_add, null);
        view_panel = (LinearLayout) v.findViewById(R.id.view_panel);
        main_view_text = v.findViewById(R.id.main_view_text);
        main_view_media = v.findViewById(R.id.main_view_media);
        main_view_sign = v.findViewById(R.id.main_view_sign);
        main_iv_sign_logo = (ImageView) v.findViewById(R.id.iv_sign_logo);
        iv_close = v.findViewById(R.id.iv_close);
        addView(v, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        initPanel();
    }

    private void initPanel() {
        view_panel.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        main_view_text.setOnTouchListener(this);
        main_view_media.setOnTouchListener(this);
        main_view_sign.setOnTouchListener(this);
        mButtonInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.main_button_in);
        mButtonOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.main_button_out);
        mButtonScaleLargeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.main_button_scale_to_large);
        mButtonScaleSmallAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.main_button_scale_to_small);
        mCloseRotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.main_close_rotate);
        // The same out animation runs on all three buttons, and its end hides the entire panel,
        // not just a button.
        mButtonOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Compares raw screen coordinates with the view's screen bounds, edges included, and treats a
     * non-clickable view as missed. A view at left 100 that measures 50 wide matches x from 100 to
     * 150.
     */
    private boolean isTouchPointInView(View view, float x, float y) {
        view.getLocationOnScreen(mTempLocation);
        int left = mTempLocation[0];
        int top = mTempLocation[1];
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();
        return view.isClickable() && y >= top && y <= bottom && x >= left
                && x <= right;
    }

    /**
     * Mode 1 sets one background color and 0.4 alpha on the buttons and close icon; any other mode
     * sets the other color and full alpha.
     */
    public void applyTheme(int mode) {
        themeMode = mode;
        if (mode == 1) {
            view_panel.setBackgroundColor(0xf5191919);
            main_view_text.setAlpha(0.4f);
            main_view_media.setAlpha(0.4f);
            main_view_sign.setAlpha(0.4f);
            iv_close.setAlpha(0.4f);
        } else {
            view_panel.setBackgroundColor(0xf5ffffff);
            main_view_text.setAlpha(1f);
            main_view_media.setAlpha(1f);
            main_view_sign.setAlpha(1f);
            iv_close.setAlpha(1f);
        }
    }

    public void closePanelView() {
        main_view_text.startAnimation(mButtonOutAnimation);
        main_view_media.startAnimation(mButtonOutAnimation);
        main_view_sign.startAnimation(mButtonOutAnimation);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_panel:
            case R.id.iv_close:
                closePanelView();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_MOVE) {
            try {
                return super.onInterceptTouchEvent(event);
            } catch (Exception e) {
                return false;
            }
        }
        return needIntercept;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == this) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.startAnimation(mButtonScaleLargeAnimation);
                break;
            case MotionEvent.ACTION_MOVE:
                // Off the button, the flag is set and interception is allowed again, so the next
                // move is taken by this panel and the button gets ACTION_CANCEL.
                if (!isTouchPointInView(v, event.getRawX(), event.getRawY())) {
                    setNeedIntercept(true);
                    requestDisallowInterceptTouchEvent(false);
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:

                clickPanelView(v, false);
                break;
            case MotionEvent.ACTION_CANCEL:

                clickPanelView(v, true);
                break;

        }
        return true;
    }

    public void openPanelView() {
        // Returns at once if already visible, so the in animations and the open event do not run
        // twice.
        if (getVisibility() == VISIBLE) {
            return;
        }
        setVisibility(VISIBLE);
        main_view_text.startAnimation(mButtonInAnimation);
        main_view_media.startAnimation(mButtonInAnimation);
        main_view_sign.startAnimation(mButtonInAnimation);
        iv_close.startAnimation(mCloseRotateAnimation);
        BlogApplication.sinaLogger.onEvent("", "", "BS_WRITE", null);
    }

    public void setNeedIntercept(boolean needIntercept) {
        this.needIntercept = needIntercept;
    }

}
