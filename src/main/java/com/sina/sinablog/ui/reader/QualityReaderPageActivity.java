/*
 * Shows one article in a JS-bridge WebView inside a rebound scroll view that can be pulled down to
 * close. initData restores the url, channel, category and summary from the saved state and calls
 * loadArticle. The response sets articleId, cmntId and channelId. renderArticle then fills an
 * asset HTML template with the screen width, the theme and the article JSON, and loadCommentCount
 * fills the count badge. Bridge handlers let the page open other screens, cache images, open the
 * image viewer and log video plays. Comment input, the comment list dialog and sharing all read
 * the ids that the article response stored, so initData depends on the views that findViewById
 * binds first.
 */
package com.sina.sinablog.ui.reader;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.customview.ProgressWheel;
import com.sina.sinablog.customview.PullBackLayout;
import com.sina.sinablog.customview.dialog.KanDianCmntDialog;
import com.sina.sinablog.models.jsondata.DataCommentReplyList;
import com.sina.sinablog.models.jsondata.quality.DataKanDianArticleInfo;
import com.sina.sinablog.models.jsonui.quality.KanDianUserInfo;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.CommentListApi;
import com.sina.sinablog.network.quality.ArticleInfoRequest;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.ui.comments.CommentReplyDialog;
import com.sina.sinablog.ui.comments.CommentSender;
import com.sina.sinablog.ui.guide2.DisplayUtils;
import com.sina.sinablog.ui.reader.share.ShareDialog;
import com.sina.sinablog.ui.reader.share.ShareManager;
import com.sina.sinablog.ui.reader.share.SharePlatformAdapter;
import com.sina.sinablog.ui.reader.views.ReaderJsBridgeWebView;
import com.sina.sinablog.ui.reader.views.ReboundScrollView;
import com.sina.sinablog.util.AccountDialogs;
import com.sina.sinablog.util.BitmapLoader;
import com.sina.sinablog.util.CommentErrorHandler;
import com.sina.sinablog.util.Logger;
import com.sina.sinablog.utils.ToastUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lib.web.jsbridge.BridgeWebViewClient;
import lib.web.jsbridge.JsBridge;

/**
 * 优质
 */

public class QualityReaderPageActivity extends BaseActivity implements PullBackLayout.SlideListener, View.OnClickListener, ShareDialog.ShareDialogListener {


    /**
     * Used as the log tag and passed as the tag of both request callbacks.
     */
    private static final String TAG = QualityReaderPageActivity.class.getSimpleName();

    /**
     * Set in onCreate and handed to CommentSender when the comment input is first opened.
     */
    private Context context;

    /**
     * Holds the last response object, or null until one arrives; showShareDialog and
     * onShareTargetSelected do nothing while it is null.
     */
    private DataKanDianArticleInfo articleInfo;
    private ReaderDetailManager readerDetailManager;
    private static final String CSS_URL = "file:///android_asset/article/point.css";
    private static final String JS_URL = "file:///android_asset/article/point.js";
    private static final String VENDOR_JS_URL = "file:///android_asset/article/vendor.js";
    private static final String MANIFEST_JS_URL = "file:///android_asset/article/manifest.js";
    /**
     * articleId, cmntId and channelId are overwritten from a successful article response;
     * channelId may also start from the saved state, and cmntId gates every comment action.
     */
    private String articleId;
    private String channelId;
    private String cmntId;

    /**
     * Read from the saved state under the key "field"; it reaches the template only when it is all
     * digits.
     */
    private String category;

    /**
     * url is the article address passed to the article request and required by
     * onShareTargetSelected; summary is the share text, with a common string used when it is
     * empty.
     */
    private String url, summary;
    /**
     * Filled asynchronously by the page's "article/share-img" handler and reset to null each time
     * the share dialog opens, so a share target picked before the page answers gets null.
     */
    private String shareImageUrl;

    private PullBackLayout pullBackLayout;
    private View decorShadowView;
    private ReboundScrollView scrollView;
    private ReaderJsBridgeWebView webView;

    /**
     * Caches one image off the UI thread and reports the cached path to the page. Because the
     * class is static, it holds no implicit reference to the activity.
     */
    static class ImageLoadTask extends AsyncTask<String, String, String> {
        private JsBridge.JsCallback callback;

        @Override
        protected String doInBackground(String... params) {
            // Only the first parameter is used, and the returned string is the local path, or
            // empty when caching did not produce one.
            return BitmapLoader.cacheImageFile(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            JSONObject resultJson = new JSONObject();
            if (callback != null) {
                try {
                    // A non-empty path answers {"state":1,"data":{"localUrl":path}}, and anything
                    // else answers {"state":0}, so the page always gets exactly one reply when a
                    // callback is set.
                    if (!TextUtils.isEmpty(result)) {
                        resultJson.putOpt("state", 1);
                        JSONObject dataJson = new JSONObject();
                        dataJson.putOpt("localUrl", result);
                        resultJson.putOpt("data", dataJson);
                        callback.onCallback(resultJson);
                    } else {
                        resultJson.putOpt("state", 0);
                        callback.onCallback(resultJson);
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
     * Sends the generic success reply {"state":1} that the jump and image-viewer handlers return
     * to the page.
     */
    private void sendJsResult(JsBridge.JsCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("state", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.onCallback(jsonObject);
    }

    /**
     * Does nothing for an empty URL, which is the case when no URL was restored in initData, and
     * then the progress wheel shown by initData stays up.
     */
    private void loadArticle(String articleUrl, String channel) {
        if (TextUtils.isEmpty(articleUrl))
            return;
        articleRequest.requestArticleInfo(new ArticleInfoRequest.ArticleInfoCallback(TAG) {
            @Override
            public void onRequestFail(final ResponseResult<DataKanDianArticleInfo> apiResponse) {

                // The view changes are posted to the main looper so they run on the UI thread
                // whatever thread delivers the callback.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        progressWheel.setVisibility(View.GONE);
                        tipsView.setVisibility(View.VISIBLE);
                        // On failure the response tag is shown as the tip text in place of the
                        // spinner.
                        tipsView.setText(apiResponse.getTag());
                    }
                });
            }

            @Override
            public void onRequestSucc(Object result) {
                // Results of any other type are ignored without changing the screen.
                if (result instanceof DataKanDianArticleInfo) {
                    articleInfo = (DataKanDianArticleInfo) result;
                    if (articleInfo.isSucc()) {
                        if (articleInfo.data != null) {
                            // The ids are stored before the runnable is posted, so
                            // loadCommentCount, which reads channelId and cmntId, sees the values
                            // from this response.
                            articleId = articleInfo.article_id;
                            cmntId = articleInfo.cmntid;
                            channelId = articleInfo.ch;
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    renderArticle(articleInfo);
                                    // The count request is only made after a successful article
                                    // load, because it needs cmntId and channelId.
                                    loadCommentCount(1);
                                }
                            });
                        } else {
                            // A successful response with no data is treated like a failed one: a
                            // toast and the message as tip text.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.makeShortToast(QualityReaderPageActivity.this, articleInfo.msg);
                                    progressWheel.setVisibility(View.GONE);
                                    tipsView.setVisibility(View.VISIBLE);
                                    tipsView.setText(articleInfo.msg);
                                }
                            });
                        }
                    } else {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.makeShortToast(QualityReaderPageActivity.this, articleInfo.msg);
                                progressWheel.setVisibility(View.GONE);
                                tipsView.setVisibility(View.VISIBLE);
                                tipsView.setText(articleInfo.msg);
                            }
                        });
                    }
                }

            }
        }, articleUrl, channel);
    }

    /**
     * Fetches the comment list for channelId and cmntId only to show its "show" count on the
     * badge. A failed request leaves the badge unchanged.
     */
    private void loadCommentCount(int type) {
        new CommentListApi().getCommentList(new CommentListApi.CommentListTask(TAG) {
            @Override
            public void onRequestFail(ResponseResult<DataCommentReplyList> apiResponse) {

            }

            @Override
            public void onRequestSucc(Object result) {
                if (result instanceof DataCommentReplyList) {
                    DataCommentReplyList data = (DataCommentReplyList) result;
                    if (data.isSucc()) {
                        final int count = data.show;
                        // The badge is set on the UI thread: a count of 0 or less clears it, 42
                        // shows "42", and 150 shows "99+".
                        QualityReaderPageActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (commentCountView != null) {
                                    if (count <= 0) {
                                        commentCountView.setText("");
                                    } else if (count > 99) {
                                        commentCountView.setText("99+");
                                    } else {
                                        commentCountView.setText(String.valueOf(count));
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }, channelId, cmntId, type, 1, 1, 3);
    }

    /**
     * Registers the handlers the page calls by name. Each handler reads a JSONObject argument, and
     * when a required key is absent the JSONException is printed and no reply is sent.
     */
    private void registerJsHandlers() {
        webView.registerHandler("jump", new JsBridge.JsHandler() {
            @Override
            public void handle(Object arg, JsBridge.JsCallback callback) {
                if (arg != null) {
                    try {
                        JSONObject jsonObject = (JSONObject) arg;
                        String type = jsonObject.getString("type");
                        JSONObject data = jsonObject.getJSONObject("data");
                        // Dispatches on "type". An unknown type opens nothing but still gets the
                        // success reply on the line below.
                        if (type.equals("article")) {
                            String articleId = data.getString("articleId");
                            String uid = data.getString("uid");
                            // The extra arguments "" and 0 are passed as fixed values for this
                            // navigation.
                            ActivityNavigator.startReaderPageWithNumber(QualityReaderPageActivity.this, articleId, uid, "", 0);
                        } else if (type.equals("user")) {
                            String uid = data.getString("uid");
                            ActivityNavigator.startUserCenter(QualityReaderPageActivity.this, uid);
                        } else if (type.equals("serial")) {
                            String uid = data.getString("uid");
                            String classId = data.getString("classId");
                            ActivityNavigator.startSerialDetail(QualityReaderPageActivity.this, uid, classId);
                        } else if (type.equals("topic")) {
                            String channelId = data.getString("channelId");
                            ActivityNavigator.startThemeInfo(QualityReaderPageActivity.this, channelId, "", "");
                        } else if (type.equals("webview")) {
                            String url = data.getString("url");
                            ActivityNavigator.openUrl(QualityReaderPageActivity.this, url);
                        }
                        sendJsResult(callback);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Starts one ImageLoadTask for each request; the task sends the reply when it ends, and an
        // empty url starts no task and sends no reply.
        webView.registerHandler("load-img", new JsBridge.JsHandler() {
            @Override
            public void handle(Object arg, JsBridge.JsCallback callback) {
                if (arg != null) {
                    JSONObject jsonObject = (JSONObject) arg;
                    try {
                        String url = jsonObject.getString("url");
                        if (!TextUtils.isEmpty(url)) {
                            ImageLoadTask task = new ImageLoadTask();
                            task.setCallback(callback);
                            task.execute(url);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });

        // Opens the picture viewer at "index" over every string in "list" and logs the URL at that
        // index. For example, index 2 with five URLs opens on the third image and logs the third
        // URL.
        webView.registerHandler("show-img-viewer", new JsBridge.JsHandler() {
            @Override
            public void handle(Object arg, JsBridge.JsCallback callback) {
                if (arg != null) {
                    JSONObject jsonObject = (JSONObject) arg;
                    try {
                        int index = jsonObject.getInt("index");
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        if (jsonArray != null) {
                            ArrayList<String> list = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                if (jsonArray.getString(i) != null) {
                                    list.add(jsonArray.getString(i));
                                }
                            }
                            ActivityNavigator.startReaderPicture(QualityReaderPageActivity.this, articleId, index, list);
                            BlogApplication.sinaLogger.logEvent("", "", "BS_ARTICLE_IMG_CLICK", new String[][]{{"imgurl", list.get(index)}});
                            sendJsResult(callback);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // The "url" key must be present; when it is absent, getString throws and no play event is
        // logged. This handler never replies to the page.
        webView.registerHandler("count-video", new JsBridge.JsHandler() {
            @Override
            public void handle(Object arg, JsBridge.JsCallback callback) {
                if (arg != null) {
                    JSONObject jsonObject = (JSONObject) arg;
                    try {
                        jsonObject.getString("url");
                        BlogApplication.sinaLogger.logEvent("wzx2", "Play", "C", null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Builds the page from the "point.html" asset by literal text replacements. Each replace
     * changes nothing if its exact text is absent, so the template and these strings must match
     * character for character.
     */
    private void renderArticle(DataKanDianArticleInfo articleInfo) {
        if (articleInfo == null)
            return;

        try {
            String htmlTemplateAssetPath = "point.html";
            String htmlTemplate = BlogApplication.getInstance().readerStore.readAsset(htmlTemplateAssetPath);
            if (TextUtils.isEmpty(htmlTemplate)) {
                Logger.error(TAG, "1HtmlTemplate is not exist!!!");
                return;
            }
            // For a width of 1080 pixels, the page's measured document width is replaced by the
            // script "width =1080; width = Math.ceil(width/window.devicePixelRatio * dpr);", so
            // layout uses the device width and not the element's own width.
            if (!isFinishing()) {
                //获得屏幕信息
                WindowManager wm = getWindowManager();
                DisplayMetrics dm = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(dm);
                htmlTemplate = htmlTemplate.replace("width = docEl.getBoundingClientRect().width;",
                        "width =" + dm.widthPixels + "; " +
                                "width = Math.ceil(width/window.devicePixelRatio * dpr);");
            }
            // For a category of "3" this gives "var categoryField = 3"; an empty or non-numeric
            // value leaves the template's default of 1.
            if (!TextUtils.isEmpty(category) && TextUtils.isDigitsOnly(category))
                htmlTemplate = htmlTemplate.replace("var categoryField = 1", "var categoryField = " + category);
            // The four remote style and script references are pointed at the bundled copies under
            // the article asset folder, so the page loads them locally.
            htmlTemplate = htmlTemplate.replace("http://test.sina.com.cn/css/point.css",
                    "file:///android_asset/article/point.css");
            htmlTemplate = htmlTemplate.replace("http://test.sina.com.cn/js/manifest.js", "file:///android_asset/article/manifest.js");
            htmlTemplate = htmlTemplate.replace("http://test.sina.com.cn/js/vendor.js", "file:///android_asset/article/vendor.js");
            htmlTemplate = htmlTemplate.replace("http://test.sina.com.cn/js/point.js", "file:///android_asset/article/point.js");
            // Only these five fields go to the page; the JSONObject is written out as a JS literal
            // in place of "var article = {}".
            JSONObject json = new JSONObject();
            json.putOpt("data", articleInfo.data);
            json.putOpt("code", articleInfo.code);
            json.putOpt("msg", articleInfo.msg);
            json.putOpt("duration", articleInfo.duration);
            json.putOpt("time_stamp", articleInfo.time_stamp);


            // In night mode, themeMode 1, both the script flag and the body class are switched;
            // any other mode keeps the template's day values.
            if (themeMode == 1) {
                htmlTemplate = htmlTemplate.replace("var isNight = 0", "var isNight = 1");
                htmlTemplate = htmlTemplate.replace("<body class=\"\">", "<body class=\"night\">");
            }
            htmlTemplate = htmlTemplate.replace("var article = {}", "var article = " + json);

            if (webView != null && !webView.isDestroyed()) {
                webView.loadDataWithBaseURL("file:///android_asset/", htmlTemplate, "text/html", "utf-8", null);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Replaced with a new dialog on every showCommentDialog call.
     */
    private KanDianCmntDialog kanDianCommentDialog;
    private TextView tipsView;
    private ProgressWheel progressWheel;


    /**
     * Writes the comment id under "article_id", together with the channel and flags, into the
     * activity's own intent before showing the dialog. Any exception while building or showing the
     * dialog is printed and the dialog does not appear.
     */
    private void showCommentDialog(final String cmntId, final String sourceType, boolean isAllowComment) {
        if (getIntent() != null) {
            getIntent().putExtra("article_id", cmntId);
            getIntent().putExtra("channel", sourceType);
            getIntent().putExtra("is_pic_set", false);
            getIntent().putExtra("isAllowComment", isAllowComment);
        }
        try {
            kanDianCommentDialog = new KanDianCmntDialog(this, themeMode);
            kanDianCommentDialog.show(this, cmntId, sourceType, false, isAllowComment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private View commentLayout;
    private CommentSender commentSender;
    private CommentReplyDialog commentInputDialog;
    private View commentLoadingView;

    /**
     * Returns when there is no comment id yet or while a send is in progress, which the visible
     * loading view marks, so a second tap cannot open the input during a send.
     */
    private void showCommentInput() {
        if (TextUtils.isEmpty(cmntId))
            return;
        if (commentLoadingView.getVisibility() == View.VISIBLE)
            return;

        // The sender is created once and reused; its listener drives the loading view and
        // commentNeedsRefresh.
        if (commentSender == null)
            commentSender = new CommentSender(context, new CommentSender.CommentListener() {
                @Override
                public void onCommentSendStart() {
                    commentLoadingView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onCommentSendFailed(String msg, String code) {
                    // Marking a refresh makes the next opening of the input restore the text from
                    // commentSender.getFilterCode().
                    commentNeedsRefresh = true;
                    if (isFinishing())
                        return;
                    commentLoadingView.setVisibility(View.GONE);
                    CommentErrorHandler.showBlogCodeError(QualityReaderPageActivity.this, msg, code);
                }

                @Override
                public void onCommentSendSuccess(String msg, String code, String articleId, String commentId, String result){
                    // Code "1005" asks the user to bind a phone, and filter codes report blocked
                    // words; both keep the draft for the next attempt.
                    if (code.equals("1005")) {
                        // 提示绑定手机
                        commentNeedsRefresh = true;
                        commentLoadingView.setVisibility(View.GONE);
                        AccountDialogs.showSecurityDialog(QualityReaderPageActivity.this, themeMode, getString(R.string.comment_bind_phone_protocol));
                    } else if (CommentErrorHandler.isFilterCode(code)) {
                        // 提示评论包含敏感词
                        commentNeedsRefresh = true;
                        commentLoadingView.setVisibility(View.GONE);
                        CommentErrorHandler.showFilterCodeError(QualityReaderPageActivity.this, code);
                    } else {
                        // Only a plain success clears the refresh flag, notifies the application
                        // and empties the draft.
                        commentNeedsRefresh = false;
                        if (!isFinishing()) {
                            commentLoadingView.setVisibility(View.GONE);
                            BlogApplication.getInstance().onCommentPosted();
                            CommentErrorHandler.showAddSuccess(QualityReaderPageActivity.this, code);
                            commentInputDialog.setDraftText("");
                        }
                    }
                }
            });

        // The input dialog is built once and later only re-themed, so a theme change since the
        // last opening is applied.
        if (commentInputDialog == null) {
            commentInputDialog = new CommentReplyDialog(this, null, themeMode);
            commentInputDialog.setSender(commentSender);
        } else {
            commentInputDialog.applyTheme(themeMode);
        }
        if (commentNeedsRefresh)
            commentInputDialog.setDraftText(commentSender.getFilterCode());
        // The input posts against cmntId under channelId, the same pair used by the comment list.
        commentInputDialog.setArticleId(cmntId);
        commentInputDialog.setSourceType(channelId);
        commentInputDialog.show();
    }



    /**
     * Created in initData and nulled in onDestroy after its platform list is cleared.
     */
    public ShareManager shareManager;
    /**
     * True after a failed or rejected send; it decides whether the draft is restored when the
     * input reopens.
     */
    private boolean commentNeedsRefresh;
    private ArticleInfoRequest articleRequest;
    private ImageView backView;

    /**
     * Does nothing until the article has loaded. The dialog is shown first and the share image is
     * requested from the page afterwards, so the image URL may arrive while the dialog is open.
     */
    public void showShareDialog() {
        if (articleInfo == null)
            return;
        ShareDialog shareDialog = new ShareDialog(this, themeMode);
        shareDialog.setShareDialogListener(this);
        shareDialog.setExtraItemsEnabled(true);
        shareDialog.setMoreItemsEnabled(true);
        shareDialog.show();
        // Cleared so an image URL from an earlier request is not reused if the page does not
        // answer this time.
        shareImageUrl = null;
        webView.callHandler("article/share-img", new JSONObject(), new JsBridge.JsCallback() {
            @Override
            public void onCallback(Object result) {
                if (result != null) {
                    try {
                        JSONObject jsonObject = (JSONObject) result;
                        shareImageUrl = jsonObject.getString("url");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private View containerView;
    private View placeholderView;       // make the scrollView know its real height
    private RelativeLayout bottomActionsLayout;
    private LinearLayout commentTextLayout;
    private TextView commentTextView;
    private TextView commentCountView;
    private View shareLayout;
    private View dividerView;

    /**
     * Mode 0 is day and mode 1 is night; any other mode only reaches the superclass. It uses views
     * bound in findViewById.
     */
    @Override
    protected void applyTheme(int mode) {
        super.applyTheme(mode);
        switch (mode) {
            case 0:
                containerView.setBackgroundResource(R.color.white);
                scrollView.setBackground(getResources().getColor(R.color.white));
                dividerView.setBackgroundResource(R.color.c_ededed);
                placeholderView.setBackgroundResource(R.color.white);

                commentTextLayout.setBackgroundResource(R.drawable.shape_find_search);
                commentTextView.setTextColor(getResources().getColor(R.color.c_c2c2c2));
                commentCountView.setTextColor(getResources().getColor(R.color.color_accent));
                backView.setImageResource(R.drawable.common_back_dark);
                break;
            case 1:
                containerView.setBackgroundResource(R.color.white_night);
                scrollView.setBackground(getResources().getColor(R.color.white_night));
                dividerView.setBackgroundResource(R.color.divider_line_night);
                placeholderView.setBackgroundResource(R.color.white_night);

                commentTextLayout.setBackgroundResource(R.drawable.shape_find_search_night);
                commentTextView.setTextColor(getResources().getColor(R.color.c_333333));
                commentCountView.setTextColor(getResources().getColor(R.color.color_accent_night));
                backView.setImageResource(R.drawable.common_back_dark_night);
                break;
        }
    }

    /**
     * Needs both the url and a loaded article. The link shared everywhere is
     * articleInfo.share_url, held in the local "title", and the article title is shareTitle.
     */
    @Override
    public void onShareTargetSelected(SharePlatformAdapter.ShareItem shareItem) {
        if (TextUtils.isEmpty(url) || articleInfo == null)
            return;
        String title = articleInfo.share_url;
        String shareTitle = articleInfo.title;
        // The author name defaults to "用户" followed by the uid, and the user info name replaces it
        // when present.
        String bloggerName = "用户" + articleInfo.uid;
        String content = TextUtils.isEmpty(summary) ? getString(R.string.share_common_content) : summary;
        if (null != articleInfo.userinfo) {
            KanDianUserInfo author = articleInfo.userinfo;
            bloggerName = author.getName();
        }

        // Items using SHARE_MEDIA.SINA are told apart by their label resource id; every other
        // platform goes through shareManager.
        if (shareItem.media == SHARE_MEDIA.SINA) {
            switch (shareItem.textResId) { //按钮名称
                // Copies the share link; a clipboard error is shown as a toast and logged.
                case R.string.share_app_copy: // 复制链接
                    try {
                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setText(title);
                        ToastUtils.makeShortToastRes(QualityReaderPageActivity.this, R.string.share_toast_copy);
                    } catch (Exception e) {
                        ToastUtils.makeShortToastRes(QualityReaderPageActivity.this, R.string.share_toast_copy_error);
                        BlogApplication.sinaLogger.logError("QualityReaderPageActivity ClipboardManager error : " + e.getMessage());
                    }
                    break;
                // The sinablog item does nothing here.
                case R.string.share_app_sinablog:        //新浪博客
                    break;
                case R.string.share_app_weibo: // 微博
                    ActivityNavigator.shareToWeibo(this, articleId, shareTitle, bloggerName, shareImageUrl, title);
                    break;
                // Captures the WebView's drawing cache, turning the cache on only for the capture,
                // saves the bitmap to MediaStore and passes the returned URI to
                // ScreenCaptureActivity. The link gets "?qrcode=1" appended.
                case R.string.share_app_screen_capture:
                    BlogApplication.sinaLogger.logEvent("", "", "BS_ARTICLE_SHARE_SCREENSHOTSHARE", null);
                    webView.setDrawingCacheEnabled(true);
                    Bitmap bitmap = Bitmap.createBitmap(webView.getDrawingCache());
                    String uri = MediaStore.Images.Media.insertImage(webView.getContext().getContentResolver(), bitmap, "article_capture", null);
                    webView.setDrawingCacheEnabled(false);
                    startActivity(new Intent(QualityReaderPageActivity.this, ScreenCaptureActivity.class)
                            .putExtra("user_nick", bloggerName)
                            .putExtra("article_title", shareTitle)
                            .putExtra("article_url", title + "?qrcode=1")
                            .putExtra("article_capture_uri", uri));
                    break;
                // Opens the system chooser with the title as subject and the link as text; the
                // start is skipped while finishing, and failures are printed.
                case R.string.share_app_more:
                    Intent shareIntent = new Intent();
                    shareIntent.setAction("android.intent.action.SEND");
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra("android.intent.extra.SUBJECT", shareTitle);
                    shareIntent.putExtra("android.intent.extra.TEXT", title);
                    shareIntent = Intent.createChooser(shareIntent, getString(R.string.common_share));
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        if (!isFinishing()) {
                            startActivity(shareIntent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } else {
            // The platform is prepared before the share call that uses it.
            shareManager.prepareForPlatform(this, shareItem);
            shareManager.shareLinkWithArticle(webView.getContext(), shareItem.media, shareTitle, content, shareImageUrl, title, false, articleId);
        }
    }


    /**
     * Binds every view used by the rest of the class, starts with the pull-to-close slide and
     * shadow enabled, and routes back, share, comment input and comment list taps to onClick.
     */
    @Override
    protected void findViewById() {
        containerView = findViewById(R.id.layout_post_detail_container);
        pullBackLayout = (PullBackLayout) findViewById(R.id.pull_back_layout);
        pullBackLayout.setVerticalSlideEnabled(true);
        pullBackLayout.setSlideListener(QualityReaderPageActivity.this);
        decorShadowView = findViewById(R.id.decor_shadow);
        decorShadowView.setVisibility(View.VISIBLE);
        scrollView =  findViewById(R.id.reboundScrollView);
        webView = (ReaderJsBridgeWebView) findViewById(R.id.reader_webview);
        placeholderView = findViewById(R.id.view_placeholder);
        bottomActionsLayout = (RelativeLayout) findViewById(R.id.layout_bottom_actions);
        commentTextLayout = (LinearLayout) findViewById(R.id.comment_text_layout);
        commentTextView = (TextView) findViewById(R.id.comment_text);
        commentCountView = (TextView) findViewById(R.id.reader_commentlist_btn);
        progressWheel = (ProgressWheel) findViewById(R.id.progress_loading);
        tipsView = (TextView) findViewById(R.id.tips_view);
        shareLayout = findViewById(R.id.reader_share_layout);
        shareLayout.setOnClickListener(this);
        dividerView = findViewById(R.id.iv_divider);
        backView = (ImageView) findViewById(R.id.iv_back);
        backView.setOnClickListener(this);

        //新版评论
        commentLayout = findViewById(R.id.comment_layout);
        commentLoadingView = commentLayout.findViewById(R.id.comment_loading);
        commentLayout.setOnClickListener(this);
        findViewById(R.id.reader_commentlist_layout).setOnClickListener(this);
    }

    /**
     * Restores url, channel, category and summary only from a saved state, sets up the WebView and
     * the JS bridge, starts the article request and attaches the scroll behaviour.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            url = savedInstanceState.getString("url");
            channelId = savedInstanceState.getString("channel");
            category = savedInstanceState.getString("field");
            summary = savedInstanceState.getString("summary");
        }

        if (shareManager == null)
            shareManager = new ShareManager(QualityReaderPageActivity.this);

        articleRequest = new ArticleInfoRequest();

        // Shows page alerts in a dialog that cannot be cancelled; returning true tells the WebView
        // the alert is handled, and the page waits until "ok" confirms the result.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder b = new AlertDialog.Builder(webView.getContext())
                        .setTitle("Title")
                        .setMessage(message)
                        .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        });
                b.setCancelable(false);
                b.create();
                b.show();

                return true;
            }

        });

        // This client ends the progress wheel when the page finishes and filters URL loads.
        webView.setWebViewClient(new ReaderWebViewClient(webView));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        //将图片调整到适合WebView的大小

        webView.getSettings().setUseWideViewPort(true);

        // With the overview mode, the wide viewport and the single-column layout, page content is
        // fitted to the WebView width.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Remote WebView debugging is turned on only for debuggable builds on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // The article request starts here, and rendering happens later in its callback.
        loadArticle(url, channelId);

        // Top rebound is off, so only the bottom rebound, which opens the comment list, takes
        // effect.
        scrollView.setmBottomView(bottomActionsLayout);
        scrollView.setEnableTopRebound(false);
        progressWheel.setVisibility(View.VISIBLE);
        // The spinner is dimmed to 0.6 alpha in any mode other than 0.
        progressWheel.setAlpha(themeMode == 0 ? 1.0f : 0.6f);
        progressWheel.bringToFront();
        registerJsHandlers();

        // Asks the page for its share image as soon as the bridge is set; showShareDialog asks
        // again when sharing.
        webView.callHandler("article/share-img", new JSONObject(), new JsBridge.JsCallback() {
            @Override
            public void onCallback(Object result) {
                if (result != null) {
                    try {
                        JSONObject jsonObject = (JSONObject) result;
                        shareImageUrl = jsonObject.getString("url");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Keeps the pull-to-close slide enabled only at the top, since scrolling up or down turns
        // it off. The bottom action bar and its placeholder are shown and hidden together while
        // scrolling.
        scrollView.setOnReboundEndListener(new ReboundScrollView.OnReboundEndListener() {
            @Override
            public void onReboundTopComplete() {

            }

            @Override
            public void onReboundBottomComplete() {
                // Pulling past the bottom opens the comment list, but only after both ids are
                // known.
                if (!TextUtils.isEmpty(cmntId) && !TextUtils.isEmpty(channelId)) {
                    showCommentDialog(cmntId, channelId, true);
                }
            }

            @Override
            public void onScrollTop() {
                pullBackLayout.setVerticalSlideEnabled(true);
            }

            // At the bottom the placeholder appears first so the scroll view measures its full
            // height; 100 ms later the WebView scrolls to its end and the bar appears.
            @Override
            public void onScrollBottom() {
                if (bottomActionsLayout != null && bottomActionsLayout.getVisibility() == View.GONE) {
                    placeholderView.setVisibility(View.VISIBLE);
                    webView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // onDestroy nulls and destroys webView, so the delayed runnable checks
                            // it before use.
                            if (webView != null && !webView.isDestroyed()) {
                                webView.scrollToBottom();
                                bottomActionsLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 100);
                }
            }

            @Override
            public void onScrollUp() {
                pullBackLayout.setVerticalSlideEnabled(false);
                // Scrolling up hides the bar and its placeholder together, and scrolling down on
                // the line below shows them again.
                if (bottomActionsLayout.getVisibility() == View.VISIBLE) {
                    placeholderView.setVisibility(View.GONE);
                    bottomActionsLayout.setVisibility(View.GONE);
                }
            }
            @Override
            public void onScrollDown() {
                pullBackLayout.setVerticalSlideEnabled(false);
                if (bottomActionsLayout != null && bottomActionsLayout.getVisibility() == View.GONE) {
                    placeholderView.setVisibility(View.VISIBLE);
                    bottomActionsLayout.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    protected int getLayoutId() {
        // Layout containing the pull-back layout, the rebound scroll view, the WebView and the
        // bottom actions bound in findViewById.
        return R.layout.activity_quality_read_rebound;
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        // The toolbar is hidden; closing is done by the back icon or by sliding the page down.
        hideToolBarLayout(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The handler returned for this requestCode, if there is one, gets the result first, then
        // the share manager, then the superclass.
        com.umeng.socialize.sso.UMSsoHandler ssoHandler = shareManager.getSocialService().getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        shareManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // The comment list opens only when both ids are known, which normally means after the
        // article has loaded.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.comment_layout:
                showCommentInput();
                break;
            case R.id.reader_share_layout:
                showShareDialog();
                break;
            case R.id.reader_commentlist_layout:
                if (!TextUtils.isEmpty(cmntId) && !TextUtils.isEmpty(channelId)) {
                    showCommentDialog(cmntId, channelId, true);
                }
                break;
        }

    }

    /**
     * Stores the activity as the context used later for CommentSender.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    /**
     * Releases share platforms, the comment input and both scrolling views, then empties the decor
     * view before the superclass runs. webView and scrollView are nulled so delayed callbacks see
     * them gone.
     */
    @Override
    protected void onDestroy() {
        if (shareManager != null) {
            shareManager.getSocialService().getConfig().getPlatforms().clear();
            shareManager = null;
        }
        if (commentInputDialog != null) {
            commentInputDialog.destroy();
            commentInputDialog = null;
        }
        if (webView != null && !webView.isDestroyed()) {
            webView.setVisibility(View.GONE);
            webView.setOnScrollChangedCallback(null);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        if (scrollView != null) {
            scrollView.setVisibility(View.GONE);
            scrollView.setOnReboundEndListener(null);
            scrollView.removeAllViews();
            scrollView.destroy();
            scrollView = null;
        }

        ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
        rootView.removeAllViews();
        super.onDestroy();
    }

    /**
     * Shadow alpha is 125 times progress, so 0.5 gives 62. While sliding out, the layout moves by
     * translation times the screen height, so 0.2 on a 2000-pixel screen gives 400 pixels;
     * otherwise it returns to 0.
     */
    @Override
    public void onSlide(boolean slideOut, float progress, float translation, float startX, float startY, float endY) {
        decorShadowView.setBackgroundColor(Color.argb((int) (125f * progress), 0, 0, 0));
        int screenHeight = DisplayUtils.getScreenHeight(this);
        pullBackLayout.setTranslationY(slideOut ? translation * screenHeight : 0);
    }

    /**
     * Hands URL loads to the bridge client only when both the activity's WebView and the calling
     * one are alive and the URL is non-empty; otherwise it returns true, which stops the load.
     * onPageFinished hides the progress wheel before passing on.
     */
    public class ReaderWebViewClient extends BridgeWebViewClient {
        public ReaderWebViewClient(JsBridge webView) {
            super(webView);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (view instanceof ReaderJsBridgeWebView) {
                ReaderJsBridgeWebView webView = (ReaderJsBridgeWebView) view;
                if (QualityReaderPageActivity.this.webView != null && !QualityReaderPageActivity.this.webView.isDestroyed()
                        && !webView.isDestroyed() && !TextUtils.isEmpty(url))
                    return super.shouldOverrideUrlLoading(view, url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            if (progressWheel != null)
                progressWheel.setVisibility(View.GONE);
            super.onPageFinished(webView, url);
        }
    }


}
