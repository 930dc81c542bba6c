/*
 * Displays one blog article. It asks the shared ReaderDetailManager for the article, reacts on the
 * main thread to article, login and error events, and builds the page HTML from a jsoup template
 * on a background HtmlParserTask. The HTML is loaded into a WebView that sits in a one-row
 * RecyclerView. Like, favourite, comment, share, repost, edit and delete actions run from the
 * bottom bar and the toolbar menu, and actions that need a login are flagged pending and replayed
 * on the login event. Images are tagged img_N in the page in the same order as imageList, which
 * the JavaScript bridge and ImageDownloadTask index into, and per-image states are kept in
 * readerManager.imageStates under articleId.
 */
package com.sina.sinablog.ui.reader;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.stats.core.StatTracker;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.customview.RecycleScrollView;
import com.sina.sinablog.customview.ScrollDirectionListener;
import com.sina.sinablog.customview.dialog.ArticleReaderDialog;
import com.sina.sinablog.customview.dialog.CommonDialog;
import com.sina.sinablog.customview.dialog.SinaProgressDialog;
import com.sina.sinablog.customview.stikkyheader.StikkyHeaderBuilder;
import com.sina.sinablog.data.db.ArticleCacheDao;
import com.sina.sinablog.data.db.ArticleDao;
import com.sina.sinablog.data.db.ArticleListDao;
import com.sina.sinablog.models.event.ArticleEvent;
import com.sina.sinablog.models.event.BlogEvent;
import com.sina.sinablog.models.event.EventType;
import com.sina.sinablog.models.event.FavouriteChange;
import com.sina.sinablog.models.event.FavouriteDel;
import com.sina.sinablog.models.jsondata.DataArticle;
import com.sina.sinablog.models.jsonui.Article;
import com.sina.sinablog.network.ApiClient;
import com.sina.sinablog.network.ErrorEvent;
import com.sina.sinablog.network.FavouriteApi;
import com.sina.sinablog.network.LikeApi;
import com.sina.sinablog.ui.Navigator;
import com.sina.sinablog.ui.account.AccountManager;
import com.sina.sinablog.ui.base.BaseFragment;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;
import com.sina.sinablog.ui.base.BaseViewHolder;
import com.sina.sinablog.ui.reader.share.ShareDialog;
import com.sina.sinablog.ui.reader.share.ShareItems;
import com.sina.sinablog.ui.reader.views.ReaderWebView;
import com.sina.sinablog.util.AniUtils;
import com.sina.sinablog.util.CountFormatter;
import com.sina.sinablog.util.HtmlTextUtil;
import com.sina.sinablog.util.LogUtil;
import com.sina.sinablog.util.NetworkState;
import com.sina.sinablog.util.SharedPrefs;
import com.sina.sinablog.utils.AppLog;
import com.sina.sinablog.utils.NetworkUtils;
import com.sina.sinablog.utils.ToastUtils;
import com.squareup.okhttp.Response;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

/**
 * The fragment implements all these listener interfaces itself, so toolbar, scroll, dialog,
 * repost, share and WebView callbacks all arrive on this instance and work on the same fields,
 * such as article, articleId and webView.
 */
public class ReaderDetailFragment_T extends BaseFragment implements Toolbar.OnMenuItemClickListener,
        View.OnClickListener, ScrollDirectionListener,
        ArticleReaderDialog.ClickCallbackListener, ReaderDetailManager.RepostCallback, ShareDialog.OnShareItemClickListener,
        ReaderWebView.CustomViewListener, ReaderWebView.UrlClickListener, ReaderWebView.PageFinishedListener {

    private static final String TAG = ReaderDetailFragment_T.class.getSimpleName();

    /**
     * Name under which ReaderJSInterface is exposed to page scripts. The onclick handlers written
     * into the HTML and the reSize calls injected by ImageDownloadTask all call window.<this
     * name>, so renaming it here changes every generated script.
     */
    public static final String READER_EVENT_NAME = "reader_event";

    /**
     * Created on the first like and reused for later likes.
     */
    private LikeApi likeApi;

    /**
     * Packs the four values into arguments under fixed keys. setArguments below copies them
     * straight into fields, so they are usable before the view exists. prefetchTitle is stored as
     * article_desc and, when present, becomes the repost description in onShareSuccess.
     */
    public static ReaderDetailFragment_T newInstance(String articleId, String blogUid, String prefetchTitle, boolean isFavourite) {

        AppLog.info(AppLog.T.READER, "reader post detail > newInstance");
        Bundle args = new Bundle();
        args.putString("article_id", articleId);
        args.putString("blog_uid", blogUid);
        args.putString("article_desc", prefetchTitle);
        args.putBoolean("is_favourite", isFavourite);

        ReaderDetailFragment_T fragment = new ReaderDetailFragment_T();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setArguments(Bundle args) {
        // The fields are filled as soon as arguments are attached rather than in a lifecycle
        // callback. A null bundle leaves them unset.
        super.setArguments(args);
        if (args != null) {
            articleId = args.getString("article_id");
            blogUid = args.getString("blog_uid");
            articleDesc = args.getString("article_desc");
            hasFavouriteArg = args.getBoolean("is_favourite");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Uses the same keys as newInstance; initData reads articleId, blogUid and is_favourite
        // back after recreation.
        outState.putString("article_id", articleId);
        outState.putString("blog_uid", blogUid);
        outState.putString("article_desc", articleDesc);
        outState.putBoolean("is_favourite", hasFavouriteArg);
        super.onSaveInstanceState(outState);
    }

    private ReaderBarHost.VisibilityListener hostActivityCallback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity is optional. An activity that does not implement the listener simply
        // gets no bar-visibility callbacks, because setToolbarAndHeaderVisible checks the field
        // for null.
        if (activity instanceof ReaderBarHost.VisibilityListener) {
            hostActivityCallback = (ReaderBarHost.VisibilityListener) activity;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_reader_detail_t;
    }

    /**
     * setLikeState keeps the like button and the count label selected together, and likeAnimText
     * plays the scale animation on a new like.
     */
    ImageView likeBtn;
    TextView likeAnimText;
    private TextView likeCountText;

    /**
     * Author uid. It may start empty and is then filled from the loaded article. isOwnArticle
     * compares it to the login uid, so it must be non-null before the menu, share or parsing code
     * runs.
     */
    String blogUid;
    /**
     * True when the screen was opened as a favourite. Every loaded article is then forced to show
     * as favourited, and onDestroy sends a favourite-deletion event if the user unfavourited it
     * while reading.
     */
    private boolean hasFavouriteArg;
    private String articleDesc;
    Toolbar toolbar;
    ApiClient apiClient;
    @Override
    protected void initView(View view) {
        // The divider is optional in this layout, hence the null check.
        View divider = view.findViewById(R.id.divider_line);
        if (divider != null) {
            divider.setVisibility(View.GONE);
        }
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.toolbar_back_white_selector);
        toolbar.setNavigationOnClickListener(new NavigationClickListener(this));
        // The toolbar is transparent so the sticky header image shows through it.
        toolbar.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        toolbar.setOnTouchListener(onDoubleClick);

        // A RecyclerView with a single row whose holder hosts the WebView. The adapter never binds
        // data, because the page is loaded into the WebView directly.
        scrollView = (RecycleScrollView) view.findViewById(R.id.scroll_view_reader);
        scrollView.setLayoutManager(new LinearLayoutManager(getActivity()));
        ReaderAdapter adapter = new ReaderAdapter();
        scrollView.setAdapter(adapter);
        scrollView.setScrollDirectionListener(this);

        bottomActions = (ViewGroup) view.findViewById(R.id.layout_bottom_actions);

        loadingProgress = (ProgressBar) view.findViewById(R.id.progress_loading);
        tipsView = (TextView) view.findViewById(R.id.tips_view);

        commentCountText = (TextView) view.findViewById(R.id.reader_commentlist_btn);
        view.findViewById(R.id.reader_commentlist_layout).setOnClickListener(this);
        View likeLayout = view.findViewById(R.id.reader_like_layout);
        likeBtn = (ImageView) likeLayout.findViewById(R.id.reader_like_btn);
        likeAnimText = (TextView) view.findViewById(R.id.reader_like_anim);
        likeCountText = (TextView) likeLayout.findViewById(R.id.reader_like_count);
        likeLayout.setOnClickListener(this);
        view.findViewById(R.id.reader_share_layout).setOnClickListener(this);
        favouriteBtn = view.findViewById(R.id.reader_favourite_btn);
        favouriteBtn.setOnClickListener(this);
        favouriteProgress = (ProgressBar) view.findViewById(R.id.favourite_progress_loading);
        // Content and the bottom bar stay hidden until HtmlParserTask finishes or an error event
        // arrives. Both of those paths make them visible again.
        scrollView.setVisibility(View.INVISIBLE);
        bottomActions.setVisibility(View.INVISIBLE);

        headerLayout = view.findViewById(R.id.reader_detail_header_layout);
        headerBg = (ImageView) headerLayout.findViewById(R.id.reader_detail_header_bg);
        headerUserPic = (ImageView) headerLayout.findViewById(R.id.reader_detail_header_userpic);
        headerName = (TextView) headerLayout.findViewById(R.id.reader_detail_header_name);

        headerUserPic.setOnClickListener(this);
        headerName.setOnClickListener(this);

        HeaderAnimator animator = new HeaderAnimator(this);
        // Pins the header to the list and lets it collapse no lower than the toolbar height while
        // the content scrolls, with HeaderAnimator driving the transition.
        StikkyHeaderBuilder.stickTo(scrollView).setHeader(R.id.reader_detail_header_layout, (ViewGroup) view).minHeightHeader(getResources().getDimensionPixelOffset(R.dimen.toolbar_height)).animator(animator).build();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Restores the article identity after recreation. articleDesc is saved but not read back
        // here, so it keeps whatever setArguments gave it.
        if (savedInstanceState != null) {
            articleId = savedInstanceState.getString("article_id");
            blogUid = savedInstanceState.getString("blog_uid");
            hasFavouriteArg = savedInstanceState.getBoolean("is_favourite");
        }
        // Text size level from preferences, 2 when it was never set. applyFontSize maps 1, 2 and 3
        // to CSS classes and leaves the template's class untouched for any other value.
        textSizeLevel = new SharedPrefs(getActivity(), "sp_file_textsize").getInt("sp_key_textsize", 2);
        LogUtil.info(TAG, "当前字体大小：" + textSizeLevel);
        glideRequests = com.bumptech.glide.m.a(getActivity());
        // Circle-crop transformation from the Glide transformations library, applied to the author
        // picture in both header-loading paths.
        blurTransform = new jp.wasabeef.glide.transformations.CropCircleTransformation(com.bumptech.glide.m.b(getActivity()).c());
        // The spinner is raised above the still invisible list until content or an error arrives.
        loadingProgress.setVisibility(View.VISIBLE);
        loadingProgress.bringToFront();
        BlogApplication.getInstance();
        // The manager is application-wide. Its imageStates map is keyed by articleId, which
        // HtmlParserTask resets and ImageDownloadTask updates.
        readerManager = BlogApplication.readerDetailManager;
        // The load runs asynchronously, and the event handlers below react to the article or error
        // it produces.
        readerManager.loadArticle(articleId, blogUid, false);
        // Holds the result of needLogin(), so true means the user still has to sign in. The like
        // and favourite clicks open the login screen in that case and mark the action pending.
        isLoggedIn = AccountManager.getInstance().needLogin();
    }

    /**
     * On login the flag is refreshed and any deferred like or favourite is replayed once, with its
     * pending flag cleared. The favourite replay uses the selection captured at click time, so it
     * removes the favourite if the button was selected when tapped.
     */
    public void onEventMainThread(BlogEvent event) {
        if (event != null) {
            EventType eventType = event.eventType;
            switch (eventType) {
                case TYPE_LOGIN:
                    isLoggedIn = AccountManager.getInstance().needLogin();
                    if (pendingFavourite) {
                        requestFavourite(favouriteSelected);
                        pendingFavourite = false;
                    }
                    if (pendingLike) {
                        requestLike();
                        pendingLike = false;
                    }
                    if (pendingFollow) {
                        pendingFollow = false;
                    }
                    break;
            }
        }
    }

    /**
     * Latest loaded article, null until the first content event. Click paths that read it without
     * a null check assume loading has finished.
     */
    Article article;

    /**
     * Dispatches article events. Content events record their format and then render. Edit and
     * publish events only update the current article's status. Simple events refresh counts, the
     * author header and like/favourite state, and comment events update the comment label.
     */
    public void onEventMainThread(ArticleEvent event) {
        EventType eventType = event.eventType;
        switch (eventType) {
            case TYPE_ARTICLE_LOCAL_FORMAT:
                isLocalFormat = true;
                handleArticleEvent(event);
                break;
            case TYPE_ARTICLE_REMOTE_FORMAT:
                isLocalFormat = false;
                handleArticleEvent(event);
                break;

            case TYPE_ARTICLE_EDIT:
            case TYPE_ARTICLE_PUBLISH_SUCC:
            case TYPE_ARTICLE_PUBLISH_FAIL:
                if (event.data != null) {
                    Article articleEvent = (Article) event.data;

                    // Only events for this article apply; articleId must be non-null here.
                    if (articleId.equals(articleEvent.getArticle_id())) {
                        if (article != null) {
                            article.setStatus(articleEvent.getStatus());
                        } else {
                            article = articleEvent;
                        }

                        // After a successful publish a single reusable dialog is shown, and it is
                        // not shown again while already visible.
                        if (eventType == EventType.TYPE_ARTICLE_PUBLISH_SUCC) {
                            if (publishTipDialog == null) {
                                publishTipDialog = new CommonDialog(getActivity(), true);
                                publishTipDialog.setMessage(R.string.article_reader_change_msg);
                            }
                            if (!publishTipDialog.isShowing()) {
                                publishTipDialog.setClickCallbackListener(new PublishTipClickListener(this));
                                publishTipDialog.show();
                            }
                        }
                    }
                }
                break;
            case TYPE_ARTICLE_SIMPLE:
                // A simple article carries counts and author info only, so the loaded article
                // keeps its body and receives just the comment, like and favourite values.
                Article simpleArticle = (Article) event.data;
                if (simpleArticle != null && articleId.equals(simpleArticle.getArticle_id())) {
                    commentCount = simpleArticle.getComment_count();
                    commentCountText.setText(CountFormatter.format(commentCount));
                    if (article != null) {
                        article.setComment_count(commentCount);
                        article.setLike_num(simpleArticle.getLike_num());
                        article.setIs_favourite(simpleArticle.getIs_favourite());
                    }
                    headerName.setText(simpleArticle.getUser_nick());
                    glideRequests.a(simpleArticle.getUser_bgpic()).d(R.mipmap.article_header_theme_bg).f().a(headerBg);
                    glideRequests.a(simpleArticle.getUser_pic()).d(R.mipmap.icon_user_pic_default).a(blurTransform).f().a(headerUserPic);
                    setFavouriteSelected(simpleArticle.getIs_favourite());
                    setLikeState(simpleArticle.getLike_num(), simpleArticle.isLike());
                }
                break;
            case TYPE_COMMENTS:
                // The value is unboxed before the id check, so event.data must hold an Integer
                // even for another article's event.
                int commentsCount = (Integer) event.data;
                if (articleId.equals(event.articleId)) {
                    // Zero and an unchanged count are ignored: a cached count of 5 followed by an
                    // event carrying 5 causes no redraw or save. A new count is written into the
                    // article and persisted through the manager.
                    if (commentsCount != 0 && commentsCount != commentCount) {
                        commentCountText.setText(CountFormatter.format(commentsCount));
                        if (article != null) {
                            article.setComment_count(commentsCount);
                            readerManager.saveArticle(article);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Renders a full article event when its id matches. It applies the favourites override,
     * inflates the owner menu once, fills counts and the author header with a VIP badge, starts
     * HTML parsing, and finally syncs the favourite and like buttons.
     */
    private void handleArticleEvent(ArticleEvent event) {
        article = (Article) event.data;
        if (article != null && articleId.equals(article.getArticle_id())) {
            if (hasFavouriteArg) {
                article.setIs_favourite(1);
            }
            // menuInflated keeps later content events from adding the owner menu a second time.
            if (isOwnArticle() && !menuInflated) {
                menuInflated = !menuInflated;
                toolbar.inflateMenu(R.menu.menu_article_reader);
                setOverflowIconVisible(toolbar.getMenu());
                toolbar.setOnMenuItemClickListener(this);
            }
            // When the screen was opened without an author uid, the article supplies it;
            // isOwnArticle and the report link depend on it.
            if (TextUtils.isEmpty(blogUid)) {
                blogUid = article.getBlog_uid();
            }
            commentCount = article.getComment_count();
            commentCountText.setText(CountFormatter.format(commentCount));
            if (article != null) {
                article.setComment_count(commentCount);
            }
            headerName.setText(article.getUser_nick());
            // VIP type 1 gets the yellow badge and type 2 the blue one; other types get no badge.
            // The bounds are set explicitly because setCompoundDrawables uses the drawable's
            // current bounds rather than its intrinsic size.
            switch (article.getVip_type()) {
                case 1: {
                    Drawable drawableVIP = getResources().getDrawable(R.mipmap.vip_yellow_icon);
                    drawableVIP.setBounds(0, 0, drawableVIP.getMinimumWidth(), drawableVIP.getMinimumHeight());
                    headerName.setCompoundDrawables(null, null, drawableVIP, null);
                    break;
                }
                case 2: {
                    Drawable drawableVIP = getResources().getDrawable(R.mipmap.vip_blue_icon);
                    drawableVIP.setBounds(0, 0, drawableVIP.getMinimumWidth(), drawableVIP.getMinimumHeight());
                    headerName.setCompoundDrawables(null, null, drawableVIP, null);
                    break;
                }
            }
            glideRequests.a(article.getUser_bgpic()).d(R.mipmap.article_header_theme_bg).f().a(headerBg);
            glideRequests.a(article.getUser_pic()).d(R.mipmap.icon_user_pic_default).a(blurTransform).f().a(headerUserPic);
            // One task per parse. onPostExecute nulls the field, so a later content event creates
            // a fresh task, while an event arriving during a running parse is ignored because only
            // a PENDING task is started. The thread-pool executor keeps the parse from waiting
            // behind other serial AsyncTasks.
            if (htmlParserTask == null) {
                htmlParserTask = new HtmlParserTask(getActivity());
            }
            if (htmlParserTask.getStatus() == AsyncTask.Status.PENDING) {
                htmlParserTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, article);
            }

            setFavouriteSelected(article.getIs_favourite());
            setLikeState(article.getLike_num(), article.isLike());
        }

    }

    /**
     * Shows the list and hides the spinner whatever the error is. An error message replaces the
     * content only when no article has been loaded yet, so a failed refresh keeps the current
     * article on screen.
     */
    public void onEventMainThread(ErrorEvent<DataArticle> response) {
        LogUtil.error(TAG, "fragment request article error data code " + response.getErrorCode() + " response code " + response.getResponseCode() + " error msg " + response.getErrorMsg());
        scrollView.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.GONE);
        bottomActions.setVisibility(isBottomActionsNeeded() ? View.VISIBLE : View.GONE);
        if (article == null) {
            tipsView.setVisibility(View.VISIBLE);
            getPostDetailContainer().setBackgroundResource(R.color.white);
            // This response code selects the disconnected text with no retry. A host-resolution
            // failure message, and below the S90001 code, make the tip clickable so the tips_view
            // click in onClick can reload.
            if (response.getResponseCode() == -21000) {
                tipsView.setText(R.string.common_network_disconnect);
            } else if (!TextUtils.isEmpty(response.getErrorMsg()) && response.getErrorMsg().startsWith("Unable to resolve host")) {
                tipsView.setText(R.string.tip_detail_load_failed);
                tipsView.setOnClickListener(this);
            } else {
                String errorCode = response.getErrorCode();
                // Error codes are only used for requests tagged with this articleId. A04 and A36
                // style codes listed here map to the not-exist text; any other code shows the
                // server message, or the not-exist text when there is none.
                if (!TextUtils.isEmpty(errorCode) && articleId.equals(response.getRequestTag())) {
                    if ("S90001".equals(errorCode)) {
                        tipsView.setText(R.string.tip_detail_load_failed);
                        tipsView.setOnClickListener(this);
                    } else if (!TextUtils.isEmpty(response.getErrorMsg())) {
                        if ("A00104".equals(errorCode) || "A00136".equals(errorCode)) {
                            tipsView.setText(R.string.tip_detail_not_exist);
                        } else {
                            tipsView.setText(response.getErrorMsg());
                        }
                    } else {
                        tipsView.setText(R.string.tip_detail_not_exist);
                    }
                }
                // The toast fires for every error that reaches this branch.
                ToastUtils.showToast(getActivity(), R.string.reader_toast_err_get_post, ToastUtils.Duration.LONG);
            }
        }
    }

    /**
     * Exactly one row. The list exists so the sticky header and the scroll-direction listener have
     * a RecyclerView to work on, and the row's holder wires up the WebView.
     */
    class ReaderAdapter extends BaseRecyclerAdapter {
        @Override
        public int getItemLayoutId(int position) {
            return R.layout.reader_include_post_detail;
        }

        @Override
        public BaseViewHolder obtainViewHolder(View itemView, int viewType) {
            return new ReaderViewHolder(itemView, null);
        }

        /**
         * Binds nothing; the WebView content is set directly by HtmlParserTask.onPostExecute.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getDataSize() {
            return 1;
        }
    }

    /**
     * Assigns the fragment's spacerView and webView fields when the row is created, so both stay
     * null until the RecyclerView lays out its first row. pauseWebView, onDestroy and
     * onPostExecute check webView for null for that reason.
     */
    class ReaderViewHolder extends BaseViewHolder {

        public ReaderViewHolder(View itemView, BaseViewHolder.OnItemClickListener onClickListener) {
            super(itemView, onClickListener);
            spacerView = itemView.findViewById(R.id.spacer_actions);
            webView = (ReaderWebView) itemView.findViewById(R.id.reader_webview);
            // JavaScript is needed for the generated onclick handlers and for the scripts
            // ImageDownloadTask injects, which call back through the interface registered under
            // READER_EVENT_NAME.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.addJavascriptInterface(new ReaderJSInterface(), READER_EVENT_NAME);
            webView.setCustomViewListener(ReaderDetailFragment_T.this);
            webView.setUrlClickListener(ReaderDetailFragment_T.this);
            webView.setPageFinishedListener(ReaderDetailFragment_T.this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseWebView();
    }

    /**
     * Any fullscreen custom view is hidden before the WebView is paused.
     */
    void pauseWebView() {
        if (webView != null) {
            webView.hideCustomView();
            webView.onPause();
        } else {
            AppLog.debug(AppLog.T.READER, "reader post detail > attempt to pause webView when null");
        }
    }

    @Override
    public void onDestroy() {
        // If the screen was opened from favourites and the article is no longer favourited, a
        // deletion event is sent for its id.
        if (hasFavouriteArg && article != null && article.getIs_favourite() == 0) {
            FavouriteDel.eventBusFavDel(article.getArticle_id());
        }

        // The listener is cleared before dismissal so the dialog holds no reference back to the
        // destroyed fragment.
        if (deleteDialog != null) {
            deleteDialog.setClickCallbackListener(null);
            deleteDialog.dismiss();
            deleteDialog = null;
        }

        if (articleMenuDialog != null) {
            articleMenuDialog.destroy();
            articleMenuDialog = null;
        }
        super.onDestroy();
        // stop sets the task's own flag, which is checked between parsing phases. cancel(true)
        // interrupts the thread and, as AsyncTask does for cancelled tasks, skips onPostExecute so
        // views being torn down are not touched.
        if (htmlParserTask != null) {
            htmlParserTask.stop();
            htmlParserTask.cancel(true);
            htmlParserTask = null;
        }
        if (imageDownloadTask != null) {
            imageDownloadTask.stop();
            imageDownloadTask = null;
        }
        // The WebView stops loading, loses its client and gets a blank page before it is detached
        // and destroyed. destroy comes last because the WebView cannot be used after it.
        if (webView != null) {
            webView.stopLoading();
            webView.setWebViewClient(null);
            webView.loadDataWithBaseURL("about:blank", "<html></html>", "text/html", "UTF-8", null);
            scrollView.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
    }

    /**
     * Repost articles lose the edit entry. This requires a loaded article, since getIs_repost is
     * read without a null check.
     */
    private void showMoreDialog() {
        if (articleMenuDialog == null) {
            articleMenuDialog = new ArticleReaderDialog(getActivity());
        }
        articleMenuDialog.setClickCallbackListener(this);
        if (article.getIs_repost() == 1) {
            articleMenuDialog.hideEditMenu();
        }
        articleMenuDialog.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_more) {
            showMoreDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Last comment count taken from an article, used to skip comment events that repeat it.
     */
    private int commentCount;
    String articleId;
    ReaderDetailManager readerManager;
    private CommonDialog deleteDialog;
    private CommonDialog publishTipDialog;
    private ArticleReaderDialog articleMenuDialog;
    private boolean menuInflated;
    /**
     * Records whether the last rendered content came from the local-format or the remote-format
     * event.
     */
    boolean isLocalFormat = false;
    Dialog shareProgressDialog;
    private boolean isLoggedIn = false;
    private boolean pendingFavourite = false;
    private boolean pendingFollow = false;
    private boolean pendingLike = false;

    /**
     * Selection state of the favourite button at click time. True means the click removes the
     * favourite.
     */
    private boolean favouriteSelected = false;

    /**
     * Dismissed by showDeleteResult if it is still showing.
     */
    SinaProgressDialog progressDialog;

    /**
     * Regular article images in page order. Position N matches the img_N element id and the index
     * in the image's onclick, so the JavaScript bridge and the download progress address the same
     * image by index. Each parse rebuilds it.
     */
    ArrayList<ArticleImage> imageList = new ArrayList<>();
    private DialogInterface.OnCancelListener cancelListener = new ShareCancelListener(this);
    private int textSizeLevel;
    /**
     * Selects the image download policy. When true, images are fetched only while Wi-Fi is active,
     * and the mobile-data placeholder class is used otherwise. When false, images are fetched on
     * any connection.
     */
    private boolean isNetworkWifi;

    boolean isWebLoaded;
    @Override
    public void onPageFinished(WebView view, final String url) {
        // Page callbacks can arrive after the fragment is detached, and nothing runs then.
        if (!isAdded()) {
            return;
        }
        if (url != null) {
            // Further handling is deferred by 300 ms through the WebView's own message queue; a
            // null url is only logged.
            view.postDelayed(new PageFinishedRunnable(this, view), 300L);
        } else {
            AppLog.warn(AppLog.T.READER, "reader post detail > page finished - " + url);
        }
    }

    @Override
    protected void onDoubleClick() {
        super.onDoubleClick();
        // Scrolls back to the top of the single row.
        scrollView.smoothScrollToPosition(0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Posted through a view of this fragment, so the work runs on the main thread 100 ms after
        // the activity is created.
        likeBtn.postDelayed(new PostCreateRunnable(this), 100L);
    }

    private View headerLayout;
    private ImageView headerBg;
    ImageView headerUserPic;

    private TextView headerName;

    ViewGroup bottomActions;
    ProgressBar loadingProgress;

    private TextView commentCountText;

    private TextView tipsView;

    private ProgressBar favouriteProgress;

    private View favouriteBtn;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reader_like_layout:
                // Liking needs a network. With none, a toast is shown and nothing changes.
                if (!NetworkUtils.isAvailable(BlogApplication.getInstance())) {
                    ToastUtils.showToast(BlogApplication.getInstance(), R.string.common_network_disconnect);
                    return;
                }

                // isLoggedIn holds needLogin(), so true here sends the user to the login screen
                // and queues the like for the login event.
                if (isLoggedIn) {
                    Navigator.openLogin(getActivity(), false);
                    pendingLike = true;
                } else {
                    requestLike();
                }
                break;
            case R.id.reader_favourite_btn:
                if (!NetworkUtils.isAvailable(BlogApplication.getInstance())) {
                    ToastUtils.showToast(BlogApplication.getInstance(), R.string.common_network_disconnect);
                    return;
                }

                // The button's current selection decides the request: selected means the article
                // is favourited now and the click will remove it.
                favouriteSelected = v.isSelected();

                if (isLoggedIn) {
                    Navigator.openLogin(getActivity(), false);
                    pendingFavourite = true;
                } else {
                    requestFavourite(favouriteSelected);
                }
                break;
            case R.id.reader_commentlist_layout:
                if (!TextUtils.isEmpty(articleId)) {
                    boolean canComment = false;
                    // Commenting is offered only when the loaded article allows it. With no
                    // article yet, the list opens without commenting.
                    if (article != null && article.getAllow_comment() == 1) {
                        canComment = true;
                    }
                    Navigator.openCommentList(getActivity(), this.articleId, canComment);
                }
                break;
            case R.id.reader_share_layout:
                ShareDialog shareDialog = new ShareDialog(getActivity());
                shareDialog.setOnShareItemClickListener(this);
                // Reposting to the user's own blog is disabled for one's own article or when the
                // article forbids it, the same rule the parser uses for the page notice. This
                // requires a loaded article.
                shareDialog.setRepostDisabled(isOwnArticle() || article.getAllow_repost() == 0);
                shareDialog.show();
                break;
            case R.id.tips_view:
                // Retry path. It is reachable only after an error set the click listener on the
                // tip view; it restores the spinner and reloads the article.
                loadingProgress.setVisibility(View.VISIBLE);
                loadingProgress.bringToFront();
                tipsView.setVisibility(View.GONE);
                readerManager.reloadArticle(articleId, blogUid, 0);
                break;
            case R.id.reader_detail_header_userpic:
            case R.id.reader_detail_header_name:
                // The author avatar and the name both open the author's blog, and the tap is
                // logged to both analytics trackers.
                StatTracker.recordEvent("article", "BS_ARTICLE_USERLOGO");
                Answers.getInstance().logCustom(new CustomEvent("BS_ARTICLE_USERLOGO"));
                Navigator.openBlogHome(getActivity(), blogUid);
                break;
        }

    }

    /**
     * The message depends on whether the article is a draft. The confirm listener is attached and
     * the dialog shown only when it is not already visible, so repeated taps do not stack dialogs.
     */
    private void showDeleteDialog() {
        if (deleteDialog == null) {
            deleteDialog = new CommonDialog(getActivity());
        }

        deleteDialog.setMessage(article.isDraft() ? R.string.article_drag_delete_msg : R.string.article_list_delete_msg);
        if (!deleteDialog.isShowing()) {
            deleteDialog.setClickCallbackListener(new DeleteConfirmListener(this));
            deleteDialog.show();
        }
    }

    /**
     * Closes any progress dialog and toasts the outcome. On success the article is removed from
     * the three local tables, a deletion event is sent for its id, and the activity is finished if
     * the fragment is still attached.
     */
    final void showDeleteResult(boolean result) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        try {
            ToastUtils.showToast(BlogApplication.getInstance(), result ? R.string.common_del_ok : R.string.common_del_failed);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result) {
            ArticleListDao.delete(articleId);
            ArticleCacheDao.delete(articleId);
            ArticleDao.delete(articleId);
            de.greenrobot.event.c.a().e(new ArticleEvent(EventType.TYPE_ARTICLE_DEL_SUCC, articleId));
            if (isAdded()) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void fromArticleEdit(ArticleReaderDialog articleDialog) {
        if (article != null) {
            if (article.getStatus() == 5) {
                ToastUtils.showToast(getActivity(), R.string.reader_toast_err_upload);
            } else {
                Navigator.openArticleEditor(getActivity(), article.getArticle_id());
            }
        } else {
            ToastUtils.showToast(getActivity(), "文章加载中，请稍后.");
        }
        articleDialog.dismiss();
    }

    @Override
    public void fromArticleDel(ArticleReaderDialog articleDialog) {
        articleDialog.dismiss();
        showDeleteDialog();
    }

    /**
     * Compares the author uid with the logged-in uid. blogUid must be non-null, and HtmlParserTask
     * also calls this from its background thread.
     */
    private boolean isOwnArticle() {
        return blogUid.equals(BlogApplication.getInstance().getLoginUid());
    }

    /**
     * Ignored when detached, because the button belongs to a view that may be gone. A value of 1
     * means favourited; anything else means not favourited.
     */
    private void setFavouriteSelected(int favourite) {
        if (isAdded()) {
            favouriteBtn.setSelected(favourite == 1);
        }
    }

    /**
     * Shows the small spinner and sends a remove request when selected, otherwise an add request;
     * the tag string is passed into each callback. The analytics type is "no" for a removal and
     * "yes" for an add, tagged with the current uid.
     */
    private void requestFavourite(final boolean selected) {
        favouriteProgress.setVisibility(View.VISIBLE);
        if (favouriteApi == null) {
            favouriteApi = new FavouriteApi();
        }
        if (selected) {
            favouriteApi.removeFavourite(new FavouriteDelCallback(this, "HttpFavouriteDel"), articleId);
        } else {
            favouriteApi.addFavourite(new FavouriteAddCallback(this, "HttpFavouriteAdd"), articleId);
        }

        String type = selected ? "no" : "yes";
        BlogApplication.getInstance();
        String uid = BlogApplication.userInfo.getUid();
        StatTracker.recordEvent("article", "BS_ARTICLE_COLLECT", "type", type, "uid", uid);
        Answers.getInstance().logCustom(new CustomEvent("BS_ARTICLE_COLLECT").putCustomAttribute("type", type).putCustomAttribute("uid", uid));
    }

    private FavouriteApi favouriteApi;

    /**
     * selected is the new state. Views change only while attached, and a failure only hides the
     * spinner. On success the stored article is always updated, through the in-memory article when
     * it is loaded and otherwise by id, and a change event carries the tag.
     */
    final void onFavouriteResult(boolean selected, boolean success, Object tag) {
        if (isAdded()) {
            favouriteProgress.setVisibility(View.GONE);
            if (success) {
                if (selected) {
                    ToastUtils.showToast(BlogApplication.getInstance(), R.string.favourite_favourited);
                }
                favouriteBtn.setSelected(selected);
            }
        }

        if (success) {
            if (article != null) {
                article.setIs_favourite(selected ? 1 : 0);
                ArticleDao.update(article);
            } else {
                ArticleDao.updateFavourite(articleId, selected ? 1 : 0);
            }

            FavouriteChange.eventBusFavChange(selected, tag);
        }
    }

    /**
     * Likes only go one way: an already selected button does nothing. The count is raised locally
     * and saved before the request, so 12 becomes 13 in the article, the database and the label at
     * once, and the network call follows. This requires a loaded article.
     */
    private void requestLike() {
        if (!likeBtn.isSelected()) {
            likeBtn.setSelected(true);
            likeAnimText.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.like_text_scale_set));
            likeBtn.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.like_img_scale_set));
            article.setLike_num(article.getLike_num() + 1);
            article.setIs_like(1);
            ArticleDao.updateLikeNum(articleId, article.getLike_num());
            setLikeState(article.getLike_num(), article.isLike());

            if (likeApi == null) {
                likeApi = new LikeApi();
            }
            likeApi.like(new LikeCallback(this, "HttpLike"), articleId);
        }
    }

    private void setLikeState(int likeNum, boolean isLike) {
        // Skipped when detached. The count is formatted through CountFormatter and shares the
        // button's selected state.
        if (isAdded()) {
            likeBtn.setSelected(isLike);
            likeCountText.setText(CountFormatter.format(likeNum));
            likeCountText.setSelected(isLike);
        }
    }

    @Override
    public void showShareProgress() {
        shareProgressDialog = SinaProgressDialog.create(getActivity(), "", true, cancelListener);
        shareProgressDialog.show();
    }

    private String shareImageUrl;

    @Override
    public void onShareTargetSelected(ShareItems.Item target) {
        String shareLink = getString(R.string.share_format_url, articleId);

        // Reset on every share so an earlier choice is not reused. The first image whose type is
        // not "face" becomes the share image: types [face, image] pick the second; all faces, or
        // no images, leave it null.
        shareImageUrl = null;
        if (!imageList.isEmpty()) {
            for (int i = 0; i < imageList.size(); i++) {
                if (!"face".equals(imageList.get(i).type)) {
                    shareImageUrl = imageList.get(i).url;
                    break;
                }
            }
        }

        String shareTitle = article.getArticle_title();
        // The plain content is preferred; when it is empty, the HTML body is shared instead.
        String shareBody = article.getContent();
        if (TextUtils.isEmpty(shareBody)) {
            shareBody = article.getArticle_body();
        }

        // Two targets share the same media value and are told apart by their title resource. One
        // opens a share composer with the title, image and link; the other reposts into the user's
        // own blog. Every other medium goes through the host activity's share helper, which
        // requires the host to be a ReaderPageActivity.
        if (target.media == SHARE_MEDIA.SINA) {
            if (target.titleRes == R.string.share_app_weibo) {
                Navigator.openWeiboShare(getActivity(), articleId, shareTitle, shareImageUrl, shareLink);
            } else if (target.titleRes == R.string.share_app_sinablog) {
                // needLogin() true means logging in first. Otherwise the manager reposts, and this
                // fragment is registered to receive the RepostCallback results.
                if (AccountManager.getInstance().needLogin()) {
                    Navigator.openLogin(getActivity(), false);
                } else {
                    readerManager.setRepostCallback(this);
                    readerManager.repostArticle(articleId);
                }
            }
        } else {
            ((ReaderPageActivity) getActivity()).shareHelper.prepare(getActivity(), target);
            ((ReaderPageActivity) getActivity()).shareHelper.share(webView.getContext(), target.media, shareTitle, shareBody, shareImageUrl, shareLink);
        }
    }

    @Override
    public void onShareSuccess(String newId) {
        shareProgressDialog.dismiss();
        de.greenrobot.event.c.a().e(new ArticleEvent(EventType.TYPE_ARTICLE_REPOST, articleId));
        if (TextUtils.isEmpty(articleDesc)) {
            String body = article.getArticle_body();
            String content = body.replaceAll("(\r\n|\r|\n|\n\r|\t)", "");
            content = HtmlTextUtil.toPlainText(content);
            if (!TextUtils.isEmpty(content)) {
                if (content.length() > 50) {
                    content = content.substring(0, 50);
                }
                articleDesc = content;
            } else {
                articleDesc = null;
            }
        }
        ToastUtils.showToast(getActivity(), R.string.transpond_to_my_blog);
        Navigator.openRepostResult(getActivity(), newId, article.getArticle_title(), articleDesc, shareImageUrl);

        BlogApplication.getInstance();
        String uid = BlogApplication.userInfo.getUid();
        StatTracker.recordEvent("article", "BS_ARTICLE_SHARE", "to", "blog", "uid", uid);
        Answers.getInstance().logCustom(new CustomEvent("BS_ARTICLE_SHARE").putCustomAttribute("to", "blog").putCustomAttribute("uid", uid));
    }

    @Override
    public void onShareFailed(String errorCode, String errorMsg) {
        shareProgressDialog.dismiss();

        // This code makes the article's repost flag 0, saved through the manager so later share
        // dialogs open with reposting disabled.
        if ("A00116".equals(errorCode)) {
            if (article != null) {
                article.setAllow_repost(0);
                readerManager.saveArticle(article);
            }
        }
        // The server message is preferred; a generic failure text is used when it is empty.
        if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtils.showToast(getActivity(), errorMsg);
        } else {
            ToastUtils.showToast(getActivity(), R.string.transpond_failed);
        }
    }

    @Override
    public void onScrollUp() {
        // Scrolling up brings back the bottom bar, the toolbar and the header together.
        setBottomActionsVisible(true);
        setToolbarAndHeaderVisible(true);
    }

    @Override
    public void onScrollDown() {
        // The bottom bar hides only mid-content, while the list can still scroll both ways, so it
        // stays visible at the very top and bottom. The toolbar is hidden separately through
        // onScrollHideToolBar.
        if (scrollView.canScrollDown() && scrollView.canScrollUp()) {
            setBottomActionsVisible(false);
        }
    }

    @Override
    public void onScrollHideToolBar() {
        setToolbarAndHeaderVisible(false);
    }

    private void setToolbarAndHeaderVisible(boolean visible) {
        // Slides the toolbar and header together and tells the host activity, when it listens, so
        // its own bars can follow.
        AniUtils.slideTopView(toolbar, visible);
        AniUtils.slideTopView(headerLayout, visible);

        if (hostActivityCallback != null) {
            hostActivityCallback.onBarVisibilityChanged(visible);
        }
    }

    private void setBottomActionsVisible(boolean visible) {
        // Also ignored for drafts, secret articles and before an article is loaded, where the bar
        // is not used.
        if (isAdded() && isBottomActionsNeeded()) {
            AniUtils.slideBottomView(bottomActions, visible);
        }
    }

    @Override
    public void onScrollCompleted() {
        // After scrolling stops, reaching the top restores the toolbar and header, and reaching
        // the bottom restores the action bar.
        if (!scrollView.canScrollUp()) {
            setToolbarAndHeaderVisible(true);
        }

        if (!scrollView.canScrollDown()) {
            setBottomActionsVisible(true);
        }
    }

    /**
     * Besides answering, this adjusts the spacer in the row that reserves room for the bar: drafts
     * and secret articles hide both. With no article yet the bar is not needed and the spacer is
     * left as it is. It needs spacerView, which is set once the row holder exists.
     */
    private boolean isBottomActionsNeeded() {
        boolean showNeeded = true;
        if (article != null) {
            boolean hideNeeded = article.isDraft() || article.isSecret();
            if (hideNeeded) {
                spacerView.setVisibility(View.GONE);
            } else {
                spacerView.setVisibility(View.VISIBLE);
            }
            showNeeded = !hideNeeded;
        } else {
            showNeeded = false;
        }
        return showNeeded;
    }

    boolean isCustomViewShowing() {
        // Lets the host ask whether the WebView is showing a fullscreen custom view, and returns
        // false before the row exists.
        return webView != null && webView.isCustomViewShowing();
    }

    void hideCustomView() {
        if (webView != null) {
            webView.hideCustomView();
        }
    }

    @Override
    public ViewGroup getCustomViewContainer() {
        // Container the WebView is given for fullscreen custom views; null once the fragment is
        // detached.
        return isAdded() ? (ViewGroup) getView().findViewById(R.id.layout_custom_view_container) : null;
    }

    @Override
    public ViewGroup getPostDetailContainer() {
        // Also used by the error handler to give the page a white background.
        return isAdded() ? (ViewGroup) getView().findViewById(R.id.layout_post_detail_container) : null;
    }

    @Override
    public void hideActionBar() {
        ActionBar actionBar = getActionBarSafe();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    @Override
    public void showActionBar() {
        ActionBar actionBar = getActionBarSafe();
        if (actionBar != null) {
            actionBar.show();
        }
    }

    /**
     * Uses the activity's native action bar, not the fragment's toolbar. Returns null with a
     * warning when the fragment is detached.
     */
    private ActionBar getActionBarSafe() {
        ActionBar actionBar = null;
        if (isAdded()) {
            actionBar = getActivity().getActionBar();
        } else {
            AppLog.warn(AppLog.T.READER, "reader post detail > getActionBar called with no activity");
        }
        return actionBar;
    }

    @Override
    public boolean onUrlClick(String url) {
        AppLog.debug(AppLog.T.READER, "reader onUrlClick " + url);
        if (!handleInternalUrl(webView.getContext(), url)) {
            Navigator.openWebPage(webView.getContext(), url);
        }

        return true;
    }

    /**
     * A URL with no host, such as "host/path" parsed as a bare path, is retried with an http
     * prefix. On the first blog host, "/s/blog_abc.html" opens article "abc" and "/u/123" opens
     * blog home "123", tried in that order. On the second host, a "blogid=" query value opens that
     * article. Anything else returns false, so the caller opens it as a web page.
     */
    private boolean handleInternalUrl(Context context, String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            if (TextUtils.isEmpty(host)) {
                url = "http://" + url;
                uri = Uri.parse(url);
                host = uri.getHost();
            }
            if (!TextUtils.isEmpty(host)) {
                if (host.contains("blog.sina.com.cn")) {
                    String path = uri.getPath();
                    Pattern pattern = Pattern.compile("/s/blog_(\\w+?).html");
                    Matcher matcher = pattern.matcher(path);
                    if (matcher.find()) {
                        Navigator.openArticle(context, matcher.group(1), "", "");
                        return true;
                    }
                    Pattern pattern1 = Pattern.compile("/u/(\\d+)");
                    Matcher matcher1 = pattern1.matcher(path);
                    if (matcher1.find()) {
                        Navigator.openBlogHome(context, matcher1.group(1));
                        return true;
                    }
                } else if (host.contains("blog.sina.cn")) {
                    String query = uri.getQuery();
                    // Links without a query string have no blog id to open
                    if (query != null) {
                        Pattern pattern = Pattern.compile("blogid=(\\w+)");
                        Matcher matcher = pattern.matcher(query);
                        if (matcher.find()) {
                            Navigator.openArticle(context, matcher.group(1), "", "");
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean onLongClickUrl(final String url, final View view, final int x, final int y) {
        return isLongClickValid(url, view, x, y);
    }

    /**
     * Accepts long presses only on links starting with "http" while attached. The view and the
     * coordinates are not consulted.
     */
    private boolean isLongClickValid(final String url, final View view, final int x, final int y) {
        return isAdded() && !TextUtils.isEmpty(url) && url.startsWith("http");
    }

    /**
     * Builds the page HTML off the main thread from the stored template and the article, then
     * loads it in onPostExecute. It reads fragment fields such as article, textSizeLevel and
     * articleId directly, and resets the shared image list and image-state map when it starts.
     */
    class HtmlParserTask extends AsyncTask<Article, Void, String> {
        private static final String TAG = "HtmlParser";

        private Context context;
        private boolean shouldFixLinks = true;

        /**
         * Set by stop. It is checked between phases and for each image, so a parse for a destroyed
         * fragment ends early with an empty result.
         */
        private boolean cancelled = false;

        public HtmlParserTask(Context context) {
            this.context = context;
        }

        public void stop() {
            this.cancelled = true;
        }

        @Override
        protected String doInBackground(Article... params) {
            String htmlString = null;
            // A fresh state map for this article replaces any previous one, and imageList is
            // emptied, before replaceImages refills both.
            readerManager.imageStates.put(articleId, new ConcurrentHashMap<String, ReaderDetailManager.ImageState>());
            imageList.clear();
            Article passedArticle = params[0];
            try {
                BlogApplication.getInstance();
                String htmlTemplate = BlogApplication.storageManager.getHtmlTemplate();

                long time = System.currentTimeMillis();
                Document document = Jsoup.parse(htmlTemplate);
                if (document == null) {
                    LogUtil.error(TAG, "HtmlTemplate is not exist!!!");
                } else {
                    // A null argument falls back to the current article. With neither, null is
                    // returned and onPostExecute logs an empty result.
                    if (passedArticle == null) {
                        if (article != null) {
                            passedArticle = article;
                        } else {
                            LogUtil.error(TAG, "some unknow error happen when load article and the articleId is " + articleId);
                            return htmlString;
                        }
                    }

                    // A cancelled parse returns an empty string, which onPostExecute treats as
                    // nothing to load.
                    if (cancelled) {
                        return "";
                    }
                    applyFontSize(document);
                    String title = passedArticle.getArticle_title();
                    // The title and category pass through cleanHtml before insertion; the publish
                    // date is inserted as given.
                    document.getElementById("title").html(title != null ? cleanHtml(title) : "");
                    document.getElementById("publish_date").html(passedArticle.getArticle_pubdate());
                    Element readNum = document.getElementById("read_num");
                    int realReadNum = passedArticle.getArticle_read_num();
                    // A read count of zero is shown as 1, so the counter never displays 0.
                    if (realReadNum == 0) {
                        realReadNum = 1;
                    }
                    readNum.html("<i class=\"ico ico_read\"></i>" + CountFormatter.format(realReadNum));
                    String className = passedArticle.getClass_name();
                    if (!TextUtils.isEmpty(className)) {
                        Element label = document.getElementById("class_name");
                        label.html("<i class=\"ico ico_label\"></i>"
                                + cleanHtml(className));
                    }
                    Element content = document.getElementById("content");
                    String html = passedArticle.getArticle_body();
                    if (html != null) {
                        content.html(cleanHtml(html));
                    }

                    // Appends a notice span to forbidden_div when comments are off, and another
                    // when reposting is forbidden or the article is the reader's own, matching the
                    // share dialog's rule.
                    if (passedArticle.getAllow_comment() == 0) {
                        document.getElementById("forbidden_div").append("<span>禁止评论</span>");
                    }
                    boolean forbidRepost = isOwnArticle() || passedArticle.getAllow_repost() == 0;
                    if (forbidRepost) {
                        document.getElementById("forbidden_div").append("<span>禁止转载</span>");
                    }
                    Element report = document.getElementById("report");
                    // One's own articles lose the report element. Other articles get an onclick
                    // that calls jump2Report through the JavaScript bridge.
                    if (isOwnArticle()) {
                        report.remove();
                    } else {
                        report.attr("onclick", "window." + READER_EVENT_NAME + ".jump2Report()");
                    }
                    LogUtil.debug(TAG, "parse title&content time : " + (System.currentTimeMillis() - time));
                    if (cancelled) {
                        return "";
                    }

                    // Images are rewritten before links are fixed; both steps work on content
                    // already passed through cleanHtml.
                    replaceImages(document);

                    if (shouldFixLinks) {
                        fixLinks(document);
                    }

                    if (cancelled) {
                        return "";
                    }

                    // The whole document, template included, becomes the page string.
                    htmlString = document.outerHtml();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return "";
            }

            return htmlString;
        }

        /**
         * Keeps jsoup's relaxed tag set, plus class and style on every tag and name, type and size
         * on img. replaceImages reads name as the image URL and type and size for ArticleImage.
         * Removing every listed protocol from link hrefs drops the protocol check for them, so
         * scheme-less hrefs survive for fixLinks to prefix.
         */
        private String cleanHtml(String html) {
            Whitelist whitelist = Whitelist.relaxed()
                    .addAttributes(":all", "class", "style")
                    .addAttributes("img", "name", "type", "size")
                    .removeProtocols("a", "href", "ftp", "http", "https", "mailto");
            return Jsoup.clean(html, whitelist);
        }

        private void applyFontSize(Document document) {
            // Sets the class on the template's article element: 1 small, 2 middle, 3 large. With
            // any other level the template's own class stays.
            Element article = document.getElementById("article");
            switch (textSizeLevel) {
                case 1:
                    article.attr("class", "b-content bl-small");
                    break;
                case 2:
                    article.attr("class", "b-content bl-middle");
                    break;
                case 3:
                    article.attr("class", "b-content bl-large");
                    break;
            }
        }

        /**
         * modify img link in content
         */
        private void replaceImages(Document document) throws IOException {
            // index counts only regular images, so the N-th regular image gets id img_N, position
            // N in imageList and N in its onclick. File and video images take no index.
            int index = 0;
            // Wi-Fi activity is sampled once per parse and used for every image below.
            boolean isWiFiActive = NetworkState.isWifi(context);

            Elements images = document.getElementsByTag("img");
            final int imagesCount = images.size();
            for (int i = 0; i < imagesCount; i++) {
                if (cancelled) {
                    break;
                }
                Element image = images.get(i);
                String imgUrl = image.attr("name");
                // name holds the image URL. A local file URL is shown as it is, and both link
                // attributes point at the same file.
                if (imgUrl.startsWith("file")) {
                    image.attr("src", imgUrl);
                    image.attr("src_link", imgUrl);
                    image.attr("ori_link", imgUrl);
                } else {
                    // Video covers keep their existing src and copy it into both link attributes.
                    if ("video_play".equals(imgUrl)) {
                        String videoPicUrl = image.attr("src");
                        image.attr("src", videoPicUrl);
                        image.attr("src_link", videoPicUrl);
                        image.attr("ori_link", videoPicUrl);
                    } else {
                        image.attr("id", ReaderJSInterface.IMG_ID + index);
                        image.attr("img_type", "image");
                        if (!cancelled) {
                            // Registers the image as not yet downloaded, unless the parse was
                            // cancelled meanwhile.
                            readerManager.setImageState(articleId, imgUrl, ReaderDetailManager.ImageState.DEFAULT);
                        }
                        BlogApplication.getInstance();
                        // src_link points at the cache file for this URL, the same path
                        // ImageDownloadTask writes to, so the "ok" script can swap the local file
                        // in without a second fetch.
                        final File localFile = BlogApplication.storageManager.getImageFile(imgUrl);
                        String src_link = Uri.fromFile(localFile).toString();
                        // Placeholder class: with the Wi-Fi policy on and no Wi-Fi, the
                        // mobile-data placeholder; in every other case the Wi-Fi placeholder.
                        if (isNetworkWifi) {
                            if (isWiFiActive) {
                                image.attr("class", "b-wifi-defimg");
                            } else {
                                image.attr("class", "b-3g-defimg");
                            }
                        } else {
                            image.attr("class", "b-wifi-defimg");
                        }
                        // Dimensions are read only when a width attribute is present. A 100x300
                        // image gets the clear placeholder because 100 < 120, while 200x150 keeps
                        // the class chosen above.
                        if (!TextUtils.isEmpty(image.attr("width"))) {
                            float width = Float.parseFloat(image.attr("width"));
                            float height = Float.parseFloat(image.attr("height"));
                            // Small images are shown without the loading placeholder
                            if (width < 120 || height < 120) {
                                image.attr("class", "b-clr-defimg");
                            }
                        }
                        image.attr("src_link", src_link);
                        image.attr("ori_link", imgUrl);

                        // The recorded class lets ImageDownloadTask skip loading frames for images
                        // that carry the clear placeholder.
                        imageList.add(new ArticleImage(imgUrl, image.attr("type"), image.attr("size"), image.attr("class")));

                        // A tap passes the index as a string to showImageInActivity through the
                        // bridge.
                        image.attr("onclick", "window." + READER_EVENT_NAME + ".showImageInActivity('" + index + "')");
                        index++;
                    }
                }
            }
        }

        private void fixLinks(Document document) {
            Elements elements = document.getElementsByTag("a");
            for (Element element : elements) {
                final String href = element.attr("href");
                if (TextUtils.isEmpty(element.attr("href"))) {
                    element.removeAttr("href");
                } else if (!href.startsWith("http://") && !href.startsWith("https://")) {
                    element.attr("href", "http://" + href);
                }
            }
        }

        @Override
        protected void onPostExecute(String htmlString) {
            super.onPostExecute(htmlString);

            // Clearing the field first lets the next content event start a new parse.
            htmlParserTask = null;

            // Views are shown only once the WebView row exists. An empty result leaves the current
            // page and is only logged; otherwise the HTML is loaded straight into the WebView.
            if (webView != null) {
                scrollView.setVisibility(View.VISIBLE);
                loadingProgress.setVisibility(View.GONE);
                bottomActions.setVisibility(isBottomActionsNeeded() ? View.VISIBLE : View.GONE);
                commentCountText.setText(CountFormatter.format(commentCount));
                webView.bringToFront();
                if (!TextUtils.isEmpty(htmlString)) {
                    scrollView.getAdapter().notifyDataSetChanged();
                    webView.loadDataWithBaseURL(null, htmlString, "text/html", "utf-8", null);
                } else {
                    LogUtil.error(TAG, "on article content handler result is empty " + htmlString);
                }
            }
        }
    }

    /**
     * Non-null from creation until onPostExecute or onDestroy clears it.
     */
    private HtmlParserTask htmlParserTask;

    private com.bumptech.glide.s glideRequests;
    private jp.wasabeef.glide.transformations.CropCircleTransformation blurTransform;

    /**
     * The one-row list that hosts the WebView; it also anchors the sticky header and reports
     * scroll direction.
     */
    RecycleScrollView scrollView;

    /**
     * Set by ReaderViewHolder, null before the row exists.
     */
    ReaderWebView webView;
    class ReaderJSInterface {
        /**
         * Prefix of image element ids. replaceImages writes it and the download scripts look
         * elements up by it, so both rely on this constant.
         */
        public static final String IMG_ID = "img_";

        @JavascriptInterface
        public void jump2Report() {
            // Opens the report screen; it needs a loaded article for the author nick and the
            // title.
            Navigator.openReport(getActivity(), articleId, blogUid, article.getUser_nick(), article.getArticle_title());
        }

        @JavascriptInterface
        public void showImageInActivity(final String position) {
            // position is the index written by replaceImages. Indexes at or beyond the size of
            // imageList are ignored.
            int indext = Integer.parseInt(position);
            String imgUrlStr = "";
            if (imageList.size() > indext) {
                imgUrlStr = imageList.get(indext).url;
                LogUtil.info(TAG, "showImageInActivity index : " + indext + " and imgUrl : " + imgUrlStr);
                // The map for this article exists once a parse has started.
                ReaderDetailManager.ImageState imageState = readerManager.imageStates.get(articleId).get(imgUrlStr);
                if (imageState == ReaderDetailManager.ImageState.DOWNLOADSUCCESS || !isNetworkWifi) {

                }
            }
        }

        @JavascriptInterface
        public void reSize(float height, String status) {
            // Drops calls that arrive after the fragment has left or while the activity is
            // finishing.
            if (!isAdded() || getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            getActivity().runOnUiThread(new ResizeRunnable(this, height, status));
        }
    }

    /**
     * Downloads article images one at a time into the local image cache and reports each step to
     * the page as JavaScript. "percent" frames show a loading image, "ok" swaps in the cached file
     * and may set measured dimensions, and "error" applies the error class. Each image's state in
     * readerManager moves from DOWNLOADING to DOWNLOADSUCCESS, or back to DEFAULT.
     */
    class ImageDownloadTask extends AsyncTask<String, String, Boolean> {
        private String tag;
        private WebView webView;
        private List<ArticleImage> images;

        private int imageCount;
        private long totalBytes;
        private int downloadedBytes;
        private int lastStep;
        private int percent;
        private boolean cancelled = false;
        private boolean reportProgress = true;

        public ImageDownloadTask(WebView webView, List<ArticleImage> images) {
            super();
            tag = ImageDownloadTask.class.getSimpleName();
            this.webView = webView;
            this.images = images;
        }

        /**
         * Checked before each image and in updateImage; the download already under way still runs
         * its read loop to the end.
         */
        public void stop() {
            this.cancelled = true;
        }

        @Override
        protected void onProgressUpdate(String... params) {
            super.onProgressUpdate(params);
            updateImage(params);
        }

        /**
         * params[0] picks the script and params[1] the img_N index. params[2] is the original URL,
         * compared with ori_link so an index pointing at a different image changes nothing. For
         * "percent", params[3] is the loading frame. For "ok" and "error", params[3] is the size
         * attribute, and params[4] and params[5] are the measured width and height. Any other
         * state, such as "default", injects nothing and leaves the placeholder.
         */
        protected void updateImage(String... params) {
            if (isAdded() && webView != null && !cancelled) {
                switch (params[0]) {
                    case "percent":
                        // Switches the image to the clear class and shows the loading frame
                        // through a style built from a string resource.
                        String js = "javascript:" +
                                "(function(){" +
                                "var imgEle = document.getElementById(\"" + ReaderJSInterface.IMG_ID + params[1] + "\");" +
                                " if(imgEle.getAttribute(\"img_type\")==\"image\") {" +
                                "\tvar imgOriUrl = imgEle.getAttribute(\"ori_link\"); " +
                                "   if(imgOriUrl == \"" + params[2] + "\") {" +
                                "   \timgEle.setAttribute(\"class\",\"b-clr-defimg\");" +
                                "   \timgEle.setAttribute(\"style\",\"" + getString(R.string.reader_image_loading_style, params[3]) + "\");" +
                                "   }}" +
                                "})()";
                        webView.loadUrl(js);
                        break;
                    case "ok":
                        // Width and height are set only when the image's size attribute is "none";
                        // then class and style are removed and src takes the cached src_link.
                        js = "javascript:" +
                                "(function(){" +
                                "var imgEle = document.getElementById(\"" + ReaderJSInterface.IMG_ID + params[1] + "\");" +
                                " if(imgEle.getAttribute(\"img_type\")==\"image\") {" +
                                "\tvar imgOriUrl = imgEle.getAttribute(\"ori_link\"); " +
                                "\tvar imgSrc = imgEle.getAttribute(\"src_link\"); " +
                                "\tvar imgSize = imgEle.getAttribute(\"size\"); " +
                                "   if(imgOriUrl == \"" + params[2] + "\") { " +
                                "\t\tif(imgSize == \"none\") { " +
                                "  \t\timgEle.setAttribute('width', " + params[4] + ");" +
                                "   \t\timgEle.setAttribute('height'," + params[5] + ");" +
                                "   \t} " +
                                "\t\timgEle.removeAttribute(\"class\"); " +
                                "\t\timgEle.removeAttribute(\"style\");" +
                                "   \timgEle.setAttribute(\"src\",imgSrc);" +
                                "   }}" +
                                "})()";
                        webView.loadUrl(js);
                        // Images without a known size change the page height, so the page reports
                        // its new height back through reSize.
                        if ("none".equals(params[3])) {
                            webView.loadUrl("javascript:" + READER_EVENT_NAME + ".reSize(document.body.getBoundingClientRect().height, 'ok');");
                        }

                        break;
                    case "error":
                        js = "javascript:" +
                                "(function(){" +
                                "var imgEle = document.getElementById(\"" + ReaderJSInterface.IMG_ID + params[1] + "\");" +
                                " if(imgEle.getAttribute(\"img_type\")==\"image\") {" +
                                "   imgEle.setAttribute(\"class\",\"b-err-defimg\");" +
                                "}})()";
                        webView.loadUrl(js);
                        if ("none".equals(params[3])) {
                            webView.loadUrl("javascript:" + READER_EVENT_NAME + ".reSize(document.body.getBoundingClientRect().height, 'error');");
                        }
                        break;
                }
            }
        }

        @Override
        protected Boolean doInBackground(String... p) {
            String state = "error";
            String imgUrlStr = null;

            BlogApplication.getInstance();
            final int maxImageWidth = BlogApplication.screenWidth;
            boolean isWiFiActive = NetworkState.isWifi(BlogApplication.getInstance());

            InputStream input = null;
            OutputStream output = null;

            BitmapFactory.Options bfOptions = new BitmapFactory.Options();
            // Bounds-only decoding: decodeFile fills outWidth and outHeight without allocating
            // pixels.
            bfOptions.inJustDecodeBounds = true;

            File localStorage;
            File localFile = null;
            BlogApplication.getInstance();
            localStorage = BlogApplication.storageManager.getImageDir();
            // Creates the cache directory when it is missing; mkdir does not create parent
            // directories.
            if (!localStorage.exists()) {
                localStorage.mkdir();
            }

            imageCount = images.size();
            for (int i = 0; i < imageCount; i++) {
                if (cancelled) {
                    return false;
                }
                ArticleImage image = images.get(i);
                int imageWidth = 0;
                int imageHeight = 0;

                try {
                    // Byte progress restarts at zero for each image.
                    downloadedBytes = 0;

                    imgUrlStr = image.url;
                    // Empty and local file URLs need no download.
                    if (TextUtils.isEmpty(imgUrlStr) || imgUrlStr.startsWith("file")) {
                        continue;
                    }
                    BlogApplication.getInstance();
                    // Same cache path that replaceImages placed in src_link.
                    localFile = BlogApplication.storageManager.getImageFile(imgUrlStr);

                    LogUtil.info(tag, "load article image url: " + imgUrlStr + " localFileName : " + localFile.getName());
                    // 判断本地缓存文件是否存在，不存在则进行下载操作
                    if (!localFile.exists()) {
                        // With the Wi-Fi policy on, images download only while Wi-Fi is active.
                        // Otherwise the image stays "default" and keeps its placeholder.
                        if (isNetworkWifi) {
                            if (isWiFiActive) {
                                readerManager.setImageState(articleId, imgUrlStr, ReaderDetailManager.ImageState.DOWNLOADING);
                                final Response response = readerManager.downloadImage(imgUrlStr);
                                // A response with no Cache-Control header and a Content-Length of
                                // exactly the checked value is not saved; the image keeps its
                                // placeholder as "default".
                                if (isPlaceholderResponse(response, imgUrlStr)) {
                                    state = "default";
                                    continue;
                                }
                                if (response != null && 200 == response.code()) {
                                    input = response.body().byteStream();
                                    totalBytes = response.body().contentLength();
                                    // createNewFile returns false when the file already exists,
                                    // and that case is counted as an error instead of overwriting
                                    // it.
                                    if (localFile.createNewFile()) {
                                        output = new FileOutputStream(localFile);
                                    } else {
                                        state = "error";
                                        continue;
                                    }
                                    byte data[] = new byte[4096];
                                    int count;
                                    int step;
                                    while ((count = input.read(data)) > 0) {
                                        output.write(data, 0, count);
                                        // 是否回调进度信息
                                        if (reportProgress) {
                                            downloadedBytes += count;
                                            // Loading frames come in 20 % buckets: 30,000 of
                                            // 100,000 bytes is 30 %, which is step 1, so
                                            // image_loading_1 is shown. A frame is published only
                                            // when the step changes, and never for images whose
                                            // class is the clear placeholder.
                                            percent = (int) ((downloadedBytes * 100) / totalBytes);
                                            step = (int) Math.floor(percent / 20);
                                            if (step != lastStep) {
                                                lastStep = step;
                                                if (!"b-clr-defimg".equals(image.cssClass)) {
                                                    String localImageUrl = "file:///android_asset/img/image_loading_" + lastStep + ".png";
                                                    state = "percent";
                                                    this.publishProgress("percent", String.valueOf(i), imgUrlStr, localImageUrl);
                                                }
                                            }
                                        }
                                    }
                                    output.flush();
                                    state = "ok";
                                    response.body().close();
                                    // An image without a size gets measured dimensions scaled to
                                    // the screen width with its ratio kept: 2160x1440 on a
                                    // 1080-wide screen becomes 1080x720. The multiplication comes
                                    // before the division so integer truncation happens only once.
                                    // Narrower images keep their own size.
                                    if ("none".equals(image.size)) {
                                        // will load from cache of local file system
                                        BitmapFactory.decodeFile(localFile.getAbsolutePath(),
                                                bfOptions);
                                        imageWidth = bfOptions.outWidth;
                                        int originalImageHeight = bfOptions.outHeight;
                                        if (imageWidth > maxImageWidth) {
                                            imageHeight = maxImageWidth
                                                    * originalImageHeight
                                                    / imageWidth;
                                            imageWidth = maxImageWidth;
                                        } else {
                                            imageHeight = originalImageHeight;
                                        }
                                    }
                                } else {
                                    state = "error";
                                    continue;
                                }
                            } else {
                                state = "default";
                                continue;
                            }
                        } else {
                            // Without the Wi-Fi policy, any connection downloads. With no
                            // connection the image stays "default".
                            if (NetworkState.isConnected(BlogApplication.getInstance())) {
                                // Update status
                                readerManager.setImageState(articleId, imgUrlStr, ReaderDetailManager.ImageState.DOWNLOADING);
                                final Response response = readerManager.downloadImage(imgUrlStr);
                                if (isPlaceholderResponse(response, imgUrlStr)) {
                                    state = "default";
                                    continue;
                                }
                                if (response != null && 200 == response.code()) {
                                    input = response.body().byteStream();
                                    totalBytes = response.body().contentLength();
                                    if (localFile.createNewFile()) {
                                        output = new FileOutputStream(localFile);
                                    } else {
                                        state = "error";
                                        continue;
                                    }
                                    // A smaller read buffer is used when Wi-Fi was not active at
                                    // the start of the task.
                                    byte data[] = isWiFiActive ? new byte[4096] : new byte[1024];
                                    int count;
                                    int step;
                                    while ((count = input.read(data)) > 0) {
                                        output.write(data, 0, count);
                                        if (reportProgress) {
                                            downloadedBytes += count;
                                            percent = (int) ((downloadedBytes * 100) / totalBytes);
                                            // Wi-Fi is checked again for every chunk. On Wi-Fi the
                                            // frames come in 20 % steps, otherwise in 10 % steps,
                                            // so 30 % gives step 1 or step 3 respectively.
                                            if (NetworkState.isWifi(BlogApplication.getInstance())) {
                                                step = (int) Math.floor(percent / 20);
                                            } else {
                                                step = (int) Math.floor(percent / 10);
                                            }

                                            if (step != lastStep) {
                                                lastStep = step;
                                                if (!"b-clr-defimg".equals(image.cssClass)) {
                                                    String localImageUrl = "file:///android_asset/img/image_loading_" + lastStep + ".png";
                                                    state = "percent";
                                                    this.publishProgress("percent", String.valueOf(i), imgUrlStr, localImageUrl);
                                                }
                                            }
                                        }
                                    }
                                    output.flush();
                                    state = "ok";
                                    response.body().close();
                                    if ("none".equals(image.size)) {
                                        // will load from cache of local file system
                                        BitmapFactory.decodeFile(localFile.getAbsolutePath(),
                                                bfOptions);
                                        imageWidth = bfOptions.outWidth;
                                        int originalImageHeight = bfOptions.outHeight;
                                        if (imageWidth > maxImageWidth) {
                                            imageHeight = maxImageWidth
                                                    * originalImageHeight
                                                    / imageWidth;
                                            imageWidth = maxImageWidth;
                                        } else {
                                            imageHeight = originalImageHeight;
                                        }
                                    }
                                } else {
                                    state = "error";
                                    continue;
                                }
                            } else {
                                state = "default";
                                continue;
                            }
                        }

                    } else {
                        // An image already in the cache is only measured, then marked "ok" so the
                        // page swaps in the local file.
                        if ("none".equals(image.size)) {
                            // will load from cache of local file system
                            BitmapFactory.decodeFile(localFile.getAbsolutePath(),
                                    bfOptions);
                            imageWidth = bfOptions.outWidth;
                            int originalImageHeight = bfOptions.outHeight;
                            if (imageWidth > maxImageWidth) {
                                imageHeight = maxImageWidth
                                        * originalImageHeight
                                        / imageWidth;
                                imageWidth = maxImageWidth;
                            } else {
                                imageHeight = originalImageHeight;
                            }
                        }
                        state = "ok";
                    }
                    continue;
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    LogUtil.error(tag, "DownloadWebImgTask MalformedURLException url : " + imgUrlStr + " -> fileName: " + localFile.getName());
                    state = "error";
                    continue;
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtil.error(tag, "DownloadWebImgTask IOException url : " + imgUrlStr + " -> fileName: " + localFile.getName());
                    // A partly written file is deleted unless the download had already reached
                    // "ok", so a broken transfer does not leave a truncated cache file that the
                    // exists check would accept next time.
                    if (!"ok".equals(state)) {
                        localFile.delete();
                    }
                    state = "error";
                    continue;
                } finally {
                    // Streams are closed and the current state is pushed to the page for every
                    // image, including skipped ones. The stored image state then follows:
                    // DOWNLOADSUCCESS for "ok", DEFAULT for anything else.
                    try {
                        if (input != null) {
                            input.close();
                        }
                        if (output != null) {
                            output.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        LogUtil.error(tag, "DownloadWebImgTask StreamIOException fileName: " + localFile.getName());
                    }
                    this.publishProgress(state, String.valueOf(i), imgUrlStr, image.size,
                            String.valueOf(imageWidth), String.valueOf(imageHeight));
                    if ("ok".equals(state)) {
                        readerManager.setImageState(articleId, imgUrlStr, ReaderDetailManager.ImageState.DOWNLOADSUCCESS);
                    } else {
                        readerManager.setImageState(articleId, imgUrlStr, ReaderDetailManager.ImageState.DEFAULT);
                    }
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Empties the list it was given once all images are processed.
            if (images != null) {
                images.clear();
            }
        }

        /**
         * Logs the status code and inspects two headers. Errors while reading the headers are
         * swallowed and count as a normal response, and a null response is never treated as a
         * placeholder.
         */
        private boolean isPlaceholderResponse(Response response, String imgUrlStr) {
            boolean placeholder = false;
            if (response != null) {
                LogUtil.info(tag, "正文图片下载：code : " + response.code() + " imgUrlStr : " + imgUrlStr);
                try {
                    String cacheControl = response.headers().get("Cache-Control");
                    String contentLength = response.header("Content-Length");
                    if (TextUtils.isEmpty(cacheControl) && "10063".equals(contentLength)) {
                        placeholder = true;
                        LogUtil.error(tag, "正文图片下载 response Header: " + response.headers());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return placeholder;
        }
    }

    ImageDownloadTask imageDownloadTask;
    /**
     * Spacer in the row that reserves room for the bottom bar. ReaderViewHolder sets it, and
     * isBottomActionsNeeded shows or hides it.
     */
    View spacerView;
}
