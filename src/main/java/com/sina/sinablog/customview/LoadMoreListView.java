/*
 * Extends ListView with a footer row that asks a listener for more data once scrolling stops at
 * the bottom. The view is its own scroll listener. When a scroll settles with the last position
 * visible, it updates the footer from the enable and more-data flags and calls loadMore only if
 * both are set. The caller sets isLoading around each request, which blocks new triggers, and
 * clears the more-data flag once the source runs out.
 */
package com.sina.sinablog.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sina.sinablog.R;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	private View mLoadMoreLayout;
	private LoadMoreListener mLoadMoreListener;
	private boolean isEnableLoadMore = true;
	private boolean isHasMoreData = true;
	private boolean isLoading = false;

	public LoadMoreListView(Context context) {
		this(context, null);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs, defStyleAttr);
	}

	/**
	 * Shows the footer only while load-more is enabled: with more data it shows the spinner and
	 * loading text, otherwise the no-data text without the spinner.
	 */
	private void changeLoadMoreStatus() {
		if (isEnableLoadMore) {
			mLoadMoreLayout.setVisibility(VISIBLE);
			if (isHasMoreData) {
				setLoadMoreYes();
			} else {
				setLoadMoreNo();
			}
		} else {
			mLoadMoreLayout.setVisibility(GONE);
		}
	}

	private void init(Context context, AttributeSet attrs, int defStyleAttr) {

		setOnScrollListener(this);

		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with no parent and added in the constructor, so the footer exists before any
		// adapter is set; it stays hidden until the first bottom check.
		mLoadMoreLayout = inflater.inflate(R.layout.layout_load_more_foot, null);
		mLoadMoreLayout.setVisibility(GONE);
		this.addFooterView(mLoadMoreLayout);
	}

	/**
	 * Toggles the spinner, shows null text as an empty label, and reveals the footer when enabled
	 * but never hides it.
	 */
	private void setLoadMoreState(boolean loadState, String text) {
		ProgressBar loadProgressBar = (ProgressBar) mLoadMoreLayout.findViewById(R.id.progressbar);
		int progressBarVis = loadState ? VISIBLE : GONE;
		loadProgressBar.setVisibility(progressBarVis);

		TextView footText = (TextView) mLoadMoreLayout.findViewById(R.id.load_more_text);
		String showText = text == null ? "" : text;
		footText.setText(String.valueOf(showText));

		if (isEnableLoadMore) {
			mLoadMoreLayout.setVisibility(VISIBLE);
		}
	}

	public LoadMoreListener getLoadMoreListener() {
		return mLoadMoreListener;
	}

	public boolean isEnableLoadMore() {
		return isEnableLoadMore;
	}

	public boolean isHasMoreData() {
		return isHasMoreData;
	}

	public boolean isLoading() {
		return isLoading;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(view.getAdapter() == null){
			return;
		}
		if (isLoading) {
			return;
		}
		if(view.getAdapter().getCount() <= 0){
		    return;
        }
		// With a footer added, getAdapter returns a wrapper whose count includes the footer, so 20
		// data rows give a count of 21 and a trigger when the last visible position is 20.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getAdapter().getCount() - 1) {
			changeLoadMoreStatus();

			if (isEnableLoadMore && isHasMoreData) {
				if (mLoadMoreListener != null) {
					mLoadMoreListener.loadMore();
				}
			}
		}
	}

	/**
	 * Only stores the flag; the footer shows it at the next bottom check or through setLoadMoreYes
	 * or setLoadMoreNo.
	 */
	public void setEnableLoadMore(boolean enableLoadMore) {
		isEnableLoadMore = enableLoadMore;
	}

	public void setIsHasMoreData(boolean hasMoreData) {
		isHasMoreData = hasMoreData;
	}

	public void setIsLoading(boolean loading) {
		isLoading = loading;
	}

	public void setLoadMoreListener(LoadMoreListener listener) {
		this.mLoadMoreListener = listener;
	}

	public void setLoadMoreNo() {
		setLoadMoreState(false, getContext().getString(R.string.search_more_nodata));
	}

	public void setLoadMoreYes() {
		setLoadMoreState(true, getContext().getString(R.string.text_list_footer_loading));
	}

	public interface LoadMoreListener {
		public void loadMore();
	}

}
