/*
 * Shows the newest serial listings in a three-column grid and loads them one page at a time. The
 * shared fields endMark, direction, loading and hasMore tie the parts together. A pull-to-refresh
 * resets the cursor and reloads from the start. Scrolling near the bottom asks for the next page,
 * starting at the end mark from the last response. The request callback clears the loading flag,
 * fills or replaces the adapter's items, and moves the cursor forward.
 */
package com.sina.sinablog.ui.serial;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sina.sinablog.R;
import com.sina.sinablog.models.jsondata.serial.DataSerialNewest;
import com.sina.sinablog.models.jsonui.serial.SerialNewest;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.serial.SerialRecentRequest;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.util.SwipeRefreshHelper;

/**
 * 连载频道-最新
 */
public class SerialNewestActivity extends BaseActivity {
    /**
     * Passed to the request callback's constructor.
     */
    private static final String tag = SerialNewestActivity.class.getSimpleName();
    /**
     * A response with exactly this many items means another page may exist. A shorter one ends
     * paging.
     */
    private static final int pageSize = 15;

    private SwipeRefreshLayout refreshLayout;
    private SwipeRefreshHelper refreshHelper;
    private RecyclerView recyclerView;
    private SerialNewestAdapter adapter;

    private View blankLayout;
    private ImageView blankImage;
    private TextView blankText;

    private SerialRecentRequest newestRequest;
    /**
     * Zero means the next response is a first page, from the initial load or a refresh. Otherwise
     * it holds the cursor returned by the last successful response.
     */
    private long endMark = 0L;
    /**
     * "up" for a first page or refresh, switched to "down" after each successful page.
     */
    private String direction = "up";
    /**
     * Set before every request and cleared in both callback branches, so refresh and scroll never
     * start a second request while one is in flight.
     */
    private boolean loading;
    private boolean hasMore;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_serial_newest;
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        toolbar.setTitle("");
    }

    @Override
    protected void initCenterTitle(TextView toolbarCenterText) {
        toolbarCenterText.setText(R.string.serial_newest);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        loadData();
    }

    /**
     * Creates the request object once and reuses it for every page and refresh.
     */
    private void loadData() {
        loading = true;
        if (newestRequest == null) {
            newestRequest = new SerialRecentRequest();
        }
        newestRequest.requestSerialRecent(requestCallback, endMark, pageSize, direction);
    }

    @Override
    protected void applyTheme(int themeMode) {
        super.applyTheme(themeMode);
        // Mode 0 is day and 1 is night. Any other value leaves the blank view and spinner colours
        // unchanged. Relies on the views assigned in findViewById.
        switch (themeMode) {
            case 0:
                blankImage.setImageResource(R.mipmap.content_blank_day);
                blankText.setTextColor(0xFF999999);
                refreshLayout.setProgressBackgroundColorSchemeColor(getResources().getColor(R.color.white));
                refreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_accent));
                break;
            case 1:
                blankImage.setImageResource(R.mipmap.content_blank_night);
                blankText.setTextColor(0xFF666666);
                refreshLayout.setProgressBackgroundColorSchemeColor(getResources().getColor(R.color.white_night));
                refreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_accent_night));
                break;
        }
    }

    @Override
    protected void findViewById() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshHelper = new SwipeRefreshHelper(this, refreshLayout, new SwipeRefreshHelper.RefreshCallback() {
            @Override
            public void onRefresh() {
                // A refresh during a running request only hides the spinner. This avoids a second
                // request racing over endMark.
                if (loading) {
                    refreshHelper.setRefreshing(false);
                    return;
                }
                // Resetting the cursor makes the callback treat the result as a first page and
                // clear the old items.
                endMark = 0L;
                direction = "up";
                loadData();
            }
        });
        // Shows the spinner up front to cover the first load started from initData.
        refreshHelper.setRefreshing(true);

        recyclerView = (RecyclerView) findViewById(R.id.newest_list);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(SerialNewestActivity.this, 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The load-more footer spans all three columns, so it sits on its own row. Every
                // item takes one cell.
                return adapter.getItemViewType(position) == SerialClassifiedAdapter.loadMoreViewType ? 3 : 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private boolean nearBottom;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast holds because GridLayoutManager extends LinearLayoutManager.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastPosition = linearLayoutManager.findLastVisibleItemPosition();
                int itemCount = adapter.getItemCount();
                // scrolling down within the last 8 items
                nearBottom = itemCount > 0
                        && dy > 0
                        && (lastPosition >= itemCount - 8);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (loading) {
                    return;
                }
                // Counts as the end only once scrolling stops, and only if the last movement was
                // downward near the bottom or the list cannot scroll further down.
                boolean scrollEnd = newState == RecyclerView.SCROLL_STATE_IDLE
                        && (nearBottom || !recyclerView.canScrollVertically(1));
                if (scrollEnd) {
                    // hasMore comes from the size of the last page received.
                    if (hasMore) {
                        loadData();
                        if (adapter != null) {
                            adapter.showLoading();
                        }
                    } else {
                        if (adapter != null) {
                            adapter.showNoMore();
                        }
                    }
                }
            }
        });

        blankLayout = findViewById(R.id.content_blank_layout);
        blankImage = (ImageView) findViewById(R.id.content_blank);

        blankText = (TextView) findViewById(R.id.content_black_text);
    }

    /**
     * Called when a page request finishes; every branch clears loading first.
     */
    SerialRecentRequest.SerialRecentCallback requestCallback = new SerialRecentRequest.SerialRecentCallback(tag) {
        @Override
        public void onRequestFail(ResponseResult<DataSerialNewest> response) {
            loading = false;
            refreshHelper.setRefreshing(false);
            // A failed first page shows the blank view. A failed later page leaves the existing
            // list as it is.
            if (endMark == 0L) {
                blankLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onRequestSucc(Object data) {
            loading = false;
            if (data instanceof DataSerialNewest) {
                refreshHelper.setRefreshing(false);
                SerialNewest serialNewest = ((DataSerialNewest) data).data;
                // Missing data is treated as the end of the list, with the blank view shown only
                // when nothing has loaded yet.
                if (serialNewest == null || serialNewest.getSerial_list() == null) {
                    if (endMark == 0L) {
                        blankLayout.setVisibility(View.VISIBLE);
                    }
                    if (adapter != null) {
                        adapter.showNoMore();
                    }
                    return;
                }
                blankLayout.setVisibility(View.GONE);
                // Example: 15 items gives hasMore true; 9 items gives false and shows the "no
                // more" footer below.
                hasMore = serialNewest.getSerial_list().size() == pageSize;

                if (adapter == null) {
                    // The first successful page creates the adapter with the current theme mode.
                    adapter = new SerialNewestAdapter(SerialNewestActivity.this, serialNewest.getSerial_list(), themeMode);
                    recyclerView.setAdapter(adapter);
                } else {
                    // endMark still holds the value used for this request here, so zero means a
                    // refresh whose old items must be cleared before adding.
                    if (endMark == 0L) {
                        adapter.clearData();
                    }
                    adapter.addData(serialNewest.getSerial_list());
                    adapter.notifyDataSetChanged();
                }
                if (!hasMore) {
                    adapter.showNoMore();
                }
                // Stored after the adapter update so the next scroll request continues from the
                // end of this page.
                endMark = serialNewest.getEndMark();
                direction = "down";
            }
        }
    };
}
