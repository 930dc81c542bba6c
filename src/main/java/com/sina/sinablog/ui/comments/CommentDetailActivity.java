/*
 * Hosts the comment-detail screen: initData takes the article id, mid and "channel" extras from
 * the launching intent and passes them to a CommentDetailFragment, which is placed in the shared
 * list container. When any child activity returns RESULT_OK, onActivityResult shows a dialog
 * asking the user to bind a phone number. The reply dialog, for example, returns RESULT_OK when
 * the server's filter code is "1005". Confirming the dialog dismisses it and opens a link page.
 */
package com.sina.sinablog.ui.comments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sina.sinablog.R;
import com.sina.sinablog.customview.dialog.CommonDialog;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.util.EmoticonParser;

public class CommentDetailActivity extends BaseActivity {

    public static final String EXTRA_ARTICLE_ID = "BUNDLE_ARTICLE_ID";
    public static final String EXTRA_MID = "BUNDLE_MID";

    private String articleId;
    private String mid;

    private CommentDetailFragment commentListFragment;
    private EmoticonParser emoticonParser;
    private CommonDialog bindPhoneDialog;

    private String channel;

    @Override
    protected void findViewById() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ab_common_fragment_activity;
    }

    @Override
    protected void applyTheme(int themeMode) {
        super.applyTheme(themeMode);

    }

    @Override
    protected void initCenterTitle(TextView tv) {
        tv.setText(R.string.comment_detail);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // A missing extra leaves the field null, and the null is passed on to the fragment
        // unchanged.
        articleId = intent.getStringExtra(EXTRA_ARTICLE_ID);
        mid = intent.getStringExtra(EXTRA_MID);
        channel = intent.getStringExtra("channel");//频道
        commentListFragment = CommentDetailFragment.newInstance(articleId, mid, channel);
        replaceFragment(R.id.common_list_content, commentListFragment);
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        toolbar.setTitle("");
    }


    /**提示绑定手机号**/
    public void showBindPhoneDialog() {
        // The dialog is created once with the current theme and then reused, so the message is set
        // again on every call.
        if (bindPhoneDialog == null) {
            bindPhoneDialog = new CommonDialog(this, themeMode);
        }
        bindPhoneDialog.setMessage(R.string.comment_bind_phone_protocol);//提示内容
        // Returning early while the dialog is visible stops a second result from showing it again
        // or replacing its listener.
        if (bindPhoneDialog.isShowing()) return;
        bindPhoneDialog.setClickCallbackListener(new CommonDialog.ClickCallbackListener() {
            @Override
            public void fromCancel(CommonDialog dialog) {//取消按钮
                dialog.dismiss();
            }

            @Override
            public void fromSure(CommonDialog dialog) {//确定按钮
                dialog.dismiss();
                ActivityNavigator.startShareLink(CommentDetailActivity.this,
                        "https://security.weibo.com/account/security?lang=zh_CN&entry=app_blog");
            }
        });
        bindPhoneDialog.show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked, so any child that returns RESULT_OK triggers the
        // bind-phone prompt.
        if (resultCode == Activity.RESULT_OK) {
            showBindPhoneDialog();
        }
    }
}
