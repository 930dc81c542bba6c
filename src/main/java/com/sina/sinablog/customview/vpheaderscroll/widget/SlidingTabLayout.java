package com.sina.sinablog.customview.vpheaderscroll.widget;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;

import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

/**
 * To be used with ViewPager to provide a tab indicator component which give constant feedback as to
 * the user's scroll progress.
 * <p>
 * To use the component, simply add it to your view hierarchy. Then in your
 * Activity or Fragment call
 * {@link #setViewPager(ViewPager)} providing it the ViewPager this layout is being used for.
 * <p>
 * The colors can be customized in two ways. The first and simplest is to provide an array of colors
 * via {@link #setSelectedIndicatorColors(int...)}. The
 * alternative is via the {@link SlidingTabLayout.TabColorizer} interface which provides you complete control over
 * which color is used for any individual position.
 * <p>
 * The views used as tabs can be customized by calling {@link #setCustomTabView(int, int, boolean, int, int)},
 * providing the layout ID of your custom layout.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	/**
	 * Allows complete control over the colors drawn in the tab layout. Set with
	 * {@link #setCustomTabColorizer(TabColorizer)}.
	 */
	public interface TabColorizer {

		/**
		 * @return return the color of the indicator used when {@code position} is selected.
		 */
		int getIndicatorColor(int position);

	}
	
	/**
	 * 点击事件监听
	 *
	 */
	public interface TabClick {
		
		/**
		 * tab点击事件
		 * @param position ：点击item 的position
		 * @param isSelectItem ：点击item是否为当前选中item 
		 */
		void tabClick(int position, boolean isSelectItem);
	}

	private static final int TITLE_OFFSET_DIPS = 24;

	private static final int TAB_VIEW_PADDING_DIPS = 16;

	private static final int TAB_VIEW_TEXT_SIZE_SP = 12;
	
	private int widthPixels;

	private int mTabViewLayoutId;

	private int mTabViewTextViewId;

	private int mTabFooterLayoutId;

	private boolean mDistributeEvenly;

	private boolean mNeedFooter = false; 
									
	private ViewPager mViewPager;

	private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;

	private SlidingTabStrip mTabStrip;

	private int mTabPaddingLeft = 0;

	private SparseArray<String> mContentDescriptions = new SparseArray<>();

	private InternalViewPagerListener mListener = new InternalViewPagerListener();
	
	private TabClick mTabClick;

	private int dotResourceId;
	private int textSize;
	private ColorStateList tabTextColor = null;

	private boolean[] redDotFlags = new boolean[4];

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}
	
	public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}
	
	@TargetApi(21)
	public SlidingTabLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context, attrs, defStyleAttr);
	}
	
	private void init(Context context, AttributeSet attrs, int defStyle) {
		// Disable the Scroll Bar
		setHorizontalScrollBarEnabled(false);
		// Make sure that the Tab Strips fills this View
		setFillViewport(true);

		// Screen width is read once at construction, and all tab centering uses this value, not
		// the view's own width.
		widthPixels = getResources().getDisplayMetrics().widthPixels;

		boolean fillWidth = false;

		if (null != attrs) {
			try {
				TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.SlidingTabLayoutAttrs, defStyle, 0);
				fillWidth = typeArray.getBoolean(0, false);
				typeArray.recycle();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		mTabStrip = new SlidingTabStrip(context);
		// With the fillWidth attribute the strip fills the height as well; otherwise it wraps its
		// content.
		addView(mTabStrip, ViewGroup.LayoutParams.MATCH_PARENT, fillWidth ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Set the custom {@link SlidingTabLayout.TabColorizer} to be used.
	 * 
	 * If you only require simple custmisation then you can use
	 * {@link #setSelectedIndicatorColors(int...)} to achieve
	 * similar effects.
	 */
	public void setCustomTabColorizer(TabColorizer tabColorizer) {
		mTabStrip.setCustomTabColorizer(tabColorizer);
	}

	/**
	 * Sets the colors used for the selected indicator.
	 */
	public void setSelectedIndicatorColors(int... colors) {
		mTabStrip.setSelectedIndicatorColors(colors);
	}

	/**
	 * Sets the TabStrip background color.
	 */
	public void setTabBackgroundColor(int color) {
		mTabStrip.setTabColor(color);
	}

	public void setTabLineColor(int color) {
		mTabStrip.setTabLineColor(color);
	}

	/**
	 * @param tabTextColor the textViewColor to set
	 */
	public void setTabTextColor(ColorStateList tabTextColor) {
		this.tabTextColor = tabTextColor;
		if (null != mTabStrip) {
			// Every strip child is cast to TextView, including a footer view if one was added.
			for (int i = 0; i < mTabStrip.getChildCount(); i++) {
				TextView textView = (TextView) mTabStrip.getChildAt(i);
				textView.setTextColor(tabTextColor);
			}
		}
	}

	/**
	 * @param textSize the textSize to set
	 */
	public void setTabTextSize(int textSize) {
		this.textSize = textSize;
		if (null != mTabStrip) {
			for (int i = 0; i < mTabStrip.getChildCount(); i++) {
				TextView textView = (TextView) mTabStrip.getChildAt(i);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			}
		}
	}

	/**
	 * @param dotResourceId the dotResourceId to set
	 */
	public void setTabDotResourceId(int dotResourceId) {
		this.dotResourceId = dotResourceId;
		for (int i = 0; i < redDotFlags.length; i++) {
			if (redDotFlags[i] && i < mTabStrip.getChildCount()) {
				TextView tab = ((TextView) mTabStrip.getChildAt(i));
				tab.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.red_point_blank, 0, dotResourceId, 0);
			}
		}
	}

	/**
	 * @param position  the position of tab
	 * @param visibility dot's visible
	 */
	public void setTabDotVisibility(int position, boolean visibility) {
		// Both sides always get a drawable; only the right one switches between the dot and
		// red_point_blank.
		if (null != mTabStrip && 0 != mTabStrip.getChildCount()) {
			TextView tab = ((TextView) mTabStrip.getChildAt(position));
			tab.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.red_point_blank, 0, visibility ? dotResourceId : R.mipmap.red_point_blank, 0);
		}
		// The flag is stored even when no tabs exist yet, so setTabDotResourceId can reapply it.
		// position must be below the flags length, which is 4 before a pager with an adapter is
		// set.
		redDotFlags[position] = visibility;
	}

	/**
	 * @param position  the position of tab
	 * @param text tab's text
	 */
	public void setTabText(int position, String text) {
		if (null != mTabStrip) {
			TextView tab = (TextView) mTabStrip.getChildAt(position);
			tab.setText(text);
		}
	}

	/**
	 * Sets the associated view pager. Note that the assumption here is that the pager content
	 * (number of tabs and tab titles) does not change after this call has been made.
	 */
	public void setViewPager(ViewPager viewPager) {
		mTabStrip.removeAllViews();

		if (null != viewPager && null != viewPager.getAdapter()) {
			// Dot flags are resized to the page count, which drops any flags set before this call.
			// The two-argument overload keeps the old flags and only grows the array.
			redDotFlags = new boolean[viewPager.getAdapter().getCount()];
		}

		mViewPager = viewPager;
		if (viewPager != null) {
			// Removing first keeps the listener from being registered twice when the same pager is
			// set again.
			viewPager.removeOnPageChangeListener(mListener);
			viewPager.addOnPageChangeListener(mListener);
			populateTabStrip();
			// Syncs the tabs' selected state with the pager and also forwards onPageSelected to
			// the user listener.
			mListener.onPageSelected(mViewPager.getCurrentItem());
		}
	}

	public void setViewPager(ViewPager viewPager, int posion) {
		mTabStrip.removeAllViewAndReset(posion);

		if (null != viewPager && null != viewPager.getAdapter()) {
			redDotFlags = Arrays.copyOf(redDotFlags, Math.max(redDotFlags.length, viewPager.getAdapter().getCount()));
		}

		mViewPager = viewPager;
		if (viewPager != null) {
			viewPager.removeOnPageChangeListener(mListener);
			viewPager.addOnPageChangeListener(mListener);
			populateTabStrip();
			mListener.onPageSelected(mViewPager.getCurrentItem());
		}
	}
	
	/**
	 * 设置点击事件
	 * @param tabClick :点击事件监听
	 */
	public void setTabClick(TabClick tabClick) {
		mTabClick = tabClick;
	}

	/**
	 * Set the {@link ViewPager.OnPageChangeListener}. When using {@link SlidingTabLayout} you are
	 * required to set any {@link ViewPager.OnPageChangeListener} through this method. This is so
	 * that the layout can update it's scroll position correctly.
	 * 
	 * @see ViewPager#setOnPageChangeListener(ViewPager.OnPageChangeListener)
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mViewPagerPageChangeListener = listener;
	}

	/**
	 * Set the custom layout to be inflated for the tab views.
	 * 
	 * @param layoutResId Layout id to be inflated
	 * @param textViewId id of the {@link TextView} in the inflated view
	 */
	public void setCustomTabView(int layoutResId, int textViewId) {
		setCustomTabView(layoutResId, textViewId, false, 0, 0);
	}

	/**
	 * Set the custom layout to be inflated for the tab views.
	 * 
	 * @param layoutResId Layout id to be inflated
	 * @param textViewId id of the {@link TextView} in the inflated view
	 */
	public void setCustomTabView(int layoutResId, int textViewId, boolean neerFooter, int footerLayoutId, int tabPaddingLeft) {
		mTabViewLayoutId = layoutResId;
		mTabViewTextViewId = textViewId;

		// 加入对tab末尾特殊View的支持
		mNeedFooter = neerFooter;
		mTabFooterLayoutId = footerLayoutId;

		if (tabPaddingLeft > 0) {
			mTabPaddingLeft = (int) (tabPaddingLeft * getResources().getDisplayMetrics().density);
		}
	}
	
	private void populateTabStrip() {
		final PagerAdapter adapter = mViewPager.getAdapter();
		final OnClickListener tabClickListener = new TabClickListener();

		for (int i = 0; i < adapter.getCount(); i++) {
			View tabView = null;
			TextView tabTitleView = null;

			if (mTabViewLayoutId != 0) {
				// If there is a custom tab view layout id set, try and inflate it
				tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
				tabTitleView = (TextView) tabView.findViewById(mTabViewTextViewId);
			}

			if (tabView == null) {
				tabView = createDefaultTabView(getContext());
			}

			if (tabTitleView == null && TextView.class.isInstance(tabView)) {
				tabTitleView = (TextView) tabView;
			}

			// Text color and size are applied to the tab's title view when one was found.
			if(tabTextColor != null && tabTitleView != null) {
				tabTitleView.setTextColor(tabTextColor);
			}
			if (textSize != 0 && tabTitleView != null) {
				tabTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			}
			if (mDistributeEvenly) {
				// Requires LinearLayout params; width 0 with weight 1 splits the strip equally.
				// Takes effect only for tabs built after setDistributeEvenly.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
				lp.width = 0;
				lp.weight = 1;
			}

			if (null != tabTitleView) {
				tabTitleView.setText(adapter.getPageTitle(i));
				tabTitleView.setCompoundDrawablePadding(5);
				tabTitleView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.red_point_blank, 0, R.mipmap.red_point_blank, 0);
				tabView.setOnClickListener(tabClickListener);
			} 
			
			String desc = mContentDescriptions.get(i, null);
			if (desc != null) {
				tabView.setContentDescription(desc);
			}
			
			mTabStrip.addView(tabView);
			
			// Marks the initially selected tab; later changes come from onPageSelected.
			if (i == mViewPager.getCurrentItem()) {
				tabView.setSelected(true);
			}
		}
		
		// 加入对tab末尾特殊View的支持
		if (mNeedFooter && mTabFooterLayoutId != 0 && adapter.getCount() > 0) {
			// If there is a custom footer layout id set, try and inflate it
			View footerView = LayoutInflater.from(getContext()).inflate(mTabFooterLayoutId, mTabStrip, false);
			footerView.setOnClickListener(tabClickListener);
			
			mTabStrip.addView(footerView);
		}
	}

	/**
	 * Create a default view to be used for tabs. This is called if a custom tab view is not set via
	 * {@link #setCustomTabView(int, int)}.
	 */
	protected TextView createDefaultTabView(Context context) {
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(0xffffffff);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_VIEW_TEXT_SIZE_SP);
		textView.setTypeface(Typeface.DEFAULT_BOLD);
		textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		TypedValue outValue = new TypedValue();
		getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
		textView.setBackgroundResource(outValue.resourceId);
		textView.setAllCaps(true);

		// 16dp to pixels, e.g. 32px at density 2.0.
		int padding = (int) (TAB_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);
		textView.setPadding(padding, padding, padding, padding);

		return textView;
	}

	public TextView getTabTextView(int position) {
		if (null != mTabStrip && position >= 0 && position < (mTabStrip.getChildCount())) {
			return (TextView) mTabStrip.getChildAt(position);
		} else {
			return null;
		}
	}


	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		scrollToTab();
	}

	public void onViewPagerPageSelected(int position) {
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	public void setContentDescription(int i, String desc) {
		mContentDescriptions.put(i, desc);
	}

	public void setDistributeEvenly(boolean distributeEvenly) {
		mDistributeEvenly = distributeEvenly;
	}

	/**
	 * Drives the indicator, tab scaling and scroll from pager events, then forwards each event to
	 * the listener from setOnPageChangeListener.
	 */
	private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
		private int mScrollState;

		private int mSelectedPosition;

		private int mPositionOffsetPixels;

		private int mPosition;

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			int tabStripChildCount = mTabStrip.getChildCount();
			// Ignores positions with no tab, e.g. callbacks arriving before tabs are built.
			if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
				return;
			}

			mTabStrip.onViewPagerPageChanged(position, positionOffset);

			View selectedTitle = mTabStrip.getChildAt(position);
			View selectedTitleNext = mTabStrip.getChildAt(position + 1);
			// Pixel share of the current tab already scrolled past, e.g. offset 0.5 on a 200px tab
			// gives 100.
			int extraOffset = (selectedTitle != null) ? (int) (positionOffset * selectedTitle.getWidth()) : 0;

			int scrollDirection;
			if (position == mPosition) {
				if (mPositionOffsetPixels == 0 || positionOffsetPixels == 0) {
					scrollDirection = 0;
				} else {
					// Direction is compared against the previous callback: the same page with a
					// growing pixel offset gives 1, a shrinking one gives -1, and 0 when either
					// offset is 0, which is the start or end of a drag. A larger position than
					// last time counts as forward (1), a smaller one as backward (-1).
					scrollDirection = positionOffsetPixels - mPositionOffsetPixels > 0 ? 1 : positionOffsetPixels - mPositionOffsetPixels < 0 ? -1 : 0;
				}
			} else if (position >= mPosition) {
				scrollDirection = position > mPosition ? 1 : 0;
			} else {
				scrollDirection = -1;
			}

			scrollToTab(position, extraOffset, scrollDirection);

			// 只缩放当前标题和下一个标题
			float selectedZoomRatio = (1.0f - positionOffset) * (1.0625f - 1.0f) + 1.0f;

            // selectedTitle is non-null here because position was checked against the child count
            // above. Its scale runs from 1.0625 at offset 0 down to 1.0 at offset 1, while the
            // next title grows from 1.0 to 1.0625. At offset 0.5 both are 1.03125.
            selectedTitle.setScaleX(selectedZoomRatio);
            selectedTitle.setScaleY(selectedZoomRatio);
            if (selectedTitleNext != null) {
                float selectedZoomRatioNext = 1.0f + (positionOffset) * 0.0625f;
                selectedTitleNext.setScaleX(selectedZoomRatioNext);
                selectedTitleNext.setScaleY(selectedZoomRatioNext);
            }

			// 回调监听事件
			if (mViewPagerPageChangeListener != null) {
				mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
			// Saved only after direction is computed, because the next callback compares against
			// these values.
			mPositionOffsetPixels = positionOffsetPixels;
			mPosition = position;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			mScrollState = state;

			if (mViewPagerPageChangeListener != null) {
				mViewPagerPageChangeListener.onPageScrollStateChanged(state);
			}

			if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
				// Centers the selected tab against the screen width, e.g. width 1080, tab left
				// 700, tab width 200 gives 700 - (540 - 100) = 260. The result is clamped to 0 for
				// tabs near the start.
				int scrollTo = mTabStrip.getChildAt(mSelectedPosition).getLeft()-(widthPixels/2-mTabStrip.getChildAt(mSelectedPosition).getWidth()/2);
				if (scrollTo < 0) {
					scrollTo = 0;
				}
				// Differences of 1px or less are not animated.
				if(Math.abs(getScrollX()-scrollTo) > 1) {
					selfScroll(getScrollX(), scrollTo);
				}
			}
		}

		@Override
		public void onPageSelected(int position) {
			mSelectedPosition = position;
			// 重置选中item状态
			for (int i=0; i<mTabStrip.getChildCount(); i++) {
				mTabStrip.getChildAt(i).setSelected(mSelectedPosition == i);
			}

			if (mViewPagerPageChangeListener != null) {
				mViewPagerPageChangeListener.onPageSelected(position);
			}
		}
	}

	/**
	 * Finds the clicked child by identity, switches pages and reports the click through TabClick.
	 */
	private class TabClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			
			final int count = mTabStrip.getChildCount();
			// Read before setCurrentItem, so isSelectItem reflects the page that was showing when
			// the tab was clicked.
			final int position = mViewPager.getCurrentItem();
			boolean isSelectItem = false;
			
			for (int i = 0; i < count; i++) {
				if (v == mTabStrip.getChildAt(i)) {
					if (position == i) {
						isSelectItem = true;
					}
					
					// 末尾特殊View不切换页面
					if (!mNeedFooter || i != count - 1) {
						// With a footer, the last child is the footer and does not change the
						// page; every other child index equals its page index.
						mViewPager.setCurrentItem(i);
						
						// 统计点击事件
						if (i == 1) {
							BlogApplication.sinaLogger.trackEvent("", "", "BS_DISCOVERY_SERIAL_CLICK", null);
						}
					}
					
					//回调 点击事件
					if (mTabClick != null) {
						mTabClick.tabClick(i, isSelectItem);
					}
					return;
				}
			}
		}
	}

	private ValueAnimator selfScrollAnim;

	// 以动画平滑滚动到目标位置
	private void selfScroll(int from, int to) {
		if(selfScrollAnim == null) {
			selfScrollAnim = ValueAnimator.ofInt(from, to);
			selfScrollAnim.setDuration(100);
			selfScrollAnim.setInterpolator(new LinearOutSlowInInterpolator());
			selfScrollAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					Integer value = (Integer) animation.getAnimatedValue();
					// Only horizontal scroll is animated; y stays 0.
					scrollTo(value,0);
				}
			});
		} else {
			// One animator is reused; while it runs, new requests are dropped rather than queued,
			// so a later target is lost until it finishes.
			if(selfScrollAnim.isRunning()) {
				return;
			}
			selfScrollAnim.setIntValues(from, to);
		}
		selfScrollAnim.start();
	}

	/**
	 * Scrolls the strip so the tab at position moves toward the screen center. scrollDirection is
	 * -1, 0 or 1 as computed in onPageScrolled.
	 */
	private void scrollToTab(int position, int positionOffset, int scrollDirection) {
		int tabStripChildCount = mTabStrip.getChildCount();
		if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
			return;
		}

		View selectedChild = mTabStrip.getChildAt(position);
		View selectedChildNext = mTabStrip.getChildAt(position + 1);
		if (selectedChild != null) {
			int targetScrollX = selectedChild.getLeft() + positionOffset;
			// When moving forward, the next tab's width is used, so the target centers the
			// incoming tab instead of the one being left.
			int leftBound = (widthPixels / 2) - ((scrollDirection == 1  && selectedChildNext != null ? selectedChildNext.getWidth() : selectedChild.getWidth()) / 2);
			targetScrollX = targetScrollX - leftBound;
			targetScrollX = targetScrollX < 0 ? 0 : targetScrollX;

			int scrollX = getScrollX();
			// Moving backward while scrolled past the target: animate to center selectedChildNext
			// if it is left of the current scroll, otherwise jump straight to the target.
			if(scrollDirection == -1 && scrollX > targetScrollX ) {
				int scrollToX = selectedChildNext.getLeft() - ((widthPixels / 2) - (selectedChildNext.getWidth() / 2));
				if(scrollX > scrollToX) {
					selfScroll(scrollX, scrollToX);
				} else {
					scrollTo(targetScrollX, 0);
				}
			} else if(scrollDirection == 1 && scrollX < targetScrollX) {
				// Moving forward while short of the target: animate to center the current tab if
				// it lies ahead, otherwise jump to the target. Direction 0 leaves the scroll
				// untouched.
				int scrollToX = selectedChild.getLeft() - ((widthPixels / 2) - (selectedChild.getWidth() / 2));
				if(scrollX < scrollToX) {
					selfScroll(scrollX, scrollToX);
				} else {
					scrollTo(targetScrollX, 0);
				}

			}

		}
	}
	
	public void scrollToTab() {
		if (mViewPager != null) {
			View selectedChild = mTabStrip.getChildAt(mViewPager.getCurrentItem());
			if (selectedChild != null) {
				int targetScrollX = selectedChild.getLeft() - ((widthPixels / 2) - (selectedChild.getWidth() / 2));
				scrollTo(targetScrollX < 0 ? 0 : targetScrollX, 0);
			}
		}
	}
}
