/*
 * Shows one year's page of a blog's time-axis article list and pages through it with a cursor. The
 * base list class drives the flow: refresh and loadMore both call loadArticles, whose result goes
 * to the base class through mainThread, which then asks getData for the rows and getCanLoadMore
 * for whether paging may continue. getData saves the server's end mark, so loadMore only works
 * after a load has returned. The year list handed to the adapter comes from a static field that
 * newInstance overwrites, with the arguments bundle as a fallback. Event-bus handlers change the
 * sort order and mark articles as read.
 */
package com.sina.sinablog.ui.reader;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.R;
import com.sina.sinablog.customview.CommonEmptyView;
import com.sina.sinablog.models.event.ChangeSortEvent;
import com.sina.sinablog.models.event.TimeAxisArticleReadEvent;
import com.sina.sinablog.models.jsondata.DataTimeAxisArticle;
import com.sina.sinablog.models.jsonui.TimeAxisArticle;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.ArchiveYearApi;
import com.sina.sinablog.network.RequestAction;
import com.sina.sinablog.ui.base.list.BaseListFragment;
import com.sina.sinablog.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * desc:时间轴文章列表
 */
public class TimeAxisArticleFragment extends
		BaseListFragment<TimeAxisAdapter, DataTimeAxisArticle> {


	private static final String TAG = TimeAxisArticleFragment.class.getSimpleName();

	/**
	 * Page size sent to the server; a refresh that returns exactly this many rows is taken to mean
	 * more may follow.
	 */
	private int pageSize = 10;
	private ArchiveYearApi request;
	/**
	 * Cursor from the last response, passed back as the paging point by loadMore.
	 */
	private String endMark;
	private String blogUid;
	private String currentTime;//时间轴切换时间点
	/**
	 * Replaced by the host activity's value in initOtherData, and later by ChangeSortEvent.
	 */
	private int sortType = 2;//升降序
	/**
	 * Static, so every instance shares it and each newInstance call replaces it for all of them.
	 */
	private static List<String> years;

	@Override
	protected int getLayoutId() {
		return R.layout.ab_common_fragment_refresh_recyclerview;
	}

	@Override
	protected void initCommonEmptyView(CommonEmptyView emptyView) {
		super.initCommonEmptyView(emptyView);
		emptyView.setDefaultImgEmpty(R.mipmap.attention_empty);
		emptyView.setDefaultTextEmpty(R.string.time_axis_no_article);
	}

	@Override
	protected void initOtherData(Bundle bundle) {
		// The year page comes only from the arguments set in newInstance; blogUid and sortType
		// come from the host activity, so under any other host blogUid stays null and sortType
		// keeps its default.
		Bundle argument = getArguments();
		if (argument != null) {
			this.currentTime = argument.getString("current_time");
		}
		if (getActivity() instanceof TimeAxisActivity) {
			blogUid = ((TimeAxisActivity) getActivity()).getBlogUid();
			sortType = ((TimeAxisActivity) getActivity()).getSortType();
		}
		request = new ArchiveYearApi();
	}

	@Override
	protected void initRecyclerView(RecyclerView recyclerView) {
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
	}

	@Override
	protected void loadDataFail(boolean isRefresh, DataTimeAxisArticle data) {

	}

	@Override
	protected boolean getCanLoadMore(DataTimeAxisArticle data, boolean isRefresh) {
		// On refresh the answer depends on page fullness: with pageSize 10, a first page of 10
		// rows allows load-more and one of 7 does not.
		if (isRefresh) {

			if (null == data) return false;

			boolean canLoadMore = false ;

			if (data.getData() != null) {
				List<TimeAxisArticle> list = data.getData().getArticle_list();
				if (null != list && pageSize == list.size()) {
					canLoadMore = true ;
				}
			}
			else if (data.getAction().equals(RequestAction.REQUEST_REFRESH)) {
				canLoadMore = getRecyclerAdapter().canLoadMore();
			}

			return canLoadMore;

		} else {
			return getRecyclerAdapter().canLoadMore();
		}
	}

	@Override
	protected List getData(DataTimeAxisArticle data) {
		if (data != null && data.getData() != null) {
			// Saved before the rows are returned so the next loadMore continues from this
			// response.
			this.endMark = data.getData().getEndMark();
			return data.getData().getArticle_list();
		}
		return null;
	}

	@Override
	protected void loadMore() {
		loadArticles("down", endMark, currentTime, sortType);
	}

	public static TimeAxisArticleFragment newInstance(String time, List<String> yearList) {

		TimeAxisArticleFragment fragment = new TimeAxisArticleFragment();

		Bundle args = new Bundle();
		args.putString("current_time", time);
		years = yearList;
		if (yearList != null) {
			// Also copied into the arguments so obtainLoadMoreAdapter still has a list when the
			// static field is null.
			args.putStringArrayList("years", new ArrayList<>(yearList));
		}

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void refresh(boolean changeMode) {
		// A refresh always starts from cursor "0" in direction "up", and the paging cursor is only
		// reset once the reply reaches getData.
		loadArticles("up", "0", currentTime, sortType);
	}

	/*
		加载文章列表
	 */
	private void loadArticles(String direction, String endMark, String time, int sortType) {

		request.getArchiveYear(new ArchiveYearApi.ArchiveYearTask(TAG) {

			@Override
			public void onRequestFail(ResponseResult<DataTimeAxisArticle> req) {
				// Failures only show a toast built from the response tag; the list is not told
				// that the load failed.
				ToastUtils.makeShortToast(getContext(), req.getTag());
			}

			@Override
			public void onRequestSucc(Object obj) {
				// Any other result type is dropped without a callback, so the list gets no result
				// for that load.
				if (obj instanceof DataTimeAxisArticle) {
					DataTimeAxisArticle data = (DataTimeAxisArticle) obj;
					mainThread(data);
				}
			}
		}, blogUid, direction, endMark, pageSize, time, sortType);
	}

	@Override
	protected TimeAxisAdapter obtainLoadMoreAdapter() {
		List<String> yearList = years;
		// Prefers the shared static list and falls back to the copy saved in this instance's
		// arguments.
		if (yearList == null && getArguments() != null) {
			yearList = getArguments().getStringArrayList("years");
		}
		return new TimeAxisAdapter(getActivity(), themeMode, yearList);
	}

	/*
		切换排序/选中已阅读文章
	 */
	public void onEventMainThread(ChangeSortEvent event) {

		if (event != null) {
			// The new sort is stored before the scroll-and-refresh so the reload uses it.
			sortType = event.sort;

			scrollTop2Refresh();
		}
	}

	public void onEventMainThread(TimeAxisArticleReadEvent event) {
		if (null != event && null != getRecyclerAdapter()) {
			TimeAxisAdapter mAdapter = getRecyclerAdapter();
			// Adds the id to the adapter's read set and redraws every row so the matching row
			// shows as read.
			mAdapter.readBlogIds.add(event.blog_id);
			mAdapter.notifyDataSetChanged();
		}
	}
}
