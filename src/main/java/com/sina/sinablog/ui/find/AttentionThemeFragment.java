/*
 * Fragment that shows the logged-in user's followed themes. It first fills the list from the local
 * theme cache, then pages through the server with a start and end mark. A refresh resets the start
 * mark and requests from 0 "up", while loading more requests from the last end mark "down". Each
 * successful response is written to the cache and then handed to the inherited mainThread on the
 * UI thread. The inherited list logic then calls getData, checkData and getCanLoadMore to read the
 * marks, items and paging state. The empty view and the adapter's footer both lead to the
 * follow-recommendation screen.
 */
package com.sina.sinablog.ui.find;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.cache.channel.AttentionThemeDao;
import com.sina.sinablog.customview.CommonEmptyView;
import com.sina.sinablog.models.event.AttentionRecommendEvent;
import com.sina.sinablog.models.jsondata.topic.DataGetUserAttentionTheme;
import com.sina.sinablog.network.RequestAction;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.theme.UserAttentionThemeApi;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.base.BaseFragment.FragmentHiddenState;
import com.sina.sinablog.ui.base.list.BaseListFragment;
import com.sina.sinablog.util.CommentErrorHandler;
import com.sina.sinablog.utils.ToastUtils;

import java.util.List;

import de.greenrobot.event.EventBus;

public class AttentionThemeFragment extends BaseListFragment<AttentionThemeAdapter, DataGetUserAttentionTheme> {
    private static final String TAG = AttentionThemeFragment.class.getSimpleName();
    private AttentionThemeAdapter adapter;

    private UserAttentionThemeApi request = new UserAttentionThemeApi();
    /**
     * A full page is exactly this many items; getCanLoadMore uses it to decide whether another
     * page may exist.
     */
    private final int pageSize = 10;
    /**
     * Set only when a refresh response carries data, and reset to 0 by refresh(). A value of 0
     * means the list is in its initial or refreshed state.
     */
    private long startMark;
    /**
     * Updated from every response that carries data, and used as the cursor for the next "down"
     * page.
     */
    private long endMark;

    private void requestThemes(long mark, String direction) {
        request.fetchUserAttentionThemes(new UserAttentionThemeApi.UserAttentionThemeCallback(TAG) {
            @Override
            public void onRequestFail(final ResponseResult<DataGetUserAttentionTheme> result) {
                // Results are delivered only while the activity is alive and not finishing.
                // Otherwise the response is dropped.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mainThread(result);
                        }
                    });
                }
            }

            @Override
            public void onRequestSucc(Object data) {
                if (data instanceof DataGetUserAttentionTheme) {
                    final DataGetUserAttentionTheme result = (DataGetUserAttentionTheme) data;
                    if (result.getData() != null) {
                        // Caching happens on the callback's thread, before the activity check, so
                        // the data is stored even if the screen is gone.
                        AttentionThemeDao.saveAll(result.getData().getTheme_info());
                    }
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Special server codes are handled before the result is passed on,
                                // so the shared error handling runs first.
                                if (CommentErrorHandler.isSpecialCode(result.getCode())) {
                                    CommentErrorHandler.handleSpecialCodeError(getActivity(),
                                            themeMode, result.getCode());
                                }
                                mainThread(result);
                            }
                        });
                    }
                }
            }
        }, BlogApplication.getInstance().getLoginUid(), mark, pageSize, direction);
    }

    @Override
    protected void applyTheme(int viewTheme) {
        super.applyTheme(viewTheme);
        if (adapter != null) {
            adapter.setThemeMode(viewTheme);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected boolean checkData(List datas) {
        // While startMark is 0, an empty or null list is still accepted, so a first load can show
        // the empty state. After a refresh has set a mark, an empty page is rejected.
        return startMark == 0L || (datas != null && !datas.isEmpty());
    }

    @Override
    protected void initCommonEmptyView(CommonEmptyView commonEmptyView) {
        super.initCommonEmptyView(commonEmptyView);

        commonEmptyView.setDefaultImgEmpty(R.mipmap.attention_empty);
        commonEmptyView.setDefaultTextEmpty(R.string.no_attention_theme);
        commonEmptyView.setDefaultTextEmptyColor(themeMode == 0 ?
                R.color.color_accent : R.color.color_accent_night);
        commonEmptyView.setDefaultEmptyDataClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Value 1 is the same one the adapter's footer sends in theme mode.
                EventBus.getDefault().post(new AttentionRecommendEvent(1));
            }
        });
        commonEmptyView.setDefaultEmptyButtonCallback(new CommonEmptyView.EmptyButtonCallback() {
            @Override
            public void updateButtonCallback(TextView textView) {
                textView.setText(R.string.to_attention);
                textView.setVisibility(View.VISIBLE);
                // A themeMode of 1 is the night style; any other value falls back to the day
                // colors and background.
                if (themeMode == 1) {
                    textView.setTextColor(getResources().getColor(R.color.color_accent_night));
                    textView.setBackgroundResource(R.drawable.round_text_empty_bg_night);
                } else {
                    textView.setTextColor(getResources().getColor(R.color.color_accent));
                    textView.setBackgroundResource(R.drawable.round_text_empty_bg);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new AttentionRecommendEvent(1));
            }
        });
    }

    @Override
    protected void initOtherData(Bundle savedInstanceState) {
        // Restores the hidden state saved in onSaveInstanceState.
        FragmentHiddenState.restoreHiddenState(savedInstanceState, getChildFragmentManager(),
                AttentionThemeFragment.this);
    }

    @Override
    protected void initRecyclerView(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        AttentionThemeAdapter adapter = getRecyclerAdapter();
        // Seeds the list with cached themes so that content appears before the network reply
        // arrives.
        adapter.setData(AttentionThemeDao.getAll());
    }

    @Override
    protected void loadMore() {
        requestThemes(endMark, "down");
    }

    @Override
    protected boolean getCanLoadMore(DataGetUserAttentionTheme unit, boolean isRefresh) {
        boolean canLoadMore = false;
        // A load-more result keeps the adapter's current state. Only a refresh recomputes it.
        if (!isRefresh) {
            canLoadMore = getRecyclerAdapter().canLoadMore();
        } else if (unit == null) {
            canLoadMore = false;
        } else {
            DataGetUserAttentionTheme.AttentionThemeList themes = unit.getData();
            if (themes != null) {
                // Only a full page suggests more data. For example, 10 items give true, while 7
                // items or a null list give false.
                if (themes.getTheme_info() == null || pageSize != themes.getTheme_info().size()) {
                    canLoadMore = false;
                } else {
                    canLoadMore = true;
                }
            } else {
                //无数据时沿用当前的加载更多状态
                if (unit.getAction().equals(RequestAction.REQUEST_REFRESH)
                        && startMark > 0L) {
                    canLoadMore = getRecyclerAdapter().canLoadMore();
                }
            }
        }
        return canLoadMore;
    }

    @Override
    protected List getData(DataGetUserAttentionTheme unit) {
        if (unit != null) {
            DataGetUserAttentionTheme.AttentionThemeList themes = unit.getData();
            if (themes != null) {
                // Only a refresh moves the start mark. The end mark advances on every page so that
                // the next loadMore continues from it.
                if (unit.getAction() == RequestAction.REQUEST_REFRESH) {
                    startMark = themes.getStartMark();
                }
                endMark = themes.getEndMark();
                return themes.getTheme_info();
            }
        }

        return null;
    }

    @Override
    protected boolean needInitRefreshData() {
        // Guests get no automatic first refresh.
        return !LoginManager.getInstance().isGuest();
    }

    @Override
    protected void loadDataFail(boolean isRefresh, DataGetUserAttentionTheme unit) {
        // This assumes unit is not null.
        String code = unit.getCode();
        if (CommentErrorHandler.isSpecialCode(code)) {
            CommentErrorHandler.handleSpecialCodeError(getActivity(), themeMode, code);
        } else if (!"S90001".equals(code) && !"S10003".equals(code)) {
            //S90001、S10003 不显示toast
            ToastUtils.makeShortToast(getActivity(), unit.getMsg());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The hidden state is written before super saves the fragment, and it is restored in
        // initOtherData.
        FragmentHiddenState.saveHiddenState(outState, AttentionThemeFragment.this);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected AttentionThemeAdapter obtainLoadMoreAdapter() {
        // Built in theme mode with the footer on by the 4-argument constructor, and kept in the
        // field so that applyTheme can restyle it.
        adapter = new AttentionThemeAdapter(getContext(), R.string.find_search_topic,
                false, themeMode);
        return adapter;
    }

    @Override
    protected void refresh(boolean byClick) {
        super.refresh(byClick);
        // Clearing the mark makes checkData accept an empty first page until the response sets a
        // new mark.
        startMark = 0L;
        requestThemes(0, "up");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ab_common_fragment_refresh_recyclerview;
    }
}
