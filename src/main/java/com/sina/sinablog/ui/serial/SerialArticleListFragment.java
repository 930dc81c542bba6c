/*
 * Shows a serial's table of contents as a paged list for one classification and lets the user
 * switch between ascending and descending order. A caller must call bindClassification first: it
 * stores the classification, resolves the sort order from the stored preference or the requested
 * default, and starts a refresh. Every request goes through loadArticles. Its success callback
 * updates the count header and hands the response to the base class's mainThread; getData and
 * getCanLoadMore are the hooks that turn a response into rows and a paging decision. endMark,
 * taken from each response, is the cursor for loadMore, while refresh and a sort toggle restart
 * from 0 with direction "up". A changed order is only persisted and broadcast when saveReadState
 * is called.
 */
package com.sina.sinablog.ui.serial;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.R;
import com.sina.sinablog.customview.CommonEmptyView;
import com.sina.sinablog.database.SerialArticleReadDb;
import com.sina.sinablog.models.event.SerialReadEvent;
import com.sina.sinablog.models.jsondata.serial.DataSerialIndex;
import com.sina.sinablog.models.jsonui.serial.SerialIndex;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.RequestAction;
import com.sina.sinablog.network.serial.SerialArticleListRequest;
import com.sina.sinablog.ui.base.list.BaseListFragment;
import com.sina.sinablog.ui.reader.ReaderPageActivity;
import com.sina.sinablog.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能: 连载目录列表 <br/>
 */
public class SerialArticleListFragment extends BaseListFragment<SerialArticleListAdapter, DataSerialIndex> implements
        View.OnClickListener {

    private static final String TAG = SerialArticleListFragment.class.getSimpleName();
    private String classificationId;
    private String classificationName;
    /**
     * Paging cursor copied from the last response in getData. loadMore sends it unchanged; refresh
     * and a sort toggle send 0 instead.
     */
    private int endMark;
    private SerialArticleListRequest indexRequest;
    /**
     * Page size sent with each request; a page holding fewer articles than this is treated as the
     * last one.
     */
    private int pageSize = 15;
    /**
     * Set when the user toggles the order. saveReadState clears it after persisting, so repeated
     * calls write once per change.
     */
    private boolean sortChanged = false;
    // 1: 正序, 2: 倒序
    private int sortOrder = 1;
    private int totalCount;
    private TextView catalogView, countView, sortView;
    private View dividerView;

    /**
     * The guard tests the field, not the parameter, so nothing is requested until
     * bindClassification has stored a non-empty id.
     */
    private void loadArticles(final String classificationId, String classificationName, int endMark, String loadDirection, int sortOrder) {
        if (!TextUtils.isEmpty(this.classificationId)) {
            indexRequest.requestSerialArticleList(new SerialArticleListRequest.SerialArticleListCallback(TAG) {
                @Override
                public void onRequestFail(ResponseResult<DataSerialIndex> apiResponse) {
                    // The failure toast shows the response's tag string.
                    ToastUtils.makeShortToast(getActivity(), apiResponse.getTag());
                }

                @Override
                public void onRequestSucc(Object t) {
                    if (t instanceof DataSerialIndex) {
                        DataSerialIndex dataSerialIndex = (DataSerialIndex) t;
                        SerialIndex data = dataSerialIndex.data;
                        if (data != null) {
                            // The article count arrives as a string. It is parsed for the adapter
                            // and shown unparsed in the header; for example "42" is displayed as
                            // 共42篇.
                            totalCount = Integer.parseInt(data.getArticle_count());
                            if (getRecyclerAdapter() != null) {
                                getRecyclerAdapter().setTotalCount(totalCount);
                            }
                            countView.setText("共" + dataSerialIndex.data.getArticle_count() + "篇");
                        }
                        // Handed on even when data is null; getData then builds a response holding
                        // only an end-marker row.
                        mainThread(dataSerialIndex);
                    }
                }
            }, classificationId, classificationName, endMark, loadDirection, pageSize, sortOrder);
        }
    }

    @Override
    protected void applyTheme(int themeMode) {
        super.applyTheme(themeMode);
        switch (themeMode) {
            case 0: {
                catalogView.setTextColor(0xFFFF7043);
                countView.setTextColor(0xFF999999);
                sortView.setTextColor(0xFF666666);
                dividerView.setBackgroundResource(R.drawable.indicator_rect_day);
            }
            break;
            case 1: {
                catalogView.setTextColor(0xFF75331E);
                countView.setTextColor(0xFF666666);
                sortView.setTextColor(0xFF808080);
                dividerView.setBackgroundResource(R.drawable.indicator_rect_night);
            }
            break;
        }
    }

    @Override
    protected void initCommonEmptyView(CommonEmptyView commonEmptyView) {
        super.initCommonEmptyView(commonEmptyView);
        // When hosted in the reader page, the empty state uses the reader-specific text and a top
        // padding of 130.
        if (getActivity() instanceof ReaderPageActivity) {
            commonEmptyView.setDefaultTextEmpty(R.string.serial_article_dialog_empty);
            setCommonEmptyViewPaddingTop(130);
        }
    }

    @Override
    protected void initOtherData(Bundle savedInstanceState) {
        indexRequest = new SerialArticleListRequest();
    }

    @Override
    protected void initRecyclerView(RecyclerView recyclerView) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    @Override
    protected void initView(View contentView) {
        super.initView(contentView);
        catalogView = contentView.findViewById(R.id.serial_catalog);
        countView = contentView.findViewById(R.id.serial_count);
        sortView = contentView.findViewById(R.id.serial_sort);
        dividerView = contentView.findViewById(R.id.catalog_divider);
        sortView.setOnClickListener(this);
    }

    /**
     * Without checkContent, the adapter's own state decides. With a response, exactly pageSize
     * articles (15 of 15) allow another page and fewer do not, counting the list as it stands when
     * called. A response without data or list keeps the adapter's state only for a refresh action
     * and otherwise stops paging.
     */
    @Override
    protected boolean getCanLoadMore(DataSerialIndex dataSerialIndex, boolean checkContent) {
        boolean canLoadMore = false;
        if (!checkContent) {
            return getRecyclerAdapter().canLoadMore();
        } else if (dataSerialIndex == null) {
            return false;
        } else if (dataSerialIndex.data != null && dataSerialIndex.data.getArticle_list() != null) {
            List<SerialIndex.ArticleListBean> articles = dataSerialIndex.data.getArticle_list();
            if (articles != null && pageSize == articles.size()) {
                canLoadMore = true;
            }
        } else if (dataSerialIndex.getAction().equals(RequestAction.REQUEST_REFRESH)) {
            canLoadMore = getRecyclerAdapter().canLoadMore();
        }
        return canLoadMore;
    }

    @Override
    protected void loadDataFail(boolean isRefresh, DataSerialIndex dataSerialIndex) {

    }

    /**
     * Returns the rows for the base list and records endMark as a side effect. A short page gets
     * the marker row appended to the response's own list, so 7 articles yield 8 rows. A response
     * without data yields just the marker row, and a null response yields null.
     */
    @Override
    protected List getData(DataSerialIndex dataSerialIndex) {
        if (dataSerialIndex != null) {
            if (dataSerialIndex.data != null) {
                // The response's endMark is cast to int here.
                endMark = (int) dataSerialIndex.data.getEndMark();
                // A missing list is replaced with an empty one so the marker row has somewhere to
                // go.
                if (dataSerialIndex.data.getArticle_list() == null) {
                    dataSerialIndex.data.setArticle_list(new ArrayList());
                }
                // 不足一页时追加一个不可再加载的标记项
                if (dataSerialIndex.data.getArticle_list().size() < pageSize) {
                    SerialIndex.ArticleListBean articleListBean = new SerialIndex.ArticleListBean();
                    articleListBean.setCan_load_more(false);
                    dataSerialIndex.data.getArticle_list().add(articleListBean);
                }
                return dataSerialIndex.data.getArticle_list();
            } else {
                dataSerialIndex.data = new SerialIndex();
                dataSerialIndex.data.setArticle_list(new ArrayList());
                SerialIndex.ArticleListBean articleListBean2 = new SerialIndex.ArticleListBean();
                articleListBean2.setCan_load_more(false);
                dataSerialIndex.data.getArticle_list().add(articleListBean2);
                return dataSerialIndex.data.getArticle_list();
            }
        } else {
            return null;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_serial_article_list;
    }

    @Override
    protected void loadMore() {
        // Continues from the stored endMark in the "down" direction, keeping the current order.
        loadArticles(classificationId, classificationName, endMark, "down", sortOrder);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.serial_sort) {
            // The order flips between 1 and 2, the adapter gets the new value, and the list
            // reloads from 0. The change is stored later, by saveReadState.
            sortChanged = true;
            sortOrder = sortOrder == 1 ? 2 : 1;
            if (getRecyclerAdapter() != null) {
                getRecyclerAdapter().setSortOrder(sortOrder);
            }
            loadArticles(classificationId, classificationName, 0, "up", sortOrder);
        }
    }

    @Override
    protected SerialArticleListAdapter obtainLoadMoreAdapter() {
        // The adapter is built with whatever classificationId is set at that moment.
        // bindClassification later passes the full source through setSource.
        return new SerialArticleListAdapter(getActivity(), themeMode, classificationId);
    }

    @Override
    protected void refresh(boolean showLoading) {
        // The base refresh runs first, then the first page is requested with endMark 0 and
        // direction "up".
        super.refresh(showLoading);
        loadArticles(classificationId, classificationName, 0, "up", sortOrder);
    }

    /**
     * Persists the order per classification id and name, then posts a SerialReadEvent. The event
     * carries the id, the name, null serial fields, -1 and the ascending flag.
     */
    public void saveReadState() {
        if (sortChanged) {
            sortChanged = false;
            SerialArticleReadDb.saveIndexSequencePositive(classificationId, classificationName, sortOrder == 1);
            de.greenrobot.event.EventBus eventBus = de.greenrobot.event.EventBus.getDefault();
            SerialReadEvent event;
            event = new SerialReadEvent(classificationId, classificationName, null, null, -1, sortOrder == 1);
            eventBus.post(event);
        }
    }

    /**
     * A stored preference overrides the requested order: if the database holds a value for this
     * classification, that value wins. For example, stored false with requested true gives
     * sortOrder 2. The adapter is updated only if it already exists, and then a refresh with
     * loading shown fetches the first page.
     */
    public void bindClassification(String classificationId, String classificationName, String serialName, String serialId,
                                   int unitIndex, boolean requestSequencePositive) {
        this.classificationId = classificationId;
        this.classificationName = classificationName;
        Boolean savedSequence;
        savedSequence = SerialArticleReadDb.getIndexSequencePositive(classificationId, classificationName);
        requestSequencePositive = savedSequence != null ? savedSequence : requestSequencePositive;
        sortOrder = requestSequencePositive ? 1 : 2;
        if (getRecyclerAdapter() != null) {
            getRecyclerAdapter().setSource(classificationId, classificationName, serialName, serialId, unitIndex);
            getRecyclerAdapter().setSortOrder(sortOrder);
        }
        refresh(true);
    }
}
