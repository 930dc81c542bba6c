/*
 * Shows the user's locally stored articles that are queued, uploading or failed, and keeps that
 * list current while uploads run. refresh reads the rows from ArticleTable and shows either the
 * list or the empty view, whose wording depends on whether the user is a guest. The two
 * onEventMainThread handlers take EventBus events on the main thread. Progress, success and
 * failure events swap the matching row for the incoming Article, matched by local id, and then
 * redraw only that row. A logout event or a progress event without an Article triggers a full
 * reload.
 */
package com.sina.sinablog.ui.article.progress;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.R;
import com.sina.sinablog.database.ArticleTable;
import com.sina.sinablog.models.event.ArticleEvent;
import com.sina.sinablog.models.event.BlogEvent;
import com.sina.sinablog.models.event.SerialDetailRefreshEvent;
import com.sina.sinablog.models.jsondata.BaseJsonData;
import com.sina.sinablog.models.jsonui.Article;
import com.sina.sinablog.network.RequestAction;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.base.list.BaseRefreshListFragment;
import com.sina.sinablog.util.AccountDialogs;

import java.util.List;

import de.greenrobot.event.EventBus;

public class UploadProgressFragment extends BaseRefreshListFragment<ArticleProgressAdapter, BaseJsonData> {

    private static final String TAG = "ArticleProgressFragment";
    /**
     * Root view whose background applyTheme switches between the day and night colours.
     */
    private View container;
    private TextView emptyView;

    /**
     * Attaches an empty arguments Bundle, so getArguments() is non-null even though no keys are
     * read.
     */
    public static UploadProgressFragment newInstance() {
        UploadProgressFragment fragment = new UploadProgressFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public UploadProgressFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_upload_progress_list;
    }

    @Override
    protected void initView(View mJsonDataView) {
        super.initView(mJsonDataView);
        container = mJsonDataView.findViewById(R.id.container);
        emptyView = (TextView) mJsonDataView.findViewById(R.id.empty_view);
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    @Override
    protected void initRecyclerView(RecyclerView mRecyclerView) {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    protected ArticleProgressAdapter obtainRecyclerAdapter() {
        return new ArticleProgressAdapter(getActivity(), themeMode);
    }

    /**
     * Returns null because the rows come from the local table in refresh, not from parsed response
     * data.
     */
    @Override
    protected List getData(BaseJsonData jsonData) {
        return null;
    }

    @Override
    protected void loadDataFail(boolean hasData, BaseJsonData data) {
    }

    @Override
    protected void applyTheme(int theme) {
        // Theme values other than 0 and 1 match no case and leave the background unchanged.
        super.applyTheme(theme);

        // 0: day theme, 1: night theme
        switch (theme) {
            case 0:
                container.setBackgroundColor(getResources().getColor(R.color.common_page_bg_space));
                break;
            case 1:
                container.setBackgroundColor(getResources().getColor(R.color.color_background_night));
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Loads the articles that wait, are being sent or failed (ArticleTable.queryFailedUploads);
     * without any the empty view shows, with the guest wording or the empty wording, depending on
     * login state.
     */
    @Override
    protected void refresh(boolean showLoading) {
        List<Article> articles = ArticleTable.queryFailedUploads();
        getRecyclerAdapter().setData(articles);
        // The list and the empty view are toggled together, so exactly one of them is visible.
        getRecyclerView().setVisibility(articles.isEmpty() ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(articles.isEmpty() ? View.VISIBLE : View.GONE);
        // The wording is set even when the list has rows, so it is already correct when the empty
        // view appears later.
        if (LoginManager.getInstance().isGuest()) {
            emptyView.setText(R.string.upload_list_guest);
        } else {
            emptyView.setText(R.string.upload_list_empty);
        }
        // The refresh indicator is cleared 200 ms after the data is set, not at once.
        emptyView.postDelayed(new Runnable() {
            @Override
            public void run() {
                setIsUpdating(false, RequestAction.REQUEST_REFRESH, false, false);
            }
        }, 200);
    }

    /**
     * The screen starts in the empty state until refresh fills the list.
     */
    @Override
    protected void initOtherData(Bundle savedInstanceState) {
        getRecyclerView().setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        if (LoginManager.getInstance().isGuest()) {
            emptyView.setText(R.string.upload_list_guest);
        } else {
            emptyView.setText(R.string.upload_list_empty);
        }
    }

    @Override
    public void onDestroy() {
        // The adapter is released before the base class tears down the fragment.
        getRecyclerAdapter().destroy();
        super.onDestroy();
    }

    public void onEventMainThread(ArticleEvent event) {
        if (event != null) {
            // Stays -1 unless a row is replaced; the final check uses it to redraw that single
            // row.
            int index = -1;
            switch (event.eventType) {
                case TYPE_ARTICLE_PUBLISH_PROGRESS:
                    if (event.data != null && event.data instanceof Article) {
                        Article article = (Article) event.data;
                        List<Article> datas = getRecyclerAdapter().getData();
                        if (datas != null && !datas.isEmpty()) {
                            for (int i = 0; i < datas.size(); i++) {
                                Article data = datas.get(i);
                                if (article.getId() == data.getId()) {
                                    // The incoming Article takes the picture url of the row it
                                    // replaces, so the row keeps the picture it already shows.
                                    article.setArticle_picurl(datas.get(i).getArticle_picurl());
                                    index = i;
                                    datas.set(i, article);
                                    break;
                                }
                            }
                        }
                    } else {
                        // The event carries no Article, so the whole list is reloaded instead of
                        // one row being patched.
                        refresh();
                    }
                    break;
                case TYPE_ARTICLE_PUBLISH_SUCC:
                    if (event.data != null && event.data instanceof Article) {
                        Article data = (Article) event.data;
                        // Asks serial detail screens to refresh, passing the blog uid and the
                        // class id as a string, e.g. class id 7 becomes "7".
                        EventBus.getDefault().post(new SerialDetailRefreshEvent(data.getBlog_uid(), data.getClass_id() + ""));

                        // Rows are patched only when the published article has a non-empty article
                        // id; without one, the list and navigation are left alone.
                        if (!TextUtils.isEmpty(data.getArticle_id())) {
                            List<Article> datas = getRecyclerAdapter().getData();
                            if (datas != null && !datas.isEmpty()) {
                                for (int i = 0; i < datas.size(); i++) {
                                    Article article = datas.get(i);
                                    if (data.getId() == article.getId()) {
                                        // Flags a UI change only when the article is neither
                                        // secret nor a draft, e.g. a public, non-draft article
                                        // gives true.
                                        data.setProgressNeedChangeUI(!data.isSecret() && !data.isDraft());
                                        index = i;
                                        data.setArticle_picurl(datas.get(i).getArticle_picurl());
                                        datas.set(i, data);
                                        break;
                                    }
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(data.getArticle_id())) {
                            // Opens the reader page for the published article.
                            ActivityNavigator.startReaderPageFromOutbox(getActivity(), data.getArticle_id());
                        }
                    }
                    break;
                case TYPE_ARTICLE_PUBLISH_FAIL:
                    if (event.data != null && event.data instanceof Article) {
                        Article data = (Article) event.data;
                        List<Article> datas = getRecyclerAdapter().getData();
                        if (datas != null && !datas.isEmpty()) {
                            for (int i = 0; i < datas.size(); i++) {
                                Article article = datas.get(i);
                                if (data.getId() == article.getId()) {
                                    // A failed article whose edit status is still STATUS_DEFAULT
                                    // is removed from the list instead of being updated.
                                    if (data.getEditStatus() != Article.STATUS_DEFAULT) {
                                        index = i;
                                        data.setArticle_picurl(datas.get(i).getArticle_picurl());
                                        datas.set(i, data);
                                    } else {
                                        datas.remove(i);
                                        getRecyclerAdapter().notifyItemRemoved(i);
                                        // Returns right away, which skips both the single-row
                                        // redraw and the security dialog check below.
                                        return;
                                    }
                                    break;
                                }
                            }
                        }
                        // If the failure message equals the result_code_A00198 string, a security
                        // dialog asking to bind a phone is shown.
                        if (data != null && data.getUploadErrorMsg() != null
                                && data.getUploadErrorMsg().equals(getActivity().getString(R.string.result_code_A00198))) {
                            AccountDialogs.showSecurityDialog(getActivity(), themeMode, getActivity().getString(R.string.login_bind_phone_protocol));
                        }
                    }
                    break;
                case TYPE_ARTICLE_LOCAL_DEL:
                    // Switches to the empty view with the login-dependent wording, as
                    // initOtherData does, without touching the adapter data.
                    getRecyclerView().setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    if (LoginManager.getInstance().isGuest()) {
                        emptyView.setText(R.string.upload_list_guest);
                    } else {
                        emptyView.setText(R.string.upload_list_empty);
                    }

                    break;
            }
            // Only the replaced row is redrawn, not the whole list.
            if (index > -1) {
                getRecyclerAdapter().notifyItemChanged(index);
            }
        }

    }

    public void onEventMainThread(BlogEvent event) {
        if (event != null) {
            switch (event.eventType) {
                case TYPE_LOGOUT:
                    // Reloading after logout also switches the empty wording to the guest text.
                    refresh();
                    break;
            }
        }
    }
}
