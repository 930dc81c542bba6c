/*
 * Loads the signed-in user's favourites page by page into the swipe-menu list, and shows an
 * empty-state message when no rows remain. refresh asks for a page from startMark in the "up"
 * direction, and loadMore asks from endMark in the "down" direction; getData moves both cursors
 * from each response and posts the favourite count. Both callbacks hop to the UI thread through
 * the activity and hand the result to the base fragment's mainThread, and checkData, getData and
 * getCanLoadMore feed the paging decisions. Deletions made in the adapter come back as
 * FavouriteDel events, which remove the row and update the empty view.
 */
package com.sina.sinablog.ui.account.favourite;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.customview.swipemenu.SwipeMenu;
import com.sina.sinablog.customview.swipemenu.SwipeMenuCreator;
import com.sina.sinablog.customview.swipemenu.SwipeMenuItem;
import com.sina.sinablog.customview.swipemenu.SwipeMenuRecyclerView;
import com.sina.sinablog.models.event.FavouriteChange;
import com.sina.sinablog.models.event.FavouriteDel;
import com.sina.sinablog.models.jsondata.DataFavouriteList;
import com.sina.sinablog.models.jsonui.FavouriteList;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.FavouriteListRequest;
import com.sina.sinablog.network.RequestAction;
import com.sina.sinablog.ui.base.list.BaseListFragment;
import com.sina.sinablog.util.CommentErrorHandler;
import com.sina.sinablog.utils.ToastUtils;

import java.util.List;

public class FavouriteListFragment extends BaseListFragment<FavouriteListAdapter, DataFavouriteList> {
    private static final String TAG = FavouriteListFragment.class.getSimpleName();

    private String uid;
    /**
     * Paging cursors: startMark is sent by refresh and replaced only by refresh responses, while
     * endMark is sent by loadMore and replaced by any response that carries data.
     */
    private long startMark = 0, endMark = 0;
    private FavouriteListRequest favouriteListRequest;
    /**
     * Sent as the page size with each request and compared with the returned list size to decide
     * whether another page exists.
     */
    private int pageSize = 10;
    private SwipeMenuRecyclerView recyclerView;

    private TextView emptyView;

    /**
     * Converts dp to whole pixels, truncating; 92dp at density 2.0 gives 184px.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    protected void initOtherData(Bundle savedInstanceState) {
        // The login uid is read once here, so requests keep using it for the life of this
        // fragment.
        uid = BlogApplication.getInstance().getLoginUid();
        favouriteListRequest = new FavouriteListRequest();
    }

    private void setupRecyclerView(SwipeMenuRecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        FavouriteListAdapter adapter = getRecyclerAdapter();
        recyclerView.setAdapter(adapter);
        // The adapter serves as both the swipe item-click handler and the menu-click handler.
        recyclerView.setOnSwipeMenuItemClick(adapter);
        recyclerView.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu swipeMenu) {
                // Each swipe menu gets one delete item with the accent colour background, a width
                // of 92dp and the delete icon.
                SwipeMenuItem delItem = new SwipeMenuItem(getActivity().getApplicationContext());
                delItem.setBackground(new ColorDrawable(getResources().getColor(R.color.color_accent)));
                delItem.setWidth(dpToPx(92));
                delItem.setIcon(R.mipmap.article_del);
                swipeMenu.addMenuItem(delItem);
            }
        });
        recyclerView.setOnMenuItemClickListener(adapter);

        recyclerView.setOnSwipeListener(new SwipeMenuRecyclerView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int ViewHolderPosition) {
            }

            @Override
            public void onSwipeEnd(int ViewHolderPosition) {
            }
        });

        recyclerView.setCloseInterpolator(new BounceInterpolator());
    }


    @Override
    protected void initRecyclerView(RecyclerView recycler) {
        // Only a SwipeMenuRecyclerView gets the adapter and menu setup; any other recycler is left
        // as is and recyclerView stays null.
        if (recycler instanceof SwipeMenuRecyclerView) {
            recyclerView = (SwipeMenuRecyclerView) recycler;
            setupRecyclerView(recyclerView);
        }
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        emptyView = (TextView) rootView.findViewById(R.id.empty_view);
    }

    @Override
    protected void refresh(boolean isRefresh) {
        super.refresh(isRefresh);
        // Both branches reset startMark to 0, so each refresh asks from the top; only the
        // non-refresh path also sets FavouriteListRequest.enabled.
        if (isRefresh) {
            startMark = 0;
        } else {
            startMark = 0;
            FavouriteListRequest.enabled = true;
        }
        favouriteListRequest.requestFavouriteList(new FavouriteListRequest.FavouriteListCallback(TAG) {
                                                @Override
                                                public void onRequestSucc(Object data) {
                                                    if (data instanceof DataFavouriteList) {
                                                        final DataFavouriteList dataList = (DataFavouriteList) data;
                                                        // startMark is read when the reply arrives; if it is
                                                        // non-zero at that point, the response is marked as
                                                        // added data.
                                                        if (startMark != 0) {
                                                            dataList.setIsAddData(true);
                                                        }
                                                        if (dataList.getAction() == RequestAction.REQUEST_REFRESH) {
                                                            dataList.isSucc();
                                                        }
                                                        // A fragment with no activity drops the reply, so
                                                        // nothing touches views after detach.
                                                        Activity activity = getActivity();
                                                        if (activity != null) {
                                                            activity.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    mainThread(dataList);
                                                                    // The empty view is updated after mainThread, so it
                                                                    // sees the adapter's new row count.
                                                                    updateEmptyView(dataList.getCode(), dataList.getMsg());
                                                                }
                                                            });
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onRequestFail(final ResponseResult<DataFavouriteList> res) {
                                                    Activity activity = getActivity();
                                                    if (activity != null) {
                                                        activity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                mainThread(res);
                                                                // The numeric failure code is turned into a string
                                                                // so it can match the -21000 and -21001 checks in
                                                                // updateEmptyView.
                                                                updateEmptyView(String.valueOf(res.getCode()), null);
                                                            }
                                                        });
                                                    }
                                                }
                                            }, uid, startMark, pageSize, "up"
        );
    }


    @Override
    protected boolean checkData(List data) {
        // The data is accepted when the cursor is at the start, even if the list is null or empty;
        // past the start, an empty list is rejected.
        return (startMark == 0) || ((data != null) && !data.isEmpty());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_favourite;
    }

    @Override
    protected void loadMore() {
        // Load-more pages from endMark and, unlike refresh, leaves the empty view untouched.
        favouriteListRequest.requestFavouriteList(new FavouriteListRequest.FavouriteListCallback(TAG) {
                                                @Override
                                                public void onRequestSucc(Object data) {
                                                    if (data instanceof DataFavouriteList) {
                                                        final DataFavouriteList dataList = (DataFavouriteList) data;
                                                        Activity activity = getActivity();
                                                        if (activity != null) {
                                                            activity.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    mainThread(dataList);

                                                                }
                                                            });
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onRequestFail(final ResponseResult<DataFavouriteList> res) {
                                                    Activity activity = getActivity();
                                                    if (activity != null) {
                                                        activity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                mainThread(res);
                                                            }
                                                        });
                                                    }
                                                }
                                            }, uid, endMark, pageSize, "down"
        );
    }

    @Override
    protected boolean getCanLoadMore(DataFavouriteList list, boolean isRequestResult) {
        // Outside a request result the adapter's current state is kept; for a result with data,
        // only a full page allows more, so 10 items against pageSize 10 gives true and 7 gives
        // false.
        if (!isRequestResult) {
            return getRecyclerAdapter().canLoadMore();
        } else {
            if (list != null) {
                FavouriteList data = list.data;
                if (data != null) {
                    return data.fav_list != null && pageSize == data.fav_list.size();
                } else if (list.getAction().equals(RequestAction.REQUEST_REFRESH)) {
                    if (startMark > 0) {// 请求第一页列表时,如果startMark>0,认为是非第一次下拉刷新
                        return getRecyclerAdapter().canLoadMore();
                    }
                }
            }
        }
        return false;
    }

    @Override
    protected List getData(DataFavouriteList dataFavouriteList) {
        if (dataFavouriteList != null) {
            FavouriteList data = dataFavouriteList.data;
            if (data != null) {
                // Only refresh responses move startMark, while endMark follows every response that
                // has data.
                if (dataFavouriteList.getAction() == RequestAction.REQUEST_REFRESH) {
                    this.startMark = data.startMark;
                }
                this.endMark = data.endMark;
                // Every data-bearing response also broadcasts the total favourite count.
                FavouriteChange.eventBusFavChange(data.fav_count);
                return data.fav_list;
            }
        }
        return null;
    }

    @Override
    protected void loadDataFail(boolean isRefresh, DataFavouriteList dataList) {
        // dataList is dereferenced right away, so it must not be null here.
        String code = dataList.getCode();
        if (CommentErrorHandler.isSpecialCode(code)) {
            CommentErrorHandler.handleSpecialCodeError(getActivity(), themeMode, code);
        } else if (!"S90001".equals(code) && !"S10003".equals(code)) {
            if (!TextUtils.isEmpty(dataList.getMsg()))
                ToastUtils.makeShortToast(getActivity(), dataList.getMsg());
        }
    }

    @Override
    protected FavouriteListAdapter obtainLoadMoreAdapter() {
        // The adapter is built with the fragment's recycler cast to SwipeMenuRecyclerView and the
        // current theme mode.
        return new FavouriteListAdapter(getActivity(), (SwipeMenuRecyclerView) getRecyclerView(), themeMode);
    }

    @Override
    protected void updateUIWhenNotConnection() {
        // With no connection, code -21000 selects the network-disconnect text when the list is
        // empty.
        updateEmptyView(String.valueOf(-21000), null);
    }

    public void onEventMainThread(FavouriteDel eventDel) {
        // Events that arrive while the fragment is not added are ignored.
        if (isAdded()) {
            getRecyclerAdapter().removeByArticleId(eventDel.articleId);
            // A null code makes an empty list show the favourites-empty text and icon.
            updateEmptyView(null, null);
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onDestroy() {
        if (recyclerView != null) {
            // Detaches the adapter as menu-click listener before the fragment is destroyed.
            recyclerView.setOnMenuItemClickListener(null);
        }
        super.onDestroy();
    }

    private void updateEmptyView(String code, String msg) {

        // Rows present hide the view; otherwise A00165 shows the server message, -21000 and -21001
        // show the disconnect and network-error texts with the failed icon, and any other code,
        // including null, shows the favourites-empty text and icon.
        if (getRecyclerAdapter().getDataSize() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            int resId = R.mipmap.icon_failed_or_empty;
            if ("A00165".equals(code)) {
                emptyView.setText(msg);
            } else if (String.valueOf(-21000).equals(code)) {
                emptyView.setText(R.string.common_network_disconnect);
            } else if (String.valueOf(-21001).equals(code)) {
                emptyView.setText(R.string.common_network_error);
            } else {
                resId = R.mipmap.favourite_empty;
                emptyView.setText(R.string.favourite_empty);
            }
            emptyView.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
            emptyView.setVisibility(View.VISIBLE);
            // The empty view is dimmed to 0.4 alpha in any theme mode other than 0.
            emptyView.setAlpha(themeMode == 0 ? 1.0f : 0.4f);
        }
    }
}
