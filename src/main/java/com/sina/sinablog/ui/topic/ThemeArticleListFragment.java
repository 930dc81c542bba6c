/*
 * Shows one channel's contributed articles page by page and lets the user contribute an article to
 * the channel from its row. A refresh requests from mark 0 "up" and a load-more requests "down"
 * from the endMark saved by getData. Each request asks for pageSize articles for channelId and the
 * logged-in uid, and its result reaches the base list's mainThread; successes get there through
 * the activity's UI thread. getCanLoadMore judges paging by whether a full page came back. The
 * nested adapter puts one header row before the articles whenever any exist, and sets each row's
 * status text or operation button from the article's status.
 */
package com.sina.sinablog.ui.topic;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.customview.ProgressView;
import com.sina.sinablog.models.jsondata.DataArticleList;
import com.sina.sinablog.models.jsonui.ArticleSample;
import com.sina.sinablog.models.jsonui.Blog;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.ArticleListService;
import com.sina.sinablog.network.RequestAction;
import com.sina.sinablog.ui.article.contribute.ThemeContributeUtils;
import com.sina.sinablog.ui.base.BaseViewHolder;
import com.sina.sinablog.ui.base.list.BaseListFragment;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;

import java.util.List;

/**
 * 主题投稿文章列表
 */
public class ThemeArticleListFragment extends BaseListFragment<ThemeArticleListFragment.ThemeArticleAdapter, DataArticleList> {
    public static final String CHANNEL_ID_KEY = "CHANNEL_ID";
    private static final String logTag = ThemeArticleListFragment.class.getSimpleName();
    /**
     * Created in initOtherData; requestArticles dereferences it, so a request can only be made
     * after that has run.
     */
    private ArticleListService articleRequester;
    /**
     * Page length sent with every request; a refresh whose list has exactly this many items is
     * taken to mean more may follow.
     */
    private int pageSize = 10;
    /**
     * Mark from the latest refresh response; only getCanLoadMore reads it, to keep the adapter's
     * load-more flag when a refresh returns no data.
     */
    private long startMark;
    /**
     * Cursor for the next load-more, overwritten by every response that carries data, whether
     * refresh or load-more.
     */
    private long endMark;
    /**
     * Stays empty unless the bundle given to initOtherData holds CHANNEL_ID_KEY; the adapter
     * copies the value when created, so later changes to this field don't reach it.
     */
    public String channelId = "";

    @Override
    protected boolean getCanLoadMore(DataArticleList responseData, boolean isRefresh) {
        // After a load-more the decision is left to the adapter's own flag rather than this
        // response.
        if (!isRefresh) {
            return getRecyclerAdapter().canLoadMore();
        }
        if (responseData == null) return false;
        boolean canLoadMore = false;
        Blog data = responseData.data;
        if (data != null) {
            List<ArticleSample> list = data.getArticle_list();
            // A full page suggests another one: with pageSize 10, a 10-item list gives true, while
            // a 7-item or null list gives false.
            canLoadMore = list != null && pageSize == list.size();
        } else if (responseData.getAction().equals(RequestAction.REQUEST_REFRESH) && startMark > 0) {
            canLoadMore = getRecyclerAdapter().canLoadMore();
        }
        return canLoadMore;
    }

    @Override
    protected void loadDataFail(boolean isRefresh, DataArticleList data) {

    }

    @Override
    protected List<ArticleSample> getData(DataArticleList responseData) {
        // Missing data returns null to the base list and leaves both marks untouched.
        if (responseData == null || responseData.data == null) {
            return null;
        }
        // startMark is taken only from refresh responses, so a load-more never moves it.
        if (responseData.getAction().equals(RequestAction.REQUEST_REFRESH)) {
            startMark = responseData.data.startMark;
        }
        Blog data = responseData.data;
        endMark = data.endMark;
        return data.getArticle_list();
    }

    @Override
    protected void loadMore() {
        requestArticles(endMark, "down");
    }

    @Override
    protected void initOtherData(Bundle savedInstanceState) {
        // Reads the bundle passed in; with no bundle channelId keeps its empty default.
        Bundle bundle = savedInstanceState;
        if (bundle != null) {
            channelId = bundle.getString(CHANNEL_ID_KEY, "");
        }
        articleRequester = new ArticleListService();
    }

    @Override
    protected ThemeArticleAdapter obtainLoadMoreAdapter() {
        // The adapter receives channelId as it is at this moment.
        return new ThemeArticleAdapter(getActivity(), channelId, themeMode);
    }

    @Override
    protected void initRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    protected void refresh(boolean isShowLoading) {
        super.refresh(isShowLoading);
        // A refresh always starts from mark 0 in the "up" direction, while loadMore continues from
        // endMark "down".
        requestArticles(0, "up");
    }

    private void requestArticles(final long mark, String direct) {
        String userName = BlogApplication.getInstance().getLoginUid();
        // Failures go straight to mainThread, whereas successes are posted to the UI thread first.
        articleRequester.fetchPage(new ArticleListService.ArticleListRequest(logTag) {
            @Override
            public void onRequestFail(ResponseResult<DataArticleList> response) {
                mainThread(response);
            }

            @Override
            public void onRequestSucc(Object data) {
                // Success payloads of any other type are ignored, so the list gets no callback for
                // them.
                if (data instanceof DataArticleList) {
                    final DataArticleList list = (DataArticleList) data;
                    Activity activity = getActivity();
                    // If the fragment is no longer attached to an activity, the result is dropped.
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mainThread(list);
                            }
                        });
                    }
                }
            }
        }, "11", channelId, userName, mark, pageSize, direct);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ab_common_fragment_refresh_recyclerview;
    }

    static class ThemeArticleAdapter extends BaseRecyclerAdapter<BaseViewHolder, ArticleSample> implements BaseViewHolder.ViewHolderClickListener {
        /**
         * View type reserved for position 0; obtainViewHolder and getItemLayoutId both switch on
         * it.
         */
        private static final int headerType = 2;
        private String channelId;

        public ThemeArticleAdapter(Context context, String channelId, int themeMode) {
            super(context, themeMode);
            this.channelId = channelId;
        }

        private int headerCount() {
            // One header row only when at least one article exists, so an empty list shows no
            // header at all.
            return getRealDataSize() > 0 ? 1 : 0;
        }

        @Override
        public int getDataSize() {
            // Row count the RecyclerView sees: 5 articles give 6 rows.
            return headerCount() + getRealDataSize();
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is the header; other positions use the base adapter's type.
            if (position == 0) {
                return headerType;
            }
            return super.getItemViewType(position);
        }

        @Override
        public void handlerViewHolder(BaseViewHolder baseViewHolder, int position) {
            if (baseViewHolder instanceof ArticleHolder) {
                // Row positions are shifted past the header: position 3 maps to article index 2.
                ArticleSample article = getItem(position - headerCount());
                if (article != null) {
                    ArticleHolder holder = (ArticleHolder) baseViewHolder;
                    String title = article.getArticle_title();
                    Spanned spanned = Html.fromHtml(title);
                    holder.titleView.setText(spanned);
                    holder.titleView.setTextColor(textColor1);
                    holder.divider.setBackgroundColor(dividerColor);
                    int status = article.getStatus();
                    int mess = R.string.contribute_delivery;
                    //状态为正在审核的
                    boolean reviewing = ThemeContributeUtils.isStatusReviewing(status);
                    //直接被添加到其他页面
                    boolean addedToOther = ThemeContributeUtils.isStatusNone(status) || ThemeContributeUtils.isStatusAddedToOther(status);
                    boolean added = false;
                    if (!addedToOther) {
                        if (ThemeContributeUtils.isStatusAdded(status)) {
                            //已经被添加到当前页面了
                            mess = R.string.contribute_theme_1;
                            added = true;
                        } else if (ThemeContributeUtils.isStatusRejected(status)) {
                            //被拒绝
                            mess = R.string.contribute_theme_5;
                            added = true;
                        }
                    }

                    holder.statusView.setTextColor(textColor2);
                    // Added or rejected takes precedence over reviewing; both hide the button and
                    // show a message.
                    if (added) {
                        holder.operationView.setVisibility(View.GONE);
                        holder.statusView.setText(mess);
                    } else if (reviewing){
                        holder.operationView.setVisibility(View.GONE);
                        holder.statusView.setText(R.string.contribute_add_2);
                    } else {
                        //状态为未审核的
                        holder.statusView.setText("");
                        holder.operationView.setVisibility(View.VISIBLE);
                        int attentionState = article.getAttentionState();
                        // The button's two flags come from attentionState: the first is true only
                        // for the value 110, the second uses the same added test applied to
                        // status.
                        boolean state = (attentionState == 110);
                        boolean setState = ThemeContributeUtils.isStatusAdded(attentionState);
                        holder.operationView.updateUI(state, setState);
                        holder.operationView.setText(R.string.contribute_delivery);
                        holder.operationView.setmIconAdd(attentionAddIcon);
                        holder.operationView.setTextOnColor(attentionTextColor);
                        holder.operationView.setTextOffColor(attentionTextColor);
                        holder.operationView.setBackgroundResource(attentionResId);
                    }
                }

            } else if (baseViewHolder instanceof ContributeHeaderHolder) {
                ContributeHeaderHolder holder = (ContributeHeaderHolder) baseViewHolder;
                holder.headerLayout.setBackgroundColor(groundColor);
                holder.headerTitle.setTextColor(textColor2);
            }
        }

        @Override
        public void holderOnClickListener(View view, BaseViewHolder baseViewHolder, int position) {
            // Only taps on the operation button inside an article row are handled; header rows are
            // built without a listener.
            if (baseViewHolder instanceof ArticleHolder) {
                int id = view.getId();
                if (id == R.id.contribute_operation) {
                    ArticleSample sample = getItem(position - headerCount());
                    if (sample != null) {
                        // The adapter and row position are passed along with the view, so the
                        // helper can act on this row.
                        ThemeContributeUtils.addContributeReverse(channelId, sample, view, view.getContext(), this, position);
                    }
                }
            }
        }

        @Override
        public void holderOnLongClickListener(View view, BaseViewHolder baseViewHolder, int position) {

        }

        @Override
        public BaseViewHolder obtainViewHolder(View itemView, int viewType) {
            if (viewType == headerType) {
                // The header gets a null click listener; article rows get this adapter, which
                // receives their button taps.
                return new ContributeHeaderHolder(itemView, null);
            }
            return new ArticleHolder(itemView, this);
        }

        @Override
        public int getItemLayoutId(int viewType) {
            if (viewType == headerType) {
                return R.layout.item_theme_contribute_header;
            }
            return R.layout.item_theme_info_contribute;
        }

        private class ArticleHolder extends BaseViewHolder {
            private TextView titleView;
            private TextView statusView;
            private ProgressView operationView;
            private RelativeLayout layout;
            private View divider;
            private ArticleHolder(View itemView, ViewHolderClickListener listener) {
                super(itemView, listener);
                layout = (RelativeLayout) itemView.findViewById(R.id.theme_info_contribute_layout);
                titleView = (TextView) itemView.findViewById(R.id.article_title);
                statusView = (TextView) itemView.findViewById(R.id.article_status);
                operationView = (ProgressView) itemView.findViewById(R.id.contribute_operation);
                divider = itemView.findViewById(R.id.divider);
                // Sends the button's clicks to this holder, which was built with the adapter as
                // its listener.
                operationView.setOnClickListener(this);
            }
        }

        private class ContributeHeaderHolder extends BaseViewHolder {
            private TextView headerTitle;
            private LinearLayout headerLayout;

            private ContributeHeaderHolder(View itemView, ViewHolderClickListener listener) {
                super(itemView, listener);
                headerLayout = (LinearLayout) itemView.findViewById(R.id.theme_contribute_header_layout);
                headerTitle = (TextView) itemView.findViewById(R.id.theme_add_admin_header);
            }
        }
    }

}
