/*
 * Shows the screen that follows saving an article, either as a published article with sharing
 * options or as a draft. findViewById binds the views and sends every click to onClick. When a
 * saved Bundle is present, initData creates the ShareHelper, restores the article id, title,
 * summary and picture from it, and switches the screen to draft or published mode by whether the
 * id is empty. onClick builds the share URL and text from those same fields and passes them to
 * ShareHelper, ArticleLauncher or the clipboard. onActivityResult forwards results to the SSO
 * handler and ShareHelper, and onDestroy empties the helper's platform list before releasing it.
 */
package com.sina.sinablog.ui.write;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.sinablog.R;
import com.sina.sinablog.ui.ArticleLauncher;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.ui.account.UserAccountManager;
import com.sina.sinablog.ui.reader.share.ShareHelper;
import com.sina.sinablog.utils.ToastUtils;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * @description：文章保存成功的界面
 */
public class ArticleSaveSuccActivity extends BaseActivity implements View.OnClickListener {

    private View topTab;
    // 关闭按钮
    private ImageView closeButton;
    // 成功Icon
    private ImageView successIcon;
    // 标题
    private TextView titleText;
    // 去看文章按钮
    private TextView toArticleButton;
    // 再发一篇文章
    private TextView writeMoreButton;
    // 成功提示文案
    private TextView successTips;
    // 分享布局
    private View shareLayout;
    // 分享到
    private TextView shareToText;
    // 微博分享按钮
    private ImageView shareWeiboButton;
    // 朋友圈分享按钮
    private ImageView shareWxCircleButton;
    // 微信分享按钮
    private ImageView shareWxButton;
    // QQ分享按钮
    private ImageView shareQqButton;
    // 复制地址
    private ImageView shareCopyButton;
    private TextView titleLeftText;
    private TextView titleRightText;

    // 文章id
    private String articleId;
    // 文章标题
    private String articleTitle;
    // 文章摘要
    private String articleContent;
    // 图片地址
    private String articlePic;

    /**
     * Created in initData and set to null in onDestroy. onActivityResult and the share branches of
     * onClick call through it, so they need initData to have run and onDestroy not yet.
     */
    public ShareHelper shareHelper;

    /**
     * Bundle keys that onSaveInstanceState writes the four article fields under and initData reads
     * them back from. Each field must use the same key on both sides or it comes back null.
     */
    public static final String KEY_ARTICLE_ID = "PARAM_ARTICLE_ID";
    public static final String KEY_ARTICLE_TITLE = "PARAM_ARTICLE_TITLE";
    public static final String KEY_ARTICLE_CONTENT = "PARAM_ARTICLE_CONTENT";
    public static final String KEY_ARTICLE_PIC = "PARAM_ARTICLE_PIC";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_article_save_succ;
    }

    @Override
    protected void findViewById() {
        // applyTheme, initData and onClick use every view found here without a null check, so each
        // id must exist in activity_article_save_succ.
        topTab = findViewById(R.id.top_tab);

        closeButton = (ImageView) findViewById(R.id.iv_activity_close);
        successIcon = (ImageView) findViewById(R.id.iv_icon_succ);
        titleText = (TextView) findViewById(R.id.tv_title);
        toArticleButton = (TextView) findViewById(R.id.tv_to_article);
        writeMoreButton = (TextView) findViewById(R.id.tv_write_more);
        successTips = (TextView) findViewById(R.id.tv_succ_tips);

        shareLayout = findViewById(R.id.layout_share);
        shareToText = (TextView) findViewById(R.id.tv_share_to);
        shareWeiboButton = (ImageView) findViewById(R.id.iv_share_weibo);
        shareWxCircleButton = (ImageView) findViewById(R.id.iv_share_wxcircle);
        shareWxButton = (ImageView) findViewById(R.id.iv_share_wx);
        shareQqButton = (ImageView) findViewById(R.id.iv_share_qq);
        shareCopyButton = (ImageView) findViewById(R.id.iv_share_copy);

        titleLeftText = (TextView) findViewById(R.id.tv_title_left);
        titleRightText = (TextView) findViewById(R.id.tv_title_right);

        // All eight clickable views share this activity as their listener, and onClick tells them
        // apart by view id.
        closeButton.setOnClickListener(this);
        toArticleButton.setOnClickListener(this);
        writeMoreButton.setOnClickListener(this);
        shareWeiboButton.setOnClickListener(this);
        shareWxCircleButton.setOnClickListener(this);
        shareWxButton.setOnClickListener(this);
        shareQqButton.setOnClickListener(this);
        shareCopyButton.setOnClickListener(this);
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        // The base toolbar is hidden, and the layout's own top bar with closeButton takes its
        // place.
        this.hideToolBarLayout(true);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // 初始化分享工具
        if (this.shareHelper == null) {
            this.shareHelper = new ShareHelper(this);
        }

        // The article fields and the mode-dependent views are set only when a saved Bundle is
        // present. An empty id selects draft mode: id "" gives the draft picture and tip, hides
        // the share row and makes the button lead to the draft list. An id such as "123" gives the
        // success picture, shows the share row and makes the button open the article.
        if(savedInstanceState != null){
            this.articleId = savedInstanceState.getString(KEY_ARTICLE_ID);
            this.articleTitle = savedInstanceState.getString(KEY_ARTICLE_TITLE);
            this.articleContent = savedInstanceState.getString(KEY_ARTICLE_CONTENT);
            this.articlePic = savedInstanceState.getString(KEY_ARTICLE_PIC);

            titleText.setText(articleTitle);

            if (TextUtils.isEmpty(articleId)) {
                // themeMode 0 picks the day picture, and any other value picks the night one.
                successIcon.setImageResource(themeMode==0?
                        R.mipmap.pic_save_draft:R.mipmap.pic_save_draft_night);
                successTips.setText(R.string.draft_article_already_save);
                shareLayout.setVisibility(View.GONE);
                shareToText.setVisibility(View.GONE);
                toArticleButton.setText(R.string.to_draft_list);
            } else {
                successIcon.setImageResource(themeMode==0?
                        R.mipmap.pic_save_succ:R.mipmap.pic_save_succ_night);
                successTips.setText(R.string.article_status_succ);
                shareLayout.setVisibility(View.VISIBLE);
                shareToText.setVisibility(View.VISIBLE);
                toArticleButton.setText(R.string.to_article_info);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the same four fields that initData reads, so a recreated screen keeps its draft
        // or published mode and its share content.
        outState.putString(KEY_ARTICLE_ID, articleId);
        outState.putString(KEY_ARTICLE_TITLE, articleTitle);
        outState.putString(KEY_ARTICLE_CONTENT, articleContent);
        outState.putString(KEY_ARTICLE_PIC, articlePic);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void applyTheme(int theme) {
        super.applyTheme(theme);
        // Only themes 0 (day) and 1 (night) are handled. Any other value leaves just the styling
        // applied by super.applyTheme.
        switch (theme) {
            case 0:
                this.topTab.setBackgroundColor(getResources().getColor(R.color.color_primary));
                this.closeButton.setImageResource(R.mipmap.icon_activity_close);
                this.shareWeiboButton.setImageResource(R.drawable.share_weibo_selector);
                this.shareWxCircleButton.setImageResource(R.drawable.share_wx_circle_selector);
                this.shareWxButton.setImageResource(R.drawable.share_wechat_selector);
                this.shareQqButton.setImageResource(R.drawable.share_qq_selector);
                this.shareCopyButton.setImageResource(R.drawable.share_copy_selector);
                this.toArticleButton.setTextColor(getResources().getColor(R.color.write_to_article_textcolor));
                this.toArticleButton.setBackgroundResource(R.drawable.write_to_article_selector);
                this.writeMoreButton.setTextColor(getResources().getColor(R.color.white));
                this.writeMoreButton.setBackgroundResource(R.drawable.write_another_selector);
                this.titleText.setTextColor(getResources().getColor(R.color.c_333333));
                this.successTips.setTextColor(getResources().getColor(R.color.c_333333));
                this.titleLeftText.setTextColor(getResources().getColor(R.color.c_333333));
                this.titleRightText.setTextColor(getResources().getColor(R.color.c_333333));
                break;
            case 1:
                this.topTab.setBackgroundColor(getResources().getColor(R.color.color_primary_night));
                this.closeButton.setImageResource(R.mipmap.icon_activity_close_night);
                this.shareWeiboButton.setImageResource(R.drawable.share_weibo_selector_night);
                this.shareWxCircleButton.setImageResource(R.drawable.share_wx_circle_selector_night);
                this.shareWxButton.setImageResource(R.drawable.share_wechat_selector_night);
                this.shareQqButton.setImageResource(R.drawable.share_qq_selector_night);
                this.shareCopyButton.setImageResource(R.drawable.share_copy_selector_night);
                this.toArticleButton.setTextColor(getResources().getColor(R.color.write_to_article_textcolor_night));
                this.toArticleButton.setBackgroundResource(R.drawable.write_to_article_selector_night);
                this.writeMoreButton.setTextColor(getResources().getColor(R.color.c_c2c2c2));
                this.writeMoreButton.setBackgroundResource(R.drawable.write_another_selector_night);
                this.titleText.setTextColor(getResources().getColor(R.color.c_333333_night));
                this.successTips.setTextColor(getResources().getColor(R.color.c_333333_night));
                this.titleLeftText.setTextColor(getResources().getColor(R.color.c_333333_night));
                this.titleRightText.setTextColor(getResources().getColor(R.color.c_333333_night));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The handler is looked up by requestCode and gets the result first. shareHelper and then
        // the base class also receive it, so each one sees every result.
        UMSsoHandler handler = shareHelper.getController()
                .getConfig().getSsoHandler(requestCode);
        if (handler != null) {
            handler.authorizeCallBack(requestCode, resultCode, data);
        }
        shareHelper.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Empties the platform list in the share controller's config and then releases the helper.
        // No code in this class may use shareHelper after this point.
        this.shareHelper.getController().getConfig().getPlatforms().clear();
        this.shareHelper = null;

        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // url and content are worked out on every click, the close button included. With articleId
        // "42", url is share_format_url_article formatted with 42. With an empty id, url stays "",
        // so the copy button puts empty text on the clipboard. content is articleContent, or
        // share_common_content when that is empty.
        String url = "";
        if (!TextUtils.isEmpty(articleId)) {
            url = getString(R.string.share_format_url_article, articleId);
        }
        String content = "";
        if (!TextUtils.isEmpty(articleContent)) {
            content = articleContent;
        } else {
            content = getString(R.string.share_common_content);
        }
        switch (view.getId()) {
            case R.id.iv_activity_close:
                finish();
                break;
            case R.id.tv_to_article:
                // A non-empty id opens the article, and an empty one opens the draft list,
                // matching the button label that initData chose.
                if (!TextUtils.isEmpty(articleId)) {
                    ArticleLauncher.openArticle(this, articleId, "", "", 0);
                } else {
                    ArticleLauncher.openDraftList(this);
                }
                break;
            case R.id.tv_write_more:
                // Opens the editor again, passing the current themeMode along.
                ArticleLauncher.openWrite(this, false, null, themeMode);
                break;
            case R.id.iv_share_qq:
                // QQ is prepared with this activity, while both WeChat targets use prepareWeixin.
                // All three then call share with the same title, content, picture, url and id,
                // differing only in the SHARE_MEDIA value.
                this.shareHelper.prepareQQ(this);
                SHARE_MEDIA qq = SHARE_MEDIA.QQ;
                shareHelper.share(this, qq, articleTitle, content, articlePic, url, false, articleId);
                break;
            case R.id.iv_share_wx:
                this.shareHelper.prepareWeixin();
                SHARE_MEDIA wx = SHARE_MEDIA.WEIXIN;
                shareHelper.share(this, wx,articleTitle, content, articlePic, url, false, articleId);
                break;
            case R.id.iv_share_wxcircle:
                this.shareHelper.prepareWeixin();
                SHARE_MEDIA wxCircle = SHARE_MEDIA.WEIXIN_CIRCLE;
                shareHelper.share(this, wxCircle, articleTitle, content, articlePic, url, false, articleId);
                break;
            case R.id.iv_share_weibo:
                // 分享到微博
                String name = "";
                // Weibo goes through ArticleLauncher.shareArticle instead of ShareHelper. It
                // passes the logged-in user's nickname, or "" when there is no user info.
                if (UserAccountManager.getInstance().getUserInfo() != null) {
                    name = UserAccountManager.getInstance().getUserInfo().getUser_nick();
                }
                ArticleLauncher.shareArticle(this, articleId, articleTitle, name, articlePic, url);
                break;
            case R.id.iv_share_copy:
                // 复制地址
                try {
                    ClipboardManager clipboardManager = (ClipboardManager)
                            getSystemService(CLIPBOARD_SERVICE);
                    clipboardManager.setText(url);
                    ToastUtils.show(this, R.string.share_toast_copy);
                } catch (Exception e) {
                    ToastUtils.show(this, R.string.share_toast_copy_error);
                }
                break;
            default:
                break;
        }
    }
}
