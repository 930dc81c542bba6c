/*
 * Shows the screen after an article is saved, in one of two states chosen by whether an article id
 * is present. With an id it reports publication, links to the article and offers five share
 * targets; with no id it reports a draft save, hides sharing and links to the draft list. The id,
 * title, content and picture come from the saved-state bundle in initData and are written back
 * under the same keys in onSaveInstanceState. Every button click goes through one onClick, which
 * logs an event and then navigates, shares through ShareManager or copies the link.
 */
package com.sina.sinablog.ui.editor;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.account.UserInfoSP;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.ui.reader.share.ShareManager;
import com.sina.sinablog.utils.ToastUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class ArticleSaveSuccActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Bundle keys for the four article values; initData reads them and onSaveInstanceState writes
     * them.
     */
    public static final String KEY_ARTICLE_ID = "PARAM_ARTICLE_ID";
    public static final String KEY_ARTICLE_TITLE = "PARAM_ARTICLE_TITLE";
    //分享内容
    public static final String KEY_ARTICLE_CONTENT = "PARAM_ARTICLE_CONTENT";
    public static final String KEY_ARTICLE_PIC = "PARAM_ARTICLE_PIC";

    /**
     * A null or empty id means the article stayed a draft; initData and onClick both branch on
     * this.
     */
    private String articleId;
    private String articleTitle;
    private String articleContent;
    private String articlePic;

    private View topTab;
    private ImageView closeButton;
    private ImageView succIcon;
    private TextView titleView;
    private TextView toArticleButton;
    private TextView writeMoreButton;
    private TextView succTips;
    private View shareLayout;
    private TextView shareToView;
    private ImageView shareWeiboIcon;
    private ImageView shareWxCircleIcon;
    private ImageView shareWxIcon;
    private ImageView shareQqIcon;
    private ImageView shareCopyIcon;
    private TextView titleLeft;
    private TextView titleRight;
    /**
     * Created in initData only if still null, used by the share clicks and onActivityResult, and
     * set to null in onDestroy.
     */
    public ShareManager shareManager;
    /**
     * Swaps every themed view between day and night resources; theme 1 is night, 0 is day, and any
     * other value leaves the views as they are. It dereferences the view fields, so findViewById
     * must already have run.
     */
    @Override
    public void applyTheme(int theme) {
        super.applyTheme(theme);
        switch (theme) {
            //夜间模式
            case 1:
                // topTab
                topTab.setBackgroundColor(getResources().getColor(R.color.color_primary_night));
                // 关闭按钮
                closeButton.setImageResource(R.mipmap.icon_activity_close_night);
                //分享to 字布局
                shareWeiboIcon.setImageResource(R.drawable.share_weibo_selector_night);
                shareWxCircleIcon.setImageResource(R.drawable.share_wx_circle_selector_night);
                shareWxIcon.setImageResource(R.drawable.share_wechat_selector_night);
                shareQqIcon.setImageResource(R.drawable.share_qq_selector_night);
                shareCopyIcon.setImageResource(R.drawable.share_copy_selector_night);
                toArticleButton.setTextColor(this.getResources().getColor(R.color.write_to_article_textcolor_night));
                toArticleButton.setBackgroundResource(R.drawable.write_to_article_selector_night);
                writeMoreButton.setTextColor(getResources().getColor(R.color.c_c2c2c2));
                writeMoreButton.setBackgroundResource(R.drawable.write_another_selector_night);
                // 标题布局
                titleView.setTextColor(getResources().getColor(R.color.c_333333_night));
                succTips.setTextColor(getResources().getColor(R.color.c_333333_night));
                titleLeft.setTextColor(getResources().getColor(R.color.c_333333_night));
                titleRight.setTextColor(getResources().getColor(R.color.c_333333_night));
                break;
            case 0:
                // topTab
                topTab.setBackgroundColor(getResources().getColor(R.color.color_primary));
                // 关闭按钮
                closeButton.setImageResource(R.mipmap.icon_activity_close);
                //分享to 字布局
                shareWeiboIcon.setImageResource(R.drawable.share_weibo_selector);
                shareWxCircleIcon.setImageResource(R.drawable.share_wx_circle_selector);
                shareWxIcon.setImageResource(R.drawable.share_wechat_selector);
                shareQqIcon.setImageResource(R.drawable.share_qq_selector);
                shareCopyIcon.setImageResource(R.drawable.share_copy_selector);
                toArticleButton.setTextColor(this.getResources().getColor(R.color.write_to_article_textcolor));
                toArticleButton.setBackgroundResource(R.drawable.write_to_article_selector);
                writeMoreButton.setTextColor(getResources().getColor(R.color.white));
                writeMoreButton.setBackgroundResource(R.drawable.write_another_selector);
                // 标题布局
                titleView.setTextColor(getResources().getColor(R.color.c_333333));
                succTips.setTextColor(getResources().getColor(R.color.c_333333));
                titleLeft.setTextColor(getResources().getColor(R.color.c_333333));
                titleRight.setTextColor(getResources().getColor(R.color.c_333333));
                break;
        }
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_article_save_succ;
    }
    /**
     * Binds all views and sends clicks from the close button, the two action buttons and the five
     * share icons to onClick; succIcon, shareLayout and shareToView get no listener and are
     * changed only in initData.
     */
    @Override
    protected void findViewById() {
        topTab = findViewById(R.id.top_tab);
        closeButton = (ImageView) findViewById(R.id.iv_activity_close);
        succIcon = (ImageView) findViewById(R.id.iv_icon_succ);
        titleView = (TextView) findViewById(R.id.tv_title);
        toArticleButton = (TextView) findViewById(R.id.tv_to_article);
        writeMoreButton = (TextView) findViewById(R.id.tv_write_more);
        succTips = (TextView) findViewById(R.id.tv_succ_tips);
        shareLayout = findViewById(R.id.layout_share);
        shareToView = (TextView) findViewById(R.id.tv_share_to);
        shareWeiboIcon = (ImageView) findViewById(R.id.iv_share_weibo);
        shareWxCircleIcon = (ImageView) findViewById(R.id.iv_share_wxcircle);
        shareWxIcon = (ImageView) findViewById(R.id.iv_share_wx);
        shareQqIcon = (ImageView) findViewById(R.id.iv_share_qq);
        shareCopyIcon = (ImageView) findViewById(R.id.iv_share_copy);
        titleLeft = (TextView) findViewById(R.id.tv_title_left);
        titleRight = (TextView) findViewById(R.id.tv_title_right);

        closeButton.setOnClickListener(this);
        toArticleButton.setOnClickListener(this);
        writeMoreButton.setOnClickListener(this);
        shareWeiboIcon.setOnClickListener(this);
        shareWxCircleIcon.setOnClickListener(this);
        shareWxIcon.setOnClickListener(this);
        shareQqIcon.setOnClickListener(this);
        shareCopyIcon.setOnClickListener(this);
    }

    /**
     * Hides the whole toolbar layout, so the screen is left through closeButton or the back key.
     */
    @Override
    protected void initToolbar(Toolbar toolBar) {
        hideToolBarLayout(true);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The null check keeps an existing manager if initData runs again.
        if (shareManager == null) {
            shareManager = new ShareManager(this);
        }
        // The article values and the state-dependent views are set only when a saved bundle is
        // passed; with a null bundle this method leaves the four fields and those views untouched.
        if (savedInstanceState != null) {
            articleId = savedInstanceState.getString(KEY_ARTICLE_ID);
            articleTitle = savedInstanceState.getString(KEY_ARTICLE_TITLE);
            articleContent = savedInstanceState.getString(KEY_ARTICLE_CONTENT);
            articlePic = savedInstanceState.getString(KEY_ARTICLE_PIC);

            titleView.setText(articleTitle);
            // Example: a null or empty id shows the draft icon, hides both share views, points the
            // action button at the draft list and logs a Show event under "bccg"; any non-empty id
            // shows the success icon and sharing and logs under "fbcg".
            if (TextUtils.isEmpty(articleId)) {//没有发布，在草稿箱里
                // Any themeMode other than 0 picks the night icon.
                succIcon.setImageResource(themeMode == 0 ? R.mipmap.pic_save_draft : R.mipmap.pic_save_draft_night);
                succTips.setText(R.string.draft_article_already_save);
                shareLayout.setVisibility(View.GONE);
                shareToView.setVisibility(View.GONE);
                toArticleButton.setText(R.string.to_draft_list);
                BlogApplication.sinaLogger.logEvent("bccg", "", "Show", null);
            } else {
                succIcon.setImageResource(themeMode == 0 ? R.mipmap.pic_save_succ : R.mipmap.pic_save_succ_night);
                succTips.setText(R.string.article_status_succ);
                shareLayout.setVisibility(View.VISIBLE);
                shareToView.setVisibility(View.VISIBLE);
                toArticleButton.setText(R.string.to_article_info);
                BlogApplication.sinaLogger.logEvent("fbcg", "", "Show", null);
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // 统计日志的页面标识
        String pageTag = "fbcg";
        // Same rule as initData: no id gives the draft tag "bccg", otherwise "fbcg"; the tag is
        // used only for the Close and Zxyp events.
        if (TextUtils.isEmpty(articleId)) {
            pageTag = "bccg";
        }
        // 分享的链接
        String shareUrl = "";
        // With no id the link stays the empty string, and the share and copy cases pass it on as
        // it is.
        if (!TextUtils.isEmpty(articleId)) {
            shareUrl = getString(R.string.share_format_url_article, articleId);
        }
        // 分享的描述文字信息
        String shareText = TextUtils.isEmpty(articleContent) ? getString(R.string.share_common_content) : articleContent;
        switch (v.getId()) {
            case R.id.iv_activity_close:
                BlogApplication.sinaLogger.logEvent(pageTag, "", "Close", null);
                finish();
                break;
            case R.id.tv_to_article:
                // A non-empty id opens the reader page for that article; otherwise the draft list
                // opens, each with its own log event.
                if (!TextUtils.isEmpty(articleId)) {//跳转到发表文章
                    BlogApplication.sinaLogger.logEvent("fbcg", "", "Ckwz", null);
                    ActivityNavigator.startReaderPageWithNumber(this, articleId, "", "", 0);
                } else {//跳转到草稿箱
                    BlogApplication.sinaLogger.logEvent("bccg", "", "Qcgx", null);
                    ActivityNavigator.startArticleDraftList(this);
                }
                break;
            case R.id.tv_write_more:
                BlogApplication.sinaLogger.logEvent(pageTag, "", "Zxyp", null);
                startActivity(new Intent(this, EditorActivity.class));
                break;
            case R.id.iv_share_weibo:
                // Share events are logged under "fbcg" whatever pageTag holds.
                BlogApplication.sinaLogger.logEvent("fbcg", "", "Fxwb", null);
                String userNick = "";
                // The nickname stays empty when no user info is stored; loadUserInfo is called a
                // second time to read it.
                if (UserInfoSP.getInstance().loadUserInfo() != null) {
                    userNick = UserInfoSP.getInstance().loadUserInfo().getUser_nick();
                }
                ActivityNavigator.shareToWeibo(this,articleId, articleTitle, userNick, articlePic, shareUrl);
                break;
            case R.id.iv_share_wxcircle:
                BlogApplication.sinaLogger.logEvent("fbcg", "", "Fxpyq", null);
                // initWeixin runs before each WeChat share, both here and in the chat case below.
                shareManager.initWeixin();
                shareManager.shareLinkWithArticle(this, SHARE_MEDIA.WEIXIN_CIRCLE, articleTitle, shareText, articlePic, shareUrl, false,articleId);
                break;
            case R.id.iv_share_wx:
                BlogApplication.sinaLogger.logEvent("fbcg", "", "Fxwx", null);
                shareManager.initWeixin();
                shareManager.shareLinkWithArticle(this, SHARE_MEDIA.WEIXIN, articleTitle, shareText, articlePic, shareUrl, false,articleId);
                break;
            case R.id.iv_share_qq:
                BlogApplication.sinaLogger.logEvent("fbcg", "", "Fxqq", null);
                // QQ sharing first calls initTencent with this activity.
                shareManager.initTencent(this);
                shareManager.shareLinkWithArticle(this, SHARE_MEDIA.QQ, articleTitle, shareText, articlePic, shareUrl, false,articleId);
                break;
            case R.id.iv_share_copy:
                BlogApplication.sinaLogger.logEvent("fbcg", "", "Fzlj", null);
                // Any exception while getting the clipboard service or setting the text shows the
                // copy-error toast instead of the success one.
                try {
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setText(shareUrl);
                    ToastUtils.showToast(this, R.string.share_toast_copy);
                } catch (Exception e) {
                    ToastUtils.showToast(this, R.string.share_toast_copy_error);
                }
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The handler is looked up by requestCode. When one exists it receives the result
        // first. shareManager then handles it, and the base class handles it last.
        com.umeng.socialize.sso.UMSsoHandler ssoHandler = shareManager.getSocialService().getConfig()
                .getSsoHandler(requestCode);
        // A null handler means none is registered for this request code, so only shareManager and
        // the base class see the result.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        shareManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the same keys initData reads, so a recreated activity gets back the id, title,
        // content and picture; null values are stored as null.
        outState.putString(KEY_ARTICLE_ID, articleId);
        outState.putString(KEY_ARTICLE_TITLE, articleTitle);
        outState.putString(KEY_ARTICLE_CONTENT, articleContent);
        outState.putString(KEY_ARTICLE_PIC, articlePic);
        super.onSaveInstanceState(outState);
    }
    @Override
    protected void onDestroy() {
        // Clears the platform list on the social service config through shareManager, so this step
        // has to come before the reference is set to null.
        shareManager.getSocialService().getConfig().getPlatforms().clear();
        shareManager = null;
        super.onDestroy();

    }
}
