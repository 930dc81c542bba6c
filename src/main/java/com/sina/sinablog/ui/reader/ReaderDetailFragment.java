/*
 * Shows one blog article. It asks the shared ReaderDetailManager for the article and receives the
 * result as EventBus events. HtmlParserTask then fills a local HTML template with Jsoup off the
 * main thread and loads the output into the WebView, and on page finish the article fields are
 * pushed into the page through a JavaScript render call. The page calls back through
 * ReaderJSInterface to resolve cached image paths, start image downloads, open images, the author
 * page or the report screen, and to say it has finished rendering. The bottom bar handles
 * comments, likes, favourites and sharing, and imageInfosList plus the manager's image-state map
 * are shared between the parser, the bridge, the download task and the share code.
 */
package com.sina.sinablog.ui.reader;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.customview.ProgressWheel;
import com.sina.sinablog.customview.ScrollDirectionListener;
import com.sina.sinablog.customview.WPScrollView;
import com.sina.sinablog.customview.dialog.ArticleReaderDialog;
import com.sina.sinablog.customview.dialog.CommonDialog;
import com.sina.sinablog.customview.dialog.SinaProgressDialog;
import com.sina.sinablog.models.event.ArticleEvent;
import com.sina.sinablog.models.event.ArticleImageEvent;
import com.sina.sinablog.models.event.BlogEvent;
import com.sina.sinablog.models.event.EventType;
import com.sina.sinablog.models.event.FavouriteChange;
import com.sina.sinablog.models.event.FavouriteDel;
import com.sina.sinablog.models.jsondata.DataArticle;
import com.sina.sinablog.models.jsondata.DataFavouriteAdd;
import com.sina.sinablog.models.jsondata.DataFavouriteDel;
import com.sina.sinablog.models.jsonui.Article;
import com.sina.sinablog.models.jsonui.UserInfo;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.BlogJsonRequest;
import com.sina.sinablog.network.BlogRequest;
import com.sina.sinablog.network.FavouriteRequest;
import com.sina.sinablog.network.LikeRequest;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.base.BaseFragment;
import com.sina.sinablog.ui.account.AccountManager;
import com.sina.sinablog.ui.account.UserManager;
import com.sina.sinablog.ui.reader.share.ShareOptions;
import com.sina.sinablog.ui.reader.share.SharePanelDialog;
import com.sina.sinablog.ui.reader.views.ReaderWebView;
import com.sina.sinablog.config.AppConfig;
import com.sina.sinablog.db.store.ArticleCacheStore;
import com.sina.sinablog.db.store.ArticleStore;
import com.sina.sinablog.db.store.FavouriteStore;
import com.sina.sinablog.stat.event.StatEventBuilder;
import app.stats.core.StatTracker;
import com.sina.sinablog.util.AniUtils;
import com.sina.sinablog.util.ArticleEditLauncher;
import com.sina.sinablog.util.DeviceInfo;
import com.sina.sinablog.util.DebugLog;
import com.sina.sinablog.util.HtmlTextUtils;
import com.sina.sinablog.util.NumberFormatter;
import com.sina.sinablog.util.SharedPrefsHelper;
import com.sina.sinablog.utils.AppLog;
import com.sina.sinablog.utils.NetworkUtils;
import com.sina.sinablog.utils.ToastUtils;
import com.squareup.okhttp.Response;
import com.umeng.socialize.bean.SHARE_MEDIA;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

/**
 * 文章详情Fragment
 */
public class ReaderDetailFragment extends BaseFragment
        implements Toolbar.OnMenuItemClickListener,
        View.OnClickListener,
        ScrollDirectionListener,
        ArticleReaderDialog.ClickCallbackListener,
        ReaderDetailManager.ReaderDetailListener,
        SharePanelDialog.ShareListener,
        ReaderWebView.ReaderCustomViewListener,
        ReaderWebView.ReaderWebViewPageFinishedListener,
        ReaderWebView.ReaderWebViewUrlClickListener {

    static final String TAG = ReaderDetailFragment.class.getSimpleName();
    /**
     * Name the ReaderJSInterface bridge is exposed under; the parser writes onclick handlers as
     * window.reader_event calls, so the name here and the name in those handler strings must stay
     * the same.
     */
    public static final String READER_EVENT_BRIDGE = "reader_event";
    /**
     * Values of an img type attribute: processImages sets avatar on the author head image, and
     * images of either type are left out of the share image choice and out of the image-viewer
     * list and index.
     */
    private static final String AVATAR_TYPE = "avatar";
    private static final String FACE_TYPE = "face";

    private Toolbar toolbar;
    WPScrollView scrollView;
    ViewGroup bottomActions;
    private View spacerActions;
    ReaderWebView webView;
    ProgressWheel loadingWheel;
    private TextView tipsView;
    private TextView commentButton;
    ImageView likeButton;
    TextView likeAnimText;
    private TextView likeCountText;
    private View favouriteButton;
    private ProgressBar favouriteProgress;
    private View shareLayout;
    private ImageView shareButton;

    private ArticleReaderDialog readerMenuDialog;
    private CommonDialog deleteDialog;
    private CommonDialog publishDialog;
    Dialog shareProgressDialog;

    SinaProgressDialog progressDialog;
    /**
     * Current article, set by loadArticle or adopted from an edit or publish event; many handlers
     * dereference it, so they only work once an article has arrived.
     */
    Article article;
    BlogRequest articleRequest;
    private FavouriteRequest favouriteRequest;
    private LikeRequest likeRequest;
    /**
     * True when the article in use came from the local-format event, false for the remote-format
     * one; loadArticle sets it.
     */
    boolean fromLocal = false;
    private boolean isLoggedIn = false;
    /**
     * Login replay flags: onClick sets them before opening the login screen and the TYPE_LOGIN
     * event handler runs the deferred action and clears them.
     */
    private boolean hasPendingFavourite = false;
    private boolean pendingUnlike = false;
    private boolean pendingLike = false;
    /**
     * Selection state of the favourite button at tap time, kept for the replay; true means the
     * article was a favourite, so submitFavourite sends a delete.
     */
    private boolean pendingFavouriteState = false;
    String articleId;
    String blogUid;
    private String articleDesc;
    private String shareImageUrl;
    /**
     * Read count from the caller; values below 1 fall back to the article's own count in both the
     * template and the render JSON.
     */
    private int articleReadNumber;
    /**
     * Font size level from preferences, defaulting to 2; applyFontSize maps 1 to 4 to CSS classes
     * and renderArticleToWebView sends it minus one.
     */
    private int textSize;
    private int commentCount;
    /**
     * One entry per article image, in the order the parser or the page's getImagePath calls
     * recorded them; the position matches the img_N ids and the index passed to
     * showImageInActivity.
     */
    ArrayList<ArticleImageInfo> imageInfosList = new ArrayList<>();
    /**
     * Written by HtmlParserTask when it picks the travel template; downloadImages only starts an
     * ImageDownloadTask when it is true.
     */
    boolean isTravelArticle;
    private boolean imageDownloadEnabled;

    private HtmlParserTask htmlParserTask;
    ImageDownloadTask imageDownloadTask;
    private RequestManager glideManager;
    private jp.wasabeef.glide.transformations.CropCircleTransformation imageTransformation;
    ReaderDetailManager readerManager;

    /**
     * Favourite state the screen was opened with; loadArticle forces it onto the loaded article,
     * and onDestroy compares it with the article's final flag.
     */
    private boolean isFavourite;
    /**
     * Guards the one-time inflation of the owner menu in loadArticle, which may run more than once
     * per screen.
     */
    private boolean menuInflated;
    boolean imagesReady;

    /**
     * Cancel handler for the share progress dialog: it dismisses the dialog if still showing and
     * drops the reference so later share callbacks find null.
     */
    private DialogInterface.OnCancelListener progressCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            if (shareProgressDialog != null && shareProgressDialog.isShowing()) {
                shareProgressDialog.dismiss();
            }
            shareProgressDialog = null;
        }
    };

    public ReaderDetailFragment() {

    }

    /**
     * Packs the five opening values under the same keys that setArguments, onSaveInstanceState and
     * initData read back, so the keys must change together.
     */
    public static ReaderDetailFragment newInstance(String articleId, String blogUid, String articleDesc,
                                                   int articleReadNumber, boolean isFavourite) {

        AppLog.info(AppLog.T.READER, "reader post detail > newInstance");
        Bundle args = new Bundle();
        args.putString("article_id", articleId);
        args.putString("blog_uid", blogUid);
        args.putString("article_desc", articleDesc);
        args.putInt("article_read_number", articleReadNumber);
        args.putBoolean("is_favourite", isFavourite);

        ReaderDetailFragment fragment = new ReaderDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Copies the argument values into fields at once, so they are set before initData runs; a null
     * bundle leaves the fields untouched.
     */
    @Override
    public void setArguments(Bundle args) {
        if (args != null) {
            this.articleId = args.getString("article_id");
            this.blogUid = args.getString("blog_uid");
            this.articleDesc = args.getString("article_desc");
            this.articleReadNumber = args.getInt("article_read_number", 0);
            this.isFavourite = args.getBoolean("is_favourite");
        }
        super.setArguments(args);
    }

    /**
     * Saves the same five values so initData can restore them after re-creation; isFavourite is
     * saved as opened, not as the button currently shows.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("article_id", articleId);
        outState.putString("blog_uid", blogUid);
        outState.putString("article_desc", articleDesc);
        outState.putInt("article_read_number", articleReadNumber);
        outState.putBoolean("is_favourite", isFavourite);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_reader_detail;
    }

    @SuppressLint("AddJavascriptInterface")
    @Override
    protected void initView(View view) {
        // 隐藏分隔线
        View diliver = view.findViewById(R.id.divider_line);
        if (diliver != null) {
            diliver.setVisibility(View.GONE);
        }
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // Touches on the toolbar feed the base class double-tap detector, which ends in
        // onDoubleClick and scrolls the article back to the top.
        toolbar.setOnTouchListener(onDoubleClick);
        scrollView = (WPScrollView) view.findViewById(R.id.scroll_view_reader);
        scrollView.setScrollDirectionListener(this);
        bottomActions = (ViewGroup) view.findViewById(R.id.layout_bottom_actions);
        loadingWheel = (ProgressWheel) view.findViewById(R.id.progress_loading);
        tipsView = (TextView) view.findViewById(R.id.tips_view);
        commentButton = (TextView) view.findViewById(R.id.reader_commentlist_btn);

        View btn = view.findViewById(R.id.reader_commentlist_layout);
        btn.setOnClickListener(this);

        btn = view.findViewById(R.id.reader_like_layout);
        likeButton = (ImageView) btn.findViewById(R.id.reader_like_btn);
        likeAnimText = (TextView) view.findViewById(R.id.reader_like_anim);
        likeCountText = (TextView) btn.findViewById(R.id.reader_like_count);
        btn.setOnClickListener(this);

        favouriteButton = view.findViewById(R.id.reader_favourite_btn);
        favouriteButton.setOnClickListener(this);
        favouriteProgress = (ProgressBar) view.findViewById(R.id.favourite_progress_loading);

        shareLayout = view.findViewById(R.id.reader_share_layout);
        shareLayout.setOnClickListener(this);
        shareButton = (ImageView) view.findViewById(R.id.reader_share_btn);

        webView = (ReaderWebView) view.findViewById(R.id.reader_webview);
        // JavaScript must be on for the template scripts and the bridge; failures here are only
        // printed so view setup goes on.
        try {
            webView.getSettings().setJavaScriptEnabled(true);
            // Removes any interface registered under that name before the bridge below is added.
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.getSettings().setLoadWithOverviewMode(true);

        // 开启远程调试功能
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // Page scripts reach ReaderJSInterface as window.reader_event; the onclick attributes
        // written by HtmlParserTask depend on this name.
        webView.addJavascriptInterface(new ReaderJSInterface(), READER_EVENT_BRIDGE);
        webView.setCustomViewListener(this);
        webView.setUrlClickListener(this);
        webView.setPageFinishedListener(this);

        // Content and bottom bar stay hidden while the loading wheel shows; renderFinish or the
        // request-error handler makes them visible.
        scrollView.setVisibility(View.INVISIBLE);
        bottomActions.setVisibility(View.INVISIBLE);
        spacerActions = view.findViewById(R.id.spacer_actions);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        if (savedInstanceState != null) {
            this.articleId = savedInstanceState.getString("article_id");
            this.blogUid = savedInstanceState.getString("blog_uid");
            this.articleDesc = savedInstanceState.getString("article_desc");
            this.articleReadNumber = savedInstanceState.getInt("article_read_number", 0);
            this.isFavourite = savedInstanceState.getBoolean("is_favourite");
        }

        // Font size level comes from its own preferences file, with 2 when nothing is stored.
        SharedPrefsHelper settings = new SharedPrefsHelper(getActivity(), "sp_file_textsize");
        textSize = settings.getInt("sp_key_textsize", 2);
        DebugLog.debug(TAG, "当前字体大小：" + textSize);
        // Read once per screen; processImages and ImageDownloadTask each branch on it differently
        // when not on Wi-Fi.
        imageDownloadEnabled = AppConfig.isImageDownloadEnabled();
        // 初始化Glide
        glideManager = Glide.with(getActivity());
        imageTransformation = new jp.wasabeef.glide.transformations.CropCircleTransformation(Glide.get(getActivity()).getBitmapPool());
        // 显示进度条
        loadingWheel.setVisibility(View.VISIBLE);
        loadingWheel.bringToFront();
        // 开始加载文章
        readerManager = BlogApplication.getInstance().readerManager;
        // Starts the load; loadArticle consumes the TYPE_ARTICLE_LOCAL_FORMAT or
        // TYPE_ARTICLE_REMOTE_FORMAT events it causes.
        readerManager.requestArticle(articleId, blogUid, false);
        // Login state is cached here and refreshed only by the TYPE_LOGIN event.
        isLoggedIn = AccountManager.getInstance().isLoggedIn();
    }

    /**
     * Runs on the main thread after a login: it refreshes the cached state, then replays a
     * deferred favourite before a deferred like, clearing each flag after use.
     */
    public void onEventMainThread(BlogEvent event) {
        if (event != null) {
            switch (event.eventType) {
                case TYPE_LOGIN:
                    isLoggedIn = AccountManager.getInstance().isLoggedIn();
                    if (hasPendingFavourite) {
                        submitFavourite(pendingFavouriteState);
                        hasPendingFavourite = false;
                    }
                    if (pendingLike) {
                        doLike();
                        pendingLike = false;
                    }
                    // A deferred unlike has no action here; the flag is only cleared.
                    if (pendingUnlike) {
                        pendingUnlike = false;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Main-thread receiver for article events: count updates, formatted article delivery, edit and
     * publish status changes, and comment counts.
     */
    public void onEventMainThread(ArticleEvent event) {
        switch (event.eventType) {
            case TYPE_ARTICLE_SIMPLE: {
                Article updated = (Article) event.data;
                // Only updates for this article id are applied; they refresh the comment button,
                // the cached article's counters and the like and favourite controls.
                if (updated != null && articleId != null && articleId.equals(updated.getArticle_id())) {
                    final int newCount = updated.getComment_count();
                    commentCount = newCount;
                    commentButton.setText(NumberFormatter.format(newCount));

                    if (article != null) {
                        article.setArticle_read_num(updated.getArticle_read_num());
                        article.setComment_count(newCount);
                        article.setLike_num(updated.getLike_num());
                        article.setIs_favourite(updated.getIs_favourite());
                    }

                    setFavouriteState(updated.getIs_favourite());
                    updateLikeState(updated.getLike_num(), updated.isLike());
                }
                break;
            }
            // Both format events go through loadArticle; the flag records which source supplied
            // the article.
            case TYPE_ARTICLE_LOCAL_FORMAT:
                loadArticle((Article) event.data, true);
                break;
            case TYPE_ARTICLE_REMOTE_FORMAT:
                loadArticle((Article) event.data, false);
                break;
            // Edit and publish events either copy the new status onto the loaded article or adopt
            // the event's article when none is loaded yet, which changes isArticlePublished and
            // the bottom bar.
            case TYPE_ARTICLE_EDIT:
            case TYPE_ARTICLE_PUBLISH_SUCC:
            case TYPE_ARTICLE_PUBLISH_FAIL:
                if (event.data != null) {
                    Article localArticle = (Article) event.data;
                    if (articleId.equals(localArticle.getArticle_id())) {
                        if (article != null) {
                            article.setStatus(localArticle.getStatus());
                        } else {
                            article = localArticle;
                        }
                        if (event.eventType == EventType.TYPE_ARTICLE_PUBLISH_SUCC) {
                            // The publish-success dialog is built once and only shown when not
                            // already visible; both of its buttons just dismiss it.
                            if (publishDialog == null) {
                                publishDialog = new CommonDialog(getActivity(), true);
                                publishDialog.setMessage(R.string.reader_change_msg);
                            }
                            if (!publishDialog.isShowing()) {
                                publishDialog.setClickCallbackListener(new ArticleReaderDialog.ClickCallbackListener() {
                                    @Override
                                    public void fromArticleEdit(ArticleReaderDialog dialog) {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void fromArticleDel(ArticleReaderDialog dialog) {
                                        dialog.dismiss();
                                    }
                                });
                                publishDialog.show();
                            }
                        }
                    }
                }
                break;
            // A count of 0, or one equal to commentCount, is ignored; for example commentCount 5
            // and an event of 7 updates the button to 7 and saves the article with that count.
            case TYPE_COMMENTS: {
                int newCount = (Integer) event.data;
                if (articleId.equals(event.articleId)) {
                    if (newCount != 0 && newCount != commentCount) {
                        commentButton.setText(NumberFormatter.format(newCount));
                        if (article != null) {
                            article.setComment_count(newCount);
                            readerManager.saveArticle(article);
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Accepts only an article whose id matches this screen, makes it current and starts parsing; a
     * matching second delivery while the parser is still running updates the fields but does not
     * start another parse.
     */
    private void loadArticle(Article loaded, boolean local) {

        if (loaded != null && articleId != null && articleId.equals(loaded.getArticle_id())) {
            article = loaded;
            fromLocal = local;

            // An article opened as a favourite is marked as one even if the loaded copy says
            // otherwise.
            if (isFavourite) {
                article.setIs_favourite(1);
            }

            // The owner menu (edit and delete) is inflated only for the logged-in user's own blog
            // and only once, as menuInflated flips to true.
            if (isOwnBlog() && !menuInflated) { // 自己的文章
                menuInflated = !menuInflated;
                toolbar.inflateMenu(R.menu.menu_article_reader);
                setOverflowIconVisible(toolbar.getMenu());
                toolbar.setOnMenuItemClickListener(this);
            }

            // When the caller gave no blog uid it is taken from the article, which isOwnBlog and
            // the author and report actions then use.
            if (TextUtils.isEmpty(blogUid)) {
                blogUid = article.getBlog_uid();
            }
            commentCount = article.getComment_count();
            commentButton.setText(NumberFormatter.format(commentCount));

            // A new task is made only when none is held; onPostExecute clears the field so a later
            // delivery can parse again.
            if (htmlParserTask == null) {
                htmlParserTask = new HtmlParserTask(getActivity());
            }
            // An AsyncTask can run only once, so it is started only while still PENDING; a RUNNING
            // or FINISHED task is left alone.
            if (htmlParserTask.getStatus() == AsyncTask.Status.PENDING) {
                htmlParserTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, article);
            }
            setFavouriteState(article.getIs_favourite());
            updateLikeState(article.getLike_num(), article.isLike());
        }
    }

    /**
     * 请求文章失败
     */
    public void onEventMainThread(ResponseResult<DataArticle> error) {
        DebugLog.error(TAG, "fragment request article error"
                + " data code " + error.getCode()
                + " response code " + error.getHttpCode()
                + " error msg " + error.getMessage());
        scrollView.setVisibility(View.VISIBLE);
        loadingWheel.setVisibility(View.GONE);
        bottomActions.setVisibility(isArticlePublished() ? View.VISIBLE : View.INVISIBLE);
        // If an article is already shown, for example from the local copy, the failure changes
        // nothing visible beyond the wheel.
        if (article == null) {
            tipsView.setVisibility(View.VISIBLE);
            onRequestContentView().setBackgroundResource(R.color.white);
            // HTTP code -21000 shows the disconnect text; -21001 and host-resolution failures show
            // the S90001 text and make the tip tappable, which triggers a retry in onClick.
            if (error.getHttpCode() == -21000) {
                tipsView.setText(R.string.common_network_disconnect);
            } else if (error.getHttpCode() == -21001) {
                tipsView.setText(R.string.result_code_S90001);
                tipsView.setOnClickListener(this);
            } else if (!TextUtils.isEmpty(error.getMessage()) && error.getMessage().startsWith("Unable to resolve host")) {
                tipsView.setText(R.string.result_code_S90001);
                tipsView.setOnClickListener(this);
            } else {
                // Server codes are only read when the error's extra value is this article id;
                // S90001 allows retry, A00104 and A00136 share the not-found text, and other codes
                // show the server message if there is one.
                String errorCode = error.getDetail();
                if (!TextUtils.isEmpty(errorCode)) {
                    if (TextUtils.isEmpty(articleId)) {
                        // 文章参数为空
                        tipsView.setText(R.string.result_code_A00104);
                    } else if (articleId.equals(error.getExtra())) {
                        if ("S90001".equals(errorCode)) {
                            tipsView.setText(R.string.result_code_S90001);
                            tipsView.setOnClickListener(this);
                        } else if ("A00104".equals(errorCode) || "A00136".equals(errorCode)) {
                            // 文章不存在或已删除
                            tipsView.setText(R.string.result_code_A00104);
                        } else {
                            if (!TextUtils.isEmpty(error.getMessage())) {
                                tipsView.setText(error.getMessage());
                            }
                        }
                    }
                }
                // The long toast is shown for every error that did not match the network cases
                // above.
                ToastUtils.show(getActivity(), R.string.reader_toast_err_get_post, ToastUtils.Duration.LONG);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // A full-screen custom view, such as a playing video, is closed before the WebView is
        // paused.
        if (webView != null) {
            webView.hideCustomView();
            webView.onPause();
        } else {
            AppLog.warn(AppLog.T.READER, "reader post detail > attempt to pause webView when null");
        }
    }

    @Override
    public void onDestroy() {
        // If the screen opened as a favourite and the article's flag is now 0, a favourite-deleted
        // event is posted for this article id.
        if (isFavourite && article != null && article.getIs_favourite() == 0) {
            FavouriteDel.eventBusFavDel(article.getArticle_id());
        }

        if (deleteDialog != null) {
            deleteDialog.setClickCallbackListener(null);
            deleteDialog.dismiss();
            deleteDialog = null;
        }
        if (readerMenuDialog != null) {
            readerMenuDialog.destroy();
            readerMenuDialog = null;
        }

        // The task's own flag stops doInBackground at its checkpoints, and AsyncTask.cancel(true)
        // makes it skip onPostExecute so no HTML is loaded into a destroyed WebView.
        if (htmlParserTask != null) {
            htmlParserTask.cancel();
            htmlParserTask.cancel(true);
            htmlParserTask = null;
        }
        // Only the flag is set; doInBackground checks it before each image and onProgressUpdate
        // drops updates once it is set.
        if (imageDownloadTask != null) {
            imageDownloadTask.cancel();
            imageDownloadTask = null;
        }

        // Order matters: stop loading, detach the client, blank the page, remove the view from its
        // parent, then destroy it last.
        if (webView != null) {
            webView.stopLoading();
            webView.setWebViewClient(null);
            // 清空webView内容
            webView.loadDataWithBaseURL("about:blank", "<html></html>", "text/html", "UTF-8", null);
            scrollView.removeView(webView);

            webView.removeAllViews();
            webView.destroy();
        }
        if (shareProgressDialog != null) {
            shareProgressDialog.dismiss();
            shareProgressDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean consume;
        switch (item.getItemId()) {
            case R.id.menu_item_more:
                showReaderMenu();
                consume = true;
                break;
            default:
                consume = super.onOptionsItemSelected(item);
                break;
        }
        return consume;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (!isAdded())
            return;

        if (url != null) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    renderArticleToWebView();
                }
            }, 300);
        } else {
            AppLog.debug(AppLog.T.READER, "reader post detail > page finished - " + url);
        }
    }

    /**
     * 调用webview内部渲染文章代码
     */
    final void renderArticleToWebView() {
        JSONObject json = new JSONObject();
        try {
            // Read count example: articleReadNumber 0 and an article count of 250 sends 250; both
            // at 0 sends the formatted value of 1.
            int readerNum = articleReadNumber;
            if (readerNum < 1) {
                readerNum = article.getArticle_read_num();
            }
            boolean isForbiddenComment = article.getAllow_comment() == 0;
            boolean isForbiddenRepost = article.getAllow_repost() == 0;
            boolean isShowReport = !isOwnBlog();
            String headSrc = article.getUser_pic();
            String userNick = article.getUser_nick();
            // On the user's own blog the avatar URL gets the configured suffix, and a non-empty
            // nick from the user profile replaces the article's nick.
            if (isOwnBlog()) {
                String avatarSuffix = AppConfig.getAvatarSuffix();
                if (!TextUtils.isEmpty(avatarSuffix)) {
                    headSrc = headSrc + "/" + avatarSuffix;
                }
                UserInfo fullUserInfo = UserManager.getInstance().getUserInfo();
                String nick = fullUserInfo == null ? null : fullUserInfo.getUser_nick();
                userNick = TextUtils.isEmpty(nick) ? userNick : nick;
            }
            // With the default level 2 the page receives the string 1.
            json.putOpt("font_size", String.valueOf(textSize - 1));
            json.putOpt("head_src", headSrc);
            json.putOpt("name", userNick);
            json.putOpt("title", article.getArticle_title());
            json.putOpt("vip", String.valueOf(article.getVip_type()));
            json.putOpt("time", article.getArticle_pubdate());
            json.putOpt("read_count", NumberFormatter.format(readerNum == 0 ? 1 : readerNum));
            json.putOpt("categary", article.getClass_name());
            // The body goes through the same Jsoup cleaning as the template content, so only
            // whitelisted tags and attributes reach the page.
            json.putOpt("article_body", cleanArticleBody(article.getArticle_body()));
            json.putOpt("is_forbidden_repost", String.valueOf(isForbiddenRepost ? 1 : 0));
            json.putOpt("is_forbidden_comment", String.valueOf(isForbiddenComment ? 1 : 0));
            json.putOpt("is_show_report", String.valueOf(isShowReport ? 1 : 0));
            // The JSON text is placed straight into the call, so the page must define
            // Handle.renderFunc when it finishes loading.
            String renderFunc = "javascript:Handle.renderFunc(" + json + ")";
            Log.d(TAG, "渲染调用js方法和参数：" + renderFunc);
            webView.loadUrl(renderFunc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDoubleClick() {
        super.onDoubleClick();
        scrollView.smoothScrollTo(0, 0);
    }

    /**
     * Cleans article HTML with Jsoup's relaxed whitelist plus class, style and id on all tags and
     * name, type and size on img, keeping relative links; processImages later reads the kept name,
     * type and size attributes.
     */
    private static String cleanArticleBody(String html) {
        // A null body stays null so callers can skip it.
        if (html == null) {
            return null;
        }
        Whitelist whitelist = Whitelist.relaxed()
                .addAttributes(":all", "class", "style", "id")
                .addAttributes("img", "name", "type", "size")
                .preserveRelativeLinks(true);
        return Jsoup.clean(html, "", whitelist);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reader_commentlist_layout:
                // Comments open once an id exists, even before the article loads; comments count
                // as allowed only when a loaded article has allow_comment 1.
                if (!TextUtils.isEmpty(articleId)) {
                    boolean allowComment = false;
                    if (article != null) {
                        allowComment = article.getAllow_comment() == 1;
                    }
                    ActivityNavigator.openComments(this.getActivity(), articleId, allowComment);
                }
                break;
            case R.id.reader_like_layout:
                // Like and favourite both need a network; without one only a toast appears and
                // nothing is sent or deferred.
                if (!NetworkUtils.isNetworkAvailable(BlogApplication.getInstance())) {
                    ToastUtils.show(BlogApplication.getInstance(), R.string.common_network_disconnect);
                } else {
                    if (isLoggedIn) { // 先进入登录页，登录后再点赞
                        ActivityNavigator.startLoginOrMain(this.getActivity(), false);
                        pendingLike = true;
                    } else {
                        doLike();
                    }
                }
                break;
            case R.id.reader_favourite_btn:
                if (!NetworkUtils.isNetworkAvailable(BlogApplication.getInstance())) {
                    ToastUtils.show(BlogApplication.getInstance(), R.string.common_network_disconnect);
                } else {
                    // The button's selection is read at tap time: selected means the article is a
                    // favourite now, so submitFavourite(true) sends a delete.
                    pendingFavouriteState = v.isSelected();
                    if (isLoggedIn) { // 先进入登录页，登录后再收藏
                        ActivityNavigator.startLoginOrMain(this.getActivity(), false);
                        hasPendingFavourite = true;
                    } else {
                        submitFavourite(pendingFavouriteState);
                    }
                }
                break;
            case R.id.reader_share_layout:
                // A fresh share panel is made for each tap and reports the chosen target back
                // through onShareTarget.
                SharePanelDialog shareDialog = new SharePanelDialog(getActivity());
                shareDialog.setShareListener(this);
                boolean canShare = isOwnBlog() || article.getAllow_repost() == 0;
                shareDialog.setShareEnabled(canShare);
                shareDialog.show();
                break;
            case R.id.tips_view:
                // 显示进度条
                loadingWheel.setVisibility(View.VISIBLE);
                loadingWheel.bringToFront();
                tipsView.setVisibility(View.GONE);
                readerManager.fetchArticle(articleId, blogUid, 0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onShareTarget(ShareOptions.ShareTarget target) {
        String shareUrl = getString(R.string.share_format_url, articleId);
        shareImageUrl = null;
        // The share image is the first recorded image whose type is neither face nor avatar, or
        // null when there is none.
        if (!imageInfosList.isEmpty()) {
            for (int i = 0; i < imageInfosList.size(); i++) {
                String type = imageInfosList.get(i).imageType;
                if (!FACE_TYPE.equals(type) && !AVATAR_TYPE.equals(type)) {
                    shareImageUrl = imageInfosList.get(i).imageUrl;
                    break;
                }
            }
        }
        String shareTitle = article.getArticle_title();
        // Article content is shared as text when present, otherwise the raw body.
        String shareText = article.getContent();
        if (TextUtils.isEmpty(shareText)) {
            shareText = article.getArticle_body();
        }

        // For SINA targets the label decides between the post-sharing screen and reposting to the
        // blog; every other platform needs the host to be ReaderPageActivity, because of the cast.
        if (target.platform == SHARE_MEDIA.SINA) {
            if (target.labelResId == R.string.share_app_weibo) {
                ActivityNavigator.shareToWeibo(
                        getActivity(),
                        articleId,
                        shareTitle,
                        article.getUser_nick(),
                        shareImageUrl,
                        shareUrl
                );
            } else if (target.labelResId == R.string.share_app_sinablog) {
                if (AccountManager.getInstance().isLoggedIn()) {
                    ActivityNavigator.startLoginOrMain(getActivity(), false);
                } else {
                    // The fragment is added as a manager listener before the repost is requested.
                    readerManager.addListener(this);
                    readerManager.repostArticle(articleId);
                }
            }
        } else {
            ((ReaderPageActivity) getActivity()).shareHelper.prepareShare(getActivity(), target);
            ((ReaderPageActivity) getActivity()).shareHelper.shareToPlatform(
                    webView.getContext(),
                    target.platform,
                    shareTitle,
                    shareText,
                    shareImageUrl,
                    shareUrl
            );
        }
    }

    /**
     * Shows a cancelable progress dialog for the share; the success and failure callbacks and
     * progressCancelListener all dismiss it.
     */
    @Override
    public void onShareStart() {
        shareProgressDialog = SinaProgressDialog.create(
                getActivity(),
                "",
                true,
                progressCancelListener
        );
        shareProgressDialog.show();
    }

    @Override
    public void onShareSuccess(String shareTo) {
        if (shareProgressDialog != null && shareProgressDialog.isShowing()) {
            shareProgressDialog.dismiss();
        }
        ArticleEvent repostEvent = new ArticleEvent(EventType.TYPE_ARTICLE_REPOST, articleId);
        // 通知文章已转发
        EventBus.getDefault().post(repostEvent);
        // 没有摘要时截取文章首段作为摘要
        if (TextUtils.isEmpty(articleDesc)) {
            String text = HtmlTextUtils.extractText(
                    article.getArticle_body().replaceAll("(\r\n|\r|\n|\n\r|\t)", ""));
            if (!TextUtils.isEmpty(text)) {
                if (text.length() > 50) {
                    articleDesc = text.substring(0, 50);
                } else {
                    articleDesc = text;
                }
            } else {
                articleDesc = null;
            }
        }

        ToastUtils.show(getActivity(), R.string.transpond_to_my_blog);

        ActivityNavigator.startBlogTranspond(
                getActivity(),
                shareTo,
                article.getArticle_title(),
                articleDesc,
                shareImageUrl
        );

        // Share statistics go both to StatTracker and to Answers with the same event name and
        // attributes.
        String type = "blog";
        String uid = BlogApplication.getInstance().accountInfo.getUid();
        StatTracker.recordEvent("article", "BS_ARTICLE_SHARE", "to", type, "uid", uid);

        Answers.getInstance().logCustom(
                new CustomEvent("BS_ARTICLE_SHARE")
                        .putCustomAttribute("to", type)
                        .putCustomAttribute("uid", uid)
        );
    }

    @Override
    public void onShareFailed(String errCode, String errMessage) {
        if (shareProgressDialog != null && shareProgressDialog.isShowing()) {
            shareProgressDialog.dismiss();
        }
        // Code A00116 marks the article as not repostable and saves it, so the cached copy
        // reflects the refusal.
        if ("A00116".equals(errCode) && article != null) {
            article.setAllow_repost(0);
            readerManager.saveArticle(article);
        }
        // A server message is toasted unless the code is S10002 or S10003; with no message a
        // generic failure toast is shown.
        if (!TextUtils.isEmpty(errMessage)) {
            if (!("S10002".equals(errCode) || "S10003".equals(errCode))) {
                ToastUtils.show(getActivity(), errMessage);
            }
        } else {
            ToastUtils.show(getActivity(), R.string.transpond_failed);
        }
    }

    /**
     * 下拉，显示导航和评论、赞、收藏等
     */
    @Override
    public void onScrollUp() {
        setBottomActionsVisible(true);
        setToolbarVisible(true);
    }

    /**
     * 上拉隐藏导航栏
     */
    @Override
    public void onScrollDown() {
        // Bars hide only when the view can still scroll both ways, so at the very top or bottom
        // they stay as they are.
        if (scrollView.canScrollDown() && scrollView.canScrollUp()) {
            setBottomActionsVisible(false);
            setToolbarVisible(false);
        }
    }

    /**
     * 移动时，只隐藏ToolBar不隐藏Actions
     */
    @Override
    public void onScrollHideToolBar() {
        setToolbarVisible(false);
    }

    /**
     * 滚动结束，如果滚动到顶部或底部则显示导航
     */
    @Override
    public void onScrollCompleted() {
        if (!scrollView.canScrollUp()) {
            setToolbarVisible(true);
        }
        if (!scrollView.canScrollDown()) {
            setBottomActionsVisible(true);
        }
    }

    private void setToolbarVisible(boolean visible) {
        AniUtils.animateToolbar(toolbar, visible);
    }

    private void setBottomActionsVisible(boolean visible) {
        // Bottom actions are animated only while attached and only for published articles; drafts
        // never get them.
        if (isAdded() && isArticlePublished()) {
            AniUtils.animateBottomActions(bottomActions, visible);
        }
    }

    /**
     * Returns true when a loaded article is not a draft; it also shows or hides the spacer to
     * match, so calling it changes the layout.
     */
    private boolean isArticlePublished() {
        boolean published = false;
        if (article != null) {
            boolean drafting = article.isDraft();
            if (drafting) {
                spacerActions.setVisibility(View.INVISIBLE);
            } else {
                spacerActions.setVisibility(View.VISIBLE);
            }
            published = !drafting;
        }
        return published;
    }

    @Override
    public ViewGroup onRequestCustomView() {
        return isAdded() ? (ViewGroup) getView().findViewById(R.id.layout_custom_view_container) : null;
    }

    @Override
    public ViewGroup onRequestContentView() {
        return isAdded() ? (ViewGroup) getView().findViewById(R.id.layout_post_detail_container) : null;
    }

    @Override
    public void onCustomViewShown() {
        ActionBar actionBar = getActionBarSafe();
        if (actionBar != null)
            actionBar.hide();
    }

    @Override
    public void onCustomViewHidden() {
        ActionBar actionBar = getActionBarSafe();
        if (actionBar != null)
            actionBar.show();
    }

    /**
     * Returns the activity's action bar, or null when the fragment is not attached.
     */
    private ActionBar getActionBarSafe() {
        ActionBar actionBar;
        if (isAdded()) {
            actionBar = getActivity().getActionBar();
        } else {
            AppLog.debug(AppLog.T.READER, "reader post detail > getActionBar called with no activity");
            actionBar = null;
        }
        return actionBar;
    }

    /**
     * Lets the host check and close the WebView's full-screen view.
     */
    boolean isCustomViewShowing() {
        return (webView != null && webView.isCustomViewShowing());
    }

    void hideCustomView() {
        if (webView != null) {
            webView.hideCustomView();
        }
    }

    @Override
    public boolean onUrlClick(String url) {
        AppLog.warn(AppLog.T.READER, "reader onUrlClick " + url);
        ActivityNavigator.openUrl(webView.getContext(), url);
        return true;
    }

    @Override
    public boolean onImageUrlClick(String imageUrl, View sourceView, int x, int y) {
        return isValidImageUrl(imageUrl, sourceView, x, y);
    }

    /**
     * True only while attached and for a non-empty URL starting with http; the position and source
     * view are not used.
     */
    private boolean isValidImageUrl(String imageUrl, View sourceView, int x, int y) {
        if (!isAdded()) {
            return false;
        }

        return !TextUtils.isEmpty(imageUrl) && imageUrl.startsWith("http");
    }

    /**
     * Reuses one delete dialog whose message depends on draft state; its listener is only replaced
     * while it is not showing, and confirming shows a progress dialog and asks the manager to
     * delete.
     */
    private void showDeleteDialog() {
        if (deleteDialog == null) {
            deleteDialog = new CommonDialog(getActivity());
        }
        final CommonDialog dialog = deleteDialog;
        dialog.setMessage(article.isDraft() ?
                R.string.article_drag_delete_msg : R.string.article_list_delete_msg);
        if (!dialog.isShowing()) {
            dialog.setClickCallbackListener(new ArticleReaderDialog.ClickCallbackListener() {
                @Override
                public void fromArticleEdit(ArticleReaderDialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void fromArticleDel(ArticleReaderDialog dialog) {
                    dialog.dismiss();
                    progressDialog = SinaProgressDialog.makeIndeterminateProgress(
                            getActivity(),
                            R.string.common_del_loading
                    );
                    progressDialog.show();
                    readerManager.deleteArticle(articleId);
                }
            });
            dialog.show();
        }
    }

    /**
     * 只有在已登录用户自己的文章中才会进行删除操作，这里不需要判断登录状态
     */
    private void handleDeleteResult(boolean isSuc, String errCode) {
        if (progressDialog != null && progressDialog.isShowing()) {
            if (getActivity() != null) {
                progressDialog.dismiss();
            }
        }
        if (isSuc) {
            if (getActivity() != null) {
                ToastUtils.show(getActivity(), R.string.common_del_ok);
            }
            // 移除所有相关缓存
            ArticleStore.remove(articleId);
            ArticleCacheStore.remove(articleId);
            FavouriteStore.remove(articleId);

            ArticleEvent delEvent = new ArticleEvent(EventType.TYPE_ARTICLE_DEL_SUCC, article);
            EventBus.getDefault().post(delEvent);
            if (isAdded()) {
                getActivity().finish();
            }
        } else {
            if (getActivity() != null) {
                if (!("S10002".equals(errCode) || "S10003".equals(errCode))) {
                    ToastUtils.show(getActivity(), R.string.common_del_failed);
                }
            }
        }
    }

    /**
     * Creates the owner menu once, re-attaches this fragment as its callback, and hides the edit
     * entry for reposted articles (is_repost 1).
     */
    private void showReaderMenu() {
        if (readerMenuDialog == null) {
            readerMenuDialog = new ArticleReaderDialog(getActivity());
        }
        readerMenuDialog.setClickCallbackListener(this);
        if (article.getIs_repost() == 1) {
            readerMenuDialog.hideEditMenu();
        }
        readerMenuDialog.show();
    }

    @Override
    public void fromArticleEdit(ArticleReaderDialog dialog) {
        if (article != null) {
            if (article.getStatus() == 5) {
                ToastUtils.show(getActivity(), R.string.reader_toast_err_upload);
            } else {
                ArticleEditLauncher.launchEdit(getActivity(), article);
            }
        } else {
            ToastUtils.show(getActivity(), "文章加载中，请稍后.");
        }
        dialog.dismiss();
    }

    @Override
    public void fromArticleDel(ArticleReaderDialog dialog) {
        dialog.dismiss();
        showDeleteDialog();
    }

    /**
     * Own blog means a non-empty blog uid equal to the logged-in uid; an empty uid is never
     * treated as own.
     */
    private boolean isOwnBlog() {
        return !TextUtils.isEmpty(blogUid) && blogUid.equals(BlogApplication.getInstance().getLoginUid());
    }

    private void setFavouriteState(int favourite) {
        // Only touches the button while attached, since events and callbacks can arrive after
        // detach.
        if (isAdded()) {
            favouriteButton.setSelected(favourite == 1);
        }
    }

    /**
     * Shows the favourite spinner, sends a delete when the article is a favourite and an add
     * otherwise, and records the action as statistics.
     */
    private void submitFavourite(boolean pendingFavouriteState) {
        favouriteProgress.setVisibility(View.VISIBLE);
        if (favouriteRequest == null) {
            favouriteRequest = new FavouriteRequest();
        }
        if (pendingFavouriteState) {
            // Results map onto onFavouriteResult: delete success is (false, true), delete error
            // (true, false), add success (true, true), add error (false, false).
            favouriteRequest.request(new BlogJsonRequest.ResultListener<DataFavouriteDel>(
                    "HttpFavouriteDel", TAG) {
                @Override
                public void onRequestResult(DataFavouriteDel result) {
                    onFavouriteResult(false, true, result);
                }

                @Override
                public void onRequestError(String errCode, String errMessage) {
                    onFavouriteResult(true, false, new DataFavouriteDel(errCode, errMessage));
                }
            }, articleId);
        } else {
            favouriteRequest.request(new BlogJsonRequest.ResultListener<DataFavouriteAdd>(
                    "HttpFavouriteAdd", TAG) {
                @Override
                public void onRequestResult(DataFavouriteAdd result) {
                    onFavouriteResult(true, true, result);
                }

                @Override
                public void onRequestError(String errCode, String errMessage) {
                    onFavouriteResult(false, false, new DataFavouriteAdd(errCode, errMessage));
                }
            }, articleId);
        }
        // The statistic type is no for a removal and yes for an addition.
        String type = pendingFavouriteState ? "no" : "yes";
        String uid = BlogApplication.getInstance().accountInfo.getUid();
        StatTracker.recordEvent("article", "BS_ARTICLE_COLLECT", "type", type, "uid", uid);

        Answers.getInstance().logCustom(
                new CustomEvent("BS_ARTICLE_COLLECT")
                        .putCustomAttribute("type", type)
                        .putCustomAttribute("uid", uid)
        );
    }

    /**
     * shouldFav is true only for a successful response, and isSuc then holds the new favourite
     * state; when shouldFav is false, errorData carries the failed request's code and message.
     */
    final void onFavouriteResult(boolean isSuc, boolean shouldFav, Object errorData) {
        if (isAdded()) {
            favouriteProgress.setVisibility(View.GONE);
            if (shouldFav) {
                if (isSuc) {
                    ToastUtils.show(BlogApplication.getInstance(), R.string.favourite_favourited);
                }
                favouriteButton.setSelected(isSuc);
            } else {
                if (errorData instanceof DataFavouriteAdd) {
                    DataFavouriteAdd errAdd = (DataFavouriteAdd) errorData;
                    // Error codes S10002 and S10003 get no toast; any other error shows the server
                    // message.
                    if (!("S10002".equals(errAdd.getCode()) || "S10003".equals(errAdd.getCode()))) {
                        if (getActivity() != null) {
                            ToastUtils.show(getActivity(), errAdd.getMsg());
                        }
                    }
                } else if (errorData instanceof DataFavouriteDel) {
                    DataFavouriteDel errDel = (DataFavouriteDel) errorData;
                    if (!("S10002".equals(errDel.getCode()) || "S10003".equals(errDel.getCode()))) {
                        if (getActivity() != null) {
                            ToastUtils.show(getActivity(), errDel.getMsg());
                        }
                    }
                }
            }
        }
        // After a success the new state is written to the article or, without one, by id into
        // FavouriteStore, and FavouriteChange is posted even if the fragment has been detached.
        if (shouldFav) {
            if (article != null) {
                article.setIs_favourite(isSuc ? 1 : 0);
                FavouriteStore.save(article);
            } else {
                FavouriteStore.update(articleId, isSuc ? 1 : 0);
            }
            FavouriteChange.eventBusFavChange(isSuc, errorData);
        }
    }

    /**
     * Likes once only: if the button is not yet selected it animates, raises the local count by
     * one, marks the article liked, stores the new count and sends the request.
     */
    private void doLike() {
        if (!likeButton.isSelected()) {
            likeButton.setSelected(true);
            likeAnimText.startAnimation(AnimationUtils.loadAnimation(
                    getActivity(), R.anim.like_text_scale_set));
            likeButton.startAnimation(AnimationUtils.loadAnimation(
                    getActivity(), R.anim.like_img_scale_set));
            // The count is changed before the server answers, for example 12 becomes 13 at once;
            // the request's result and errors are ignored, so the local value stays at 13 either
            // way.
            article.setLike_num(article.getLike_num() + 1);
            article.setIs_like(1);
            // 文章被点赞，更新收藏文章中的数据
            FavouriteStore.updateLikeCount(articleId, article.getLike_num());
            updateLikeState(article.getLike_num(), article.isLike());
            if (likeRequest == null) {
                likeRequest = new LikeRequest();
            }
            likeRequest.request(new BlogJsonRequest.ResultListener<Object>(
                    "HttpLike", TAG) {
                @Override
                public void onRequestResult(Object result) {
                }

                @Override
                public void onRequestError(String errCode, String errMessage) {
                }
            }, articleId);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        likeButton.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 100);
    }

    /**
     * Shows the like count and liked state on the button and text together, only while attached.
     */
    private void updateLikeState(int likeNum, boolean liked) {
        if (isAdded()) {
            likeButton.setSelected(liked);
            likeCountText.setText(NumberFormatter.format(likeNum));
            likeCountText.setSelected(liked);
        }
    }

    /**
     * Methods called by the page's scripts; the WebView invokes them on a background thread, so
     * any view work must be posted to the UI thread.
     */
    class ReaderJSInterface {

        @JavascriptInterface
        public void showImageInActivity(String index) {
            // The index comes from the onclick strings written by processImages; a non-numeric
            // value makes parseInt throw.
            int viewerIndex = Integer.parseInt(index);
            if (imageInfosList.size() > viewerIndex) {
                String imgUrl = imageInfosList.get(viewerIndex).imageUrl;
                DebugLog.debug(TAG, "showImageInActivity index : " + viewerIndex + " and imgUrl : " + imgUrl);
                // Looks up the state for this image URL in the per-article map that HtmlParserTask
                // created.
                ReaderDetailManager.ImageState state = readerManager.imageStates.get(articleId).get(imgUrl);
                if (state == ReaderDetailManager.ImageState.DOWNLOAD_SUCCESS) {
                    // 打开图片查看页
                    ArrayList<String> imageUrls = new ArrayList<>();
                    // 在图片资源的遍历中需要删除模板中的一些图片后再对图片准确的索引值进行定位
                    for (int i = 0; i < imageInfosList.size(); i++) {
                        ArticleImageInfo info = imageInfosList.get(i);
                        String type = info.imageType;
                        if (!FACE_TYPE.equals(type) && !AVATAR_TYPE.equals(type)) {
                            // 排除掉占位图
                            if (!"http://img.blogcdn.example/blog7style/images/common/sg_trans.gif".equals(info.imageUrl)) {
                                imageUrls.add(info.imageUrl);
                            }
                        } else {
                            if (i < viewerIndex) {
                                viewerIndex--;
                            }
                        }
                    }
                    // The image click is recorded three ways: StatTracker, Answers and a
                    // StatEventBuilder event whose failures are only printed.
                    StatTracker.recordEvent("article", "BS_ARTICLE_IMG_CLICK", "imgurl", imgUrl);
                    Answers.getInstance().logCustom(
                            new CustomEvent("BS_ARTICLE_IMG_CLICK")
                                    .putCustomAttribute("imgurl", imgUrl)
                    );
                    try {
                        ((StatEventBuilder) new StatEventBuilder("BS_ARTICLE_IMG_CLICK", "article_page")
                                .setCustomAttribute("imgurl", imgUrl))
                                .sendtoAll();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ActivityNavigator.startReaderPicture(
                            getActivity(),
                            articleId,
                            viewerIndex,
                            imageUrls
                    );
                } else if (imageDownloadEnabled) {
                }
            }
        }

        @JavascriptInterface
        public void clickHeader() {
            StatTracker.recordEvent("article", "BS_ARTICLE_USERLOGO");
            // 统计用户头像的点击
            Answers.getInstance().logCustom(
                    new CustomEvent("BS_ARTICLE_USERLOGO")
            );
            // 进入用户首页
            ActivityNavigator.startUserCenter(getActivity(), blogUid);
        }

        @JavascriptInterface
        public void jump2Report() {
            ActivityNavigator.startBlogReportForArticle(getActivity(),
                    articleId, blogUid, article.getUser_nick(), article.getArticle_title());
        }

        @JavascriptInterface
        public void executeCallback(String callbackName, String arg) {
            switch (callbackName) {
                case "callback-video-playing":
                    if (!TextUtils.isEmpty(arg)) {
                        DebugLog.debug(TAG, "正在播放视频：" + arg);
                        StatTracker.recordEvent("article", "BS_ARTICLE_VIDEO_PLAY", "videourl", arg);
                        // 统计用户视频播放操作
                        Answers.getInstance().logCustom(
                                new CustomEvent("BS_ARTICLE_VIDEO_PLAY")
                                        .putCustomAttribute("videourl", arg)
                        );
                        try {
                            ((StatEventBuilder) new StatEventBuilder("_VedioStart", "write")
                                    .setCustomAttribute("vid", DeviceInfo.getDeviceId())
                                    .setCustomAttribute("ChannelcatID", "")
                                    .setCustomAttribute("source", "")
                                    .setCustomAttribute("vedioID", "")
                                    .setCustomAttribute("PlayPath", arg)
                                    .setCustomAttribute("IsSuccess", "1")
                                    .setCustomAttribute("IsPlay", "1"))
                                    .sendtoAll();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        @JavascriptInterface
        public void logd(String content) {
            DebugLog.debug(TAG, "[jslog] " + content);
        }

        /**
         * 获取本地保存图片地址的方法
         *
         * @param src         图片地址
         * @param type        类型
         * @param size        大小
         * @param className   class名字
         * @param templateImg 是否是模板图片
         * @param isContent   是否是主体内容
         * @return 返回本地地址
         */
        @JavascriptInterface
        public String getImagePath(String src, String type, String size, String className,
                                   boolean templateImg, boolean isContent) {
            // Returns the file URI of the cache location for the source whether or not the file
            // exists yet, and records the image in imageInfosList; any failure returns an empty
            // string and records nothing.
            String path = "";
            try {
                File file = BlogApplication.getInstance().fileCache.getCachedFile(src);
                path = Uri.fromFile(file).toString();
                ArticleImageInfo info = new ArticleImageInfo(src, type, size, className, templateImg, isContent);
                imageInfosList.add(info);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return path;
        }

        @JavascriptInterface
        public void downloadImages() {
            // 旅游模板且图片集合不为空时才启动图片下载
            if (isTravelArticle && !imageInfosList.isEmpty()) {
                imageDownloadTask = new ImageDownloadTask(webView, new ArrayList<>(imageInfosList));
                if (imageDownloadTask.getStatus() == AsyncTask.Status.PENDING) {
                    imageDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }

        @JavascriptInterface
        public void renderFinish() {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.setVisibility(View.VISIBLE);
                    loadingWheel.setVisibility(View.GONE);
                    bottomActions.setVisibility(isArticlePublished() ? View.VISIBLE : View.INVISIBLE);
                }
            });
        }

        @JavascriptInterface
        public float getScreenWidth() {
            DisplayMetrics m = getResources().getDisplayMetrics();
            float val = (float)m.widthPixels / m.density;
            return val;
        }
    }

    /**
     * 文章正文图片加载显示逻辑处理
     */
    class ImageDownloadTask extends AsyncTask<String, String, Boolean> {
        private String TAG = ImageDownloadTask.class.getSimpleName();
        private WebView webView;
        private List<ArticleImageInfo> images;
        /**
         * Own stop flag set by cancel(); it is checked before each image and on each progress
         * update.
         */
        private boolean cancelled = false;
        /**
         * Download progress state: totalBytes is the current response's content length, and
         * bytesRead and lastProgressStep drive the loading-image steps.
         */
        private long totalBytes;
        private int imageCount;
        private int bytesRead;
        private int progressPercent;
        private int lastProgressStep;
        private boolean reportProgress = true;

        public ImageDownloadTask(WebView webView, List<ArticleImageInfo> images) {
            this.webView = webView;
            this.images = images;
        }

        public void cancel() {
            cancelled = true;
        }

        /**
         * 更新加载图片url对应相应状态的方法接口
         */
        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // 在Activity调用到finish的方法之后在面页还在继续执行
            if (!isAdded() || webView == null || cancelled) {
                return;
            }
            String action = values[0];
            boolean isContent;
            switch (action) {
                // Success script: for the img_N element of type image whose ori_link equals the
                // downloaded URL, it sets the decoded size when size is none, fixes the class,
                // removes the loading style and points src at the local src_link copy.
                case "ok":
                    boolean isPoster = Boolean.valueOf(values[4]);
                    isContent = Boolean.valueOf(values[5]);
                    // 下载成功，处理图片宽高并去掉加载样式
                    StringBuilder code = new StringBuilder();
                    code.append("javascript:(function(){");
                    code.append("var imgEle = document.getElementById(\"img_").append(values[1]).append("\"); ");
                    code.append("if(imgEle.getAttribute(\"img_type\")==\"image\") {");
                    code.append("\tvar imgOriUrl = imgEle.getAttribute(\"ori_link\"); ");
                    code.append("\tvar imgSrc = imgEle.getAttribute(\"src_link\"); ");
                    code.append("\tvar imgSize = imgEle.getAttribute(\"size\"); ");

                    // The ori_link check keeps an update from changing an element whose id now
                    // belongs to a different image.
                    code.append("   if(imgOriUrl == \"").append(values[2]).append("\") {");

                    // 容错处理
                    code.append(" \t\tif(imgSize == \"").append("none").append("\") {");
                    code.append("   \t\timgEle.setAttribute('width', ").append(values[6]).append(");");
                    code.append("   \t\timgEle.setAttribute('height',").append(values[7]).append(");");
                    code.append("   \t}");
                    // Content images drop their placeholder class, except poster images, which get
                    // the class carried in values[8].
                    if (isContent) {
                        if (isPoster) {
                            code.append("   \timgEle.setAttribute(\"class\",\"").append(values[8]).append("\");");
                        } else {
                            code.append(" \t\timgEle.removeAttribute(\"class\");");
                        }
                    }
                    code.append(" \t\timgEle.removeAttribute(\"style\");");
                    code.append("   \timgEle.setAttribute(\"src\",imgSrc);");
                    code.append("   }");
                    code.append("}");
                    code.append("})()");
                    webView.loadUrl(code.toString());
                    break;
                case "error":
                    // Failure script only for content images: a poster gets the class passed in
                    // values[7], any other image the error class b-err-defimg.
                    isPoster = Boolean.valueOf(values[4]);
                    isContent = Boolean.valueOf(values[5]);
                    // 下载失败且是正文图片，默认显示失败的图片
                    if (isContent) {
                        StringBuilder errorData = new StringBuilder();
                        errorData.append("javascript:(function(){");
                        errorData.append("var imgEle = document.getElementById(\"img_")
                                .append(values[1]).append("\"); ");
                        errorData.append("if(imgEle.getAttribute(\"img_type\")==\"image\") {");
                        if (isPoster) {
                            errorData.append("   imgEle.setAttribute(\"class\",\"")
                                    .append(values[7])
                                    .append("\");");
                        } else {
                            errorData.append("   imgEle.setAttribute(\"class\",\"b-err-defimg\");");
                        }
                        errorData.append("}");
                        errorData.append("})()");
                        // 更新图片加载失败占位图
                        webView.loadUrl(errorData.toString());
                    }
                    break;
                case "percent":
                    // Progress script only for content images: sets the clear placeholder class
                    // and a loading style built from the reader_image_loading_style string with
                    // the step image in values[3].
                    isContent = Boolean.valueOf(values[5]);
                    // 下载中且是正文图片，模拟加载动画占位
                    if (isContent) {
                        StringBuilder percentData = new StringBuilder();
                        percentData.append("javascript:(function(){");
                        percentData.append("var imgEle = document.getElementById(\"img_")
                                .append(values[1])
                                .append("\"); ");
                        percentData.append("if(imgEle.getAttribute(\"img_type\")==\"image\") {");
                        percentData.append("\tvar imgOriUrl = imgEle.getAttribute(\"ori_link\");")
                                .append("    if(imgOriUrl == \"").append(values[2]).append("\") {")
                                .append("   \timgEle.setAttribute(\"class\",\"b-clr-defimg\");")
                                .append("   \timgEle.setAttribute(\"style\",\"")
                                .append(getString(R.string.reader_image_loading_style, values[3]))
                                .append("\");");
                        percentData.append("   }");
                        percentData.append("}");
                        percentData.append("})()");
                        // 更新图片加载中占位图
                        webView.loadUrl(percentData.toString());
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * 正文图片下载的处理方法接口
         */
        @Override
        protected Boolean doInBackground(String... params) {
            // Walks the images in order; each one gets exactly one final progress update, one
            // state change and one ArticleImageEvent from the finally block; returns false only
            // when stopped by cancel().
            boolean success = true;
            InputStream is = null;
            OutputStream os = null;
            File localFile = null;
            String imgUrlStr = null;
            //手机屏幕尺寸
            int scWidthMax = BlogApplication.imageMaxWidth;
            //判断是否为wifi网络
            boolean isWiFi = NetworkUtils.isWifiConnected(BlogApplication.getInstance());
            //图片宽高
            int imgWidth = 0;
            int imgHeight = 0;
            //获取图片属性
            BitmapFactory.Options bo = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and
            // returns no bitmap, which is all the size check needs.
            bo.inJustDecodeBounds = true;
            ArticleImageInfo info = null;
            //初始化的加载图片的显示状态
            String action = "error";
            // The cache directory is created if missing so the files below can be written.
            File dir = BlogApplication.getInstance().fileCache.getCacheDir();
            if(!dir.exists()) {
                dir.mkdir();
            }
            imageCount = images.size();
            //处理图片下载显示样式
            for (int i = 0; i < imageCount; i++) {
                //表示请求取消
                if(cancelled == true) {
                    success = false;
                    break;
                }
                try {
                    //用来解决图片循环利用重复展示的问题
                    bytesRead = 0;
                    imgWidth = 0;
                    imgHeight = 0;
                    info = images.get(i);
                    imgUrlStr = info.imageUrl;
                    // Empty URLs and file URLs are not downloaded; continue still runs the finally
                    // block, which publishes an update for this position.
                    if(TextUtils.isEmpty(imgUrlStr) || imgUrlStr.startsWith("file")) {
                        continue;
                    }
                    //图片本地化路径
                    localFile = BlogApplication.getInstance().fileCache.getCachedFile(imgUrlStr);
                    DebugLog.debug(TAG, "load article image url: " + imgUrlStr + " localFileName : " + localFile.getName());
                    // A cached file is not downloaded again; only its size is measured, and only
                    // when the size attribute is none.
                    if (localFile.exists()) {
                        if ("none".equals(info.size)) {
                            BitmapFactory.decodeFile(localFile.getAbsolutePath(), bo);
                            imgWidth = bo.outWidth;
                            imgHeight = bo.outHeight;

                            // Scaling example: 1600 by 1200 with a 800 maximum gives height 800 *
                            // 1200 / 1600 = 600 and width 800; height is computed first because it
                            // needs the original width.
                            if (imgWidth > scWidthMax) {
                                imgHeight = scWidthMax * imgHeight / imgWidth;
                                imgWidth = scWidthMax;
                            }
                        }
                        // Not need down reload image data
                        action = "ok";
                    } else {
                        //开启该模式时只在wifi网络下下载图片
                        if(imageDownloadEnabled && !isWiFi) {
                            action = "default";
                            continue;
                        }

                        // Downloads only when the setting is on or some network is available;
                        // otherwise the image stays default.
                        if(imageDownloadEnabled || NetworkUtils.isNetworkAvailable(BlogApplication.getInstance())) {
                            readerManager.setImageState(articleId, imgUrlStr, ReaderDetailManager.ImageState.DOWNLOADING);
                            Response hresponse = readerManager.fetchImage(imgUrlStr);
                            //根据网络请求头对当前图片加载占位图是否进行处理
                            if(isPlaceholderResponse(hresponse, imgUrlStr)) {
                                //满足占位图条件
                                action = "default";
                                hresponse.body().close();
                                continue;
                            }else {
                                // Anything but HTTP 200 counts as an error, and its body is
                                // closed.
                                if (hresponse == null || 200 != hresponse.code()) {
                                    action = "error";
                                    if(hresponse != null) {
                                        hresponse.body().close();
                                    }
                                } else {
                                    is = hresponse.body().byteStream();
                                    totalBytes = hresponse.body().contentLength();
                                    //网络正常才创建本地文件
                                    if (localFile.createNewFile()) {
                                        os = new FileOutputStream(localFile);
                                        byte[] buffer;
                                        int readCount;
                                        // Reads use a 4096-byte buffer on Wi-Fi and a 1024-byte
                                        // buffer otherwise.
                                        if (isWiFi) {
                                            buffer = new byte[4096];
                                        } else {
                                            buffer = new byte[1024];
                                        }
                                        //动画加载
                                        while ((readCount = is.read(buffer)) > 0) {
                                            os.write(buffer, 0, readCount);
                                            if (reportProgress) {
                                                // 显示图片下载进度
                                                bytesRead += readCount;
                                                // Progress example: 5000 of 20000 bytes is 25
                                                // percent, which is step 1 in 20-percent steps when
                                                // the setting is on or on Wi-Fi, and step 2 in
                                                // 10-percent steps otherwise.
                                                progressPercent = (int) (bytesRead * 100 / totalBytes);
                                                //可以根据加载状态来处理样式信息
                                                int progressStep = 0;
                                                if(imageDownloadEnabled
                                                        || NetworkUtils.isWifiConnected(BlogApplication.getInstance())) {
                                                    progressStep = (int) Math.floor(progressPercent / 20);
                                                } else {
                                                    //3g网络加载情况
                                                    progressStep = (int) Math.floor(progressPercent / 10);
                                                }

                                                // A percent update goes out only when the step
                                                // changes, so each image gets at most a few
                                                // loading-image swaps.
                                                if (progressStep != lastProgressStep) {
                                                    lastProgressStep = progressStep;
                                                    // Images already given the clear placeholder class,
                                                    // such as small images, get no loading steps.
                                                    if(!"b-clr-defimg".equals(info.cssClass)) {
                                                        action = "percent";
                                                        String loadingImage = "file:///android_asset/img/image_loading_" + lastProgressStep +".png";
                                                        publishProgress(action, String.valueOf(i), imgUrlStr, loadingImage,
                                                                String.valueOf(info.templateFlag), String.valueOf(info.contentFlag));
                                                    }
                                                }
                                            }
                                        }
                                        os.flush();
                                        action = "ok";
                                        hresponse.body().close();
                                        //再次读取本地图片处理图片大小的后续处理
                                        if("none".equals(info.size)) {
                                            BitmapFactory.decodeFile(localFile.getAbsolutePath(), bo);
                                            imgWidth = bo.outWidth;
                                            imgHeight = bo.outHeight;

                                            if (imgWidth > scWidthMax) {
                                                imgHeight = scWidthMax * imgHeight / imgWidth;
                                                imgWidth = scWidthMax;
                                            }
                                        }
                                    } else {
                                        action = "error";
                                    }
                                }
                            }

                        }else {
                            action = "default";
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    DebugLog.error(TAG, "DownloadWebImgTask MalformedURLException url : " + imgUrlStr + " -> fileName: " + localFile.getName());
                    action = "error";
                } catch (IOException e)  {
                    e.printStackTrace();
                    DebugLog.error(TAG, "DownloadWebImgTask IOException url : " + imgUrlStr + " -> fileName: " + localFile.getName());
                    //如果网络异常则删除相应图片不通的文件缓存
                    if(!"ok".equals(action)) {
                        localFile.delete();
                    }
                    action = "error";
                } finally {
                    // Streams are closed before the final update; a close failure is logged and
                    // does not change the outcome.
                    try {
                        if (is != null)
                            is.close();

                        if (os != null)
                            os.close();

                    } catch (IOException e) {
                        e.printStackTrace();
                        DebugLog.error(TAG, "DownloadWebImgTask StreamIOException fileName: " + localFile.getName());
                    }
                    // Final update layout: action, position, URL, size attribute, template flag,
                    // content flag, width, height and CSS class, which is what the ok branch of
                    // onProgressUpdate reads.
                    publishProgress(action, String.valueOf(i), imgUrlStr, info.size,
                            String.valueOf(info.templateFlag), String.valueOf(info.contentFlag),
                            String.valueOf(imgWidth), String.valueOf(imgHeight), info.cssClass);
                    //更新文章下载的图片加载状态
                    if("ok".equals(action)) {
                        readerManager.setImageState(articleId, imgUrlStr, ReaderDetailManager.ImageState.DOWNLOAD_SUCCESS);
                    } else if("error".equals(action)) {
                        readerManager.setImageState(articleId, imgUrlStr, ReaderDetailManager.ImageState.DOWNLOAD_FAILED);
                    } else {
                        readerManager.setImageState(articleId, imgUrlStr, ReaderDetailManager.ImageState.DEFAULT);
                    }
                    // Posts an event per image with its position, article id and URL, whatever the
                    // outcome.
                    EventBus.getDefault().post(new ArticleImageEvent(i, articleId, imgUrlStr));
                }
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onDownloadFinished(result);
        }

        /**
         * Clears the task's own copy of the image list once it finishes.
         */
        protected void onDownloadFinished(Boolean result) {
            super.onPostExecute(result);
            // Cleanup
            if(images != null) {
                images.clear();
            }
        }

        /**
         * 判断是否满足占位图的条件：
         * Cache-Control为空且Content-Length = 10063
         * @param urlStr
         * @return true : 满足占位图条件；false：不满足占位图条件
         */
        private boolean isPlaceholderResponse(Response response, String urlStr) {
            boolean isPlaceholder = false;
            if(response != null) {
                DebugLog.debug(TAG, "正文图片下载：code : " + response.code() + " imgUrlStr : " + urlStr);
                try {
                    String accCtrl = response.headers().get("Cache-Control");
                    String length = response.header("Content-Length");
                    if(TextUtils.isEmpty(accCtrl)
                            && "10063".equals(length)) {
                        isPlaceholder = true;
                        DebugLog.error(TAG, "正文图片下载 response Header: " + response.headers());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return isPlaceholder;
        }
    }

    /**
     *解析正文
     */
    class HtmlParserTask extends AsyncTask<Article, String, String> {
        private static final String TAG = "HtmlParser";
        private Context context;
        /**
         * Always true here, so fixAnchorLinks runs for the standard template.
         */
        private boolean normalizeLinks = true;
        /**
         * Own stop flag, checked between the main steps; when set, doInBackground returns an empty
         * string and nothing is loaded.
         */
        private boolean cancelled = false;

        public HtmlParserTask(Context context) {
            this.context = context;
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        protected String doInBackground(Article... articles) {
            String output= null;
            // Starts a fresh image-state map for this article and clears the recorded images,
            // since this parse records them again.
            readerManager.imageStates.put(articleId, new ConcurrentHashMap<String, ReaderDetailManager.ImageState>());
            imageInfosList.clear();
            Article article = articles[0];
            try {
                String articleId = ReaderDetailFragment.this.articleId;
                // A null parameter falls back to the fragment's current article; with neither,
                // parsing stops with null.
                if(article == null) {
                    if(ReaderDetailFragment.this.article == null) {
                        DebugLog.error(TAG, "some unknow error happen when load article and the articleId is " + articleId);
                        return output;
                    }
                    article = ReaderDetailFragment.this.article;
                }
                String travelArticle = article.getTravelArticle();

                DebugLog.error(TAG, "HtmlParserTask  travelArticle = " + travelArticle);

                String htmlTemplate;
                boolean isTravel;
                // A non-empty travel marker selects the travel template, and the choice is also
                // saved for downloadImages.
                if(TextUtils.isEmpty(travelArticle)) {
                    htmlTemplate = BlogApplication.getInstance().fileCache.getTemplate(false);
                    isTravel = false;
                } else {
                    htmlTemplate = BlogApplication.getInstance().fileCache.getTemplate(true);
                    isTravel = true;
                }

                isTravelArticle = isTravel;

                //为空表示本地文件出错导致模板文件解析失败
                if(TextUtils.isEmpty(htmlTemplate)) {
                    DebugLog.error(TAG, "1HtmlTemplate is not exist!!!");
                    return output;
                }

                //打印模板信息
                DebugLog.debug(TAG, isTravel + ", template = " + htmlTemplate);
                long start = System.currentTimeMillis();
                Document doc = Jsoup.parse(htmlTemplate);
                //如果模板解析异常就直接返回
                if(doc == null) {
                    DebugLog.error(TAG, "2HtmlTemplate is not exist!!!");
                    return output;
                }

                // Cancel checkpoint; the same check follows the content fill and the image step.
                if(cancelled) {
                    return "";
                }

                //脚本本地化
                injectScripts(doc, isTravel);

                // Only the standard template is filled here; for the travel template the page gets
                // its content from the render call and getImagePath.
                if (!isTravel) {
                    applyFontSize(doc, isTravel);
                    // 设置封面照片的展示样式
                    Element posterModule = doc.getElementById("ab_module_poster");
                    Element image = posterModule.getElementById("ab_poster_bg");
                    String src = image.attr("src");
                    // Without a poster image source the poster block gets the head_noposter class
                    // as well.
                    if (TextUtils.isEmpty(src)) {
                        posterModule.attr("class", "head_poster head_noposter");
                    } else {
                        posterModule.attr("class", "head_poster");
                    }
                    //配置账户信息
                    image = doc.getElementById("ab_poster_auther_head");
                    image.attr("src", article.getUser_pic());
                    Element aElement = doc.getElementById("ab_poster_auther_name");
                    aElement.text(article.getUser_nick() == null ? "" : article.getUser_nick());
                    int vipType = article.getVip_type();
                    // VIP types 1 and 2 append a yellow or blue level icon after the author nick;
                    // other values add nothing.
                    switch (vipType) {
                        case 1: //黄V
                            aElement.append("<i class=\"ico_level ico_lvl_yllw\"></i>");
                            break;
                        case 2: //蓝V
                            aElement.append("<i class=\"ico_level ico_lvl_blue\"></i>");
                            break;
                    }

                    //设置文章标题
                    aElement = doc.getElementById("ab_poster_title");
                    aElement.text(article.getArticle_title() == null ? "" : article.getArticle_title());
                    //设置文章内容
                    aElement = doc.getElementById("content");
                    // The body is cleaned before insertion; a null body leaves the template
                    // content as it is.
                    String body = article.getArticle_body();
                    if (body != null)
                        aElement.html(cleanArticleBody(body));
                    //发布时间
                    aElement = doc.getElementById("publish_date");
                    aElement.text(article.getArticle_pubdate() == null ? "" : article.getArticle_pubdate());
                    //阅读数量
                    aElement = doc.getElementById("read_num");
                    // Same rule as the render JSON: the caller's count when at least 1, else the
                    // article's, with 0 shown as 1.
                    int readerNum = articleReadNumber;
                    if (readerNum < 1)
                        readerNum = article.getArticle_read_num();
                    aElement.html("<i class=\"ico ico_read\"></i>" + NumberFormatter.format(readerNum == 0 ? 1 : readerNum));
                    //文章类型
                    String cName = article.getClass_name();
                    if (!TextUtils.isEmpty(cName)) {
                        aElement = doc.getElementById("class_name");
                        aElement.html("<i class=\"ico ico_label\"></i>");
                        aElement.appendText(cName);
                    }
                    //权限控制
                    if (article.getAllow_comment() == 0) { // 禁止评论
                        aElement = doc.getElementById("forbidden_div");
                        aElement.append("<span>禁止评论</span>");
                    }
                    if (article.getAllow_repost() == 0) { // 禁止转载
                        aElement = doc.getElementById("forbidden_div");
                        aElement.append("<span>禁止转载</span>");
                    }
                    //屏蔽举报按钮
                    aElement = doc.getElementById("report");
                    // The report link is removed on the owner's own articles and otherwise calls
                    // jump2Report through the bridge.
                    if (isOwnBlog()) {
                        aElement.remove();
                    } else {
                        aElement.attr("onclick", "window.reader_event.jump2Report()");
                    }
                }

                long end = System.currentTimeMillis();
                DebugLog.info(TAG, "parse title&content time : " + (end - start));

                if(cancelled) {
                    return "";
                }

                // Images are prepared and links normalised only for the standard template.
                if(!isTravel) {
                    processImages(doc, isTravel);
                    if (normalizeLinks) {
                        fixAnchorLinks(doc);
                    }
                }

                if(cancelled) {
                    return "";
                }

                // The whole document is serialised as the page to load.
                output = doc.outerHtml();
                DebugLog.debug(TAG, "html parser result: " + output);


            } catch (IOException e) {
                e.printStackTrace();
                return "";
            }
            return output;
        }

        /**
         * 将模板css中的远程图片地址替换为本地图片路径
         * @param doc
         * @param isTravel
         */
        private void replaceCssUrls(Document doc, boolean isTravel) {
            if(!isTravel) {
                Element target = doc.getElementById("ab_css");
                String css = target.html();
                css = css.replace("http://storage.frontend.example/blog-h5/blog-share/images/pages/ico_sprt.png",
                        "file:///android_asset/img/ico_sprt.png");
                css = css.replace("http://storage.frontend.example/blog-h5/blog-share/images/pages/50.gif",
                        "file:///android_asset/img/50.gif");
                css = css.replace("http://storage.frontend.example/blog-h5/blog-share/images/pages/ico_logo.png",
                        "file:///android_asset/img/icon_load_default.png");
                css = css.replace("http://storage.frontend.example/blog-h5/blog-share/images/pages/ico_imgfail.png",
                        "file:///android_asset/img/icon_load_default.png");
                css = css.replace("http://storage.frontend.example/blog-h5/blog-share/images/pages/ico_imgerr.png",
                        "file:///android_asset/img/icon_load_error.png");
                target.html(css);
            }
        }

        /**
         * 注入js代码的逻辑
         * @param doc
         * @param isTravel
         */
        private void injectScripts(Document doc, boolean isTravel) {
            String jsUrl = BlogApplication.getInstance().fileCache.getScriptUrl(isTravel);
            Element target = doc.getElementById("ab_js_jquery");
            target.attr("src", "file:///android_asset/jquery-2.1.3.min.js");
            target = doc.getElementById("ab_js_jquery_mobile");
            target.attr("src", "file:///android_asset/jquery.mobile-events.min.js");
            target = doc.getElementById("ab_js_media_element");
            target.attr("src", "file:///android_asset/MediaElementJS/mediaelement-and-player.min.js");
            target = doc.getElementById("ab_css_media_element");
            target.attr("href", "file:///android_asset/MediaElementJS/mediaelementplayer.min.css");
            target = doc.getElementById("ab_js");
            target.attr("src", jsUrl);
        }

        /**
         * Sets the content element's class to its prefix plus a size class: 1 small, 2 middle, 3
         * large, 4 extra large; any other level leaves the class as in the template.
         */
        private void applyFontSize(Document doc, boolean isTravel) {
            Element aElement;
            if (isTravel)
                aElement = doc.getElementById("ab_article_content");
            else
                aElement = doc.getElementById("article");
            String prefix;
            if (isTravel)
                prefix = "articl_content";
            else
                prefix = "b-content";

            switch (textSize) {
                case 1: // 小
                    aElement.attr("class", prefix + " bl-small");
                    break;
                case 2: // 普通
                    aElement.attr("class", prefix + " bl-middle");
                    break;
                case 3: // 大
                    aElement.attr("class", prefix + " bl-large");
                    break;
                case 4: // 特大
                    aElement.attr("class", prefix + " bl-xlarge");
                    break;
            }
        }
        /**
         * Gives each usable img a sequential img_N id, its local and original links, a placeholder
         * class and a click handler, and records one ArticleImageInfo per numbered image, so N,
         * the list position and the viewer index all line up.
         */
        private void processImages(Document doc, boolean isTravel) throws IOException {
            final boolean isWiFiAvailable = NetworkUtils.isWifiConnected(context);
            boolean allowLoadImages;
            // Images may load on Wi-Fi always, and off Wi-Fi only when the image setting is on.
            if (isWiFiAvailable) {
                allowLoadImages = true;
            } else {
                allowLoadImages = imageDownloadEnabled;
            }
            String type;
            Element img;
            String src;
            // The author name opens the author's page through the bridge.
            Element aElement = doc.getElementById("ab_poster_auther_name");
            if (aElement != null) {
                aElement.attr("onclick", "window.reader_event.clickHeader()");
            }
            Elements imgElements = doc.getElementsByTag("img");
            int len = imgElements.size();
            int index = 0;
            // index counts only images that get an id, so skipped images do not leave gaps; for
            // example poster, author and one body image become img_0, img_1 and img_2.
            for(int i = 0; i < len; i++) {
                if(cancelled) {
                    return;
                }
                img = imgElements.get(i);

                String id = "" + img.id();
                Element parent = img.parent();

                // 封面图和作者头像
                boolean isPoster = id.startsWith("ab_poster_bg");
                boolean isAuthor = id.startsWith("ab_poster_auther_head");
                if (isAuthor) {
                    img.attr("type", "avatar");
                }

                // Template images are all travel images plus the poster and author head; they take
                // their source from src, while body images take it from the name attribute kept by
                // cleanArticleBody.
                boolean isTemplate = isTravel || isPoster || isAuthor;
                //去掉图片原来的其他点击事件
                if (!TextUtils.isEmpty(parent.tagName()) && parent.tagName().equals("a")) {
                    parent.removeAttr("href");
                }

                if (isTemplate) {
                    src = img.attr("src");
                } else {
                    src = img.attr("name");
                }

                // Images without a source are skipped without an id or a record.
                if(TextUtils.isEmpty(src)) {
                    continue;
                }

                // 地址已经处理，直接赋值返回
                if(src.startsWith("file")) {
                    img.attr("src", src);
                    img.attr("src_link", src);
                    img.attr("ori_link", src);
                    continue;
                }
                // 处理视频播放图的逻辑
                if("video_play".equals(src)) {
                    String newSrc = img.attr("src");
                    img.attr("src", newSrc);
                    img.attr("src_link", newSrc);
                    img.attr("ori_link", newSrc);
                    continue;
                }

                img.attr("id", "img_" + index);
                img.attr("img_type", "image");

                if(!cancelled) {
                    // Each numbered image starts in DEFAULT state unless the task was cancelled.
                    readerManager.setImageState(articleId, src, ReaderDetailManager.ImageState.DEFAULT);
                }

                //设置刚开始默认的本地图片路径地址
                String newSrc = Uri.fromFile(BlogApplication.getInstance().fileCache.getCachedFile(src)).toString();

                // Body images get the Wi-Fi placeholder class on Wi-Fi or when loading is not
                // allowed, and the mobile-network class when loading is allowed off Wi-Fi.
                if(!isTemplate) {
                    if (allowLoadImages) {
                        if (isWiFiAvailable) {
                            img.attr("class", "b-wifi-defimg");
                        } else {
                            img.attr("class", "b-3g-defimg");
                        }
                    } else {
                        img.attr("class", "b-wifi-defimg");
                    }
                }

                //处理出错的小图片的处理的逻辑
                if(!isTemplate && !TextUtils.isEmpty(img.attr("width"))) {
                    float width = Float.parseFloat(img.attr("width"));
                    float height = Float.parseFloat(img.attr("height"));
                    if(width < 120 || height < 120) {
                        img.attr("class", "b-clr-defimg");
                    }
                }

                // src_link and ori_link are what the download task's scripts use to match and swap
                // images.
                img.attr("src_link", newSrc);
                img.attr("ori_link", src);

                // Only images that are neither poster nor author head count as content and get
                // loading and error styling.
                boolean isOwnerImage = !(isPoster || isAuthor);
                ArticleImageInfo info = new ArticleImageInfo(src, img.attr("type"), img.attr("size"),
                        img.attr("class"), isTemplate, isOwnerImage);
                imageInfosList.add(info);

                // 为正文图片注册点击响应事件
                type = img.attr("type");
                // Face images get no click handler; avatar images open the author page, and all
                // others open the viewer with their index.
                if (!FACE_TYPE.equals(type)) {
                    img.attr("onclick", "window.reader_event" +
                            (AVATAR_TYPE.equals(type) ?
                                    ".clickHeader()" : ".showImageInActivity('" + index + "')")
                    );
                }
                index++;
            }
        }

        private void fixAnchorLinks(Document doc) {
            Elements tags = doc.getElementsByTag("a");
            for (Element element : tags) {
                String href = element.attr("href");
                if (!TextUtils.isEmpty(href)) {
                    if ((href.startsWith("https://")
                            || href.startsWith("http://"))) {
                    } else {
                        element.attr("href", "http://" + href);
                    }
                } else {
                    element.removeAttr("href");
                }
            }
        }

        @Override
        protected void onPostExecute(String output) {
            super.onPostExecute(output);

            // clear this reference so that new ones can be created on demand, and so that it can be GC
            htmlParserTask = null;

            bottomActions.setVisibility(isArticlePublished() ? View.VISIBLE : View.INVISIBLE);
            // Secret articles get a disabled share icon and no share click handler; all others get
            // the normal icon and handler.
            if (article.isSecret()) {
                // 文章不可分享时，显示不可用的分享图标
                shareLayout.setOnClickListener(null);
                shareButton.setImageResource(R.mipmap.icon_share_disabled);
            } else {
                // 文章可分享时，设置默认分享的图标和点击事件
                shareLayout.setOnClickListener(ReaderDetailFragment.this);
                shareButton.setImageResource(R.drawable.selector_icon_article_share);
            }
            commentButton.setText(NumberFormatter.format(commentCount));
            if(webView != null) {
                if(!TextUtils.isEmpty(output)) {
                    try {
                        // The asset folder is the base URL, so relative references in the template
                        // resolve to bundled files; when the page finishes, onPageFinished runs
                        // the render call.
                        webView.loadDataWithBaseURL("file:///android_asset/", output, "text/html", "utf-8", null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    DebugLog.error(TAG, "on article content handler result is empty " + output);
                }
            }
        }
    }
}
