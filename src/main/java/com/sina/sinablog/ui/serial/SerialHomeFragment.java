/*
 * Drives the serial home screen, where each page load makes two requests through one loader, a
 * home request and a more request. The screen is drawn only when both requests have answered. The
 * homeLoaded and moreLoaded flags record which half has arrived. bindData waits for both, then
 * builds or updates the adapter, clears the flags, and derives hasMore and endMark from the more
 * response. endMark is the paging cursor: zero means a fresh load that replaces the home and list
 * data, and a nonzero value means the more list is appended. Pull to refresh, scrollTop2Refresh
 * and reaching the bottom all call loadPage, and loadingMore keeps those paths from overlapping.
 */
package com.sina.sinablog.ui.serial;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.models.event.BlogEvent;
import com.sina.sinablog.models.event.EventType;
import com.sina.sinablog.models.jsondata.serial.DataSerialHome;
import com.sina.sinablog.models.jsondata.serial.DataSerialMore;
import com.sina.sinablog.models.jsonui.serial.SerialHome;
import com.sina.sinablog.models.jsonui.serial.SerialMore;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.serial.SerialHomeLoader;
import com.sina.sinablog.network.serial.SerialHomeRequest;
import com.sina.sinablog.network.serial.SerialMoreRequest;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.base.BaseFragment;
import com.sina.sinablog.util.SwipeRefreshHelper;

public class SerialHomeFragment extends BaseFragment {

	private static final String TAG = SerialHomeFragment.class.getSimpleName();

	/**
	 * Requested page size. A more response holding exactly this many entries is taken as a sign
	 * that another page exists.
	 */
	private static final int PAGE_SIZE = 15;

	private SwipeRefreshLayout refreshLayout;
	private RecyclerView recyclerView;
	private SerialAdapter adapter;
	private boolean loadingMore;
	private boolean hasMore;

	private SerialHome homeData;
	private SerialMore moreData;
	/**
	 * Cursor sent with each request; 0 asks for the first page and makes bindData replace all
	 * data.
	 */
	private long endMark;
	/**
	 * Sort direction sent with the request: "up" for a first-page load and "down" once any page
	 * has been bound.
	 */
	private String sortOrder = "up";

	private SerialHomeLoader dataLoader;
	private boolean homeLoaded;
	private boolean moreLoaded;

	private SwipeRefreshHelper refreshHelper;

	private SerialHomeRequest.SerialHomeCallback homeCallback = new SerialHomeRequest.SerialHomeCallback(TAG) {
		@Override
		public void onRequestFail(ResponseResult<DataSerialHome> response) {
			refreshLayout.setRefreshing(false);
		}

		@Override
		public void onRequestSucc(Object t) {
			if (t instanceof DataSerialHome) {
				homeLoaded = true;
				// Home data is taken only on a first-page load; for later pages the earlier
				// homeData is kept, and the response only marks its half as arrived.
				if (endMark == 0) {
					DataSerialHome data = (DataSerialHome) t;
					homeData = data.data;
				}
				bindData();
			}
		}
	};

	private SerialMoreRequest.SerialMoreCallback moreCallback = new SerialMoreRequest.SerialMoreCallback(TAG) {
		@Override
		public void onRequestFail(ResponseResult<DataSerialMore> response) {
			loadingMore = false;
			refreshLayout.setRefreshing(false);
		}

		@Override
		public void onRequestSucc(Object t) {
			// Cleared as soon as the more response arrives, even if the home response is still
			// pending.
			loadingMore = false;
			if (t instanceof DataSerialMore) {
				moreLoaded = true;
				DataSerialMore more = (DataSerialMore) t;
				moreData = more.data;
				bindData();
			}
		}
	};

	private void bindData() {
		// Passes only on the second of the two callbacks; whichever response arrives first just
		// sets its flag.
		if (homeLoaded && moreLoaded) {
			refreshLayout.setRefreshing(false);

			// Creates the adapter if none exists; otherwise the existing one is updated in place.
			if (adapter == null) {
				adapter = new SerialAdapter(getActivity(), themeMode, homeData, moreData);
				recyclerView.setAdapter(adapter);
			} else {
				// endMark still holds the cursor sent with this request, because it is advanced
				// only below, after the data is applied.
				if (endMark != 0L) {
					adapter.appendMore(moreData);
				} else {
					adapter.setData(homeData, moreData);
				}
				adapter.notifyDataSetChanged();
			}
			// Both flags are reset so the next page again needs both responses.
			moreLoaded = false;
			homeLoaded = false;

			// If 15 entries are returned, another page may exist and endMark advances to the
			// response's mark. If 9 are returned, or there is no more data at all, paging ends and
			// the no-data footer is shown.
			hasMore = moreData != null;
			if (hasMore) {
				hasMore = moreData.getSerial_list().size() == PAGE_SIZE;
				endMark = moreData.getEndMark();
			}
			if (!hasMore) {
				adapter.showFooterNoData();
			}
			// Every later request uses "down" after any bind; the refresh paths set it back to
			// "up" along with endMark 0.
			sortOrder = "down";
		}
	}

	private void loadPage() {
		// Both flags start false so bindData waits for the two responses of this load.
		loadingMore = true;
		homeLoaded = false;
		moreLoaded = false;
		// The loader is created once, on first use, and reused for every page.
		if (dataLoader == null) {
			dataLoader = new SerialHomeLoader();
		}
		dataLoader.loadSerialHome(homeCallback, moreCallback, sortOrder, endMark, PAGE_SIZE);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_serial;
	}

	@Override
	protected void applyTheme(int themeMode) {
		// The adapter is themed first and then the refresh layout; modes other than 0 and 1 change
		// only the adapter.
		if (adapter != null) {
			adapter.applyTheme(themeMode);
		}
		switch (themeMode) {
			case 0:
				refreshLayout.setBackgroundColor(0xFFFFFFFF);
				refreshLayout.setProgressBackgroundColorSchemeColor(getResources().getColor(R.color.white));
				refreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_accent));
				break;
			case 1:
				refreshLayout.setBackgroundColor(0xFF191919);
				refreshLayout.setProgressBackgroundColorSchemeColor(getResources().getColor(R.color.white_night));
				refreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_accent_night));
				break;
		}
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		loadPage();
		BlogApplication.sinaLogger.logEvent("rm", "Lz", "M", null);
	}

	@Override
	protected void initView(View contentView) {
		refreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.container);
		refreshLayout.setRefreshing(true);
		refreshHelper = new SwipeRefreshHelper(getActivity(), refreshLayout, new SwipeRefreshHelper.RefreshCallback() {
			@Override
			public void onRefresh() {
				// A pull during a load that is still running stops the spinner instead of starting
				// a second request.
				if (loadingMore) {
					refreshLayout.setRefreshing(false);
				} else {
					endMark = 0;
					sortOrder = "up";
					loadPage();
				}
			}
		});

		recyclerView = (RecyclerView) contentView.findViewById(R.id.serial_list);
		// Three-column grid; the lookup below decides how many of the 3 columns each position
		// takes.
		GridLayoutManager glm = new GridLayoutManager(getActivity(), 3);
		glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// only items of view type 1 sit in a single column; everything else fills the row
				if (adapter == null || adapter.getItemViewType(position) != 1) {
					// A null adapter also falls back to full width, so layout passes that run
					// before the adapter exists still work.
					return 3;
				}
				return 1;
			}
		});
		recyclerView.setLayoutManager(glm);

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			// Set when a downward scroll brings the last visible item within 8 of the end, so the
			// next page can load before the true bottom.
			private boolean nearBottom;

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				if (!loadingMore && newState == RecyclerView.SCROLL_STATE_IDLE) {
					// True if the list cannot scroll further down, or if the last downward scroll
					// came close to the end.
					boolean reachBottom = !recyclerView.canScrollVertically(1) || nearBottom;
					if (reachBottom) {
						if (hasMore) {
							loadPage();
							if (adapter != null) {
								adapter.showFooterLoading();
							}
						} else {
							if (adapter != null) {
								adapter.showFooterNoData();
							}
						}
					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Reset on every scroll event, so an upward scroll clears it.
				nearBottom = false;
				// GridLayoutManager extends LinearLayoutManager, so this cast holds for the grid
				// set above.
				LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
				int lastVisiblePosition = lm.findLastVisibleItemPosition();
				int listItemCount = adapter.getItemCount();
				if (listItemCount > 0) {
					if (dy > 0) {
						// For example, with an item count of 40, any last visible position of 32
						// or higher counts as near the bottom.
						nearBottom = lastVisiblePosition >= listItemCount - 8;
					}
				}
			}
		});
		// Installs an adapter with no data so the grid has one before the first page arrives;
		// bindData fills it later.
		recyclerView.setAdapter(adapter = new SerialAdapter(getActivity(), themeMode, null, null));
	}

	/**
	 * Reacts only to login events whose data equals the serial-attention marker. Both open the
	 * attention list, and the phone-binding event also passes the marker along.
	 */
	public void onEventMainThread(BlogEvent event) {
		if (event == null) {
			return;
		}
		switch (event.eventType) {
			case TYPE_LOGIN_BIND_PHONE:
			case TYPE_LOGIN:
				Object obj = event.data;
				if (obj != null && obj.equals("FROM_SERIAL_ATTENTION")) {
					if (event.eventType == EventType.TYPE_LOGIN_BIND_PHONE) {
						ActivityNavigator.startSerialAttentionListFrom(getActivity(), "FROM_SERIAL_ATTENTION");
					} else {
						ActivityNavigator.startSerialAttentionList(getActivity());
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Ignored while a load is running. Otherwise it jumps to the top, resets paging to the first
	 * page and reloads with the spinner showing.
	 */
	public void scrollTop2Refresh() {
		if (recyclerView != null && !loadingMore) {
			recyclerView.scrollToPosition(0);
			endMark = 0L;
			sortOrder = "up";
			loadPage();
			refreshLayout.setRefreshing(true);
		}
	}

	@Override
	public void smoothScrollTop() {
		if (recyclerView != null) {
			recyclerView.scrollToPosition(0);
		}
	}

}
