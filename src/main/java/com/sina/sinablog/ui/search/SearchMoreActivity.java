/*
 * Hosts a SearchMoreFragment that lists every user matching a search keyword. onAttachFragment
 * captures the fragment, and initData passes it the keyword from saved state or from the intent
 * extra under SEARCH_WORDS_KEY. Between onCreate and onDestroy the activity is registered on the
 * default EventBus and relays each AttentionStatusEvent to the fragment.
 */
package com.sina.sinablog.ui.search;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.widget.TextView;

import com.sina.sinablog.R;
import com.sina.sinablog.models.event.AttentionStatusEvent;
import com.sina.sinablog.ui.base.BaseActivity;

import de.greenrobot.event.EventBus;

/**
 * Description: SearchMoreActivity
 * 查看更多用户
 */
public class SearchMoreActivity extends BaseActivity {

    /**
     * Key for the search keyword, used both for the intent extra and for the saved-state bundle.
     */
    public static final String SEARCH_WORDS_KEY = "KEY_SEARCH_WORDS";
    private SearchMoreFragment fragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_more;
    }

    @Override
    protected void findViewById() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 关注状态发生变化
     *
     * @param event AttentionStatusEvent
     */
    public void onEventMainThread(AttentionStatusEvent event) {
        // EventBus delivers this by its onEventMainThread name, on the main thread. An event that
        // arrives before the fragment attaches is dropped.
        if (fragment != null) {
            fragment.updateAttention(event);
        }
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        toolbar.setTitle("");
    }

    @Override
    protected void initCenterTitle(TextView mTvTitle) {
        super.initCenterTitle(mTvTitle);
        mTvTitle.setText(getString(R.string.search_result_all_user));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        String words;
        if (null != savedInstanceState) {
            words = savedInstanceState.getString(SEARCH_WORDS_KEY);
        } else {
            words = getIntent().getStringExtra(SEARCH_WORDS_KEY);
        }
        // Nothing is searched when the keyword is empty, or when the fragment is null because
        // onAttachFragment hasn't run before initData.
        if (TextUtils.isEmpty(words) || null == fragment) {
            return;
        }
        fragment.search(words);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Only a SearchMoreFragment is kept; other attached fragments are ignored.
        if (fragment instanceof SearchMoreFragment) {
            this.fragment = (SearchMoreFragment) fragment;
        }
    }
}
