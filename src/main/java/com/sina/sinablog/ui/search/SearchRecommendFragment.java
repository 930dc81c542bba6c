/*
 * Shows recommended subscriptions in a ListView, with a subscribe button that can be hidden.
 * initView binds the views; initData then builds the RecommendAdapter, starts loadRecommend with a
 * RecommendCallback and wires up SubscribeClickListener. The button's visibility lives in
 * subscribeViewShown, which survives recreation through saved state and can be changed at any time
 * by setSubscribeVisible.
 */
package com.sina.sinablog.ui.search;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.sina.sinablog.R;
import com.sina.sinablog.network.SubscribeRequest;
import com.sina.sinablog.ui.base.BaseFragment2;

/**
 * Description: SearchRecommendFragment
 * 搜索推荐
 */
public class SearchRecommendFragment extends BaseFragment2 {

    private static final String TAG = SearchRecommendFragment.class.getSimpleName();
    private static final String KEY_FLAG_SHOW_SUBSCRIBE_VIEW = "mIsShowSubscribeView";

    private ListView listView;
    RecommendAdapter adapter;
    private SubscribeRequest subscribeRequest;
    Button subscribeButton;
    private boolean subscribeViewShown;//是否显示订阅按钮

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //恢复订阅按钮显示状态
        if (null != savedInstanceState) {
            // Restored in onCreate so the flag is ready before initData applies it to the button.
            subscribeViewShown = savedInstanceState.getBoolean(KEY_FLAG_SHOW_SUBSCRIBE_VIEW);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        //保存订阅按钮显示状态
        outState.putBoolean(KEY_FLAG_SHOW_SUBSCRIBE_VIEW, subscribeViewShown);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        adapter = new RecommendAdapter(getActivity(), true);
        listView.setAdapter(adapter);
        subscribeRequest = new SubscribeRequest();
        subscribeRequest.loadRecommend(new RecommendCallback(SearchRecommendFragment.this, TAG));
        subscribeButton.setOnClickListener(new SubscribeClickListener(this));
        // Applies the flag, whether it came from restored state or from an earlier
        // setSubscribeVisible.
        subscribeButton.setVisibility(subscribeViewShown ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_recommend;
    }

    @Override
    protected void initView(View view) {
        listView = (ListView) view.findViewById(R.id.subscribe_list_lv);
        // Turns off the over-scroll effect at the list's ends.
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        subscribeButton = (Button) view.findViewById(R.id.subscribe_open_btn);
    }

    public void scrollToTop() {
        if (listView != null) {
            // setSelection(0) jumps straight to the first row.
            listView.setSelection(0);
        }
    }

    public void setSubscribeVisible(boolean visible) {
        subscribeViewShown = visible;
        // Before initView the button is null, so only the flag is stored, and initData applies it
        // later.
        if (null != subscribeButton) {
            subscribeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
