/*
 * Explains the permissions the app uses as five PrivacyItem rows shown by PrivacyAdapter, and asks
 * the user to agree again. Disagreeing shows the same kind of reusable dialog as PrivacyActivity
 * and keeps the user here. Agreeing clears the permission flag through LoginManager, then starts
 * either the guide or the main activity depending on shouldShowGuideTheme, and finishes this
 * screen. initData uses recyclerView, so findViewById must have run before it.
 */
package com.sina.sinablog.ui.privacy;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.R;
import com.sina.sinablog.customview.dialog.CommonDialog;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class PrivacyExplainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set in findViewById and given its adapter in initData.
     */
    private RecyclerView recyclerView;

    private CommonDialog disagreeDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy_explain;
    }

    @Override
    protected void findViewById() {
        recyclerView = findViewById(R.id.recycler_view_privacy);
        findViewById(R.id.tv_disagree).setOnClickListener(this);
        findViewById(R.id.tv_agree).setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        BaseRecyclerAdapter<PrivacyAdapter.PrivacyViewHolder, PrivacyItem> adapter = new PrivacyAdapter();
        // The adapter is attached first and the list is filled afterwards by setData.
        recyclerView.setAdapter(adapter);
        List<PrivacyItem> itemList = new ArrayList<>();
        // Arguments follow the PrivacyItem constructor order: title, icon, description.
        itemList.add(new PrivacyItem(R.string.privacy_title_storage, R.mipmap.ic_privacy_storage, R.string.privacy_desc_storage));
        itemList.add(new PrivacyItem(R.string.privacy_title_phone, R.mipmap.ic_privacy_phone, R.string.privacy_desc_phone));
        itemList.add(new PrivacyItem(R.string.privacy_title_internet, R.mipmap.ic_privacy_internet, R.string.privacy_desc_internet));
        itemList.add(new PrivacyItem(R.string.privacy_title_camera, R.mipmap.ic_privacy_camera, R.string.privacy_desc_camera));
        itemList.add(new PrivacyItem(R.string.privacy_title_notification, R.mipmap.ic_privacy_storage, R.string.privacy_desc_notification));
        adapter.setData(itemList);
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        toolbar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_disagree:
                // Built once and reused, so the title, message and callback are set only on the
                // first tap.
                if (disagreeDialog == null) {
                    disagreeDialog = new CommonDialog(this, true, 0);
                    disagreeDialog.setTitle(R.string.privacy_dialog_title);
                    disagreeDialog.setMessage(R.string.privacy_dialog_message);
                    disagreeDialog.setRightButtonText(R.string.find_next);
                    disagreeDialog.setClickCallbackListener(new CommonDialog.ClickCallbackListener() {
                        @Override
                        public void fromSure(CommonDialog dialog) {
                            // Confirm only closes the dialog and records nothing, so the user
                            // stays on this screen.
                            dialog.dismiss();
                        }

                        @Override
                        public void fromCancel(CommonDialog dialog) {

                        }
                    });
                }
                // A second tap while the dialog is up does not call show again.
                if (disagreeDialog.isShowing()) {
                    return;
                }
                disagreeDialog.show();
                break;
            case R.id.tv_agree:
                // The permission flag is cleared before either next screen is started.
                clearAccountState();
                // True leads to openMainAndFinish, which starts the guide. False leads to
                // openLoginAndFinish, which starts the main activity.
                if (LoginManager.getInstance().shouldShowGuideTheme()) {
                    openMainAndFinish();
                } else {
                    openLoginAndFinish();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Only clears the permission flag in LoginManager; nothing else is reset here.
     */
    private void clearAccountState() {
        LoginManager.getInstance().clearPermissionFlag();
    }

    /**
     * Starts the guide screen, then finishes so Back does not return to this explanation.
     */
    private void openMainAndFinish() {
        ActivityNavigator.startGuide(this);
        finish();
    }

    /**
     * Starts the main activity, then finishes this one.
     */
    private void openLoginAndFinish() {
        ActivityNavigator.startMainActivity(this);
        finish();
    }
}
