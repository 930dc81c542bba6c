/*
 * Shows a picture-set article as a swipeable pager with the author's details, a comment count, a
 * comment entry point and share options. initData restores url, channel and summary from saved
 * state and prepares Glide and the share manager. It then calls loadArticle, whose success
 * callback fills the header, binds PictureAdapter to the pager with the article's picture list and
 * requests the comment count. The article fields it stores (article, articleId, commentId,
 * channel, pictures) are read later by the comment and share handlers, which return early until
 * the article has loaded. PullBackLayout reports vertical drags to onSlide, which darkens a shadow
 * layer and shifts the layout.
 */
package com.sina.sinablog.ui.reader.picture;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.RequestManager;
import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.customview.PullBackLayout;
import com.sina.sinablog.customview.WPViewPager;
import com.sina.sinablog.customview.dialog.KanDianCmntDialog;
import com.sina.sinablog.models.jsondata.DataCommentReplyList;
import com.sina.sinablog.models.jsondata.quality.DataKanDianArticleInfo;
import com.sina.sinablog.models.jsonui.quality.KanDianImg;
import com.sina.sinablog.models.jsonui.quality.KanDianUserInfo;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.CommentListApi;
import com.sina.sinablog.network.quality.ArticleInfoRequest;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.ui.comments.CommentReplyDialog;
import com.sina.sinablog.ui.comments.CommentSender;
import com.sina.sinablog.ui.guide2.DisplayUtils;
import com.sina.sinablog.ui.reader.ReaderDetailManager;
import com.sina.sinablog.ui.reader.ScreenCaptureActivity;
import com.sina.sinablog.ui.reader.share.SharePlatformAdapter;
import com.sina.sinablog.ui.reader.share.ShareDialog;
import com.sina.sinablog.ui.reader.share.ShareManager;
import com.sina.sinablog.util.AccountDialogs;
import com.sina.sinablog.util.CommentErrorHandler;
import com.sina.sinablog.utils.AppLog;
import com.sina.sinablog.utils.ToastUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:  看点图集
 */
public class QualityReaderPictureActivity extends BaseActivity implements View.OnClickListener, PullBackLayout.SlideListener, ShareDialog.ShareDialogListener {

    private static final String TAG = QualityReaderPictureActivity.class.getSimpleName();

    private ImageView backButton, avatarView;
    private View shareLayout;
    private TextView titleView, nickView, timeView, commentCountView;
    private WPViewPager viewPager;
    private PictureAdapter pagerAdapter;
    private RequestManager glideRequests;
    private Transformation avatarTransform;
    private View parentLayout, decorShadow;
    private View commentLayout;
    private View commentLoading;
    /**
     * Vertical pull-back container; this activity is its slide listener, so each drag arrives in
     * onSlide.
     */
    public volatile PullBackLayout pullBackLayout;

    private KanDianCmntDialog commentDialog;
    private CommentReplyDialog commentInputDialog;
    private CommentSender commentSender;
    /**
     * True after a send that was not accepted (security prompt, filter code or failure), so the
     * next open of the input dialog refills the draft; a successful send resets it.
     */
    private boolean commentPending;

    private String url;
    public ShareManager shareManager;
    /**
     * Set to the first picture's URL each time the share dialog opens, then passed as the image
     * for Weibo and platform shares.
     */
    private String coverUrl;
    private String channel;
    /**
     * Comment thread id from the article's cmntid; the comment list dialog, the count request and
     * the input dialog are all keyed by it rather than by articleId.
     */
    private String commentId;
    private String articleId;
    private String summary;
    private List<KanDianImg> pictures;
    private DataKanDianArticleInfo article;    //看点文章对象
    /**
     * Last fragment built by getItem. The pager also builds neighbouring pages ahead of time, so
     * this is not necessarily the page on screen.
     */
    private QualityPictureFragment currentFragment;
    private ArticleInfoRequest articleRequest;
    private ReaderDetailManager readerDetailManager;

    /**
     * True only with two or more pictures; before the adapter exists the count is 0, so this is
     * false.
     */
    private boolean hasMultiplePictures() {
        return getPictureCount() > 1;
    }

    /**
     * Creates the adapter lazily on first use and reuses that one instance afterwards.
     */
    private PictureAdapter getPagerAdapter() {
        if (pagerAdapter == null) {
            pagerAdapter = new PictureAdapter(getSupportFragmentManager());
        }
        return pagerAdapter;
    }

    /**
     * Checks the field directly rather than calling getPagerAdapter, so asking for the count
     * before the article loads does not create an adapter.
     */
    private int getPictureCount() {
        return hasPagerAdapter() ? getPagerAdapter().getCount() : 0;
    }

    private boolean hasPagerAdapter() {
        return pagerAdapter != null;
    }

    /**
     * An empty URL returns at once with no request. A failed request is ignored, so the header and
     * pager stay empty.
     */
    private void loadArticle(String article_url, String channel) {
        if (TextUtils.isEmpty(article_url)) return;
        articleRequest.requestArticleInfo(new ArticleInfoRequest.ArticleInfoCallback(TAG) {
            @Override
            public void onRequestSucc(Object obj) {
                // Only a successful DataKanDianArticleInfo is used; any other result type falls
                // through silently.
                if (obj instanceof DataKanDianArticleInfo) {
                    article = (DataKanDianArticleInfo) obj;
                    if (article != null && article.isSucc()) {
                        // These ids and the picture list must be stored before the pager and the
                        // comment count use them below.
                        articleId = article.article_id;
                        commentId = article.cmntid;
                        QualityReaderPictureActivity.this.channel = article.ch;
                        QualityReaderPictureActivity.this.pictures = article.article_pic_list;
                        // A failure while setting the transformer is only printed; the pager still
                        // works without the flow animation.
                        try {
                            viewPager.setPageTransformer(false, new PageTransformerImpl(PageTransformerImpl.TransformStyle.FLOW));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                            @Override
                            public void onPageSelected(int position) {

                            }
                        });
                        timeView.setText(article.ctime);
                        titleView.setText(article.title);
                        if (null != article.userinfo) {
                            nickView.setText(article.userinfo.getName());
                            glideRequests.load(article.userinfo.getPic())
                                    .placeholder(R.mipmap.default_icon_for_user_avatar_small_night)
                                    .bitmapTransform(avatarTransform)
                                    .dontAnimate()
                                    .into(avatarView);
                        }
                        // The adapter is attached before setData, so setData's
                        // notifyDataSetChanged and setCurrentItem(0) act on a pager that already
                        // shows this adapter.
                        viewPager.setAdapter(getPagerAdapter());

                        getPagerAdapter().setData(articleId, 0, pictures);

                        // Runs last because the count request reads the channel and commentId
                        // fields assigned just above.
                        loadCommentCount(1);
                    }
                }
            }

            @Override
            public void onRequestFail(ResponseResult<DataKanDianArticleInfo> data) {
            }
        }, article_url, channel);
    }

    /**
     * Reads the channel and commentId fields at call time, so it is only meaningful after
     * loadArticle has stored them.
     */
    private void loadCommentCount(int page) {
        new CommentListApi().getCommentList(new CommentListApi.CommentListTask(TAG) {
            @Override
            public void onRequestSucc(Object obj) {
                if (obj instanceof DataCommentReplyList) {
                    DataCommentReplyList data = (DataCommentReplyList) obj;
                    if (data.isSucc()) {
                        // Maps the count to a label: 0 or less gives an empty label, 42 gives
                        // "42", and 150 is capped to "99+".
                        final int showCount = data.show;
                        // Posts the label update to the main thread, so the view is only touched
                        // there whatever thread delivers the callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (commentCountView != null) {
                                    if (showCount <= 0) {
                                        commentCountView.setText("");
                                    } else if (showCount > 99) {
                                        commentCountView.setText("99+");
                                    } else {
                                        commentCountView.setText(String.valueOf(showCount));
                                    }
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onRequestFail(ResponseResult<DataCommentReplyList> data) {

            }
        }, channel, commentId, page, 1, 1, 3);
    }

    /**
     * Writes the ids onto the activity's own intent before opening the dialog. Any exception while
     * building or showing the dialog is printed and no dialog appears.
     */
    private void showCommentDialog(String article_id, String channel, boolean hasCloudVideoComment) {
        if (getIntent() != null) {
            getIntent().putExtra("article_id", article_id);
            getIntent().putExtra("channel", channel);
            getIntent().putExtra("is_pic_set", true);
            getIntent().putExtra("isAllowComment", hasCloudVideoComment);
        }
        try {
            commentDialog = new KanDianCmntDialog(this, themeMode);
            commentDialog.show(this, article_id, channel, true, hasCloudVideoComment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No input is offered before the article supplies a comment id, or while a send is in flight
     * (the loading view is visible).
     */
    private void showCommentInput() {
        if (TextUtils.isEmpty(commentId)) {
            return;
        }
        if (commentLoading.getVisibility() == View.VISIBLE) {
            return;
        }
        if (commentSender == null) {
            // The sender is created once and kept, so later opens reuse it along with its
            // listener.
            commentSender = new CommentSender(this, new CommentSender.CommentListener() {

                @Override
                public void onCommentSendStart() {
                    commentLoading.setVisibility(View.VISIBLE);
                }

                @Override
                public void onCommentSendSuccess(String article_id, String blog_code, String filter_code, String tag1, String info) {
                    // This code hides the spinner, keeps the draft pending and shows the security
                    // dialog with the phone-binding protocol text instead of confirming the
                    // comment.
                    if (blog_code.equals("1005")) {
                        commentPending = true;
                        commentLoading.setVisibility(View.GONE);
                        AccountDialogs.showSecurityDialog(QualityReaderPictureActivity.this, 1, getString(R.string.comment_bind_phone_protocol));
                    } else if (CommentErrorHandler.isFilterCode(blog_code)) {
                        commentPending = true;
                        commentLoading.setVisibility(View.GONE);
                        CommentErrorHandler.showFilterCodeError(QualityReaderPictureActivity.this, blog_code);
                    } else {
                        // 发送成功
                        commentPending = false;
                        if (!isFinishing()) {
                            commentLoading.setVisibility(View.GONE);
                            BlogApplication.getInstance().getUserAvatarUrl();
                            CommentErrorHandler.showAddSuccess(QualityReaderPictureActivity.this, blog_code);
                            commentInputDialog.setDraftText("");
                        }
                    }
                }

                @Override
                public void onCommentSendFailed(String msg, String errorCode) {
                    commentPending = true;
                    if (!isFinishing()) {
                        commentLoading.setVisibility(View.GONE);
                        CommentErrorHandler.showBlogCodeError(QualityReaderPictureActivity.this, msg, errorCode);
                    }
                }
            });
        }
        // The dialog is built once with the sender attached; reopening only reapplies theme 1.
        if (commentInputDialog == null) {
            commentInputDialog = new CommentReplyDialog(this, null, 1);
            commentInputDialog.setSender(commentSender);
        } else {
            commentInputDialog.applyTheme(1);
        }
        // For a pending comment, the draft is refilled with the text the sender returns from
        // getFilterCode.
        if (commentPending) {
            String pendingComment = commentSender.getFilterCode();
            commentInputDialog.setDraftText(pendingComment);
        }
        // The id and source type are set on every open, so the dialog always uses the current
        // article's values.
        commentInputDialog.setArticleId(commentId);
        commentInputDialog.setSourceType(channel);
        commentInputDialog.show();
    }

    @Override
    protected void findViewById() {
        parentLayout = findViewById(R.id.layout_parent);
        pullBackLayout = (PullBackLayout) findViewById(R.id.pull_back_layout);
        // Vertical sliding is enabled here and this activity is registered as the listener that
        // handles it.
        pullBackLayout.setVerticalSlideEnabled(true);
        pullBackLayout.setSlideListener(this);
        decorShadow = findViewById(R.id.decor_shadow);
        decorShadow.setVisibility(View.VISIBLE);

        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        nickView = (TextView) findViewById(R.id.tv_nick);
        timeView = (TextView) findViewById(R.id.tv_time);
        titleView = (TextView) findViewById(R.id.tv_title);
        commentCountView = (TextView) findViewById(R.id.reader_commentlist_btn);
        viewPager = (WPViewPager) findViewById(R.id.viewpager);
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        shareLayout = findViewById(R.id.reader_share_layout);
        shareLayout.setOnClickListener(this);
        commentLayout = findViewById(R.id.comment_layout);
        // The loading indicator is looked up inside the comment layout, and showCommentInput uses
        // its visibility as the "send in progress" flag.
        commentLoading = commentLayout.findViewById(R.id.comment_loading);
        commentLayout.setOnClickListener(this);
        findViewById(R.id.reader_commentlist_layout).setOnClickListener(this);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Only url, channel and summary come back from saved state. Other fields are filled again
        // by the article request.
        if (savedInstanceState != null) {
            url = savedInstanceState.getString("url");
            channel = savedInstanceState.getString("channel");
            summary = savedInstanceState.getString("summary");
        }
        // 创建分享类型
        if (shareManager == null) {
            shareManager = new ShareManager(this);
        }
        // Glide requests and the circular avatar transform are prepared only while the activity is
        // not finishing.
        if (!isFinishing()) {
            glideRequests = Glide.with(this);
            avatarTransform = new jp.wasabeef.glide.transformations.CropCircleTransformation(Glide.get(this).getBitmapPool());
        }
        // The request object must exist before loadArticle, which uses it at once.
        articleRequest = new ArticleInfoRequest();
        loadArticle(url, channel);
    }

    @Override
    protected void initToolbar(Toolbar mToolbar) {
        hideToolBarLayout(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SSO handler for this request code sees the result first, then the share manager, then
        // the superclass.
        com.umeng.socialize.sso.UMSsoHandler ssoHandler = shareManager.getSocialService().getConfig().
                getSsoHandler(requestCode);
        // Request codes with no SSO handler skip the authorization callback, and the share manager
        // and superclass still receive the result.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        shareManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Click event process
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.reader_commentlist_layout:
                // Needs both the comment id and the channel; the comment id is passed as the
                // dialog's article id argument.
                if (!TextUtils.isEmpty(commentId) && !TextUtils.isEmpty(channel)) {
                    showCommentDialog(commentId, channel, true);
                }
                break;
            case R.id.reader_share_layout:
                showShareDialog();
                break;
            case R.id.comment_layout:
                showCommentInput();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the platform list held by the share service's config and drops the manager before
        // the superclass tears down.
        if (shareManager != null) {
            shareManager.getSocialService().getConfig().getPlatforms().clear();
            shareManager = null;
        }
        if (commentInputDialog != null) {
            commentInputDialog.destroy();
            commentInputDialog = null;
        }
        super.onDestroy();
    }

    // 异常处理
    private class PictureAdapter extends FragmentStatePagerAdapter {

        private String articleId;
        private List<KanDianImg> pictures;

        PictureAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Builds a fresh fragment for each call with the position, the total count, and that
            // picture's image and title. The pager only asks for positions below getCount, so
            // pictures is non-null here.
            currentFragment = QualityPictureFragment.newInstance(articleId, position, pictures.size(), pictures.get(position).getImg(), pictures.get(position).getTitle());
            return currentFragment;
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages, so nothing is built before setData.
            return pictures != null ? pictures.size() : 0;
        }

        /**
         * Replaces the data, asks the pager to refresh and then moves it to selectedPosition;
         * loadArticle passes 0.
         */
        void setData(String articleId, int selectedPosition, List<KanDianImg> pictures) {
            this.articleId = articleId;
            this.pictures = pictures;
            notifyDataSetChanged();
            viewPager.setCurrentItem(selectedPosition);
        }

        public String getArticleId() {
            return articleId;
        }

        public List<KanDianImg> getPictures() {
            return pictures;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            // Errors while restoring saved fragment state are logged and not rethrown, so the
            // activity keeps running and pages are rebuilt through getItem.
            try {
                super.restoreState(state, loader);
            } catch (IllegalStateException e) {
                AppLog.error(AppLog.T.READER, e);
            } catch (NullPointerException e) {
                AppLog.error(AppLog.T.READER, e);
            }

        }

        @Override
        public Parcelable saveState() {
            return super.saveState();
        }
    }

    public void showShareDialog() {
        // Opens only for a successfully loaded article that carries data.
        if (article != null && article.data != null && article.isSucc()) {
            // Share platform dialog
            ShareDialog shareDialog = new ShareDialog(this, 1);
            shareDialog.setListener(this);
            shareDialog.setCancelable(true);
            shareDialog.setCanceledOnTouchOutside(true);
            shareDialog.show();
            // The dialog is non-blocking, so coverUrl is set before the user picks a target and
            // onShareTargetSelected runs.
            if (null != pictures && !pictures.isEmpty() && null != pictures.get(0)) {
                coverUrl = pictures.get(0).getImg();
            }
        }
    }

    /**
     * Returns null before the article loads; otherwise one image URL per picture, in pager order.
     */
    public ArrayList<String> getPictureUrls() {
        if (pictures == null) {
            return null;
        }
        ArrayList<String> urls = new ArrayList<>();
        for (KanDianImg picture : pictures) {
            urls.add(picture.getImg());
        }
        return urls;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_quality_reader_picture;
    }

    /**
     * Share click to proceed
     *
     * @param shareItem Various platform data
     */

    @Override
    public void onShareTargetSelected(SharePlatformAdapter.ShareItem shareItem) {
        String share_url = "";
        String title = "";
        // Without a url or a loaded article nothing is shared.
        if (!TextUtils.isEmpty(url) && article != null) {
            share_url = article.share_url;
            title = article.title;
        } else {
            return;
        }
        // The nickname defaults to the label followed by the article's uid, and is replaced by the
        // author's name when user info is present.
        String nick = "用户" + article.uid;
        KanDianUserInfo userInfo = article.userinfo;
        if (null != userInfo) {
            nick = userInfo.getName();
        }

        // The default share text is used when no summary was restored; only the non-SINA branch
        // uses it.
        String summaryString = TextUtils.isEmpty(summary) ? getString(R.string.share_common_content) : summary;
        // SINA items share one media value and are told apart by their label resource id; the blog
        // item does nothing.
        if (shareItem.media == SHARE_MEDIA.SINA) {
            if (shareItem.textResId == R.string.share_app_weibo) {
                ActivityNavigator.shareToWeibo(this, articleId, title, nick, coverUrl, share_url);
            } else if (shareItem.textResId == R.string.share_app_sinablog) {
                // 博客

            } else if (shareItem.textResId == R.string.share_app_copy) {
                // 复制链接
                try {
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setText(share_url);
                    ToastUtils.makeShortToast(this, R.string.share_toast_copy);
                } catch (Exception e) {
                    ToastUtils.makeShortToast(this, R.string.share_toast_copy_error);
                    BlogApplication.analytics.logMessage("QualityReaderPictureActivity ClipboardManager error : " + e.getMessage());
                }
            } else if (shareItem.textResId == R.string.share_app_screen_capture) {
                BlogApplication.analytics.trackEvent("", "", "BS_ARTICLE_SHARE_SCREENSHOTSHARE", null);
                // The drawing cache is enabled only long enough to copy the visible layout into a
                // bitmap, which is saved to the media store; the returned URI string goes to the
                // capture screen.
                parentLayout.setDrawingCacheEnabled(true);
                Bitmap mBitmap = Bitmap.createBitmap(parentLayout.getDrawingCache());
                String uri = MediaStore.Images.Media.insertImage(parentLayout.getContext().getContentResolver(), mBitmap, "article_capture", null);
                parentLayout.setDrawingCacheEnabled(false);
                Intent captureIntent = new Intent(this, ScreenCaptureActivity.class);
                captureIntent.putExtra("user_nick", nick);
                captureIntent.putExtra("article_title", title);
                // "?qrcode=1" is appended to the share URL passed to the capture screen.
                captureIntent.putExtra("article_url", share_url + "?qrcode=1");
                captureIntent.putExtra("article_capture_uri", uri);
                startActivity(captureIntent);
            } else if (shareItem.textResId == R.string.share_app_more) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, title);
                intent.putExtra(Intent.EXTRA_TEXT, share_url);
                Intent intentChooser = Intent.createChooser(intent, getString(R.string.common_share));
                // The chooser is started as a new task only when the activity is not finishing,
                // and any launch exception is printed.
                intentChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    if (!isFinishing())
                        startActivity(intentChooser);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Every other platform is set up for the selected item and then gets a link share with
            // title, summary, cover image and URL.
            shareManager.prepareForPlatform(this, shareItem);
            shareManager.shareLinkWithArticle(this, shareItem.media, title, summaryString, coverUrl, share_url, false, articleId);
        }
    }


    @Override
    public void onSlide(boolean pullingDown, float dragProgress, float swipeDraggedProgress, float deltaX, float deltaY, float deltaYImmediately) {
        // Shadow alpha grows with drag progress up to 125; for example, progress 0.5 gives (int)
        // 62.5 = 62.
        decorShadow.setBackgroundColor(Color.argb((int) (dragProgress * 125), 0, 0, 0));
        int statusBarHeight = DisplayUtils.getStatusBarHeight(this);
        // When pulling down, the layout shifts by the swipe progress times the status bar height,
        // for example 0.5 × 72 px = 36 px; other drags reset the shift to 0.
        pullBackLayout.setTranslationY(pullingDown ? swipeDraggedProgress * statusBarHeight : 0);
    }
}
