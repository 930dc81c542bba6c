/*
 * A list screen that pages either the accounts the logged-in user follows or, in circle mode, an
 * article feed, and keeps one shared AttentionUserModel that every network reply is folded into. A
 * refresh starts from a configured start mark in the "up" direction, and loadMore continues from
 * the endMark of the last result in the "down" direction. Each reply is written into the model,
 * and the items are also saved to a local table that seeds the adapter before any request. The
 * model or an error response is then passed to mainThread on the UI thread. In feed mode, a second
 * request marks liked articles by position, and the ids of visible articles are logged each time
 * scrolling stops.
 */
package com.sina.sinablog.ui.find;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.database.FeedTable;
import com.sina.sinablog.cache.channel.AttentionUserTable;
import com.sina.sinablog.config.AppConfig;
import com.sina.sinablog.customview.CommonEmptyView;
import com.sina.sinablog.models.event.AttentionRecommendEvent;
import com.sina.sinablog.models.jsondata.BaseJsonData;
import com.sina.sinablog.models.jsondata.DataCommonJson;
import com.sina.sinablog.models.jsondata.DataFeedList;
import com.sina.sinablog.models.jsondata.topic.DataGetMyAttentionUser;
import com.sina.sinablog.models.jsonui.FeedSampleList;
import com.sina.sinablog.models.jsonui.FeedUserAttention;
import com.sina.sinablog.models.jsonui.topic.AttentionUserInfo;
import com.sina.sinablog.models.jsonui.topic.IAttention;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.CheckArticleLikeApi;
import com.sina.sinablog.network.FeedListRequest;
import com.sina.sinablog.network.RequestAction;
import com.sina.sinablog.network.theme.MyAttentionUserRequest;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;
import com.sina.sinablog.ui.base.list.BaseListFragment;
import com.sina.sinablog.ui.base.BaseFragment.FragmentHiddenState;
import com.sina.sinablog.util.CommentErrorHandler;
import com.sina.sinablog.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The generic arguments tie the base list to FeedUserAttentionAdapter and the nested model, which
 * are the types returned by obtainLoadMoreAdapter and passed to getData, checkData and
 * getCanLoadMore.
 */
public class AttentionUserFragment extends BaseListFragment<FeedUserAttentionAdapter,
		AttentionUserFragment.AttentionUserModel> {

	private static final	String	TAG = AttentionUserFragment.class.getSimpleName();
	/**
	 * Page size sent with every request. It also sets how many cached feed rows seed the list, and
	 * it is the threshold for "has more": a page with at least 10 items counts as full.
	 */
	private static final	int		PAGE_SIZE = 10;

	/**
	 * Stays null until obtainLoadMoreAdapter runs, which is why applyTheme and logVisibleItems
	 * check it first.
	 */
	private FeedUserAttentionAdapter adapter;		// 关注用户或者信息流列表适配器
	private FeedListRequest feedListRequest;        // 网络请求
	private MyAttentionUserRequest  myAttentionUserRequest;
	private CheckArticleLikeApi     checkArticleLikeApi;
	/**
	 * One instance is created in initOtherData and reused for every reply, so each callback
	 * overwrites the items, marks and flags left by the previous one.
	 */
	private AttentionUserModel      model;          // 结果模型
	/**
	 * Set only by refresh to the start mark for the current mode. checkData reads it to decide
	 * whether an empty page is acceptable.
	 */
	private long    currentMark;
	/**
	 * Copied from each result's endMark in getData, even when that result carries no items, and
	 * used by loadMore as the next page cursor.
	 */
	private long    nextMark;
	/**
	 * Chooses the request, the local cache, the empty-view text and the adapter mode. It is set
	 * only through the boolean constructor and is not written to the saved state.
	 */
	private	boolean	circleMode;		// 当进入圈子时为真

	public AttentionUserFragment() {
		// Required empty public constructor
	}

	@SuppressLint("ValidFragment")
	public AttentionUserFragment(boolean circleMode) {
		this.circleMode = circleMode;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.ab_common_fragment_refresh_recyclerview;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Hidden state is stored before the base class saves its own state. initOtherData reads it
		// back through restoreHiddenState.
		FragmentHiddenState.saveHiddenState(outState, this);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected boolean needInitRefreshData() {
		// Guest sessions skip the automatic first refresh, so the list shows only whatever
		// bindAdapterData loaded from the local table.
		return !LoginManager.getInstance().isGuest();
	}

	@Override
	protected void applyTheme(int themeMode) {
		super.applyTheme(themeMode);
		if (adapter != null) {
			adapter.setThemeMode(themeMode);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 根据自己的业务数据集判断是否能够执行加载更多的操作业务逻辑
	 */
	@Override
	protected boolean getCanLoadMore(AttentionUserModel model, boolean isLoadMore) {
		// Outside load-more, the decision is left entirely to the adapter.
		if (!isLoadMore) {
			return getRecyclerAdapter().canLoadMore();
		}

		if (model == null) {
			return false;
		}

		boolean hasMore = false;
		if (model.items != null) {
			// Reads the fragment's shared model, not the parameter. For example, a feed page of 10
			// items sets feedHasMore, so loading continues; a page of 7 stops it.
			hasMore = this.model.hasMore();
		} else if (model.getAction().equals(RequestAction.REQUEST_REFRESH) && this.model.endMark > 0) {
			// A refresh that produced null items but still has a positive endMark falls back to
			// the adapter's own answer.
			hasMore = getRecyclerAdapter().canLoadMore();
		}
		return hasMore;
	}

	/**
	 * 从结果中获取服务端传递来的数据
	 */
	@Override
	protected List getData(AttentionUserModel result) {
		if (result != null) {
			// The cursor moves forward before the success check, so a later loadMore uses this
			// endMark whatever the outcome.
			nextMark = result.endMark;
			if (result.isSucc()) {
				// 返回的数据为空并且行为为刷新时，清空适配器的数据
				if (null == result.items && RequestAction.REQUEST_REFRESH.equals(result.getAction())) {
					if (getRecyclerAdapter() != null) {
						getRecyclerAdapter().setData(null);
						getRecyclerAdapter().notifyDataSetChanged();
					}
				} else {
					return result.items;
				}
			}
		}
		// A null result, a failed result, or a refresh with null items all return null here.
		return null;
	}

	/**
	 * 检查数据合法性
	 */
	@Override
	protected boolean checkData(List data) {
		// On a page whose start mark is 0, null or empty data is still accepted. Any other page
		// must bring at least one item.
		if (currentMark == 0 || (data != null && !data.isEmpty())) {
			return true;
		}
		return false;
	}

	/**
	 * 加载数据失败
	 */
	@Override
	protected void loadDataFail(boolean isLoadMore, AttentionUserModel result) {
		// The result is read without a null check, so callers must always pass a result.
		String code = result.getCode();

		// Special codes are handled entirely by CommentErrorHandler, with no toast.
		if (CommentErrorHandler.isSpecialCode(code)) {
			CommentErrorHandler.handleSpecialCodeError(getActivity(), themeMode, code);
			return;
		}

		// These two codes fail silently. Every other code shows the server message as a short
		// toast.
		if (!"S90001".equals(code) && !"S10003".equals(code)) {
			ToastUtils.makeShortToast(getActivity(), result.getMsg());
		}
	}

	@Override
	protected void initCommonEmptyView(CommonEmptyView emptyView) {
		super.initCommonEmptyView(emptyView);
		emptyView.setDefaultImgEmpty(R.mipmap.attention_empty);
		emptyView.setDefaultTextEmpty(circleMode ? R.string.no_attention_user_circle : R.string.no_attention_user);
		// The text color uses the day color only when themeMode is 0. The button below uses the
		// night style only when themeMode is 1.
		emptyView.setDefaultTextEmptyColor(themeMode == 0 ?
				R.color.color_accent : R.color.color_accent_night);
		emptyView.setDefaultEmptyDataClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The empty area and the button both post the same AttentionRecommendEvent(0), so
				// either tap has the same effect.
				EventBus.getDefault().post(new AttentionRecommendEvent(0));
			}
		});
		emptyView.setDefaultEmptyButtonCallback(new CommonEmptyView.EmptyButtonCallback() {
			@Override
			public void updateButtonCallback(TextView btnEmpty) {
				btnEmpty.setText(R.string.to_attention);
				btnEmpty.setVisibility(View.VISIBLE);
				if (themeMode == 1) {
					btnEmpty.setTextColor(getResources().getColor(R.color.color_accent_night));
					btnEmpty.setBackgroundResource(R.drawable.round_text_empty_bg_night);
				} else {
					btnEmpty.setTextColor(getResources().getColor(R.color.color_accent));
					btnEmpty.setBackgroundResource(R.drawable.round_text_empty_bg);
				}
			}
		}, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new AttentionRecommendEvent(0));
			}
		});
	}

	/**
	 * 初始化除了Adapter和RecyclerView的其他控件和数据
	 */
	@Override
	protected void initOtherData(Bundle savedInstanceState) {
		// loadAttentionPage and the callbacks use these objects and the model without null checks,
		// so this setup must run before any refresh or loadMore.
		feedListRequest = new FeedListRequest();
		myAttentionUserRequest = new MyAttentionUserRequest();
		checkArticleLikeApi = new CheckArticleLikeApi();
		model = new AttentionUserModel();

		// Restores the hidden state written in onSaveInstanceState, using the child fragment
		// manager.
		FragmentHiddenState.restoreHiddenState(savedInstanceState, getChildFragmentManager(), this);
	}

	/**
	 * 初始化RecyclerView布局
	 */
	@Override
	protected void initRecyclerView(RecyclerView recyclerView) {
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

		// 初始化列表数据
		bindAdapterData(recyclerView);
	}

	/**
	 * 当列表上拉加载更多时
	 */
	@Override
	protected void loadMore() {
		loadAttentionPage(nextMark, "down", circleMode);
	}

	/**
	 * 创建Adapter
	 */
	@Override
	protected FeedUserAttentionAdapter obtainLoadMoreAdapter() {
		adapter = new FeedUserAttentionAdapter(getActivity(), R.string.find_search_user, themeMode, circleMode);
		return adapter;
	}

	/**
	 * 下拉刷新列表时，自定义一些行为
	 */
	@Override
	protected void refresh(boolean isAutoRefresh) {
		super.refresh(isAutoRefresh);

		if (circleMode) {
			// Both modes use a start mark from AppConfig, and every refresh asks for the "up"
			// direction from it.
			currentMark = AppConfig.CIRCLE_START_MARK;
		} else {
			currentMark = AppConfig.ATTENTION_START_MARK;
		}

		loadAttentionPage(currentMark, "up", circleMode);
	}

	/**
	 * Network callbacks switch to the UI thread through runOnUiThread, and only while the activity
	 * exists and is not finishing. Otherwise the reply is dropped and mainThread is never called.
	 */
	private void loadAttentionPage(final long mark, String direction, boolean isCircle) {
		if (isCircle) {
			// The last label depends on direction: "R" for "up" and "P" for any other value.
			BlogApplication.sinaLogger.logEvent("gzByq", "List",
					"up".equals(direction)? "R" : "P", null);

			feedListRequest.requestFeedList(new FeedListRequest.FeedListCallback(TAG) {
				@Override
				public void onRequestFail(final ResponseResult<DataFeedList> response) {
					if (getActivity() != null && !getActivity().isFinishing()) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// setFeedData(null) returns without touching the model, so the
								// failure reaches the list only through this new ResponseResult.
								model.setFeedData(null);
								// Builds an empty-bodied response that copies tag, action, code
								// and detail, so the failure goes through the same mainThread path
								// as a normal result.
								ResponseResult<AttentionUserModel> apiResponse = new ResponseResult<AttentionUserModel>();
								apiResponse.setTag(response.getTag());
								apiResponse.setAction(response.getAction());
								apiResponse.setCode(response.getCode());
								apiResponse.setDetail(response.getDetail());
								mainThread(apiResponse);
							}
						});
					}
				}

				@Override
				public void onRequestSucc(Object result) {
					if (result instanceof DataFeedList) {
						final DataFeedList feedResult = (DataFeedList) result;

						// The like check is sent before setFeedData fills the model. Its reply
						// later writes into whatever list model.items holds when it arrives,
						// matched by index.
						fetchLikeStatus(feedResult);
						// setFeedData runs here on the callback's thread, and it also saves the
						// page to FeedTable.
						model.feedMode = true;
						model.setFeedData(feedResult);
						// Carries is_like = 1 over from the rows on screen at the same position
						// holding the same article, so a like
						// stays visible until the new check answers. It only sets 1 and never
						// clears, and stops at the shorter list.
						if (adapter != null && model != null && model.items != null) {
							List data = adapter.getData();
							if (data != null) {
								for (int i = 0; i < data.size(); i++) {
									if (i >= model.items.size()) {
										break;
									}
									if (data.get(i) != null && ((FeedUserAttention) data.get(i)).is_like == 1) {
										if (model != null && model.items != null && model.items.get(i) != null && model.items.get(
												i) instanceof FeedUserAttention && ((FeedUserAttention) model.items.get(i)).article_id != null
												&& ((FeedUserAttention) model.items.get(i)).article_id.equals(((FeedUserAttention) data.get(i)).article_id)) {
											((FeedUserAttention) model.items.get(i)).is_like = 1;
										}
									}
								}
							}
						}
						if (getActivity() != null && !getActivity().isFinishing()) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// On a special code, setUserData(null) leaves items as an
									// empty list. The action is forced to refresh and paging is
									// turned off with endMark 0, so getData returns an empty list
									// rather than clearing the adapter.
									if (CommentErrorHandler.isSpecialCode(feedResult.getCode())) {
										CommentErrorHandler.handleSpecialCodeError(getActivity(), themeMode, feedResult.getCode());
										model.setUserData(null);
										model.setCode(feedResult.getCode());
										model.setAction(RequestAction.REQUEST_REFRESH);
										model.setMsg(feedResult.getMsg());
										model.feedHasMore = false;
										model.endMark = 0;
									}
									mainThread(model);
									// Passing -1 makes any real first position count as a change,
									// so the visible ids are logged once after each feed reply.
									logVisibleItems(getRecyclerView(), -1);
								}
							});
						}
					}
				}
			}, mark, PAGE_SIZE, direction);

		} else {
			// The followed-user request is keyed by the logged-in uid as well as the mark and page
			// size.
			myAttentionUserRequest.requestMyAttentionUser(new MyAttentionUserRequest.MyAttentionUserCallback(TAG) {
				@Override
				public void onRequestFail(final ResponseResult<DataGetMyAttentionUser> response) {
					if (getActivity() !=null && !getActivity().isFinishing()) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Unlike the feed failure path, this empties the model's items,
								// because setUserData resets the list before checking its
								// argument.
								model.setUserData(null);
								ResponseResult<AttentionUserModel> apiResponse = new ResponseResult<AttentionUserModel>();
								apiResponse.setTag(response.getTag());
								apiResponse.setAction(response.getAction());
								apiResponse.setCode(response.getCode());
								apiResponse.setDetail(response.getDetail());
								mainThread(apiResponse);
							}
						});
					}
				}

				@Override
				public void onRequestSucc(Object result) {
					if (result instanceof DataGetMyAttentionUser) {
						final DataGetMyAttentionUser userResult = (DataGetMyAttentionUser) result;
						model.feedMode = false;
						// Replaces the items with this page and saves the followed users to
						// AttentionUserTable.
						model.setUserData(userResult);
						if (getActivity() != null && !getActivity().isFinishing()) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (CommentErrorHandler.isSpecialCode(userResult.getCode())) {
										CommentErrorHandler.handleSpecialCodeError(getActivity(), themeMode, userResult.getCode());
										model.setUserData(null);
										model.setCode(userResult.getCode());
										model.setAction(RequestAction.REQUEST_REFRESH);
										model.setMsg(userResult.getMsg());
										// Same special-code handling as the feed branch, but this
										// turns off the user paging flag.
										model.userHasMore = false;
										model.endMark = 0;
									}
									mainThread(model);
								}
							});

						}
					}
				}
			}, BlogApplication.getInstance().getLoginUid(), mark, PAGE_SIZE, direction);
		}
	}

	/**
	 * Seeds the adapter from the local table that the model writes each page to. The scroll
	 * listener is added only in circle mode.
	 */
	public void bindAdapterData(RecyclerView recyclerView) {
		BaseRecyclerAdapter articleAdapter = getRecyclerAdapter();
		if (circleMode) {
			articleAdapter.setData(FeedTable.getFeeds(0, PAGE_SIZE));
			recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
				// Kept per listener, so stopping again at the same first position does not log the
				// same ids twice.
				private int lastFirstVisible = -1;

				@Override
				public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
					if (newState == RecyclerView.SCROLL_STATE_IDLE) {
						lastFirstVisible = logVisibleItems(recyclerView, lastFirstVisible);
					}
				}
			});
		} else {
			articleAdapter.setData(AttentionUserTable.queryAll());
		}
	}

	/**
	 * 查询信息流中文章的点赞状态
	 */
	private void fetchLikeStatus(DataFeedList dataFeedList) {
		// With no feed list, no like request is sent, and rows keep only the likes carried over
		// from the screen.
		if (dataFeedList == null || dataFeedList.data == null || dataFeedList.data.getFeed_list() == null) {
			return;
		}

		List<FeedUserAttention> feedList = dataFeedList.data.getFeed_list();
		if (feedList.size() > 0) {
			// Joins the ids in list order, for example "a,b,c" for three articles. The reply is
			// matched back to model.items by that same order.
			String ids = feedList.get(0).article_id;
			for (int i = 1; i < feedList.size(); i++) {
				ids += ("," + feedList.get(i).article_id);
			}

			checkArticleLikeApi.checkArticleLike(new CheckArticleLikeApi
					.CheckArticleLikeRequest(TAG) {
				@Override
				public void onRequestSucc(final Object result) {
					if (getActivity() == null || getActivity().isFinishing()) {
						return;
					}
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
					if (result instanceof DataCommonJson) {
						DataCommonJson data = (DataCommonJson) result;
						if (data.data != null) {
							try {
								// A missing "article_is_like" key throws JSONException, which is
								// printed and otherwise ignored.
								JSONArray array = data.data.getJSONArray("article_is_like");
								if (array != null) {
									if (model != null && model.items != null) {
										for (int i = 0; i < array.length(); i++) {
											if (i >= model.items.size()) {
												break;
											}
											// An entry equal to 1 sets is_like on the row at the
											// same index. Other values never clear a like, and the
											// loop stops at the shorter of the two lists.
											if (array.get(i) != null && ((JSONObject) array.get(
													i)).getInt("article_is_like") == 1) {
												if (model != null && model.items != null && model.items.get(
														i) != null && model.items.get(i) instanceof FeedUserAttention) {
													((FeedUserAttention) model.items.get(i)).is_like = 1;
												}
											}
										}
										if (getRecyclerAdapter() != null) {
											getRecyclerAdapter().notifyDataSetChanged();
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
						}
					});
				}

				@Override
				public void onRequestFail(ResponseResult<DataCommonJson> response) {

				}
			}, ids);
		}
	}

	/**
	 * 可见位置变化时上报当前可见文章的id，返回新的首个可见位置
	 */
	private int logVisibleItems(RecyclerView recyclerView, int lastFirstVisible) {
		if (recyclerView == null) {
			// Returning -1 makes the next call treat any first position as new.
			return -1;
		}

		int currentFirstVisible = -1;
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		if (layoutManager instanceof LinearLayoutManager) {
			LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
			currentFirstVisible = linearLayoutManager.findFirstVisibleItemPosition();
			// Nothing is logged until the first visible position differs from the one passed in.
			if (lastFirstVisible != currentFirstVisible) {
				int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
				if (adapter != null) {
					// When the last visible row has view type 1 or 2, nothing is logged. The new
					// first position is still returned, so the same position is not tried again.
					if (adapter.getItemViewType(lastVisibleItem) == 2 || adapter.getItemViewType(
							lastVisibleItem) == 1) {
						return currentFirstVisible;
					}

					StringBuilder sb = new StringBuilder();
					List dataCopy = null;
					if (adapter.getData() != null) {
						// Iterates over a separate list holding the adapter's current elements.
						dataCopy = new ArrayList<>(adapter.getData());
					}
					// The i >= 0 test skips the loop when no row is visible and the first position
					// is -1. With rows 3 to 6 visible, the loop collects the article ids from
					// positions 3 to 6.
					for (int i = currentFirstVisible; i >= 0 && i <= lastVisibleItem; i++) {
						if (dataCopy != null && i < dataCopy.size() && dataCopy.get(i) != null) {
							IAttention attention = (IAttention) dataCopy.get(i);
							if (attention != null && attention instanceof FeedUserAttention) {
								sb.append(((FeedUserAttention) attention).article_id).append(",");
							}
						}
					}
					if (sb.length() > 0) {
						// Drops the trailing comma, so "a,b," becomes "a,b".
						String s2 = sb.substring(0, sb.length() - 1);
						sb.delete(0, sb.length());
						BlogApplication.sinaLogger.logEvent("gzByq", "Bg", "M", new String[][] {{"articleId", s2 }});
					}
				}
			}
		}
		return currentFirstVisible;
	}

	/**
	 * The result type for both modes. isSucc always reports success, so failures reach the list
	 * only through the separate ResponseResult built in the fail callbacks.
	 */
	static class AttentionUserModel extends BaseJsonData<AttentionUserModel> {
		public	List<IAttention> items = new ArrayList<IAttention>();
		public	boolean	feedMode;		// 为真时数据来自信息流
		public	long	endMark;		// 下一页的mark
		public	boolean	feedHasMore;	// 信息流列表是否有更多
		public	boolean	userHasMore;	// 关注用户列表是否有更多

		@Override
		public boolean isSucc() {
			return true;
		}

		@Override
		public AttentionUserModel obtainUIModel() {
			return this;
		}

		boolean hasMore() {
			// Reports the flag for whichever mode last filled the model.
			return feedMode ? feedHasMore : userHasMore;
		}

		void clearItems() {
			// Sets items to null rather than to an empty list. On a refresh, getData treats null
			// items as a signal to clear the adapter.
			this.items = null;
		}

		void setFeedData(DataFeedList data) {
			// A null or failed reply leaves the whole model unchanged, including its action, items
			// and marks.
			if (data == null || !data.isSucc()) {
				return;
			}

			setAction(data.getAction());
			FeedSampleList sampleList = data.data;
			if (sampleList != null) {
				resetItems();
				List<FeedUserAttention> attentionList = sampleList.getFeed_list();

				endMark = sampleList.getEndMark();
				// A full page means more may follow. For example, 10 items gives true, 9 gives
				// false, and a null list counts as 0 and gives false.
				feedHasMore = (attentionList != null ? attentionList.size() : 0) >= PAGE_SIZE;
				if (attentionList != null) {
					FeedTable.saveFeeds(attentionList);
					items.addAll(attentionList);
				} else {
					// Null items on a refresh make getData clear the adapter.
					this.items = null;
				}
			} else {
				this.items = null;
				feedHasMore = false;
			}
		}

		void setUserData(DataGetMyAttentionUser data) {
			// Runs before the argument is checked, so a null or failed reply still leaves an empty
			// list, while endMark and userHasMore keep their old values.
			resetItems();
			if (data != null && data.isSucc()) {
				setAction(data.getAction());
				DataGetMyAttentionUser.AttentionUserList attentionUserList = data.getData();
				if (attentionUserList != null) {
					resetItems();
					List<AttentionUserInfo> attentionList = attentionUserList.getAttention_list();

					endMark = attentionUserList.getEndMark();
					// Uses the same full-page rule as the feed: at least PAGE_SIZE followed users
					// means another page is requested.
					userHasMore = (attentionList != null ? attentionList.size() : 0) >= PAGE_SIZE;
					if (attentionList != null) {
						AttentionUserTable.saveAll(attentionList);
						items.addAll(attentionList);
					} else {
						this.items = null;
					}
				} else {
					this.items = null;
					userHasMore = false;
				}
			}
		}

		void resetItems() {
			// Replaces the list instead of clearing it, so a list that an earlier caller is still
			// holding is not changed.
			this.items = new ArrayList<IAttention>();
		}
	}
}
