/*
 * Shows the agreement screen without a toolbar and wires its four text views to onClick in
 * findViewById. The two document links open their URLs through ActivityNavigator.startShareLink.
 * Disagreeing shows a reusable dialog and leaves the user on this screen. Agreeing opens
 * PrivacyExplainActivity and closes this one. The only state is the dialog, built on first use and
 * kept in a field so later taps reuse it.
 */
package com.sina.sinablog.ui.privacy;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.sina.sinablog.R;
import com.sina.sinablog.config.BlogConfig;
import com.sina.sinablog.customview.dialog.CommonDialog;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.base.BaseActivity;

public class PrivacyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Built on the first disagree tap and reused afterwards, so its title, message and callback
     * are set once.
     */
    private CommonDialog disagreeDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy;
    }

    @Override
    protected void findViewById() {
        findViewById(R.id.tv_user_protocol).setOnClickListener(this);
        findViewById(R.id.tv_privacy_policy).setOnClickListener(this);
        findViewById(R.id.tv_disagree).setOnClickListener(this);
        findViewById(R.id.tv_agree).setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        // Hidden, so the layout itself carries the whole screen.
        toolbar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_user_protocol:
                ActivityNavigator.startShareLink(this, BlogConfig.ApiUrls.userProtocol);
                break;
            case R.id.tv_privacy_policy:
                ActivityNavigator.startShareLink(this, BlogConfig.ApiUrls.privacyProtocol);
                break;
            case R.id.tv_disagree:
                // The dialog is built only when none exists yet; later taps go straight to the
                // showing check.
                if (disagreeDialog == null) {
                    disagreeDialog = new CommonDialog(this, true, 0);
                    disagreeDialog.setTitle(R.string.privacy_dialog_title);
                    disagreeDialog.setMessage(R.string.privacy_dialog_message);
                    disagreeDialog.setRightButtonText(R.string.find_next);
                    disagreeDialog.setClickCallbackListener(new CommonDialog.ClickCallbackListener() {
                        @Override
                        public void fromSure(CommonDialog dialog) {
                            // The confirm button only closes the dialog, so the user stays here
                            // and can still agree.
                            dialog.dismiss();
                        }

                        @Override
                        public void fromCancel(CommonDialog dialog) {

                        }
                    });
                }
                // A second tap while the dialog is already up does not call show again.
                if (disagreeDialog.isShowing()) {
                    return;
                }
                disagreeDialog.show();
                break;
            case R.id.tv_agree:
                ActivityNavigator.startPrivacyExplain(this);
                // Finishing after starting the next screen keeps Back from returning here.
                finish();
                break;
            default:
                break;
        }
    }
}
