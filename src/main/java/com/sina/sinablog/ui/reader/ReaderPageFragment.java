/*
 * Shows one blog article inside a JavaScript-bridge WebView and links the native title bar, bottom
 * action bar, menus and dialogs to the page. initData renders a cached article right away when
 * ArticleTable has one and also requests a fresh copy through ArticleInfoRequest. renderArticle
 * fills an HTML template with the article JSON, the reader's profile and the font size, then loads
 * it. When that page finishes loading, ReaderWebViewClient starts the like-fans, author,
 * first-comment-page and serial-info requests, and each result is pushed back to the page through
 * callHandler. The page calls back into the handlers that registerJsHandlers sets up for likes,
 * follows, shares, comment actions, jumps and image loading, and the fragment answers through
 * JsCallback objects. onDestroy saves the read progress, then releases the dialogs, the WebView
 * and the share bitmap.
 */
package com.sina.sinablog.ui.reader;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.config.DataConfig2;
import com.sina.sinablog.customview.ProgressWheel;
import com.sina.sinablog.customview.ReaderMenuPopWindow;
import com.sina.sinablog.customview.dialog.BottomSelectDialog;
import com.sina.sinablog.customview.dialog.CommonDialog;
import com.sina.sinablog.customview.dialog.ContributeIncludedDialog;
import com.sina.sinablog.customview.dialog.FontSizeChangeDialog;
import com.sina.sinablog.customview.dialog.SerialArticleCatalogDialog;
import com.sina.sinablog.customview.dialog.SerialIncludeDialog;
import com.sina.sinablog.customview.dialog.SinaProgressDialog;
import com.sina.sinablog.database.ArticleContentDao;
import com.sina.sinablog.database.ArticleSampleTable;
import com.sina.sinablog.database.ArticleTable;
import com.sina.sinablog.database.EditArticleTable;
import com.sina.sinablog.database.SerialArticleReadDb;
import com.sina.sinablog.database.TimeAxisArticleDb;
import com.sina.sinablog.flutter.PageRouter;
import com.sina.sinablog.models.event.AppTheme;
import com.sina.sinablog.models.event.ArticleEvent;
import com.sina.sinablog.models.event.ArticleReadNumberEvent;
import com.sina.sinablog.models.event.ArticleSerialChangeEvent;
import com.sina.sinablog.models.event.BlogEvent;
import com.sina.sinablog.models.event.EventType;
import com.sina.sinablog.models.event.FavouriteChange;
import com.sina.sinablog.models.event.FavouriteDel;
import com.sina.sinablog.models.jsondata.DataArticle;
import com.sina.sinablog.models.jsondata.DataArticleID;
import com.sina.sinablog.models.jsondata.DataArticleSerialInfo;
import com.sina.sinablog.models.jsondata.DataAttentionFansList;
import com.sina.sinablog.models.jsondata.DataCommentReplyList;
import com.sina.sinablog.models.jsondata.DataCommentSubmit;
import com.sina.sinablog.models.jsondata.DataFavouriteAdd;
import com.sina.sinablog.models.jsondata.DataFavouriteDel;
import com.sina.sinablog.models.jsondata.DataString;
import com.sina.sinablog.models.jsondata.DataUserInfo;
import com.sina.sinablog.models.jsonui.Article;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.ArticleInfoRequest;
import com.sina.sinablog.network.ArticleLikeCancelService;
import com.sina.sinablog.network.ArticleLikeFansRequest;
import com.sina.sinablog.network.ArticleLikeService;
import com.sina.sinablog.network.ArticleRequest;
import com.sina.sinablog.network.CommentListApi;
import com.sina.sinablog.network.CommentVoteApi;
import com.sina.sinablog.network.DeleteCommentApi;
import com.sina.sinablog.network.FavouriteApi;
import com.sina.sinablog.network.UserInfoApi;
import com.sina.sinablog.network.serial.SerialArticleNavRequest;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.account.UserInfoSP;
import com.sina.sinablog.ui.base.BaseFragment;
import com.sina.sinablog.ui.comments.CommentReplyDialog;
import com.sina.sinablog.ui.comments.CommentSender;
import com.sina.sinablog.ui.editor.EditorActivity;
import com.sina.sinablog.ui.find.AttentionHelper;
import com.sina.sinablog.ui.reader.share.ShareDialog;
import com.sina.sinablog.ui.reader.share.SharePlatformAdapter;
import com.sina.sinablog.ui.reader.views.ReaderJsBridgeWebView;
import com.sina.sinablog.util.AccountDialogs;
import com.sina.sinablog.util.ArticleEditorLauncher;
import com.sina.sinablog.util.BitmapLoader;
import com.sina.sinablog.util.CommentErrorHandler;
import com.sina.sinablog.util.DisplayUtil;
import com.sina.sinablog.util.JsonMapper;
import com.sina.sinablog.util.Logger;
import com.sina.sinablog.util.PrefsStore;
import com.sina.sinablog.util.ShareImageHelper;
import com.sina.sinablog.util.TextUtil;
import com.sina.sinablog.utils.NetworkUtils;
import com.sina.sinablog.utils.ToastUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

import androidx.core.view.ViewCompat;

import de.greenrobot.event.EventBus;

import lib.web.jsbridge.BridgeWebViewClient;
import lib.web.jsbridge.JsBridge;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文章阅读界面
 *
 */
public class ReaderPageFragment extends BaseFragment implements View.OnClickListener, ShareDialog.ShareDialogListener, CommentSender.CommentListener, ReaderDetailManager.RePostListener, ReaderJsBridgeWebView.OnScrollChangedCallback {

    private static final String TAG = ReaderPageFragment.class.getSimpleName();

    /**
     * These asset URLs replace the test-host stylesheet and script addresses in the HTML template
     * inside renderArticle, so the page takes its styles and scripts from the app's bundled
     * article folder.
     */
    private static final String ARTICLE_INDEX_URL = "file:///android_asset/article/index.html";
    private static final String ARTICLE_CSS_URL = "file:///android_asset/article/index.css";
    private static final String ARTICLE_INDEX_JS_URL = "file:///android_asset/article/index.js";
    private static final String ARTICLE_VENDOR_JS_URL = "file:///android_asset/article/vendor.js";
    private static final String ARTICLE_MANIFEST_JS_URL = "file:///android_asset/article/manifest.js";

    private View titleBar;
    private FrameLayout userPicLayout; //用户头像图层
    private View commentLayout;
    private View placeholderView;
    private View shareLayout;
    private View dividerLine;
    private View commentLoadingView;
    private TextView commentCountText, likeCountText;
    private ViewGroup bottomActionsLayout;
    private View likeLayout;
    private View bottomFunctionLayout;
    private TextView commentText;
    private ImageView commentTextIcon;
    private LinearLayout commentTextLayout;
    private ImageView bottomDividerView;
    private View headerLayout;
    /**
     * Shown by initData, by the tips_view click and by the in-place article jump. Hidden by
     * ReaderWebViewClient.onPageFinished only while isJumping is false.
     */
    ProgressWheel loadingWheel;
    private ImageButton backButton;
    private ImageView moreButton; //更多btn
    private ImageView catalogButton; //专栏目录btn
    private ImageView shareButton;
    /**
     * Hidden by hideTipsView once a cached article is rendered. The tips_view case in onClick also
     * hides it and brings the loading wheel back.
     */
    TextView tipsView;

    /**
     * Views of the submission banner at the bottom of the screen. It is visible only when the
     * fragment was opened with via_outbox_auto, and applyTheme recolours it for both themes.
     */
    private TextView articleSubmitTitle;
    private ImageView articleSubmitClose;//关闭
    private TextView articleSubmitAction;//进入投稿页
    private ImageView articleSubmitShare;//分享
    private ImageView articleSubmitWechat;//微信
    private LinearLayout articleSubmitLayout;
    private LinearLayout articleSubmitSubLayout;
    private View submitShadowDivider;

    /**
     * Never null after readArguments, which turns a missing argument into an empty string. The
     * jump handler replaces it when another article opens in place, and every later request, save
     * and delete uses the new id.
     */
    private String articleId;
    /**
     * Author uid of the shown article. It comes from the arguments and is overwritten by the
     * cached article's blog_uid in initData. showShareDialog and deleteComment call equals on it,
     * so it must not be null when they run.
     */
    String blogUid;
    /**
     * Display name built by DisplayUtil.getDisplayName from the nick and the uid. It is refreshed
     * in renderArticle and before each weibo share or report, and passed to the screen-capture
     * page.
     */
    private String authorName;

    /**
     * When a repost succeeds and this is still empty, prepareShareDescription fills it with at
     * most 50 characters of the cleaned body before it goes to the repost editor.
     */
    private String articleDesc; //文章摘要
    private int readNumber;  //阅读数
    /**
     * Favourite state given by the caller. onDestroy compares it with the article's final
     * is_favourite to decide whether to post a removal event.
     */
    private boolean isFavourite; //收藏状态
    /**
     * Vertical scroll offset in pixels. renderArticle scrolls the WebView to it, and initData
     * replaces the argument value with the cached article's stored progress.
     */
    private int readProgress; //阅读进度

    /**
     * Pixel distance the page must scroll before the header starts to fade in. onScroll shows a
     * worked example.
     */
    private int titleBarHeight = 54;
    private CommonDialog deleteArticleDialog; //删除文章的dialog
    private SinaProgressDialog progressDialog;
    private ReaderMenuPopWindow menuPopWindow; //菜单popupwindow
    /**
     * Backed by the sp_file_textsize store, which keeps the font size under sp_key_textsize.
     * initData reads it and the font dialog writes it.
     */
    private PrefsStore preferences;
    private BottomSelectDialog reportSelectDialog; //举报评论选择框
    private CommonDialog commonDialog;
    /**
     * Circle-crop Glide transformation built in initData over Glide's bitmap pool.
     * DisplayUtil.loadAvatar receives it for the author picture.
     */
    private jp.wasabeef.glide.transformations.CropCircleTransformation blurTransformation;
    private RequestManager glideManager;
    private CommonDialog confirmDialog;
    private CommonDialog draftDialog; //草稿提示框
    private Dialog loadingDialog;
    private FontSizeChangeDialog fontSizeDialog;
    private ContributeIncludedDialog contributeDialog; //投稿弹框
    private SerialIncludeDialog serialIncludeDialog; //专栏收录弹窗
    private SerialArticleCatalogDialog catalogDialog; //专栏目录dialog
    private CommentReplyDialog commentDialog; //评论dialog
    /**
     * Set to true by the AppTheme event and never set back to false in this class. Once it is
     * true, the cached serial include, contribute and catalog dialogs get changeThemeMode before
     * each later show.
     */
    private boolean themeChanged = false; //切换白天黑夜

    /**
     * The first five request helpers are created in initData. favouriteRequest, likeRequest,
     * likeCancelRequest and deleteRequest are created on first use and then reused.
     */
    private CommentListApi commentReplyRequest; //评论列表request
    private FavouriteApi favouriteRequest; // favourite http request
    private ArticleLikeFansRequest attentionFansRequest;
    private UserInfoApi userInfoRequest;
    private SerialArticleNavRequest serialInfoRequest;
    private ArticleInfoRequest articleRequest;
    private ArticleLikeService likeRequest; //喜欢
    private ArticleLikeCancelService likeCancelRequest; //取消喜欢
    private ArticleRequest deleteRequest; //删除
    /**
     * Set in initView. Every message to the page and every page handler goes through it, and
     * onDestroy destroys it once.
     */
    ReaderJsBridgeWebView jsBridgeWebView;

    /**
     * 1-based size sent to the page. The font dialog works with the 0-based index fontSize - 1,
     * and renderArticle rewrites the template's fontSize=2 only when this value differs from 2.
     */
    private int fontSize; //文章页面字体大小，默认为2
    /**
     * Page size for the first comment page and for each cmnt/next-page request. It is also the
     * number of like fans requested.
     */
    private int commentPageSize = 10; //评论页面size
    private boolean reservedFlag = false;
    private boolean isConfigEnabled;
    /**
     * Refreshed on login events. While it is true, like, favourite, include, delivery, serial
     * include and follow open the login screen instead of acting.
     */
    private boolean isLoggedOut = false; //是否未登录
    private boolean currentFavourite; //当前收藏状态
    private boolean isShareImageReady = false;
    private boolean isSerialArticle = false;
    /**
     * Set by the jump handler before an in-place article reload. While it is true, onPageFinished
     * neither hides the loading wheel nor starts the follow-up requests.
     */
    boolean isJumping = false;
    private boolean pendingFavourite = false;
    private boolean pendingReport = false;
    private boolean pendingLike = false;
    private boolean pendingInclude = false;
    private boolean pendingEdit = false;
    private boolean pendingSerialInclude = false;
    /**
     * Read from the serial_index_sequence_positive argument. newInstance does not write that key,
     * so the value defaults to true, and it is passed to the catalog dialog when that dialog is
     * created.
     */
    private boolean isSerialSequencePositive;
    private boolean reservedState;
    private boolean reservedMark;
    private boolean reservedSwitch;
    /**
     * Decides whether initView shows the submission banner and records its impression event.
     */
    private boolean isViaOutboxAuto;

    private float myIn2OutAlpha;
    private float reservedAlpha;
    /**
     * Set just before the template is loaded. onPageFinished reports the time elapsed since then
     * as the draw duration.
     */
    private long pageLoadStartTime;
    private long readTimeFlag;
    private ArrayList<ReaderEntry> commentListeners = new ArrayList<>();
    /**
     * Set when a comment send fails or is filtered, and cleared on a normal success. The next
     * showCommentDialog refills the draft with commentPresenter.getFilterCode().
     */
    private boolean isCommentFailed = false; //有没有发送评论失败

    /**
     * Article shown now. Many action paths read it without a null check, so they rely on a cached
     * load or a render having happened first.
     */
    Article article; //当前显示文章
    private DataArticleSerialInfo serialInfo;
    /**
     * Cleared by showShareDialog and refilled from the page's article/share-img reply.
     * cacheShareImage can replace it with the path of a saved poster.
     */
    private String shareImageUrl; //分享图片地址
    /**
     * Downloaded by ImageSaveTask for articles tagged 日签, turned into a poster by cacheShareImage
     * and recycled in onDestroy.
     */
    private Bitmap shareBitmap; //分享图片bitmap
    private CommentSender commentPresenter;
    private ImageView vipTypeIcon;
    private int commentCount;
    /**
     * Shared instance taken from BlogApplication when reposting. This fragment registers itself as
     * its RePostListener before each request.
     */
    private ReaderDetailManager readerDetailManager;
    private TextView userNameText;
    private ImageView likeButton; //点赞btn
    private TextView likeAnimText;
    private ImageView userPicView; //作者头像
    /**
     * Stored by the cmnt/reply handler and answered once by submitReply, which then clears it. A
     * newer reply request replaces an older one that was never answered.
     */
    private JsBridge.JsCallback replyCallback; //存储进页面的回调，回复后使用

    /**
     * 白/夜色模式切换
     */
    @Override
    protected void applyTheme(int theme) {
        // Only theme values 0 and 1 change anything, and the colours are packed ARGB ints. Theme 1
        // also dims the avatar layer to 0.4 and recolours commentText, two things theme 0 leaves
        // alone; onEventMainThread(AppTheme) puts the avatar alpha back for day mode.
        switch (theme) {
            case 0:
                this.backButton.setImageResource(R.drawable.common_back_dark);
                this.bottomFunctionLayout.setBackgroundColor(-1);
                this.commentTextLayout.setBackgroundResource(R.drawable.shape_find_search);
                this.commentCountText.setTextColor(-36797);
                this.likeCountText.setTextColor(-36797);
                this.titleBar.setBackgroundColor(-1);
                this.userNameText.setTextColor(-13421773);
                this.jsBridgeWebView.setBackgroundColor(-1);
                this.placeholderView.setBackgroundColor(-1);
                this.likeButton.setImageResource(R.drawable.selector_icon_article_like);
                this.dividerLine.setBackgroundColor(-526345);
                this.bottomDividerView.setBackgroundResource(R.drawable.bottom_shadow_bg);
                this.moreButton.setImageResource(R.drawable.common_more_dark);
                this.commentTextIcon.setImageResource(R.mipmap.common_comment_grey);
                this.articleSubmitSubLayout.setBackgroundColor(-1);
                this.submitShadowDivider.setBackgroundResource(R.drawable.standard_shadow_bottom_top);
                this.articleSubmitTitle.setTextColor(-4013374);
                this.articleSubmitClose.setImageResource(R.mipmap.article_submit_close_day);
                this.articleSubmitAction.setTextColor(-1);
                this.articleSubmitAction.setBackgroundResource(R.drawable.article_submit_action_bg);
                this.articleSubmitShare.setImageResource(R.drawable.selector_article_share);
                this.articleSubmitWechat.setImageResource(R.drawable.selector_article_wechat);
                this.catalogButton.setImageResource(R.drawable.common_index);
                break;
            case 1:
                this.backButton.setImageResource(R.drawable.common_back_dark_night);
                this.bottomFunctionLayout.setBackgroundColor(-15132391);
                this.commentTextLayout.setBackgroundResource(R.drawable.shape_find_search_night);
                this.commentText.setTextColor(-10066330);
                this.commentCountText.setTextColor(-6077404);
                this.likeCountText.setTextColor(-6077404);
                this.titleBar.setBackgroundColor(-15132391);
                this.userPicLayout.setAlpha(0.4f);
                this.userNameText.setTextColor(-8355712);
                this.jsBridgeWebView.setBackgroundColor(-15132391);
                this.placeholderView.setBackgroundColor(-15132391);
                this.likeButton.setImageResource(R.drawable.selector_icon_article_like_night);
                this.dividerLine.setBackgroundColor(-14869219);
                this.bottomDividerView.setBackgroundResource(R.mipmap.ab_common_bottom_shade_night);
                this.moreButton.setImageResource(R.drawable.common_more_dark_night);
                this.commentTextIcon.setImageResource(R.mipmap.common_comment_grey_night);
                this.articleSubmitSubLayout.setBackgroundColor(-15132391);
                this.submitShadowDivider.setBackgroundResource(R.drawable.standard_shadow_bottom_top_night);
                this.articleSubmitTitle.setTextColor(-13421773);
                this.articleSubmitClose.setImageResource(R.mipmap.article_submit_close_night);
                this.articleSubmitAction.setTextColor(-6710887);
                this.articleSubmitAction.setBackgroundResource(R.drawable.article_submit_action_bg_night);
                this.articleSubmitShare.setImageResource(R.drawable.selector_article_share_night);
                this.articleSubmitWechat.setImageResource(R.drawable.selector_article_wechat_night);
                this.catalogButton.setImageResource(R.drawable.common_index_night);
                break;
        }
    }

    /**
     * Shows the share sheet at once, then asks the page for a share image URL, which arrives later
     * through the JS callback. Returns quietly while no article is loaded.
     */
    public void showShareDialog() {
        if (article == null) return;
        ShareDialog dialog = new ShareDialog(getActivity(), themeMode);
        dialog.setShareListener(this);
        dialog.setShareItemsEnabled(true);
        // Marks the sheet as the reader's own article. blogUid must be non-null here because
        // equals is called on it.
        if (blogUid.equals(LoginManager.getInstance().getAccount().uid)) {
            dialog.setOwnArticle();
        }

        // Repost stays hidden for the reader's own articles and whenever allow_repost is 0, which
        // onFail sets after the A00116 code.
        if (!isOwnArticle() && article.getAllow_repost() != 0) {
            dialog.setRepostHidden(false);
        } else {
            dialog.setRepostHidden(true);
        }

        dialog.show();
        // Cleared so a URL from an earlier share is not reused when the page answers without one.
        shareImageUrl = null;

        // The reply is read as a JSONObject with a url key. A missing key throws JSONException,
        // which is printed and leaves shareImageUrl null.
        jsBridgeWebView.callHandler("article/share-img", new JSONObject(), new JsBridge.JsCallback() {
            @Override
            public void onCallback(Object data) {
                if (data != null) {
                    try {
                        JSONObject jsonObject = (JSONObject) data;
                        shareImageUrl = jsonObject.getString("url");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Handles a chosen share target. The link is the share_format_url_article resource filled with
     * articleId, the title has its HTML removed, and the description falls back to the common
     * share text when the content is empty. SHARE_MEDIA.SINA items are told apart by textResId and
     * run in-app actions. Every other media goes to the host ReaderPageActivity's shareManager, so
     * the fragment must be hosted by that activity.
     */
    @Override
    public void onShareTargetSelected(SharePlatformAdapter.ShareItem item) {
        if (article == null) return;
        String url = getString(R.string.share_format_url_article, articleId);
        String title = Html.fromHtml(article.getArticle_title()).toString();
        String description = TextUtils.isEmpty(article.getContent()) ? getString(R.string.share_common_content) : article.getContent();
        if (shareImageUrl != null && shareImageUrl.startsWith("https")) {
            shareImageUrl = "";
        }
        if (TextUtils.isEmpty(description)) {
            //摘要为空时使用文章正文
            description = article.getArticle_body();
        }

        // The else branch prepares the shareManager for the chosen platform, then shares the link
        // with the title, description, image URL, poster flag and article id.
        if (item.media == SHARE_MEDIA.SINA) {
            switch (item.textResId) {
                //分享到新浪微博
                case R.string.share_app_weibo:
                    // When cacheShareImage has saved a poster, the image is shared with a
                    // templated text made from the title and link. Otherwise the weibo share
                    // screen gets the author name and the page's image URL.
                    if (isShareImageReady) { //日签
                        String noticeText = String.format(getContext().getResources().getString(R.string.weibo_share_article_template), title, url);
                        ShareImageHelper.shareToApp(5, this.shareImageUrl, getContext(), noticeText);
                    } else { //普通文章
                        authorName = DisplayUtil.getDisplayName(article.getUser_nick(), article.getBlog_uid());
                        ActivityNavigator.shareToWeibo(getActivity(), articleId, title, authorName, shareImageUrl, url);
                    }
                    break;
                //分享到新浪微圈
                case R.string.share_app_circle:
                    // Guests go to login with the FROM_READER_DETAIL_FRAGMENT source. The
                    // BlogEvent handler checks the same tag after a phone bind.
                    if (LoginManager.getInstance().isGuest())
                        ActivityNavigator.startLoginWithSource(getActivity(), false, "FROM_READER_DETAIL_FRAGMENT");
                    else {
                        // Opens the flutter circle share list, passing the article id and author
                        // uid as route parameters.
                        Map params = new HashMap<>();
                        params.put("article_id", articleId);
                        params.put("blog_uid", blogUid);
                        PageRouter.openPage(getContext(), "flutter://circleShareList", params);
                    }
                    break;
                case R.string.share_app_sinablog:
                    if (LoginManager.getInstance().isGuest())
                        ActivityNavigator.startLoginWithSource(getActivity(), false, "FROM_READER_DETAIL_FRAGMENT");
                    else {
                        // The repost result comes back through this fragment's RePostListener
                        // methods: onRepostStart shows a cancellable progress dialog, and
                        // onSuccess or onFail closes it.
                        readerDetailManager = BlogApplication.getInstance().readerDetailManager;
                        readerDetailManager.setListener(this);
                        readerDetailManager.requestRePost(articleId);
                    }
                    break;
                case R.string.share_app_copy:
                    try {
                        // Copies the article link to the clipboard. Any exception, such as a
                        // missing clipboard service, is caught, shown as a toast and logged to the
                        // tracker.
                        ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(url);
                        ToastUtils.makeShortToast(getContext(), R.string.share_toast_copy);
                    } catch (Exception e) {
                        ToastUtils.makeShortToast(getContext(), R.string.share_toast_copy_error);
                        BlogApplication.tracker.logMessage("ReaderPageFragment ClipboardManager error : " + e.getMessage());
                    }
                    break;
                case R.string.share_app_screen_capture:
                    BlogApplication.tracker.trackEvent("", "", "BS_ARTICLE_SHARE_SCREENSHOTSHARE", null);

                    // Captures the WebView's drawing cache, stores the bitmap in the media store
                    // and passes the returned URI string to ScreenCaptureActivity. Drawing cache
                    // is switched off again right after the insert, and insertImage returns null
                    // when storing fails.
                    jsBridgeWebView.setDrawingCacheEnabled(true);
                    Bitmap drawingCache = Bitmap.createBitmap(jsBridgeWebView.getDrawingCache());
                    String insertedUrl = MediaStore.Images.Media.insertImage(jsBridgeWebView.getContext().getContentResolver(), drawingCache, "article_capture", null);
                    jsBridgeWebView.setDrawingCacheEnabled(false);
                    Intent intent = new Intent(getActivity(), ScreenCaptureActivity.class)
                            .putExtra("user_nick", authorName) // 作者昵称或者备注名
                            .putExtra("article_title", title) // 文章标题
                            .putExtra("article_url", url + "?qrcode=1") // 文章地址
                            .putExtra("article_capture_uri", insertedUrl);// 网页截图的 insert Uri

                    startActivity(intent);
                    break;
                case R.string.share_app_more:
                    // Falls back to the system chooser, with the title as subject and the link as
                    // text. The chooser is started only while the activity is alive, and errors
                    // from the launch are printed and dropped.
                    Intent intent2 = new Intent();
                    intent2.setAction(Intent.ACTION_SEND);
                    intent2.setType("text/plain");
                    intent2.putExtra(Intent.EXTRA_SUBJECT, title);
                    intent2.putExtra(Intent.EXTRA_TEXT, url);
                    Intent chooserIntent = Intent.createChooser(intent2, getString(R.string.common_share));

                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            getActivity().startActivity(chooserIntent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } else {
            ((ReaderPageActivity) getActivity()).shareManager.prepareForPlatform(getActivity(), item);
            ((ReaderPageActivity) getActivity()).shareManager.shareLinkWithArticle(jsBridgeWebView.getContext(), item.media, title, description, shareImageUrl, url, isShareImageReady, articleId);
        }
    }

    /**
     * Requests the article detail with a tag made of TAG plus articleId and passes the flag to
     * ArticleRequestCallback. initData passes true only when nothing is cached, login refreshes
     * pass false, and in-place jumps pass true.
     */
    private void loadArticle(final boolean fetchCommentAndUserInfoAfterLoad) {
        articleRequest.fetchArticleInfo(new ArticleRequestCallback(this, TAG + articleId, TAG, fetchCommentAndUserInfoAfterLoad),
                articleId, blogUid, ReaderDetailManager.MODE_DETAIL);
    }

    /**
     * Asks for the article's serial navigation. A successful response with data shows the catalog
     * button, sets isSerialArticle from serial_attribute == 1 and forwards the payload to the
     * page. A failed request or a response without data hides the button. Called from
     * onPageFinished.
     */
    private void loadSerialInfo() {
        SerialArticleNavRequest.SerialArticleNavCallback callback = new SerialArticleNavRequest.SerialArticleNavCallback(TAG) {
            @Override
            public void onRequestFail(ResponseResult<DataArticleSerialInfo> response) {
                catalogButton.setVisibility(View.GONE);
            }

            @Override
            public void onRequestSucc(Object data) {
                if (data instanceof DataArticleSerialInfo) {
                    serialInfo = (DataArticleSerialInfo) data;
                    if (serialInfo.isSucc() && serialInfo.data != null) {
                        isSerialArticle = serialInfo.serial_attribute == 1;
                        catalogButton.setVisibility(View.VISIBLE);
                        sendSerialInfo(serialInfo);
                    } else {
                        catalogButton.setVisibility(View.GONE);
                    }
                }
            }
        };
        serialInfoRequest.requestSerialArticleNav(callback, articleId);
    }


    /**
     * Fetches one page of blog comments and forwards a successful list to the page through
     * cmnt/init. Failures are ignored. onPageFinished asks for page 1 with commentPageSize, and
     * later pages go through the cmnt/next-page handler.
     */
    private void loadComments(int pageSize, int pageIndex) {
        CommentListApi.CommentListTask task = new CommentListApi.CommentListTask(TAG) {
            @Override
            public void onRequestFail(ResponseResult<DataCommentReplyList> response) {

            }

            @Override
            public void onRequestSucc(Object result) {
                if (result instanceof DataCommentReplyList) {
                    DataCommentReplyList dataCommentReplyList = (DataCommentReplyList) result;
                    if (dataCommentReplyList.isSucc()) {
                        sendCommentList(dataCommentReplyList);
                    }
                }
            }
        };
        commentReplyRequest.getCommentPage(task, "blog", articleId, pageSize, pageIndex);
    }

    /**
     * @param articleId 文章id
     * @param commentId 评论id
     * @param callback  回传给页面的回调
     */
    private void deleteComment(final String articleId, String commentId, final JsBridge.JsCallback callback) {
        // Deletes one comment. The fourth argument is 1 when the logged-in uid equals the
        // article's blogUid and 0 otherwise. The page callback receives {state:0} on failure and
        // {state:1, data:{isDel:true}} on success.
        new DeleteCommentApi().deleteComment(new DeleteCommentApi.DeleteCommentTask(TAG) {
            @Override
            public void onRequestFail(ResponseResult<DataCommentSubmit> response) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.putOpt("state", 0);
                    callback.onCallback(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Logger.info(TAG, "删除跟帖失败！" + response.getTag());
            }

            @Override
            public void onRequestSucc(Object result) {
                sendDataCallback(callback, "isDel", true);
                Logger.info(TAG, "删除跟帖成功！");
            }
        },
                articleId,
                commentId,
                "blog",
                blogUid.equals(BlogApplication.getInstance().getLoginUid()) ? 1 : 0,
                "",
                "",
                "");
    }

    /**
     * Votes for a comment, and the result is only logged. The cmnt/agree handler has already
     * answered the page with success before this request finishes.
     */
    private void likeComment(final String articleId, String commentId) {
        new CommentVoteApi().voteComment(new CommentVoteApi.CommentVoteTask(TAG) {
            @Override
            public void onRequestFail(ResponseResult<DataCommentSubmit> response) {
                Logger.info(TAG, "支持跟帖失败！" + response.getTag());
            }

            @Override
            public void onRequestSucc(Object result) {
                Logger.info(TAG, "支持跟帖成功！");
            }
        },
                "",
                articleId,
                commentId,
                "",
                "",
                "");
    }

    /**
     * Fetches up to commentPageSize readers who liked the article and pushes them, converted by
     * JsonMapper, to the page's user-like-list/init handler. Failures are ignored.
     */
    private void loadAttentionFans() {
        ArticleLikeFansRequest.ArticleLikeFansCallback callback = new ArticleLikeFansRequest.ArticleLikeFansCallback(TAG) {
            @Override
            public void onRequestSucc(Object obj) {
                if (obj instanceof DataAttentionFansList) {
                    DataAttentionFansList data = (DataAttentionFansList) obj;
                    sendAttentionList(data);
                }
            }

            @Override
            public void onRequestFail(ResponseResult<DataAttentionFansList> response) {
            }
        };

        attentionFansRequest.fetchLikeFans(callback, articleId, "up", "0", commentPageSize);
    }


    /**
     * Loads the author's profile as seen by the logged-in reader, then refreshes the header and
     * the page's user card. article must be set, because its blog_uid is read when the request is
     * built. A special error code opens its dialog only when the reader is the author.
     */
    private void loadUserInfo() {
        UserInfoApi.GetUserInfoTask task = new UserInfoApi.GetUserInfoTask(TAG) {
            @Override
            public void onRequestFail(ResponseResult<DataUserInfo> response) {
            }

            @Override
            public void onRequestSucc(Object obj) {
                if (obj instanceof DataUserInfo) {
                    DataUserInfo data = (DataUserInfo) obj;
                    updateUserCard(data);

                    if (CommentErrorHandler.isSpecialCode(data.getCode())) {
                        if (BlogApplication.getInstance().getLoginUid().equals(article.getBlog_uid())) {
                            CommentErrorHandler.handleSpecialCodeError(getActivity(), themeMode, data.getCode());
                        }
                    }
                }
            }
        };

        userInfoRequest.getUserInfo(task, BlogApplication.getInstance().getLoginUid(), article.getBlog_uid());
    }

    /**
     * Packs the launch values under the keys readArguments reads, and the overridden setArguments
     * parses them at once. serial_index_sequence_positive is not written here, so
     * isSerialSequencePositive keeps its default of true.
     */
    public static ReaderPageFragment newInstance(String articleId, String blogUid, String articleDesc, int readNumber, boolean isFavourite, int readProgress, boolean isViaOutboxAutoUpload) {
        Bundle bundle = new Bundle();
        bundle.putString("article_id", articleId);
        bundle.putString("blog_uid", blogUid);
        bundle.putString("article_desc", articleDesc);
        bundle.putInt("article_read_number", readNumber);
        bundle.putBoolean("is_favourite", isFavourite);
        bundle.putInt("article_read_progress", readProgress);
        bundle.putBoolean("via_outbox_auto", isViaOutboxAutoUpload);
        ReaderPageFragment readerPageFragment = new ReaderPageFragment();
        readerPageFragment.setArguments(bundle);
        return readerPageFragment;
    }

    /**
     * Places the floating like text over the like button after a 100 ms delay, which gives the
     * bottom bar time to lay out. The button's screen x becomes the left margin inside the
     * RelativeLayout. With the button at screen x 540, top 10 and bottom 58, the text gets
     * leftMargin 540 and topMargin 68.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 延迟0.1秒，按点赞按钮的位置放置点赞动画文字
        likeButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                likeButton.getLocationOnScreen(location);
                int locationX = location[0];

                RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) likeAnimText.getLayoutParams();
                layoutParam.leftMargin = locationX;
                layoutParam.topMargin = likeButton.getTop() + likeButton.getBottom();
                bottomActionsLayout.updateViewLayout(likeAnimText, layoutParam);//设置该lp布局给你要更改的控件。
            }
        }, 100);
    }

    /**
     * Runs after the views exist. It reads login state and the stored font size, creates the
     * request helpers and attaches ReaderWebViewClient before anything is loaded, so
     * onPageFinished can start the follow-up requests. It then renders a cached article at once or
     * requests the article from the network, shows the loading wheel, registers the JS handlers
     * and pre-fetches the share image URL.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {

        isLoggedOut = LoginManager.getInstance().isGuest();

        articleRequest = new ArticleInfoRequest();
        serialInfoRequest = new SerialArticleNavRequest();
        attentionFansRequest = new ArticleLikeFansRequest();
        userInfoRequest = new UserInfoApi();
        commentReplyRequest = new CommentListApi();

        isConfigEnabled = DataConfig2.isConfigEnabled();
        glideManager = Glide.with(getActivity());

        preferences = new PrefsStore(getActivity(), "sp_file_textsize");
        // The default of 2 matches the fontSize=2 already in the HTML template, so renderArticle
        // leaves that text unchanged in the default case.
        fontSize = preferences.getIntOrDefault("sp_key_textsize", 2);

        blurTransformation = new jp.wasabeef.glide.transformations.CropCircleTransformation(Glide.get(getActivity()).getBitmapPool());
        jsBridgeWebView.setWebViewClient(new ReaderWebViewClient(jsBridgeWebView));

        // A cached copy is rendered at once inside a synthetic DataArticle with code "0", with
        // blogUid and readProgress taken from the cache. A refresh is then requested with false.
        // Without a cache, the request passes true.
        if (ArticleTable.queryLatestCacheArticle(articleId) != null) {
            article = ArticleTable.queryLatestCacheArticle(articleId);
            DataArticle tmpData = new DataArticle();
            tmpData.setCode("0");
            tmpData.data = article;
            if (article != null) {
                blogUid = article.getBlog_uid();
                readProgress = article.getArticleProgress();
                renderArticle(tmpData);
                loadArticle(false);
                hideTipsView();
            }
        } else {
            loadArticle(true);
        }

        // Night mode draws the wheel at 0.6 alpha. bringToFront keeps it above the WebView until
        // onPageFinished hides it.
        loadingWheel.setVisibility(View.VISIBLE);
        loadingWheel.setAlpha(themeMode == 0 ? 1f : 0.6f);
        loadingWheel.bringToFront();

        registerJsHandlers();

        // Pre-fetches the share image URL the same way showShareDialog does, so shares started
        // from the page's own buttons can use it.
        JSONObject jsonObject = new JSONObject();
        jsBridgeWebView.callHandler("article/share-img", jsonObject, new JsBridge.JsCallback() {
            @Override
            public void onCallback(Object data) {
                if (data != null) {
                    try {
                        JSONObject jsonObject = (JSONObject) data;
                        shareImageUrl = jsonObject.getString("url");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        BlogApplication.tracker.trackEvent("wzx", "", "BS_ARTICLE_CLICK", null);
    }

    /**
     * Binds the views and configures the WebView. The more button stays disabled and the bottom
     * bar invisible until renderArticle loads a page, and the header starts hidden so onScroll can
     * fade it in. isViaOutboxAuto must already be set by setArguments, because it decides whether
     * the submission banner appears.
     */
    @Override
    protected void initView(View view) {

        // ***********************************  title bar ***********************/
        titleBar = view.findViewById(R.id.titleBar);
        backButton = (ImageButton) titleBar.findViewById(R.id.btn_back);
        moreButton = (ImageView) titleBar.findViewById(R.id.iv_more);
        catalogButton = (ImageView) titleBar.findViewById(R.id.iv_menu_catalog);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        titleBar.setOnTouchListener(onDoubleClick);
        moreButton.setOnClickListener(this);
        moreButton.setEnabled(false);
        catalogButton.setOnClickListener(this);
        headerLayout = titleBar.findViewById(R.id.header_layout);
        userPicLayout = (FrameLayout) headerLayout.findViewById(R.id.user_pic_layout);
        userPicView = (ImageView) headerLayout.findViewById(R.id.iv_user_pic);
        userNameText = (TextView) headerLayout.findViewById(R.id.tv_name);
        vipTypeIcon = (ImageView) headerLayout.findViewById(R.id.iv_user_vip_type);

        bottomActionsLayout = (ViewGroup) view.findViewById(R.id.layout_bottom_actions);
        bottomFunctionLayout = view.findViewById(R.id.bottom_function_layout);
        placeholderView = view.findViewById(R.id.view_placeholder);
        loadingWheel = (ProgressWheel) view.findViewById(R.id.progress_loading);
        tipsView = (TextView) view.findViewById(R.id.tips_view);//加载提示

        commentLayout = view.findViewById(R.id.comment_layout);
        commentLoadingView = commentLayout.findViewById(R.id.comment_loading);
        commentLayout.setOnClickListener(this);
        // 评论数
        commentCountText = (TextView) view.findViewById(R.id.reader_commentlist_btn);
        view.findViewById(R.id.reader_commentlist_layout).setOnClickListener(this);

        // 点赞btn
        likeLayout = view.findViewById(R.id.reader_like_layout);
        likeButton = (ImageView) likeLayout.findViewById(R.id.reader_like_btn);
        likeAnimText = (TextView) view.findViewById(R.id.reader_like_anim);
        likeCountText = (TextView) likeLayout.findViewById(R.id.reader_like_count);
        likeLayout.setOnClickListener(this);
        // 分享
        shareLayout = view.findViewById(R.id.reader_share_layout);
        shareLayout.setOnClickListener(this);
        shareButton = (ImageView) view.findViewById(R.id.reader_share_btn);
        dividerLine = view.findViewById(R.id.divider_line);
        bottomDividerView = (ImageView) view.findViewById(R.id.iv_bottom_divider);

        //webview 这个载体
        jsBridgeWebView = (ReaderJsBridgeWebView) view.findViewById(R.id.reader_webview);
        try {
            // Removes the searchBoxJavaBridge_ object that some older WebView builds expose to
            // page script. Any error from the call is printed and ignored.
            jsBridgeWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Wide viewport, overview mode and the single-column layout fit the template to the screen
        // width, and zoom stays available.
        jsBridgeWebView.getSettings().setLoadWithOverviewMode(true);
        jsBridgeWebView.getSettings().setSupportZoom(true);
        jsBridgeWebView.getSettings().setBuiltInZoomControls(true);
        jsBridgeWebView.getSettings().setUseWideViewPort(true);
        jsBridgeWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        jsBridgeWebView.setOnScrollChangedCallback(this);

        // Debugging of page content is turned on only for debuggable builds on KitKat or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (view.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        bottomActionsLayout.setVisibility(View.INVISIBLE);
        headerLayout.setOnClickListener(this);
        // Alpha 0 with height 0 hides the header immediately and sets it to GONE.
        animateHeaderAlpha(0.0f, 0);

        commentText = (TextView) view.findViewById(R.id.comment_text);
        commentTextIcon = (ImageView) view.findViewById(R.id.comment_text_icon);
        commentTextLayout = (LinearLayout) view.findViewById(R.id.comment_text_layout);

        articleSubmitLayout = (LinearLayout) view.findViewById(R.id.article_submit_layout);
        articleSubmitSubLayout = (LinearLayout) view.findViewById(R.id.article_submit_sub_layout);
        submitShadowDivider = view.findViewById(R.id.article_submit_shadow_divider);

        articleSubmitTitle = (TextView) view.findViewById(R.id.article_submit_title);
        articleSubmitClose = (ImageView) view.findViewById(R.id.article_submit_close);//关闭
        articleSubmitAction = (TextView) view.findViewById(R.id.article_submit_action);//进入投稿页
        articleSubmitShare = (ImageView) view.findViewById(R.id.article_submit_share);//分享
        articleSubmitWechat = (ImageView) view.findViewById(R.id.article_submit_wechat);//微信

        // The banner is visible only for via_outbox_auto launches, which also log a Tgdialog
        // impression.
        articleSubmitLayout.setVisibility(isViaOutboxAuto ? View.VISIBLE : View.GONE);
        if (isViaOutboxAuto) {
            BlogApplication.tracker.trackEvent("Tgdialog", "", "Tgbg", null);
        }
        articleSubmitClose.setOnClickListener(this);
        articleSubmitAction.setOnClickListener(this);
        articleSubmitShare.setOnClickListener(this);
        articleSubmitWechat.setOnClickListener(this);
    }

    /**
     * Called when a repost succeeds. It closes the progress dialog, posts TYPE_ARTICLE_REPOST with
     * this.articleId, fills articleDesc if needed and opens the repost editor with the id the
     * manager reported. When the fragment is detached, the application context launches the
     * editor, and article must be set because its title is read.
     */
    @Override
    public void onSuccess(String articleId) {
        //dismiss转发弹框
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();

        EventBus.getDefault().post(new ArticleEvent(EventType.TYPE_ARTICLE_REPOST, this.articleId));
        //prepare share description
        prepareShareDescription();
        //显示转发成功提示
        ToastUtils.makeShortToast(getActivity(), R.string.transpond_to_my_blog);
        //进入转发编辑界面
        ActivityNavigator.startBlogTranspond(getActivity() == null ? BlogApplication.getInstance() : getActivity(), articleId, article.getArticle_title(), articleDesc, shareImageUrl);
        BlogApplication.tracker.trackEvent("", "", "BS_ARTICLE_SHARE", new String[][]{
                {"to", "blog"},
                {"uid", BlogApplication.getInstance().getLoginUid()},
                {"articleid", articleId}
        });
    }

    /**
     * Called when a repost fails. Code A00116 clears allow_repost on the article, so the next
     * share sheet hides repost. A non-empty message opens the special-code dialog or shows a
     * toast, except for S10003, which stays silent; an empty message shows the generic failure
     * toast.
     */
    @Override
    public void onFail(String code, String msg) {
        //dismiss转发弹框
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
        if ("A00116".equals(code) && article != null) {
            article.setAllow_repost(0);
        }
        if (!TextUtils.isEmpty(msg)) {
            if (CommentErrorHandler.isSpecialCode(code)) {
                CommentErrorHandler.handleSpecialCodeError(getActivity(), themeMode, code);
            } else if (!"S10003".equals(code)) {
                ToastUtils.makeShortToast(getActivity(), msg);
            }
        } else {
            ToastUtils.makeShortToast(getActivity(), R.string.transpond_failed);
        }
    }

    /**
     * Returns false when blogUid is null or empty, so an article whose author is unknown counts as
     * someone else's.
     */
    private boolean isOwnArticle() {
        return !TextUtils.isEmpty(blogUid) && blogUid.equals(BlogApplication.getInstance().getLoginUid());
    }

    /**
     * The progress dialog is cancellable, and cancelListener dismisses it on cancel.
     */
    @Override
    public void onRepostStart() {
        loadingDialog = SinaProgressDialog.create(getActivity(), "", true, cancelListener);
        loadingDialog.show();
    }

    /**
     * Runs only when articleDesc is empty. Line breaks and tabs are removed, HTML tags are
     * stripped and the text is cut to 50 characters, so a 120-character result keeps its first 50;
     * an empty result leaves articleDesc null. The article body must be non-null.
     */
    private void prepareShareDescription() {
        if (TextUtils.isEmpty(articleDesc)) {
            String description = TextUtil.stripHtmlTags(article.getArticle_body().replaceAll("(\r\n|\r|\n|\n\r|\t)", ""));
            if (!TextUtils.isEmpty(description)) {
                if (description.length() > 50) {
                    articleDesc = description.substring(0, 50);
                } else {
                    articleDesc = description;
                }
            } else {
                articleDesc = null;
            }
        }
    }

    /**
     * 取消时关闭 loadding框
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    };

    /**
     * Recomputes which menu rows apply to the current article. It does nothing until the menu
     * exists and an article is loaded. isSerialArticle is refreshed from serialInfo first, because
     * several rows depend on it.
     */
    private void updateMenuVisibility() {
        if (menuPopWindow != null) {
            boolean isOwnArticle = isOwnArticle();
            if (serialInfo != null && serialInfo.data != null) {
                isSerialArticle = serialInfo.serial_attribute == 1;
            }
            if (article != null) {
                boolean isReposted = article.getIs_repost() == 1; //转发文
                // Favourite is hidden for drafts, and report is hidden for the reader's own
                // articles.
                if (menuPopWindow.ll_menu_fav != null) { //收藏
                    menuPopWindow.ll_menu_fav.setVisibility(article.isDraft() ? View.GONE : View.VISIBLE);
                }
                if (menuPopWindow.ll_menu_report != null) {
                    menuPopWindow.ll_menu_report.setVisibility(isOwnArticle ? View.GONE : View.VISIBLE);
                }
                // Include is hidden for reposts and for the reader's own secret or draft articles.
                // Every other case shows it.
                if (menuPopWindow.ll_menu_include != null) { //收录
                    if (isReposted)
                        menuPopWindow.ll_menu_include.setVisibility(View.GONE);
                    else if (isOwnArticle && (article.isSecret() || article.isDraft()))
                        menuPopWindow.ll_menu_include.setVisibility(View.GONE);
                    else {
                        menuPopWindow.ll_menu_include.setVisibility(View.VISIBLE);
                    }
                }

                // Serial include appears only for the reader's own article when that article is
                // not yet serial and is neither a repost, a secret article nor a draft.
                if (menuPopWindow.ll_menu_serial_include != null) { //专栏收录
                    if (isReposted || article.isSecret() || article.isDraft()) {
                        menuPopWindow.ll_menu_serial_include.setVisibility(View.GONE);
                    } else if (isOwnArticle && !isSerialArticle) {
                        menuPopWindow.ll_menu_serial_include.setVisibility(View.VISIBLE);
                    } else {
                        menuPopWindow.ll_menu_serial_include.setVisibility(View.GONE);
                    }
                }
                // Go-to-serial shows for serial articles. Delivery shows only for the reader's own
                // article that is not a repost, not secret and not a draft.
                if (menuPopWindow.ll_menu_to_serial != null) {
                    menuPopWindow.ll_menu_to_serial.setVisibility(isSerialArticle ? View.VISIBLE : View.GONE);
                }
                if (menuPopWindow.ll_menu_delivery != null) {
                    if (isReposted)
                        menuPopWindow.ll_menu_delivery.setVisibility(View.GONE);
                    else if (isOwnArticle && !article.isSecret() && !article.isDraft()) {
                        menuPopWindow.ll_menu_delivery.setVisibility(View.VISIBLE);
                    } else {
                        menuPopWindow.ll_menu_delivery.setVisibility(View.GONE);
                    }
                }
                // Edit needs ownership and no repost, delete needs only ownership, and share is
                // hidden for secret or draft articles.
                if (menuPopWindow.ll_menu_edit != null) {
                    menuPopWindow.ll_menu_edit.setVisibility(isOwnArticle && !isReposted ? View.VISIBLE : View.GONE);
                }
                if (menuPopWindow.ll_menu_del != null) {
                    menuPopWindow.ll_menu_del.setVisibility(isOwnArticle ? View.VISIBLE : View.GONE);
                }
                if (menuPopWindow.ll_menu_share != null) {
                    if (article.isSecret() || article.isDraft())
                        menuPopWindow.ll_menu_share.setVisibility(View.GONE);
                    else
                        menuPopWindow.ll_menu_share.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Sets the header's alpha and shifts it down by height * (1 - alpha) with zero duration, so
     * the change is immediate; alpha 0.25 with height 120 moves it 90 pixels. Only an alpha of
     * exactly 0 makes the header GONE. Animation errors are printed and ignored.
     */
    private void animateHeaderAlpha(float alpha, int height) {
        try {
            ViewCompat.animate(headerLayout).alpha(alpha).translationY(height * (1 - alpha)).setDuration(0).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        headerLayout.setVisibility((alpha == 0.0f) ? View.GONE : View.VISIBLE);
    }

    /**
     * Sends the new theme to the page as isNight and sets themeChanged, so the cached dialogs are
     * re-themed on their next show. It also sets the avatar layer's alpha to 0.99 for day or 0.4
     * for night.
     */
    @Override
    public void onEventMainThread(AppTheme theme) {
        super.onEventMainThread(theme);
        themeMode = theme.theme;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("isNight", themeMode);
            jsBridgeWebView.callHandler("article/change-night", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        themeChanged = true;
        if (userPicLayout != null) {
            userPicLayout.setAlpha(themeMode == 0 ? 0.99f : 0.4f);
        }
    }

    /**
     * Stores the new serial class id on the article. The id must be numeric or parseInt throws,
     * and the article must already be loaded.
     */
    public void onEventMainThread(ArticleSerialChangeEvent event) {
        if (!TextUtils.isEmpty(event.serialId)) {
            article.setClass_id(Integer.parseInt(event.serialId));
        }
    }

    /**
     * On login or phone-bind login, refreshes isLoggedOut. For a real account it sends the
     * reader's uid, avatar, nick and vip type to the page through reader/init, using empty nick
     * and vip type when no stored profile exists, and then refreshes the article with false.
     */
    public void onEventMainThread(BlogEvent blogEvent) {
        if (blogEvent == null) {
            return;
        }
        switch (blogEvent.eventType) {
            // 登陆后刷新
            case TYPE_LOGIN:
            case TYPE_LOGIN_BIND_PHONE: //绑定手机登录
                isLoggedOut = LoginManager.getInstance().isGuest();
                if (!isLoggedOut) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.putOpt("blog_uid", BlogApplication.getInstance().getLoginUid());
                        jsonObject.putOpt("user_pic", BlogApplication.getInstance().getUserAvatarUrl());
                        if (UserInfoSP.getInstance() != null && UserInfoSP.getInstance().loadUserInfo() != null) {
                            jsonObject.putOpt("user_nick", UserInfoSP.getInstance().loadUserInfo().getUser_nick());
                            jsonObject.putOpt("vip_type", UserInfoSP.getInstance().loadUserInfo().getVip_type());
                        } else {
                            jsonObject.putOpt("user_nick", "");
                            jsonObject.putOpt("vip_type", "");
                        }
                        jsBridgeWebView.callHandler("reader/init", jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    loadArticle(false);
                    // Only a bind that started on this screen, marked with the
                    // FROM_READER_DETAIL_FRAGMENT source, shows the phone-binding protocol dialog.
                    if (blogEvent.eventType == EventType.TYPE_LOGIN_BIND_PHONE) {
                        // 从详情页去绑定手机时，弹框提示协议
                        if (blogEvent.data != null && blogEvent.data.equals("FROM_READER_DETAIL_FRAGMENT")) {
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                AccountDialogs.showSecurityDialog(getActivity(), themeMode, getActivity().getString(R.string.login_bind_phone_protocol));
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 读取传进来的数据
     *
     * @param arguments bundle 包含参数
     */
    private void readArguments(Bundle arguments) {
        // Copies the launch values into fields, and a missing article id becomes an empty string
        // so later equals calls and request tags never see null. Null arguments leave every field
        // unchanged.
        if (arguments != null) {
            articleId = arguments.getString("article_id");
            articleId = articleId == null ? "" : articleId;
            blogUid = arguments.getString("blog_uid");
            articleDesc = arguments.getString("article_desc");
            readNumber = arguments.getInt("article_read_number", 0);
            isFavourite = arguments.getBoolean("is_favourite");
            readProgress = arguments.getInt("article_read_progress", 0);
            isSerialSequencePositive = arguments.getBoolean("serial_index_sequence_positive", true);
            isViaOutboxAuto = arguments.getBoolean("via_outbox_auto", false);
        }
    }

    /**
     * Parses the bundle before handing it to the superclass, so the fields are ready before any
     * view is built.
     */
    @Override
    public void setArguments(Bundle args) {
        readArguments(args);
        super.setArguments(args);
    }

    /**
     * Writes the current values under the same keys that newInstance uses and readArguments reads.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("article_id", articleId);
        outState.putString("blog_uid", blogUid);
        outState.putString("article_desc", articleDesc);
        outState.putInt("article_read_number", readNumber);
        outState.putBoolean("is_favourite", isFavourite);
        outState.putInt("article_read_progress", readProgress);
        super.onSaveInstanceState(outState);
    }

    /**
     * Saves progress while the WebView is still alive, because getScrollY is read from it, and
     * only then releases dialogs, the WebView and the share bitmap. Serial articles also store
     * their scroll position per class id. Every loaded article stores its title and publish date
     * in the time axis table, and ArticleTable gets the scroll offset even when no article ever
     * loaded.
     */
    @Override
    public void onDestroy() {
        if (article != null) {
            if (isSerialArticle) {
                int scrollY = jsBridgeWebView.getScrollY();
                SerialArticleReadDb.saveReadProgress(blogUid, String.valueOf(article.getClass_id()),
                        articleId, article.getArticle_title(), scrollY);
            }
            TimeAxisArticleDb.saveArticleFields(articleId, article.getArticle_title(), article.getArticle_pubdate());
        }
        ArticleTable.updateLatestProgress(articleId, jsBridgeWebView.getScrollY());
        // If the article was opened as a favourite but ends with is_favourite 0, a removal event
        // is posted for its id.
        if (isFavourite && article != null && article.getIs_favourite() == 0) {
            FavouriteDel.eventBusFavDel(article.getArticle_id());
        }
        // Listeners are cleared before each dialog is dismissed, so no callback reaches this
        // fragment after it is gone.
        if (fontSizeDialog != null) {
            fontSizeDialog.setClickCallbackListener(null);
            fontSizeDialog.dismiss();
            fontSizeDialog = null;
        }
        if (deleteArticleDialog != null) {
            deleteArticleDialog.setClickCallbackListener(null);
            deleteArticleDialog.dismiss();
            deleteArticleDialog = null;
        }
        if (draftDialog != null) {
            draftDialog.setClickCallbackListener(null);
            draftDialog.dismiss();
            draftDialog = null;
        }
        if (contributeDialog != null) {
            contributeDialog.destroy();
            contributeDialog = null;
        }
        if (serialIncludeDialog != null) {
            serialIncludeDialog.destroy();
            serialIncludeDialog = null;
        }
        if (catalogDialog != null) {
            catalogDialog.destroy();
            catalogDialog = null;
        }
        if (commentDialog != null) {
            commentDialog.destroy();
            commentDialog = null;
        }
        // Stops loading and detaches the client so onPageFinished no longer fires, then blanks the
        // page and destroys the view. The isDestroyed check skips all of this on a second call.
        if (jsBridgeWebView != null && !jsBridgeWebView.isDestroyed()) {
            jsBridgeWebView.stopLoading();
            jsBridgeWebView.setWebViewClient(null);
            jsBridgeWebView.loadDataWithBaseURL("about:blank", "<html></html>", "text/html", "UTF-8", null);
            jsBridgeWebView.removeAllViews();
            jsBridgeWebView.destroy();
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        if (progressDialog != null) progressDialog.dismiss();
        if (menuPopWindow != null) menuPopWindow.dismiss();
        if (shareBitmap != null) {
            shareBitmap.recycle();
            shareBitmap = null;
        }
        super.onDestroy();
        if (commentListeners != null)
            commentListeners.clear();
    }

    /**
     * Confirms and deletes the current article. The dialog is created once and re-themed later,
     * its message depends on whether the article is a draft, and nothing happens if it is already
     * showing. On confirm the network must be available; the request and the progress dialog are
     * created together on first use, so progressDialog exists whenever deleteRequest does.
     */
    private void showDeleteArticleDialog() {
        if (deleteArticleDialog == null) {
            deleteArticleDialog = new CommonDialog(getActivity(), themeMode);
        } else {
            deleteArticleDialog.applyTheme(getActivity(), themeMode);
        }
        deleteArticleDialog.setMessage(article.isDraft() ? R.string.article_drag_delete_msg : R.string.article_list_delete_msg);
        if (deleteArticleDialog.isShowing()) {
            return;
        }
        deleteArticleDialog.setClickCallbackListener(new CommonDialog.ClickCallbackListener() {
            @Override
            public void fromCancel(CommonDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void fromSure(CommonDialog dialog) {
                dialog.dismiss();
                if (!NetworkUtils.checkNetwork(getActivity())) {
                    return;
                }

                if (deleteRequest == null) {
                    deleteRequest = new ArticleRequest();
                    progressDialog = SinaProgressDialog.create(getActivity(), getString(R.string.loading_msg_wait), false, null);
                }
                progressDialog.show();

                final String tag = "Delete_" + articleId;
                ArticleRequest.ArticleCallback callback = new ArticleRequest.ArticleCallback(tag, TAG) {
                    @Override
                    public void onRequestFail(ResponseResult<DataArticleID> response) {
                        handleDeleteResult(false, response.getDetail());
                    }

                    @Override
                    public void onRequestSucc(Object result) {
                        if (result instanceof DataArticleID) {
                            DataArticleID res = (DataArticleID) result;
                            boolean deleted;
                            // Success means the server echoed this article's id back. Otherwise
                            // code A00038 is also treated as deleted.
                            if (res.isSucc() && res.data != null) {
                                String articleId = res.data.getArticle_id();
                                deleted = ReaderPageFragment.this.articleId.equals(articleId);
                            } else {
                                deleted = "A00038".equals(res.getCode());
                            }
                            handleDeleteResult(deleted, res.getCode());
                        }
                    }
                };

                deleteRequest.deleteArticle(callback, articleId);
            }
        });
        deleteArticleDialog.show();
    }

    /**
     * On success, removes the article from the three local stores, posts TYPE_ARTICLE_DEL_SUCC
     * with the article and closes the screen if the fragment is still attached. On failure, a
     * special code opens its dialog, S10003 stays silent, and anything else shows the failure
     * toast. A network failure passes response.getDetail() as the code.
     */
    private void handleDeleteResult(boolean success, String code) {
        if (progressDialog != null && progressDialog.isShowing() && getActivity() != null) {
            progressDialog.dismiss();
        }
        if (success) {
            if (getActivity() != null) {
                ToastUtils.makeShortToast(getActivity(), R.string.common_del_ok);
            }
            ArticleTable.deleteByArticleId(articleId);
            ArticleSampleTable.deleteByArticleId(articleId);
            ArticleContentDao.deleteArticle(articleId);
            EventBus.getDefault().post(new ArticleEvent(EventType.TYPE_ARTICLE_DEL_SUCC, article));
            if (isAdded()) {
                getActivity().finish();
            }
        } else {
            if (getActivity() != null) {
                if (CommentErrorHandler.isSpecialCode(code)) {
                    CommentErrorHandler.handleSpecialCodeError(getActivity(), themeMode, code);
                } else if (!"S10003".equals(code)) {
                    ToastUtils.makeShortToast(getActivity(), R.string.common_del_failed);
                }
            }
        }
    }

    /**
     * Builds a new font dialog and preselects index fontSize - 1. Each pick stores value + 1 and
     * sends it to the page through article/change-font. With the default of 2, index 1 is
     * preselected, and picking index 3 stores and sends 4.
     */
    private void showFontSizeDialog() {
        fontSizeDialog = new FontSizeChangeDialog(getActivity(), themeMode);
        if (fontSizeDialog.isShowing()) {
            return;
        }
        fontSizeDialog.setClickCallbackListener(new FontSizeChangeDialog.FontSizeClickListener() {
            @Override
            public void onSelect(FontSizeChangeDialog dialog, int value) {
                JSONObject jsonObject = new JSONObject();
                try {
                    fontSize = value + 1;
                    preferences.putInt("sp_key_textsize", fontSize);
                    jsonObject.putOpt("fontSize", fontSize);
                    jsBridgeWebView.callHandler("article/change-font", jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        fontSizeDialog.show(true, fontSize - 1);
    }

    /**
     * Asks the page to scroll itself to its comment section.
     */
    private void scrollToComment() {
        jsBridgeWebView.callHandler("cmnt/scroll-to");
    }

    /**
     * 本地已有草稿的提示框
     */
    private void showDraftDialog() {
        // The dialog is built once and re-themed on later calls. On confirm it opens the editor
        // for the current article through ArticleEditorLauncher.
        if (draftDialog == null) {
            draftDialog = new CommonDialog(getActivity(), themeMode);
            draftDialog.setMessage(R.string.reader_edit_had_local_draft);
        } else {
            draftDialog.applyTheme(getActivity(), themeMode);
        }
        if (draftDialog.isShowing()) {
            return;
        }
        draftDialog.setClickCallbackListener(new CommonDialog.ClickCallbackListener() {
            @Override
            public void fromCancel(CommonDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void fromSure(CommonDialog dialog) {
                dialog.dismiss();
                ArticleEditorLauncher.openEditor(getActivity(), article, themeMode);
            }
        });
        draftDialog.show();
    }

    /**
     * Shows the serial include dialog. It is created on first use with a true first argument and
     * reused afterwards with false, and after a theme change the cached dialog is re-themed first.
     * Errors, including a null article, are printed and ignored.
     */
    private void showSerialInclude() {
        try{
            if (serialIncludeDialog == null) {
                if (getActivity() != null) {
                    serialIncludeDialog = new SerialIncludeDialog(getActivity(), themeMode);
                    serialIncludeDialog.show(true, blogUid, article.getClass_id(), articleId);
                }
            } else {
                if(themeChanged) {
                    serialIncludeDialog.changeThemeMode(themeMode);
                    serialIncludeDialog.show(false, blogUid, article.getClass_id(), articleId);
                }
                else {
                    serialIncludeDialog.show(false, blogUid, article.getClass_id(), articleId);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Uses the same create-once pattern as showSerialInclude for the contribute dialog. The click
     * is tracked with the article id, and errors are logged to the tracker instead of thrown.
     */
    private void showContributeDialog() {
        try {
            if (contributeDialog == null) {
                if (getActivity() != null) {
                    contributeDialog = new ContributeIncludedDialog(getActivity(), themeMode);
                    contributeDialog.show(true, article);
                }
            } else {
                if (themeChanged) {
                    contributeDialog.changeThemeMode(themeMode);
                    contributeDialog.show(false, article);
                } else {
                    contributeDialog.show(false, article);
                }
            }
            BlogApplication.tracker.trackEvent("", "", "BS_ARTICLE_INCLUDE_CLICK", new String[][]{{"articleid", articleId}});
        } catch (Exception e) {
            BlogApplication.tracker.logMessage("ReaderPageFragment showContributeIncludedDialog error : " + e.getMessage());
        }
    }

    /**
     * Opens the serial catalog with the author uid, the class id as text, the article id, the
     * title and the current scroll offset. The sequence flag is fixed when the dialog is first
     * created, and errors are printed and ignored.
     */
    private void showSerialCatalog() {
        try{
            int scrollY = jsBridgeWebView.getScrollY();
            if (catalogDialog == null) {
                if (getActivity() != null) {
                    catalogDialog = new SerialArticleCatalogDialog(getActivity(), themeMode,
                            isSerialSequencePositive);
                    catalogDialog.show(true, blogUid, String.valueOf(article.getClass_id()), articleId, article.getArticle_title(), scrollY);
                }
            } else {
                if(themeChanged) {
                    catalogDialog.changeThemeMode(themeMode);
                    catalogDialog.show(false, blogUid, String.valueOf(article.getClass_id()), articleId, article.getArticle_title(), scrollY);
                }
                else {
                    catalogDialog.show(false, blogUid, String.valueOf(article.getClass_id()), articleId, article.getArticle_title(), scrollY);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void dismissCatalogDialog() {
        if(catalogDialog != null) catalogDialog.dismiss();
    }

    /**
     * Picks one of four icons from the theme and the favourite state. Nothing happens before the
     * menu exists.
     */
    protected void updateFavouriteIcon(boolean isFavourite) {
        if (menuPopWindow != null) {
            int iconRes;
            if (themeMode == 0) {
                iconRes = isFavourite ? R.mipmap.reader_menu_fav_selected : R.mipmap.reader_menu_fav;
            } else {
                iconRes = isFavourite ? R.mipmap.reader_menu_fav_selected_night : R.mipmap.reader_menu_fav_night;
            }
            menuPopWindow.iv_menu_fav.setImageResource(iconRes);
        }
    }

    /**
     * INVISIBLE keeps the bottom bar's space in the layout, while the placeholder is removed from
     * the layout when hidden.
     */
    private void setBottomBarVisible(boolean showTippingButton) {
        bottomActionsLayout.setVisibility(showTippingButton ? View.VISIBLE : View.INVISIBLE);
        placeholderView.setVisibility(showTippingButton ? View.VISIBLE : View.GONE);
    }

    /**
     * Re-derives isSerialArticle from serialInfo when it has data, then shows the catalog button
     * only for serial articles.
     */
    private void refreshSerialState() {
        if (serialInfo != null && serialInfo.data != null) {
            isSerialArticle = serialInfo.serial_attribute == 1;
        }
        if (catalogButton != null) {
            if (isSerialArticle) {
                catalogButton.setVisibility(View.VISIBLE);
            } else {
                catalogButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 1 means favourited. The update is skipped while the fragment is detached.
     */
    private void setFavouriteState(int isFavourite) {
        if (isAdded()) updateFavouriteIcon(isFavourite == 1);
    }

    /**
     * 处理 收藏/取消收藏 结果
     *
     * @param isFav   要进行的操作
     * @param tmpData 返回数据
     */
    private void handleFavouriteResult(boolean isFav, boolean success, Object tmpData) {
        // Shows the result only while attached, but on success it always writes is_favourite to
        // the article or the local store and posts a FavouriteChange event. A failed add with code
        // A00078 still marks the icon as favourited before the message toast. S10003 is silent for
        // both add and delete, and a network failure with null data shows nothing.
        if (isAdded()) {
            if (success) {
                ToastUtils.makeShortToast(BlogApplication.getInstance(), isFav ? R.string.favourite_favourited : R.string.common_cancel_favourite);
                updateFavouriteIcon(isFav);
            } else if (getActivity() != null && !getActivity().isFinishing()) {
                if (tmpData instanceof DataFavouriteAdd) {
                    DataFavouriteAdd obj = (DataFavouriteAdd) tmpData;
                    final String code = obj.getCode();
                    if (CommentErrorHandler.isSpecialCode(code)) {
                        CommentErrorHandler.handleSpecialCodeError(getActivity(), themeMode, code);
                    } else {
                        if (!"S10003".equals(code)) {
                            if ("A00078".equals(code)) {
                                updateFavouriteIcon(true);
                            }
                            ToastUtils.makeShortToast(getActivity(), obj.getMsg());
                        }
                    }
                } else if (tmpData instanceof DataFavouriteDel) {
                    DataFavouriteDel obj = (DataFavouriteDel) tmpData;
                    if (CommentErrorHandler.isSpecialCode(obj.getCode())) {
                        CommentErrorHandler.handleSpecialCodeError(getActivity(), themeMode, obj.getCode());
                    } else {
                        if (!"S10003".equals(obj.getCode())) {
                            ToastUtils.makeShortToast(getActivity(), obj.getMsg());
                        }
                    }
                }
            }
        }
        if (success) {
            if (article != null) {
                article.setIs_favourite(isFav ? 1 : 0);
                ArticleContentDao.updateFavourite(article);
            } else {
                ArticleContentDao.updateFavouriteById(articleId, isFav ? 1 : 0);
            }
            FavouriteChange.eventBusFavChange(isFav, tmpData);
        }
    }

    /**
     * 收藏/取消收藏
     */
    private void toggleFavourite(boolean isFav) {
        // isFav is the current state: true removes the favourite and false adds it. The tracked
        // type is no for a removal and yes for an add. The request uses only the article id, and
        // handleFavouriteResult covers the case where no article object is loaded.
        if (favouriteRequest == null) {
            favouriteRequest = new FavouriteApi();
        }

        if (isFav) {
            FavouriteApi.FavouriteDelTask mDeleteTask = new FavouriteApi.FavouriteDelTask("HttpFavouriteDel", TAG) {
                @Override
                public void onRequestSucc(Object result) {
                    if (result instanceof DataFavouriteDel) {
                        DataFavouriteDel obj = (DataFavouriteDel) result;
                        handleFavouriteResult(false, obj.isSucc(), result);
                    }
                }

                @Override
                public void onRequestFail(ResponseResult<DataFavouriteDel> response) {
                    handleFavouriteResult(false, false, null);
                }
            };
            favouriteRequest.deleteFavourite(mDeleteTask, this.articleId);
        } else {
            FavouriteApi.FavouriteAddTask mAddTask = new FavouriteApi.FavouriteAddTask("HttpFavouriteAdd", TAG) {
                @Override
                public void onRequestSucc(Object result) {
                    if (result instanceof DataFavouriteAdd) {
                        DataFavouriteAdd obj = (DataFavouriteAdd) result;
                        handleFavouriteResult(true, obj.isSucc(), result);
                    }
                }

                @Override
                public void onRequestFail(ResponseResult<DataFavouriteAdd> response) {
                    handleFavouriteResult(true, false, null);
                }
            };
            favouriteRequest.addFavourite(mAddTask, this.articleId);
        }
        String type = isFav ? "no" : "yes";
        BlogApplication.tracker.trackEvent("", "", "BS_ARTICLE_COLLECT", new String[][]{
                {"userId", BlogApplication.getInstance().getLoginUid()},
                {"type", type}
        });
    }

    /**
     * Ignored while detached. The count goes through setCountText, so 0 shows blank and anything
     * above 99 shows 99+.
     */
    final void updateLikeState(int likeCount, boolean isLike) {
        if (isAdded()) {
            likeButton.setSelected(isLike);
            setCountText(likeCountText, likeCount);
            likeCountText.setSelected(isLike);
        }
    }

    /**
     * Shows the page's like spinner, then cancels when the native button is selected and likes
     * otherwise, so the button's selected state decides the direction.
     */
    private void toggleLike() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("isShowLikeLoading", 1);
            jsBridgeWebView.callHandler("article/change-like-loading", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (likeButton.isSelected()) {
            cancelLike();
        } else {
            BlogApplication.tracker.trackEvent("", "", "BS_ARTICLE_DIANZAN", null);
            like();
        }
    }

    /**
     * 取消喜欢
     */
    private void cancelLike() {
        // Disables the like area until the response arrives, so taps cannot pile up. Success
        // decrements like_num, clears is_like, saves the count, refreshes the bar, posts an
        // ArticleReadNumberEvent and updates the page, so 10 likes become 9. A failed request
        // re-enables the area and shows the response tag.
        likeLayout.setEnabled(false);
        if (likeCancelRequest == null) {
            likeCancelRequest = new ArticleLikeCancelService();
        }
        likeCancelRequest.cancelLike(new ArticleLikeCancelService.LikeCancelCallback(TAG) {
            @Override
            public void onRequestFail(ResponseResult<DataString> response) {
                likeLayout.setEnabled(true);
                ToastUtils.makeShortToast(getContext(), response.getTag());
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.putOpt("isShowLikeLoading", 0);
                    jsBridgeWebView.callHandler("article/change-like-loading", jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestSucc(Object result) {
                if (result != null && result instanceof DataString) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.putOpt("isShowLikeLoading", 0);
                        jsBridgeWebView.callHandler("article/change-like-loading", jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    DataString data = (DataString) result;
                    if (data.isSucc()) {
                        likeLayout.setEnabled(true);
                        likeButton.setSelected(false);
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            likeButton.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.like_img_scale_set));
                        }
                        article.setLike_num(article.getLike_num() - 1);
                        article.setIs_like(0);
                        ArticleContentDao.updateLikeNum(articleId, article.getLike_num());
                        updateLikeState(article.getLike_num(), article.isLike());
                        ArticleReadNumberEvent event = new ArticleReadNumberEvent();
                        event.articleId = article.getArticle_id();
                        event.read_num = article.getArticle_read_num();
                        event.comment_count = article.getComment_count();
                        event.like_num = article.getLike_num();
                        EventBus.getDefault().post(event);
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.putOpt("isLike", 0);
                            jsBridgeWebView.callHandler("article/change-like-state", jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (getActivity() != null && !getActivity().isFinishing()) {
                        if (CommentErrorHandler.isSpecialCode(data.getCode())) {
                            CommentErrorHandler.handleSpecialCodeError(getActivity(), themeMode, data.getCode());
                        } else {
                            ToastUtils.makeShortToast(getActivity(), data.getMsg());
                        }
                        likeLayout.setEnabled(true);
                    }
                }
            }
        }, articleId);
    }

    /**
     * 喜欢文章
     */
    private void like() {
        // Mirror of cancelLike that adds one to the count and sets is_like to 1. The text and icon
        // animations start as soon as the request is sent, before the server answers.
        likeLayout.setEnabled(false);
        if (likeRequest == null) {
            likeRequest = new ArticleLikeService();
        }
        likeRequest.like(new ArticleLikeService.LikeCallback("HttpLike", TAG) {
            @Override
            public void onRequestFail(ResponseResult<DataString> response) {
                likeLayout.setEnabled(true);
                ToastUtils.makeShortToast(getContext(), response.getTag());
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.putOpt("isShowLikeLoading", 0);
                    jsBridgeWebView.callHandler("article/change-like-loading", jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestSucc(Object result) {
                if (result != null && result instanceof DataString) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.putOpt("isShowLikeLoading", 0);
                        jsBridgeWebView.callHandler("article/change-like-loading", jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    DataString data = (DataString) result;
                    if (data.isSucc()) {
                        likeLayout.setEnabled(true);
                        likeButton.setSelected(true);
                        article.setLike_num(article.getLike_num() + 1);
                        article.setIs_like(1);
                        ArticleContentDao.updateLikeNum(articleId, article.getLike_num());
                        updateLikeState(article.getLike_num(), article.isLike());
                        ArticleReadNumberEvent event = new ArticleReadNumberEvent();
                        event.articleId = article.getArticle_id();
                        event.read_num = article.getArticle_read_num();
                        event.comment_count = article.getComment_count();
                        event.like_num = article.getLike_num();
                        EventBus.getDefault().post(event);
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.putOpt("isLike", 1);
                            jsBridgeWebView.callHandler("article/change-like-state", jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (getActivity() != null && !getActivity().isFinishing()) {
                        if (CommentErrorHandler.isSpecialCode(data.getCode())) {
                            CommentErrorHandler.handleSpecialCodeError(getActivity(), themeMode, data.getCode());
                        } else {
                            ToastUtils.makeShortToast(getActivity(), data.getMsg());
                        }
                        likeLayout.setEnabled(true);
                    }
                }
            }
        }, articleId);
        if (getActivity() != null && !getActivity().isFinishing()) {
            likeAnimText.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.like_text_scale_set));
            likeButton.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.like_img_scale_set));
        }
    }

    /**
     * Loads the avatar from the article's uid and picture, with a placeholder chosen by theme. Vip
     * types 1 and 2 show their badges, and any other value hides the badge.
     */
    private void showAuthorInfo(String userNameStr, int vipType) {
        DisplayUtil.loadAvatar(glideManager, blurTransformation, userPicView, article.getBlog_uid(),
                article.getUser_pic(), themeMode == 0 ?
                        R.mipmap.default_icon_for_user_avatar_small :
                        R.mipmap.default_icon_for_user_avatar_small_night);
        userNameText.setText(userNameStr);
        switch (vipType) {
            case 1:
                vipTypeIcon.setVisibility(View.VISIBLE);
                vipTypeIcon.setImageResource(R.mipmap.vip_yellow_small_icon);
                break;
            case 2:
                vipTypeIcon.setVisibility(View.VISIBLE);
                vipTypeIcon.setImageResource(R.mipmap.vip_blue_small_icon);
                break;
            default:
                vipTypeIcon.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 设置数字，<=0时不显示，>99时显示99+
     *
     * @param tv
     * @param count
     */
    private void setCountText(TextView tv, int count) {
        // For example, 0 or -3 give an empty text, 57 gives 57 and 150 gives 99+. A null view is
        // ignored.
        if (tv == null) {
            return;
        }
        if (count <= 0) {
            tv.setText("");
        } else if (count > 99) {
            tv.setText("99+");
        } else {
            tv.setText(String.valueOf(count));
        }
    }

    final void hideTipsView() {
        if (tipsView != null) {
            tipsView.setVisibility(View.GONE);
        }
    }

    /**
     * 开始编辑文章，先把文章存入编辑表
     */
    private void editArticle() {
        // Replaces any saved edit copy with the current article and resets its edit id to 0. It
        // then opens EditorActivity with the article id and page_from 9, and returns early when
        // there is no article or id.
        if (article == null || TextUtils.isEmpty(articleId)) {
            return;
        }
        Article dbArticle = EditArticleTable.queryByArticleId(articleId);
        if (dbArticle != null) {
            EditArticleTable.deleteByArticleId(articleId);
        }
        article.setEditId(0);
        EditArticleTable.save(article);

        Intent intent = new Intent(getActivity(), EditorActivity.class);
        intent.putExtra("article_id", articleId);
        intent.putExtra("page_from", 9);
        startActivity(intent);
    }

    /**
     * 监听滑动，按滑动距离改变头部透明度
     */
    @Override
    public void onScroll(int l, int t, int oldL, int oldT) {
        // Fades the header in as the page scrolls past titleBarHeight. With a 120-pixel title bar,
        // t = 114 gives (114 - 54) / 120 = 0.5 alpha and a 60-pixel shift. t = 54 or less gives 0,
        // and t = 174 or more is capped at 1.
        int height = titleBar.getHeight();
        int lowerBoundTop = t - titleBarHeight;
        if (lowerBoundTop <= 0) {
            lowerBoundTop = 0;
        }
        float headerAlpha = 1.0f * lowerBoundTop / height;
        animateHeaderAlpha((headerAlpha > 1.0f) ? 1.0f : headerAlpha, height);
    }

    /**
     * Answers the page with {state:1}. The callback must be non-null.
     */
    private void sendSuccessCallback(JsBridge.JsCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("state", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.onCallback(jsonObject);
    }

    /**
     * Answers with {state:1, data:{key:value}}, for example {state:1, data:{isDel:true}}.
     */
    private void sendDataCallback(JsBridge.JsCallback callback, String key, Object data) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("state", 1);
            JSONObject jsonData = new JSONObject();
            jsonData.putOpt(key, data);
            jsonObject.putOpt("data", jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.onCallback(jsonObject);
    }

    /**
     * Copies code, msg, data, duration and time_stamp into a new object and sends it to
     * article-serial/init. Nothing is sent once the WebView is destroyed, and the page's reply is
     * ignored.
     */
    private void sendSerialInfo(DataArticleSerialInfo serialInfoData) {
        if (serialInfoData != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.putOpt("code", serialInfoData.code);
                jsonObject.putOpt("msg", serialInfoData.msg);
                jsonObject.putOpt("data", serialInfoData.data);
                jsonObject.putOpt("duration", serialInfoData.duration);
                jsonObject.putOpt("time_stamp", serialInfoData.time_stamp);
                if (jsBridgeWebView != null && !jsBridgeWebView.isDestroyed()) {
                    jsBridgeWebView.callHandler("article-serial/init", jsonObject, new JsBridge.JsCallback() {
                        @Override
                        public void onCallback(Object data) {
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the article page from the index.html template and loads it. The template is changed
     * in steps: the width comes from the screen, the test-host asset links point to bundled files,
     * night mode gets a body class, and the reader object, font size and article JSON are filled
     * in. The native header and bottom bar are then filled and the view scrolls to readProgress.
     * IO and JSON errors are printed and leave the current page as it was.
     */
    final void renderArticle(DataArticle data) {
        if (data == null) return;
        try {
            String test = BlogApplication.getInstance().readerStore.readTemplate("index.html");


            // Without a template nothing is loaded and the method returns.
            if (TextUtils.isEmpty(test)) {
                Logger.error(TAG, "1" + "HtmlTemplate is not exist!!!");
                return;
            }

            if (getActivity() != null && !getActivity().isFinishing()) {
                // The page's own width measurement is replaced with the screen width in pixels. On
                // a 1080-pixel screen the script gets width =1080 before it scales by
                // devicePixelRatio and dpr.
                WindowManager windowManager = getActivity().getWindowManager();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                // 用屏幕宽度替换页面宽度的计算
                test = test.replace("width = docEl.getBoundingClientRect().width;",
                        "width =" + displayMetrics.widthPixels + "; width = Math.floor(width/window.devicePixelRatio * dpr);");
            }

            // Swaps the four test-host asset links for the bundled ARTICLE_*_URL files.
            String str2 = test.replace("http://test.sina.com.cn/css/index.css", ARTICLE_CSS_URL)
                    .replace("http://test.sina.com.cn/js/manifest.js", ARTICLE_MANIFEST_JS_URL)
                    .replace("http://test.sina.com.cn/js/vendor.js", ARTICLE_VENDOR_JS_URL)
                    .replace("http://test.sina.com.cn/js/index.js", ARTICLE_INDEX_JS_URL);
            if (themeMode == 1) str2 = str2.replace("<body class=\"\">", "<body class=\"night\">");

            JSONObject jsonObject = JsonMapper.articleToJson(data);
            // Guests send empty fields. A signed-in reader sends uid and avatar, plus nick and vip
            // type when a stored profile exists.
            final JSONObject readerData = new JSONObject();
            if (LoginManager.getInstance().isGuest()) {
                readerData.putOpt("blog_uid", "");
                readerData.putOpt("user_nick", "");
                readerData.putOpt("vip_type", "");
                readerData.putOpt("user_pic", "");
            } else {
                readerData.putOpt("blog_uid", BlogApplication.getInstance().getLoginUid());
                readerData.putOpt("user_pic", BlogApplication.getInstance().getUserAvatarUrl());
                if (UserInfoSP.getInstance() != null && UserInfoSP.getInstance().loadUserInfo() != null) {
                    readerData.putOpt("user_nick", UserInfoSP.getInstance().loadUserInfo().getUser_nick());
                    readerData.putOpt("vip_type", UserInfoSP.getInstance().loadUserInfo().getVip_type());
                } else {
                    readerData.putOpt("user_nick", "");
                    readerData.putOpt("vip_type", "");
                }
            }
            // Placeholders are replaced in order: first the reader object, then fontSize=2 only
            // when another size is set, then the article object. A template that lacks a
            // placeholder keeps its default.
            final String readerKeyString = str2.replace("var reader={}", "var reader=" + readerData);
            final String fontSizeString = fontSize == 2 ? readerKeyString : readerKeyString.replace("fontSize=2", "fontSize=" + fontSize);
            String keyString = fontSizeString.replace("var article={}", "var article=" + jsonObject);

            if (jsBridgeWebView != null && !jsBridgeWebView.isDestroyed()) {
                jsBridgeWebView.loadDataWithBaseURL("file:///android_asset/", keyString, "text/html", "utf-8", null);
                moreButton.setEnabled(true);

                if (article != null) {
                    authorName = DisplayUtil.getDisplayName(article.getUser_nick(), article.getBlog_uid());
                    showAuthorInfo(authorName, article.getVip_type());
                    setBottomBarVisible(true);
                    commentCount = article.getComment_count();
                    setCountText(commentCountText, commentCount);
                    updateLikeState(article.getLike_num(), article.isLike());
                    jsBridgeWebView.scrollTo(0, readProgress);
                }

                pageLoadStartTime = System.currentTimeMillis();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips null data or a null result, and ignores the page's reply.
     */
    private void sendCommentList(DataCommentReplyList data) {
        if (data != null && data.result != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.putOpt("result", data.result);
                jsBridgeWebView.callHandler("cmnt/init", jsonObject, new JsBridge.JsCallback() {
                    @Override
                    public void onCallback(Object data) {
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendAttentionList(DataAttentionFansList data) {
        JSONObject jsonObject = JsonMapper.attentionFansToJson(data);
        jsBridgeWebView.callHandler("user-like-list/init", jsonObject, new JsBridge.JsCallback() {
            @Override
            public void onCallback(Object data) {
            }
        });
    }

    /**
     * Dispatches clicks from the title bar, bottom bar and submission banner by view id. Actions
     * that need an account open login for guests instead.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.article_submit_action: {
                if (isLoggedOut) {
                    ActivityNavigator.startLoginWithSource(getActivity(), false, "FROM_READER_DETAIL_FRAGMENT");
                    pendingEdit = true;
                    break;
                }
                ActivityNavigator.startContributeArticle(getActivity(), article);
                break;
            }
            case R.id.article_submit_close: {
                // Slides the banner down by its own height over 500 ms and sets it to GONE when
                // the animation ends.
                articleSubmitLayout.animate().translationY(articleSubmitLayout.getHeight()).setInterpolator(new androidx.interpolator.view.animation.LinearOutSlowInInterpolator())
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animator) {
                                articleSubmitLayout.setVisibility(View.GONE);
                            }
                        }).setDuration(500L).start();
                BlogApplication.tracker.trackEvent("Tgdialog", "", "Close", null);
                break;
            }
            case R.id.article_submit_share: {
                showShareDialog();
                cacheShareImage();
                BlogApplication.tracker.trackEvent("Tgdialog", "", "Share", null);
                break;
            }
            case R.id.article_submit_wechat: {
                // Builds a WEIXIN ShareItem and reuses onShareTargetSelected, which sends non-SINA
                // media to the activity's shareManager.
                onShareTargetSelected(new SharePlatformAdapter.ShareItem(R.string.share_app_weixin,
                        R.drawable.thirdpart_icon_wechat_selector, SHARE_MEDIA.WEIXIN));
                BlogApplication.tracker.trackEvent("Tgdialog", "", "Fxwx", null);
                break;
            }
            case R.id.comment_layout: {
                showCommentDialog();
                break;
            }
            case R.id.header_layout: {
                openUserHome();
                break;
            }
            case R.id.iv_menu_catalog: {
                showSerialCatalog();
                BlogApplication.tracker.trackEvent("", "", "BS_TEXT_CATALOGUE_CLICK", null);
                break;
            }
            case R.id.iv_more: {
                showMoreMenu();
                break;
            }
            case R.id.reader_commentlist_layout: {
                if (!TextUtils.isEmpty(articleId)) {
                    if (article != null) {
                        article.getAllow_comment();
                    }
                    scrollToComment();
                }
                break;
            }
            // Liking needs a connection. Without one, a toast is shown and the method returns
            // before the login check.
            case R.id.reader_like_layout: {
                //喜欢文章
                if (!NetworkUtils.isConnected(BlogApplication.getInstance())) {
                    ToastUtils.makeShortToast(BlogApplication.getInstance(), R.string.common_network_disconnect);
                    return;
                }
                if (isLoggedOut) {
                    ActivityNavigator.startLoginWithSource(getActivity(), false, "FROM_READER_DETAIL_FRAGMENT");
                    pendingLike = true;
                    break;
                }
                toggleLike();
                break;
            }
            case R.id.reader_share_layout: {
                showShareDialog();
                cacheShareImage();
                break;
            }
            case R.id.tips_view: {
                // Brings back the loading wheel with the theme's alpha and hides the tips text.
                loadingWheel.setVisibility(View.VISIBLE);
                loadingWheel.setAlpha(themeMode == 0 ? 1f : 0.6f);
                loadingWheel.bringToFront();
                hideTipsView();
                break;
            }
            default:
                break;
        }
    }

    private void openUserHome() {
        ActivityNavigator.startUserCenterWithArticle(getActivity(), this.blogUid, articleId);
        BlogApplication.tracker.trackEvent("", "", "BS_ARTICLE_USERLOGO", null);
    }

    /**
     * Builds a new menu on every call, applies the visibility rules and the favourite icon, then
     * wires each row to its action.
     */
    private void showMoreMenu() {
        menuPopWindow = new ReaderMenuPopWindow(getActivity(), themeMode);
        updateMenuVisibility();
        if (article != null) {
            setFavouriteState(article.getIs_favourite());
        }
        menuPopWindow.setMenuClickListener(new ReaderMenuPopWindow.readerMenuClickListener() {
            @Override
            public void clickToSerial() {
                ActivityNavigator.startSerialDetail(getActivity(), blogUid, String.valueOf(article.getClass_id()));
                BlogApplication.tracker.trackEvent("", "", "BS_TEXT_CHECK_CLICK", null);
            }

            @Override
            public void clickDel() {
                showDeleteArticleDialog();
            }

            @Override
            public void clickEdit() {
                editArticle();
            }

            @Override
            public void clickInclude() {
                if (isLoggedOut) {
                    ActivityNavigator.startLoginWithSource(getActivity(), false, "FROM_READER_DETAIL_FRAGMENT");
                    pendingInclude = true;
                } else {
                    showContributeDialog();
                }
            }

            @Override
            public void clickReport() {
                if(article == null) return;
                authorName = DisplayUtil.getDisplayName(article.getUser_nick(), article.getBlog_uid());
                ActivityNavigator.startBlogReportForArticle(getActivity(), articleId, blogUid, authorName, article.getArticle_title());
            }

            @Override
            public void clickDelivery() {
                if (isLoggedOut) {
                    ActivityNavigator.startLoginWithSource(getActivity(), false, "FROM_READER_DETAIL_FRAGMENT");
                    pendingEdit = true;
                } else {
                    ActivityNavigator.startContributeArticle(getActivity(), article);
                }
            }

            @Override
            public void clickSerialInclude() {
                if (isLoggedOut) {
                    ActivityNavigator.startLoginWithSource(getActivity(), false, "FROM_READER_DETAIL_FRAGMENT");
                    pendingSerialInclude = true;
                } else {
                    showSerialInclude();
                }
                BlogApplication.tracker.trackEvent("", "", "BS_TEXT_INCLUDE_CLICK", null);
            }

            @Override
            public void clickFav() {
                if (!NetworkUtils.isConnected(BlogApplication.getInstance())) {
                    ToastUtils.makeShortToast(BlogApplication.getInstance(), R.string.common_network_disconnect);
                }
                // The article's current favourite state decides whether the next toggle adds or
                // removes.
                currentFavourite = article.getIs_favourite() == 1;
                if (isLoggedOut) {
                    ActivityNavigator.startLoginWithSource(getActivity(), false, "FROM_READER_DETAIL_FRAGMENT");
                    pendingFavourite = true;
                } else {
                    toggleFavourite(currentFavourite);
                }
            }

            @Override
            public void clickSize() {
                showFontSizeDialog();
            }

            @Override
            public void clickShare() {
                showShareDialog();
                cacheShareImage();
            }
        });
        menuPopWindow.showAtBottom(moreButton);
    }

    /**
     * On a worker thread, saves a poster from the bitmap that ImageSaveTask downloaded, for
     * articles tagged 日签. When saving returns a path, isShareImageReady and shareImageUrl make the
     * next weibo or platform share use the poster. Nothing happens for other articles or before
     * the bitmap exists.
     */
    private void cacheShareImage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (article != null && article.getArticle_tag() != null && article.getArticle_tag().contains("日签")) {
                    if (shareBitmap != null) {
                        String url = ShareImageHelper.saveSignPoster(getActivity(), shareBitmap);
                        if (!TextUtils.isEmpty(url)) {
                            isShareImageReady = true;
                            shareImageUrl = url;
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Tracks a follow or an unfollow according to the author's current attention state, then lets
     * AttentionHelper toggle it. The page receives {state:0} from onResult and {state:1} from
     * onResultWithState, each only while the activity is alive.
     */
    private void toggleAttention(int isAtted, final JsBridge.JsCallback callback) {
        if (AttentionHelper.isStateNone(article.getAttentionState())) {
            BlogApplication.tracker.trackEvent("wzx", "", "BS_USER_ATTENTION_ALL_CLICK", new String[][]{{"blog_uid", blogUid}});
        } else {
            BlogApplication.tracker.trackEvent("wzx", "", "BS_ATT_USER_CNL_CLK", new String[][]{{"blog_uid", blogUid}});
        }
        AttentionHelper.toggleAttentionWithCallback(article, null, getActivity(), new AttentionHelper.AttentionCallback() {
            @Override
            public void onResult(boolean isAttention) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.putOpt("state", 0);
                        callback.onCallback(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResultWithState(boolean isAttention, int state) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    sendSuccessCallback(callback);
                }
            }
        });
    }

    /**
     * Registers every page-to-native handler. Each one reads its payload as a JSONObject, and a
     * missing field throws JSONException, which is printed and ends that call without a reply.
     */
    private void registerJsHandlers() {
        // 关注的响应
        jsBridgeWebView.registerHandler("article/change-att", new JsBridge.JsHandler() {
            // Guests get the page's follow spinner turned off and the login screen. Signed-in
            // readers toggle the follow.
            @Override
            public void handle(Object data, JsBridge.JsCallback callback) {
                if (data != null) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    JSONObject jsonObject = (JSONObject) data;
                    try {
                        String authorUid = jsonObject.getString("authUid");
                        int isAtted = jsonObject.getInt("isAtted");
                        if (isLoggedOut) {
                            setAttentionLoading(false);
                            ActivityNavigator.startLoginWithSource(getActivity(), false, "FROM_READER_DETAIL_FRAGMENT");
                        } else {
                            toggleAttention(isAtted, callback);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // 喜欢的响应
        jsBridgeWebView.registerHandler("article/change-like", new JsBridge.JsHandler() {
            // The payload's articleId and isLike are read, so a payload missing them is rejected.
            // The toggle itself follows the native like button's state.
            @Override
            public void handle(Object data, JsBridge.JsCallback callback) {
                if (data != null) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    JSONObject jsonObject = (JSONObject) data;
                    try {
                        String articleId = jsonObject.getString("articleId");
                        String isLike = jsonObject.getString("isLike");
                        toggleLike();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // 分享的响应
        jsBridgeWebView.registerHandler("article/share", new JsBridge.JsHandler() {
            // Shares from the page's own buttons by type: weibo, wx, wx-time-line or qq, while
            // other types do nothing. For weibo, articles tagged 日签 share the stored image with
            // the template text, and other articles go through the weibo share screen.
            @Override
            public void handle(Object data, JsBridge.JsCallback callback) {
                if (article == null) return;
                if (data != null) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    JSONObject jsonObject = (JSONObject) data;
                    try {
                        String type = jsonObject.getString("type");
                        String url = getString(R.string.share_format_url_article, articleId);
                        String title = article.getArticle_title();
                        String description = TextUtils.isEmpty(article.getContent()) ? getString(R.string.share_common_content) : article.getContent();
                        if (type.equals("weibo")) {
                            BlogApplication.tracker.trackEvent("", "", "BS_ARTICLE_WEIBOSHARE", null);

                            //判断是否是日签
                            if (article.getArticle_tag() != null && article.getArticle_tag().contains("日签")) { //日签
                                String noticeText = String.format(getContext().getResources().getString(R.string.weibo_share_article_template), title, url);
                                ShareImageHelper.shareToApp(5, shareImageUrl, getContext(), noticeText);
                            }
                            else { //普通文章
                                authorName = DisplayUtil.getDisplayName(article.getUser_nick(), article.getBlog_uid());
                                ActivityNavigator.shareToWeibo(getActivity(), articleId, title, authorName, shareImageUrl, url);
                            }
                        } else if (type.equals("wx")) {
                            BlogApplication.tracker.trackEvent("", "", "BS_ARTICLE_WECHATSHARE", null);
                            // The wx types and qq first initialise their SDK on the activity's
                            // shareManager before sharing the link.
                            ReaderPageActivity activity = (ReaderPageActivity) getActivity();
                            activity.shareManager.initWeixin();
                            ((ReaderPageActivity)getActivity()).shareManager.shareLinkWithArticle(jsBridgeWebView.getContext(), SHARE_MEDIA.WEIXIN, title, description, shareImageUrl, url, isShareImageReady, articleId);
                        } else if (type.equals("wx-time-line")) {
                            BlogApplication.tracker.trackEvent("", "", "BS_ARTICLE_WECHATSHARE", null);
                            ReaderPageActivity activity = (ReaderPageActivity) getActivity();
                            activity.shareManager.initWeixin();
                            ((ReaderPageActivity)getActivity()).shareManager.shareLinkWithArticle(jsBridgeWebView.getContext(), SHARE_MEDIA.WEIXIN_CIRCLE, title, description, shareImageUrl, url, isShareImageReady, articleId);
                        } else if (type.equals("qq")) {
                            ReaderPageActivity activity = (ReaderPageActivity) getActivity();
                            activity.shareManager.initTencent(getActivity());
                            ((ReaderPageActivity)getActivity()).shareManager.shareLinkWithArticle(jsBridgeWebView.getContext(), SHARE_MEDIA.QQ, title, description, shareImageUrl, url, isShareImageReady, articleId);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // 支持评论的响应
        jsBridgeWebView.registerHandler("cmnt/agree", new JsBridge.JsHandler() {
            // Answers success right away while the vote runs in the background.
            @Override
            public void handle(Object data, JsBridge.JsCallback callback) {
                if (data != null) {
                    JSONObject jsonObject = (JSONObject) data;
                    try {
                        String mid = jsonObject.getString("mid");
                        likeComment(articleId, mid);
                        sendSuccessCallback(callback);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // 评论翻页的响应
        jsBridgeWebView.registerHandler("cmnt/next-page", new JsBridge.JsHandler() {
            // Requests the page number the page asks for and answers through the captured callback
            // when the request completes.
            @Override
            public void handle(Object data, final JsBridge.JsCallback callback) {
                if (data != null) {
                    JSONObject jsonObject = (JSONObject) data;
                    try {
                        // The page index comes from the page; the page size is commentPageSize. On
                        // failure the raw ResponseResult goes into "data".
                        int page = jsonObject.getInt("page");
                        CommentListApi.CommentListTask task = new CommentListApi.CommentListTask(TAG) {
                            @Override
                            public void onRequestFail(ResponseResult<DataCommentReplyList> response) {
                                try {
                                    JSONObject tmp = new JSONObject();
                                    tmp.putOpt("state", 0);
                                    tmp.putOpt("data", response);
                                    callback.onCallback(tmp);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onRequestSucc(Object result) {
                                if (result instanceof DataCommentReplyList) {
                                    DataCommentReplyList dataCommentReplyList = (DataCommentReplyList) result;
                                    JSONObject resultObject = new JSONObject();
                                    // A successful list replies {state:1, data:{result}}, and a
                                    // non-success response replies {state:0, data:{result}} in the
                                    // same shape.
                                    if (dataCommentReplyList.isSucc()) {
                                        try {
                                            resultObject.putOpt("state", 1);
                                            JSONObject resultData = new JSONObject();
                                            resultData.putOpt("result", dataCommentReplyList.result);
                                            resultObject.putOpt("data", resultData);
                                            callback.onCallback(resultObject);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        try {
                                            resultObject.putOpt("state", 0);
                                            JSONObject resultData = new JSONObject();
                                            resultData.putOpt("result", dataCommentReplyList.result);
                                            resultObject.putOpt("data", resultData);
                                            callback.onCallback(resultObject);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        };
                        commentReplyRequest.getCommentPage(task, "blog", articleId, commentPageSize, page);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // 复制跟帖的响应
        jsBridgeWebView.registerHandler("cmnt/copy", new JsBridge.JsHandler() {
            // The original content arrives URL-encoded and is decoded as UTF-8, so a%20b becomes a
            // b. Empty content or a missing context leaves the page without a reply.
            @Override
            public void handle(Object data, JsBridge.JsCallback callback) {
                if (data != null) {
                    JSONObject jsonObject = (JSONObject) data;
                    try {
                        String mid = jsonObject.getString("mid");
                        String orgContent = jsonObject.getString("orgContent");
                        if (!TextUtils.isEmpty(orgContent)) {
                            String content = URLDecoder.decode(orgContent, "UTF-8");
                            if (getContext() != null) {
                                ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                cm.setText(content);
                                ToastUtils.makeShortToast(getContext(), R.string.copy_succ);
                                sendSuccessCallback(callback);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // 回复跟帖的响应
        jsBridgeWebView.registerHandler("cmnt/reply", new JsBridge.JsHandler() {
            // Opens the reply dialog for the user being answered and keeps the callback for
            // submitReply. The uid is read only as part of the payload check.
            @Override
            public void handle(Object data, JsBridge.JsCallback callback) {
                if (data != null) {
                    JSONObject jsonObject = (JSONObject) data;
                    try {
                        String mid = jsonObject.getString("mid");
                        JSONObject toReplyUser = jsonObject.getJSONObject("toReplyUser");
                        String toUserNick = toReplyUser.getString("nick");
                        String toUserUid = toReplyUser.getString("uid");
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            ActivityNavigator.startCommentReplyDialog(getActivity(), "blog",
                                    toUserNick, articleId, mid, themeMode);
                        }
                        replyCallback = callback;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // 举报跟帖的响应
        jsBridgeWebView.registerHandler("cmnt/report", new JsBridge.JsHandler() {
            // Shows the report choice and answers success at once, before the user picks anything.
            @Override
            public void handle(Object data, JsBridge.JsCallback callback) {
                if (data != null) {
                    JSONObject jsonObject = (JSONObject) data;
                    try {
                        String mid = jsonObject.getString("mid");
                        showReportDialog(mid);
                        sendSuccessCallback(callback);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // 删除跟帖的响应
        jsBridgeWebView.registerHandler("cmnt/del", new JsBridge.JsHandler() {
            // Asks for confirmation first. The page hears back only through deleteComment, after
            // the user confirms.
            @Override
            public void handle(Object data, JsBridge.JsCallback callback) {
                if (data != null) {
                    JSONObject jsonObject = (JSONObject) data;
                    try {
                        String mid = jsonObject.getString("mid");
                        boolean hasReplyList = jsonObject.getBoolean("hasReplyList");
                        String uid = jsonObject.getString("uid");
                        showDeleteCommentDialog(mid, hasReplyList, uid, callback);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // 跳转的响应
        jsBridgeWebView.registerHandler("jump", new JsBridge.JsHandler() {
            // Routes page links. An article link reloads in place, while user, serial, topic,
            // like-list, cmnt and webview links open other screens, and webview opens only http or
            // https URLs. Success is answered after any type, including unknown ones.
            @Override
            public void handle(Object data, JsBridge.JsCallback callback) {
                if (data != null) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = (JSONObject) data;
                        String type = jsonObject.getString("type");
                        JSONObject params = jsonObject.getJSONObject("data");
                        if (type.equals("article")) {
                            // An in-place switch replaces articleId, blanks the page and sets
                            // isJumping before requesting the new article with true.
                            loadingWheel.setVisibility(View.VISIBLE);
                            articleId = params.getString("articleId");
                            isJumping = true;
                            jsBridgeWebView.loadDataWithBaseURL("about:blank","<html></html>", "text/html", "UTF-8", null);
                            loadArticle(true);
                        } else if (type.equals("user")) {
                            String uid = params.getString("uid");
                            ActivityNavigator.startUserCenter(getActivity(), uid);
                        } else if (type.equals("serial")) {
                            String uid = params.getString("uid");
                            String classId = params.getString("classId");
                            ActivityNavigator.startSerialDetail(getActivity(), uid, classId);
                            BlogApplication.tracker.trackEvent("", "", "BS_TEXT_SERIAL", new String[][]{
                                    {"articleid", articleId}
                            });
                        } else if (type.equals("topic")) {
                            String channelId = params.getString("channelId");
                            ActivityNavigator.startThemeInfo(getActivity(), channelId, "", "");
                        } else if (type.equals("like-list")) {
                            String articleId = params.getString("articleId");
                            ActivityNavigator.startReaderLikeList(getActivity(), articleId, article.getLike_num());
                        } else if (type.equals("cmnt")) {
                            String mid = params.getString("mid");
                            ActivityNavigator.startCommentDetail(getActivity(), articleId, mid, "blog");
                        } else if (type.equals("webview")) {
                            String url = params.getString("url");
                            String scheme = Uri.parse(url).getScheme();
                            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                                ActivityNavigator.startJsBridgePage(getActivity(), url);
                            }
                        }

                        sendSuccessCallback(callback);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // 打开专栏目录的响应
        jsBridgeWebView.registerHandler("serial/show-list", new JsBridge.JsHandler() {
            // Opens the catalog. classId is read only to check the payload, because the catalog
            // uses the article's own class id.
            @Override
            public void handle(Object data, JsBridge.JsCallback callback) {
                if (data != null) {
                    JSONObject jsonObject = (JSONObject) data;
                    try {
                        String classId = jsonObject.getString("classId");
                        showSerialCatalog();
                        BlogApplication.tracker.trackEvent("", "", "BS_TEXT_CATALOGUE_CLICK", null);
                        sendSuccessCallback(callback);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // 加载图片的响应
        jsBridgeWebView.registerHandler("load-img", new JsBridge.JsHandler() {
            // Either task answers with the local path of the cached image, or with state 0 when
            // caching gave no path.
            @Override
            public void handle(Object data, JsBridge.JsCallback callback) {
                if (data != null) {
                    JSONObject jsonObject = (JSONObject) data;
                    try {
                        String url = jsonObject.getString("url");
                        // Articles tagged 日签 go through ImageSaveTask so the bitmap is also kept
                        // for the poster; other articles, or a missing article or tag, only get a
                        // cached file.
                        if (article != null && article.getArticle_tag() != null && article.getArticle_tag().contains("日签")) {
                            ImageSaveTask task = new ImageSaveTask();
                            task.setCallback(callback);
                            task.execute(url);
                        } else {
                            ImageCacheTask task = new ImageCacheTask();
                            task.setCallback(callback);
                            task.execute(url);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // 打开图片浏览器的响应
        jsBridgeWebView.registerHandler("show-img-viewer", new JsBridge.JsHandler() {
            // Opens the picture viewer at index over the given list and tracks the URL of the
            // clicked image.
            @Override
            public void handle(Object data, JsBridge.JsCallback callback) {
                if (data != null) {
                    JSONObject jsonObject = (JSONObject) data;
                    try {
                        int index = jsonObject.getInt("index");
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        ArrayList<String> imgUrlList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            imgUrlList.add(jsonArray.getString(i));
                        }
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            ActivityNavigator.startReaderPicture(getActivity(), articleId, index, imgUrlList);
                            BlogApplication.tracker.trackEvent("", "", "BS_ARTICLE_IMG_CLICK", new String[][]{
                                    {"imgurl", imgUrlList.get(index)}
                            });
                        }

                        sendSuccessCallback(callback);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // 视频播放统计
        jsBridgeWebView.registerHandler("count-video", new JsBridge.JsHandler() {
            // Records a video play event. Only the event name is tracked.
            @Override
            public void handle(Object data, JsBridge.JsCallback callback) {
                if (data != null) {
                    JSONObject jsonObject = (JSONObject) data;
                    try {
                        String url = jsonObject.getString("url");
                        BlogApplication.tracker.trackEvent("wzx", "Play", "C", null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // 登录界面
        jsBridgeWebView.registerHandler("show-login", new JsBridge.JsHandler() {
            // Opens login or the main screen when the page asks, while the activity is alive.
            @Override
            public void handle(Object data, JsBridge.JsCallback callback) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    ActivityNavigator.startLoginOrMain(getActivity(), false);
                }
            }
        });
    }

    /**
     * Static, so it keeps no reference to the fragment. It caches the image file off the main
     * thread and answers {state:1, data:{localUrl}}, or {state:0} when no path came back. Without
     * a callback nothing is sent.
     */
    static class ImageCacheTask extends AsyncTask<String, String, String> {
        private JsBridge.JsCallback callback;

        @Override
        protected String doInBackground(String... params) {
            String url = params[0];
            return BitmapLoader.cacheImageFile(url);
        }

        @Override
        protected void onPostExecute(String localUrl) {
            super.onPostExecute(localUrl);
            JSONObject result = new JSONObject();
            if (callback != null) {
                try {
                    if (!TextUtils.isEmpty(localUrl)) {
                        result.putOpt("state", 1);
                        JSONObject data = new JSONObject();
                        data.putOpt("localUrl", localUrl);
                        result.putOpt("data", data);
                        callback.onCallback(result);
                    } else {
                        result.putOpt("state", 0);
                        callback.onCallback(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        public void setCallback(JsBridge.JsCallback callback) {
            this.callback = callback;
        }
    }

    /**
     * Inner class, because it stores the downloaded bitmap in shareBitmap for cacheShareImage. The
     * cached file path is answered in the same shape as ImageCacheTask, through sendDataCallback.
     */
    class ImageSaveTask extends AsyncTask<String, String, String> {
        private JsBridge.JsCallback callback;

        @Override
        protected String doInBackground(String... params) {
            String url = params[0];
            shareBitmap = BitmapLoader.downloadBitmap(url);
            return BitmapLoader.cacheBitmapFile(url, shareBitmap);
        }

        @Override
        protected void onPostExecute(String localUrl) {
            super.onPostExecute(localUrl);
            if (callback != null) {
                if (!TextUtils.isEmpty(localUrl)) {
                    sendDataCallback(callback, "localUrl", localUrl);
                } else {
                    try {
                        JSONObject result = new JSONObject();
                        result.putOpt("state", 0);
                        callback.onCallback(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        public void setCallback(JsBridge.JsCallback callback) {
            this.callback = callback;
        }
    }

    /**
     * Shows or hides the page's follow spinner by sending 1 or 0.
     */
    private void setAttentionLoading(boolean isShow) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("isShowAttLoading", isShow ? 1 : 0);
            jsBridgeWebView.callHandler("article/change-att-loading", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the follow state code to the page.
     */
    private void updateAttentionCode(int isAtted) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("isAtted", isAtted);
            jsBridgeWebView.callHandler("article/change-att-code", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the article's picture with the big avatar and refreshes the header, but only when
     * the response carries userinfo. The mapped profile is pushed to user-card/init in every case
     * while the WebView field is set.
     */
    private void updateUserCard(DataUserInfo data) {
        if (article != null && data != null && data.data != null && data.data.userinfo != null) {
            article.setUser_pic(data.data.userinfo.getUser_pic_big());
            showAuthorInfo(data.data.userinfo.getUser_nick(), data.data.userinfo.getVip_type());
        }

        JSONObject jsonObject = JsonMapper.userInfoToJson(data);
        if (jsBridgeWebView != null) {
            jsBridgeWebView.callHandler("user-card/init", jsonObject, new JsBridge.JsCallback() {
                @Override
                public void onCallback(Object data) {
                }
            });
        }
    }

    /**
     * While the loading view shows, showCommentDialog refuses to open.
     */
    @Override
    public void onCommentSendStart() {
        commentLoadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Only errorCode A00006 or A00102 leads to checking code. Code 1005 asks for phone binding,
     * and a filter code shows its error; both mark the send as failed. Any other code counts as
     * success: the comment is added to the page with its mid and the dialog's text, and the draft
     * is cleared. Other error codes hide the loading view and show the error. code must be
     * non-null, and commentDialog must exist from showCommentDialog.
     */
    @Override
    public void onCommentSendSuccess(String errorCode, String code, String msg, String pictureUrl, String mid) {
        if (errorCode != null && (errorCode.equals("A00006") || errorCode.equals("A00102"))) {
            if (code.equals("1005")) { //绑定手机
                isCommentFailed = true;
                commentLoadingView.setVisibility(View.GONE);
                if (getActivity() != null && !getActivity().isFinishing()) {
                    AccountDialogs.showSecurityDialog(getActivity(), themeMode, getActivity().getString(R.string.comment_bind_phone_protocol));
                }
            } else if (CommentErrorHandler.isFilterCode(code)) {
                isCommentFailed = true;
                commentLoadingView.setVisibility(View.GONE);
                CommentErrorHandler.showFilterCodeError(getActivity(), code);
            } else {
                isCommentFailed = false;
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                commentLoadingView.setVisibility(View.GONE);
                BlogApplication.getInstance().getUserAvatarUrl();
                CommentErrorHandler.showAddSuccess(getActivity(), code);
                // 将评论加入列表中
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.putOpt("mid", mid);
                    jsonObject.putOpt("content", commentDialog.getInputText());
                    jsBridgeWebView.callHandler("cmnt/add-cmnt", jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                commentDialog.setDraftText("");
            }
        } else {
            commentLoadingView.setVisibility(View.GONE);
            CommentErrorHandler.showBlogCodeError(getActivity(), errorCode, "");
        }
    }

    /**
     * Marks the send as failed, so the next dialog restores the filtered draft, and shows the
     * error while the activity is alive.
     */
    @Override
    public void onCommentSendFailed(String msgCode, String msg) {
        isCommentFailed = true;
        if (getActivity() != null && !getActivity().isFinishing()) {
            commentLoadingView.setVisibility(View.GONE);
            CommentErrorHandler.showBlogCodeError(getActivity(), msgCode, msg);
        }
    }

    /**
     * Answers the page's pending reply request with {state:1, data:{mid: replyRes, content:
     * params_0}}, then clears it so the callback fires only once.
     */
    public void submitReply(String jsText, String params_0, String params_1, String params_2, String replyRes, String contributeErrorCode) {
        if (replyCallback != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.putOpt("state", 1);
                JSONObject jsonData = new JSONObject();
                jsonData.putOpt("mid", replyRes);
                jsonData.putOpt("content", params_0);
                jsonObject.putOpt("data", jsonData);
                replyCallback.onCallback(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            replyCallback = null;
        }
    }

    /**
     * Refuses to open while a comment is being sent. Commenting needs allow_comment 1; otherwise
     * the A00111 message is shown. The sender and dialog are built once and re-themed on later
     * opens.
     */
    private void showCommentDialog() {
        //评论发送中
        if (commentLoadingView.getVisibility() == View.VISIBLE) {
            return;
        }
        if (article != null && article.getAllow_comment() == 1) {
            if (commentPresenter == null) {
                commentPresenter = new CommentSender(getActivity(), ReaderPageFragment.this);
            }
            if (commentDialog == null) {
                commentDialog = new CommentReplyDialog(getActivity(), null, themeMode);
                commentDialog.setSender(commentPresenter);
            } else {
                commentDialog.applyTheme(themeMode);
            }
            if (isCommentFailed) {
                commentDialog.setDraftText(commentPresenter.getFilterCode());
            }
            commentDialog.setArticleId(articleId);
            commentDialog.show();
        } else {
            ToastUtils.makeShortToast(getActivity(), R.string.result_code_A00111);
        }
    }

    /**
     * 举报某个评论
     */
    private void showReportDialog(final String commentId) {
        // Builds a new bottom dialog on each call. Choosing report opens the report screen for the
        // comment id, and remove does nothing.
        reportSelectDialog = new BottomSelectDialog(getActivity(), themeMode);
        reportSelectDialog.setClickCallbackListener(new BottomSelectDialog.reportClickListener() {
            @Override
            public void fromReport(BottomSelectDialog dialog) {
                ActivityNavigator.startBlogReport(getActivity(), commentId);
                dialog.dismiss();
            }

            @Override
            public void fromRemove(BottomSelectDialog dialog) {
            }
        });
        if (!reportSelectDialog.isShowing()) {
            reportSelectDialog.show();
        }
    }

    /**
     * 删除跟帖的dialog
     *
     * @param commentId   评论id
     * @param hasReplyNum 是否有回复
     * @param uid         评论用户id
     */
    private void showDeleteCommentDialog(final String commentId, final boolean hasReplyNum, String uid, final JsBridge.JsCallback callback) {
        // Builds a new confirmation dialog on each call. Confirming calls deleteComment with the
        // page callback and then dismisses the dialog.
        final CommonDialog commonDialog = new CommonDialog(getActivity(), themeMode);
        commonDialog.setMessage("是否删除评论？");
        commonDialog.setLeftButtonText(R.string.common_cancel);
        commonDialog.setRightButtonText(R.string.common_delete);
        if (commonDialog.isShowing()) {
            return;
        }
        commonDialog.setClickCallbackListener(new CommonDialog.ClickCallbackListener() {
            @Override
            public void fromCancel(CommonDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void fromSure(CommonDialog dialog) {
                deleteComment(articleId, commentId, callback);
                dialog.dismiss();
            }
        });

        commonDialog.show();
    }

    /**
     * Bridge client for the reader page, attached in initData and detached in onDestroy.
     */
    public class ReaderWebViewClient extends BridgeWebViewClient {

        public ReaderWebViewClient(JsBridge jsbrideg) {
            super(jsbrideg);
        }

        /**
         * Returns true to block the load for views that are not reader views, for destroyed views
         * and for empty URLs. Any other URL is left to BridgeWebViewClient.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!(view instanceof ReaderJsBridgeWebView)) {
                return true;
            }
            ReaderJsBridgeWebView rjbw = (ReaderJsBridgeWebView) view;
            if (jsBridgeWebView == null || jsBridgeWebView.isDestroyed() || rjbw.isDestroyed()) {
                return true;
            }
            if (TextUtils.isEmpty(url)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        /**
         * Reports the time since renderArticle. Unless an in-place jump is running, it then hides
         * the wheel and starts the like-fans, author, first-comment-page and serial-info requests.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            BlogApplication.tracker.trackDrawDuration("wzx", System.currentTimeMillis() - pageLoadStartTime);
            if (loadingWheel != null && !isJumping) {
                loadingWheel.setVisibility(View.GONE);

                loadAttentionFans();
                loadUserInfo();
                loadComments(commentPageSize, 1);
                loadSerialInfo();
            }
            super.onPageFinished(view, url);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_reader_page;
    }
}
