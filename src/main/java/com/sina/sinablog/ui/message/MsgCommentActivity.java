/*
 * Hosts a CommentReplyFragment under a string-resource title. When a launched activity returns
 * RESULT_OK, it shows the account security dialog with the comment phone-binding text. It keeps no
 * container reference, so theme changes go only through the base class.
 */
package com.sina.sinablog.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sina.sinablog.R;
import com.sina.sinablog.customview.dialog.CommonDialog;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.util.AccountDialogs;

public class MsgCommentActivity extends BaseActivity {

    private CommonDialog dialog;


    @Override
    protected int getLayoutId() {
        return R.layout.ab_common_fragment_activity;
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        toolbar.setTitle("");
    }

    /**
     * Nothing is looked up here, because applyTheme below touches no views of its own.
     */
    @Override
    protected void findViewById() {

    }

    @Override
    protected void initCenterTitle(TextView titleView) {
        titleView.setText(R.string.comment);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        replaceFragment(R.id.common_list_content, new CommentReplyFragment());
    }


    @Override
    protected void applyTheme(int themeMode) {
        super.applyTheme(themeMode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked, so any request code qualifies. Any other result shows
        // nothing.
        if (resultCode == RESULT_OK) {
            AccountDialogs.showSecurityDialog(this, themeMode, getString(R.string.comment_bind_phone_protocol));
        }
    }
}
