/*
 * Shows the serials of one classification in a three-column grid with pull-to-refresh and
 * scroll-triggered paging. loadBlogs sends the classification id, the endMark cursor, the page
 * size and the direction. The shared callback builds the adapter on the first success or appends
 * to it, clearing it first when endMark is 0, then stores the new cursor and switches to "down".
 * The loading flag is set in loadBlogs and cleared in both callbacks; it keeps refresh and
 * scrolling from starting a second request. hasMore decides whether the next scroll loads a page
 * or shows the end footer.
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

import com.sina.sinablog.R;
import com.sina.sinablog.models.jsondata.serial.DataSerialClassifiedBlog;
import com.sina.sinablog.models.jsonui.serial.SerialClassifiedBlog;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.serial.SerialClassChildrenRequest;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.util.SwipeRefreshHelper;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * 功能: 连载分类子博文列表 <br/>
 */
public class SerialClassifiedBlogActivity extends BaseActivity {

    public static final String CLASSIFICATION_ID_KEY = "classification_id";
    public static final String CLASSIFICATION_NAME_KEY = "classification_name";
    private static final int PAGE_SIZE = 15;
    private static final String TAG = SerialClassifiedBlogActivity.class.getSimpleName();
    private SerialClassifiedAdapter adapter;
    private ImageView blankImage;
    private View blankLayout;
    private TextView blankText;
    private String classificationId;
    private String classificationName;
    /**
     * Paging cursor. A value of 0 marks the next response as a first page, which clears the
     * adapter and decides the blank view; afterwards it holds the response's endMark.
     */
    private long endMark = 0L;
    /**
     * True when the last page held exactly PAGE_SIZE items. For example, 15 of 15 keeps paging and
     * 14 ends it.
     */
    private boolean hasMore;
    private boolean loading;
    /**
     * Request direction: "up" for a first page, switched to "down" after any non-empty success.
     */
    private String loadDirection = "up";
    private RecyclerView recyclerView;
    private SerialClassChildrenRequest request;
    private SwipeRefreshHelper refreshHelper;
    private SwipeRefreshLayout refreshLayout;

    /**
     * One callback instance serves every request, so it reads the current endMark when deciding
     * whether to clear the list or show the blank view.
     */
    private SerialClassChildrenRequest.SerialClassChildrenCallback callback = new SerialClassChildrenRequest.SerialClassChildrenCallback(TAG) {
        @Override
        public void onRequestFail(ResponseResult<DataSerialClassifiedBlog> apiResponse) {
            loading = false;
            refreshHelper.setRefreshing(false);
            // On failure the blank view appears only while nothing has loaded yet, with endMark
            // still 0; otherwise the existing list stays.
            if (endMark == 0) {
                blankLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onRequestSucc(Object t) {
            loading = false;
            if (t instanceof DataSerialClassifiedBlog) {
                // The spinner is stopped only for a recognised response type, but loading is
                // cleared in every case.
                refreshHelper.setRefreshing(false);
                DataSerialClassifiedBlog dataSerialClassifiedBlog = (DataSerialClassifiedBlog) t;
                SerialClassifiedBlog content = dataSerialClassifiedBlog.data;
                if (content != null && content.getSerial_list() != null) {
                    blankLayout.setVisibility(View.GONE);
                    hasMore = content.getSerial_list().size() == PAGE_SIZE;
                    if (adapter == null) {
                        adapter = new SerialClassifiedAdapter(SerialClassifiedBlogActivity.this, content.getSerial_list(), themeMode);
                        recyclerView.setAdapter(adapter);
                    } else {
                        // A pull-to-refresh sets endMark to 0 before loading, so its result
                        // replaces the list instead of appending to it.
                        if (endMark == 0) {
                            adapter.clearData();
                        }
                        adapter.addData(content.getSerial_list());
                        adapter.notifyDataSetChanged();
                    }
                    // The end footer is shown on the page that comes back short, so the user sees
                    // the end without another scroll.
                    if (!hasMore) {
                        adapter.showNoMoreFooter();
                    }
                    // The cursor advances only after the data is added, because the clear check
                    // above needs the old value.
                    endMark = content.getEndMark();
                    loadDirection = "down";
                } else {
                    // An empty page blanks the screen only on a first load; on later pages it only
                    // switches to the end footer.
                    if (endMark == 0) {
                        blankLayout.setVisibility(View.VISIBLE);
                    }
                    if (adapter != null) {
                        adapter.showNoMoreFooter();
                    }
                }
            }
        }
    };

    private void loadBlogs() {
        loading = true;
        // The request object is created on first use and reused afterwards.
        if (request == null) {
            request = new SerialClassChildrenRequest();
        }
        request.requestClassChildren(callback, classificationId, endMark, PAGE_SIZE, loadDirection);
    }

    @Override
    protected void applyTheme(int themeMode) {
        super.applyTheme(themeMode);
        switch (themeMode) {
            case 0: {
                blankImage.setImageResource(R.mipmap.content_blank_day);
                blankText.setTextColor(0xFF999999);
                refreshLayout.setProgressBackgroundColorSchemeColor(getResources().getColor(R.color.white));
                refreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_accent));
            }
            break;
            case 1: {
                blankImage.setImageResource(R.mipmap.content_blank_night);
                blankText.setTextColor(0xFF666666);
                refreshLayout.setProgressBackgroundColorSchemeColor(getResources().getColor(R.color.white_night));
                refreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_accent_night));
            }
            break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_serial_classified_blog;
    }

    @Override
    protected void findViewById() {
        refreshLayout = findViewById(R.id.refresh_layout);
        // A pull while a request is running only stops the spinner. Otherwise it resets the cursor
        // and direction and reloads from the first page.
        refreshHelper = new SwipeRefreshHelper(this, refreshLayout, new SwipeRefreshHelper.RefreshCallback() {
            @Override
            public void onRefresh() {
                if (loading) {
                    refreshHelper.setRefreshing(false);
                } else {
                    endMark = 0;
                    loadDirection = "up";
                    loadBlogs();
                }
            }
        });
        // The spinner is shown right away and so covers the first load.
        refreshHelper.setRefreshing(true);
        recyclerView = findViewById(R.id.classified_blog_list);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        // 加载更多项占满一整行
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Load-more footer rows span all 3 columns; every other row takes one column.
                return adapter.getItemViewType(position) == SerialClassifiedAdapter.loadMoreViewType ? 3 : 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Set in onScrolled while scrolling down near the end, and read when scrolling stops.
            private boolean nearBottom;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                if (!loading) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // A load needs the scroll to have stopped, no request running, and the
                        // list either near its end or unable to scroll further down. The second
                        // test covers lists too short to scroll at all.
                        if (nearBottom || !recyclerView.canScrollVertically(1)) {
                            {
                                if (hasMore) {
                                    // The footer switches to loading after the request is sent.
                                    // The callback shows the end footer if that page turns out to
                                    // be the last.
                                    loadBlogs();
                                    if (adapter != null) {
                                        adapter.showLoadingFooter();
                                    }
                                } else {
                                    if (adapter != null) {
                                        adapter.showNoMoreFooter();
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // GridLayoutManager extends LinearLayoutManager, so this cast holds for the grid
                // set above.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastPosition = layoutManager.findLastVisibleItemPosition();
                int itemCount = adapter.getItemCount();
                // Near the bottom means a downward scroll whose last visible position is within 8
                // of the end. With 30 items, that is position 22 or later.
                nearBottom = itemCount > 0 && dy > 0 && (lastPosition >= itemCount - 8);
            }
        });
        blankLayout = findViewById(R.id.content_blank_layout);
        blankImage = findViewById(R.id.content_blank);
        blankText = findViewById(R.id.content_black_text);
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        toolbar.setTitle("");
    }

    @Override
    protected void initCenterTitle(TextView title) {
        title.setText(classificationName);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The id and name are read only from this bundle, under the two public keys, and no
        // request is started without it.
        if (savedInstanceState == null) {
            return;
        }
        classificationName = savedInstanceState.getString(CLASSIFICATION_NAME_KEY);
        classificationId = savedInstanceState.getString(CLASSIFICATION_ID_KEY);
        loadBlogs();
    }
}
