/*
 * Shows the about screen: the app version, the app logo and three rows that each open a fixed web
 * page. findViewById looks up the views and registers this activity as the click listener for the
 * three rows and the logo. initData then fills in the version text from
 * BlogApplication.appVersion. applyTheme recolors every looked-up view except the version text, so
 * it needs findViewById to have run first. onClick tells the views apart by id and hands each one
 * either to ActivityNavigator.startShareLink or to PageRouter.
 */
package com.sina.sinablog.ui.account.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.flutter.PageRouter;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置-关于博客页面
 * 
 */
public class SettingAboutActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Views assigned in findViewById; applyTheme dereferences every one of them except
     * versionText, so none may still be null when the theme is applied.
     */
    private View containerView;
    private View topLayout;
    private View userProtocolLayout;
    private View privateProtocolLayout;
    private View noticeProtocolLayout;
    private ImageView blogLogoView;
    private TextView versionText;

    private TextView userProtocolText;
    private TextView privateProtocolText;
    private TextView noticeProtocolText;
    private View dividerLine1;
    private View dividerLine2;

    @Override
    protected void applyTheme(int theme) {
        super.applyTheme(theme);
        // Theme 0 uses the regular color and logo resources and theme 1 their night counterparts;
        // any other value leaves these views as super.applyTheme left them.
        switch (theme) {
            case 0:
                containerView.setBackgroundColor(getResources().getColor(R.color.common_page_bg_space));

                topLayout.setBackgroundColor(getResources().getColor(R.color.white));
                userProtocolLayout.setBackgroundColor(getResources().getColor(R.color.white));
                privateProtocolLayout.setBackgroundColor(getResources().getColor(R.color.white));
                noticeProtocolLayout.setBackgroundColor(getResources().getColor(R.color.white));

                // The logo has its own day and night image, so it is swapped together with the
                // background colors.
                blogLogoView.setImageResource(R.mipmap.logo_open_blog);

                dividerLine1.setBackgroundColor(getResources().getColor(R.color.divider_line));
                dividerLine2.setBackgroundColor(getResources().getColor(R.color.divider_line));

                userProtocolText.setTextColor(getResources().getColor(R.color.c_333333));
                privateProtocolText.setTextColor(getResources().getColor(R.color.c_333333));
                noticeProtocolText.setTextColor(getResources().getColor(R.color.c_333333));
                break;
            case 1:
                containerView.setBackgroundColor(getResources().getColor(R.color.common_page_bg_space_night));

                topLayout.setBackgroundColor(getResources().getColor(R.color.white_night));
                userProtocolLayout.setBackgroundColor(getResources().getColor(R.color.white_night));
                privateProtocolLayout.setBackgroundColor(getResources().getColor(R.color.white_night));
                noticeProtocolLayout.setBackgroundColor(getResources().getColor(R.color.white_night));

                blogLogoView.setImageResource(R.mipmap.logo_open_blog_night);

                dividerLine1.setBackgroundColor(getResources().getColor(R.color.divider_line_night));
                dividerLine2.setBackgroundColor(getResources().getColor(R.color.divider_line_night));

                userProtocolText.setTextColor(getResources().getColor(R.color.c_333333_night));
                privateProtocolText.setTextColor(getResources().getColor(R.color.c_333333_night));
                noticeProtocolText.setTextColor(getResources().getColor(R.color.c_333333_night));
                break;
        }
    }

    @Override
    protected void findViewById() {
        containerView = findViewById(R.id.container);
        topLayout = findViewById(R.id.layout_top);
        userProtocolLayout = findViewById(R.id.layout_user_protocol);
        privateProtocolLayout = findViewById(R.id.layout_private_protocol);
        noticeProtocolLayout = findViewById(R.id.layout_notice_protocol);
        blogLogoView = (ImageView) findViewById(R.id.iv_blog);
        versionText = (TextView) findViewById(R.id.tv_version);

        userProtocolText = findViewById(R.id.tv_user_protocol);
        privateProtocolText = findViewById(R.id.tv_private_protocol);
        noticeProtocolText = findViewById(R.id.tv_notice_protocol);
        dividerLine1 = findViewById(R.id.divider_line1);
        dividerLine2 = findViewById(R.id.divider_line2);

        // Only these four views get this activity as listener, and onClick dispatches on their
        // ids, so each id set here must have a matching case there.
        userProtocolLayout.setOnClickListener(this);
        privateProtocolLayout.setOnClickListener(this);
        noticeProtocolLayout.setOnClickListener(this);
        blogLogoView.setOnClickListener(this);
    }

    @Override
    protected void initCenterTitle(TextView tvCenterTitle) {
        tvCenterTitle.setText(R.string.setting_about_blog);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Produces text such as 当前版本 directly followed by the version string, with no separator; a
        // null appVersion would show as the word null through StringBuilder.
        StringBuilder append = new StringBuilder("当前版本").append(BlogApplication.appVersion);
        versionText.setText(append.toString());
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        // Clears the toolbar's built-in title; the page title is set on the centered title view in
        // initCenterTitle instead.
        toolbar.setTitle("");
    }

    @Override
    public void onClick(View v) {
        // Each protocol row opens its own fixed page through ActivityNavigator.startShareLink;
        // clicks from any other view fall through to default and do nothing.
        switch (v.getId()) {
            case R.id.layout_user_protocol:
                ActivityNavigator.startShareLink(this,
                    "http://about.example/dpool/blog/newblog/html/safe/blog_user_protocol.html");
                break;
            case R.id.layout_private_protocol:
                ActivityNavigator.startShareLink(this,
                    "http://about.example/dpool/blog/newblog/html/safe/blog_privacy_protocol.html");
                break;
            case R.id.layout_notice_protocol:
                ActivityNavigator.startShareLink(this, "http://about.example/dpool/blog/newblog/html/safe/law.html");
                break;
            case R.id.iv_blog:
                // Tapping the logo opens a routed page through PageRouter, passing an argument map
                // with one blog_uid entry that holds a fixed string.
                final Map<String, Object> args = new HashMap<>();
                args.put("blog_uid", "1347712670");
                PageRouter.openPage(this, "flutter://useTime", args);

                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_about;
    }

}
