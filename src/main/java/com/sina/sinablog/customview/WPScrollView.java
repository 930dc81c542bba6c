/*
 * A ScrollView that reports the direction of vertical finger drags to a listener and signals when
 * scrolling, including a fling, has settled. Drag tracking runs only after a listener is set, and
 * setting it loads the header and toolbar heights used to decide when to hide the toolbar. An
 * IllegalArgumentException from either superclass touch handler is logged to Crashlytics and the
 * event is reported as not handled.
 */
package com.sina.sinablog.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.crashlytics.android.Crashlytics;
import com.sina.sinablog.R;

public class WPScrollView extends ScrollView {

	ScrollDirectionListener mScrollDirectionListener;

	/**
	 * The heights stay 0 until this is called, but they are read only while a listener is set.
	 */
	public void setScrollDirectionListener(ScrollDirectionListener scrollDirectionListener) {
		mScrollDirectionListener = scrollDirectionListener;
		topInfoHeight = getResources().getDimensionPixelOffset(
				R.dimen.article_top_bg_height);
		toolbarHeight = getResources().getDimensionPixelOffset(
				R.dimen.toolbar_height);
	}


	private int topInfoHeight;
    private int toolbarHeight;
    /**
     * Becomes true on the first ACTION_MOVE, which only records Y; later moves compare against it.
     */
    private boolean mIsMoving;
    private float mLastMotionY;
    
    public WPScrollView(Context context) {
        super(context);
    }

    public WPScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WPScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
    }

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(mScrollDirectionListener != null)
			switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP:
				// Only an up event after a drag starts the settle check; a tap does not.
				if(mIsMoving){
					mIsMoving = false;

					startScrollCheck();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if(mIsMoving){
					int deltaY = (int)(ev.getY() - mLastMotionY);

					//判断移动方向
					if(deltaY < -20) {

						/*判断滚动距离是否超过顶部信息区*/
						if(getScrollY() > topInfoHeight - toolbarHeight){
							mScrollDirectionListener.onScrollHideToolBar();
						}

						mScrollDirectionListener.onScrollDown();

					} else if(deltaY > 20){
						mScrollDirectionListener.onScrollUp();
					}
					//会多次调到onTouch,不能清空
					mLastMotionY = ev.getY();
					break;
				}
				mIsMoving = true;
				mLastMotionY = ev.getY();
				break;
			default:
				// DOWN, CANCEL and every other action reset tracking, so each gesture starts fresh
				// and a cancel triggers no completion check.
				mIsMoving = false;
				break;
			}
		try{
			// If the superclass throws, the event is reported as unhandled.
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {

			Crashlytics.getInstance().core.log("WPScrollView onTouchEvent IllegalArgumentException" + e.getMessage());

			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		}catch (IllegalArgumentException e){
			Crashlytics.getInstance().core.log("WPScrollView onInterceptTouchEvent IllegalArgumentException" + e.getMessage());
			return false;
		}
	}

	private void startScrollCheck() {
	    	// Records scrollY and checks it again 100 ms later.
	    	mInitialScrollCheckY = getScrollY();
	    	postDelayed(mScrollTask, SCROLL_CHECK_DELAY);
	}

	private static final int SCROLL_CHECK_DELAY = 100;
	int mInitialScrollCheckY;
	//当scroll做惯性之滚动时，只有当停止后一定时间才算结束
	final Runnable mScrollTask = new Runnable() {
	        public void run() {
	            // A fling still in motion reschedules the check; onScrollCompleted fires once
	            // scrollY is the same at two checks 100 ms apart.
	            if (mInitialScrollCheckY == getScrollY()) {
					if(mScrollDirectionListener != null) {
						mScrollDirectionListener.onScrollCompleted();
					} 
	            } else {
	                mInitialScrollCheckY = getScrollY();
	                postDelayed(mScrollTask, SCROLL_CHECK_DELAY);
	            }
	        }
	};

	//以下两个方法检测是否还能向上或向下滚动
    public boolean canScrollUp() {
        // -1 asks whether the content can scroll toward the top.
        return canScrollVertically(-1);
    }

    public boolean canScrollDown() {
        return canScrollVertically(+1);
    }
}
