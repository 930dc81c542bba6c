/*
 * Shows the channel tag list for picking a tag, loaded in one unpaged request. Each refresh calls
 * requestTags, whose callback hands the response or the failure to the base list's mainThread.
 * getData turns the first returned tag into the new-tag entry with id "0". The adapter is told
 * which tag id is selected, read from the bundle in initOtherData.
 */
package com.sina.sinablog.ui.topic;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.R;
import com.sina.sinablog.models.jsondata.topic.DataGetChannelTag;
import com.sina.sinablog.models.jsonui.topic.ChannelTag;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.theme.ChannelTagRequest;
import com.sina.sinablog.ui.base.list.BaseListFragment;

import java.util.List;

/**
 * 频道标签列表
 */

public class ThemeTagListFragment extends BaseListFragment<ThemeChannelTagAdapter, DataGetChannelTag> {
    public static final String THEME_TAG_ID = "theme_tag_id";
    public static final String THEME_TAG_NAME = "theme_tag_name";
    private static final String logTag = ThemeTagListFragment.class.getSimpleName();
    /**
     * Selected tag id; getString without a default leaves it null when the bundle lacks the key,
     * and the adapter only reads it when created.
     */
    public String tagId = "";
    private ChannelTagRequest channelTagRequester;

    @Override
    protected void initOtherData(Bundle savedInstanceState) {
        channelTagRequester = new ChannelTagRequest();

        Bundle bundle = savedInstanceState;
        if (bundle == null) {
            return;
        }
        tagId = bundle.getString(THEME_TAG_ID);
    }

    @Override
    protected void initRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    protected boolean getCanLoadMore(DataGetChannelTag data, boolean isRefresh) {
        // Paging is off: every refresh loads the full list and loadMore does nothing.
        return false;
    }

    @Override
    protected void loadDataFail(boolean isRefresh, DataGetChannelTag data) {
    }

    @Override
    protected List<ChannelTag> getData(DataGetChannelTag data) {
        if (data != null) {
            List<ChannelTag> tags = data.getData();
            if (tags != null && tags.size() > 0) {
                // The first tag is overwritten rather than a new entry inserted, so a one-item
                // response yields only the new-tag row.
                ChannelTag tag = tags.get(0);
                if (tag != null) {
                    //设置“新建标签”
                    tag.setTag_name(getString(R.string.theme_add_tag_0));
                    tag.setTag_id("0");
                }
                return tags;
            }
        }
        // Null responses and empty or missing lists give null.
        return null;
    }

    @Override
    protected void loadMore() {

    }

    @Override
    protected ThemeChannelTagAdapter obtainLoadMoreAdapter() {
        ThemeChannelTagAdapter adapter = new ThemeChannelTagAdapter(getActivity(), themeMode);
        adapter.setSelectedTagId(tagId);
        return adapter;
    }

    @Override
    protected void refresh(boolean isRefresh) {
        super.refresh(isRefresh);
        requestTags();
    }

    private void requestTags() {
        channelTagRequester.requestChannelTag(new ChannelTagRequest.ChannelTagCallback(logTag) {
            @Override
            public void onRequestFail(ResponseResult<DataGetChannelTag> response) {
                mainThread(response);
            }

            @Override
            public void onRequestSucc(Object data) {
                // Success data of any other type is dropped without a callback.
                if (data instanceof DataGetChannelTag) {
                    DataGetChannelTag tags = (DataGetChannelTag) data;
                    mainThread(tags);
                }
            }
        });


    }

    @Override
    protected int getLayoutId() {
        return R.layout.ab_common_fragment_refresh_recyclerview;
    }
}
