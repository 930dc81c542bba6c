/*
 * Lets the writer set publishing options for an article: category, comments, reposting, private
 * visibility and syncing to Weibo. Switch changes reach onCheckedChanged and are kept in int
 * fields. The Weibo switch is the exception: it sends a SyncWeiboRequest and keeps its new
 * position only when the server answers with code "0". The category is chosen in a separate screen
 * started from onClick and comes back through onActivityResult. finish writes every value into the
 * launching Intent and returns it with RESULT_OK, and onSaveInstanceState with initData carries
 * the non-Weibo values across recreation.
 */
package com.sina.sinablog.ui.write;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.data.articleclass.ArticleClassManager;
import com.sina.sinablog.customview.dialog.SinaProgressDialog;
import com.sina.sinablog.models.jsondata.DataString;
import com.sina.sinablog.models.jsondata.DataUserInfo;
import com.sina.sinablog.models.jsonui.ArticleClass;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.SyncWeiboRequest;
import com.sina.sinablog.network.UserInfoRequest;
import com.sina.sinablog.ui.ArticleLauncher;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.ui.account.AccountManager;
import com.sina.sinablog.ui.account.UserAccountManager;
import com.sina.sinablog.util.CommentErrorHandler;
import com.sina.sinablog.utils.ToastUtils;

/**
 * @description：文章发表授权设置的界面
 */
public class ArticleSettingActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {


    /**
     * Possible values of sendType: 1 for a normal post and 2 when privateSwitch is on. The value
     * is returned under KEY_SEND_TYPE.
     */
    public static final int SEND_TYPE_NORMAL = 1;
    public static final int SEND_TYPE_PRIVATE = 2;

    /**
     * Used both as extras in the result Intent built by finish and as keys in the saved-state
     * Bundle. KEY_SELECTED_CLASS_ID is also read from the category screen's result.
     */
    public static final String KEY_SELECTED_CLASS_ID = "PARAM_SELECTED_CLASS_ID";
    public static final String KEY_ALLOW_COMMIT = "PARAM_ALLOW_COMMIT";
    public static final String KEY_ALLOW_REPOST = "PARAM_ALLOW_REPOST";
    public static final String KEY_SEND_TYPE = "PARAM_SEND_TYPE";
    public static final String KEY_TO_WEIBO = "PARAM_TO_WEIBO";

    /**
     * Passed to openClassSelect. onActivityResult ignores any result that does not carry this
     * request code.
     */
    private static final int REQUEST_CODE_CLASS = 100;
    // 开关打开为0，关闭为1
    private static final int ALLOW_VALUE_ON = 0;
    private static final int ALLOW_VALUE_OFF = 1;

    private static final String TAG = ArticleSettingActivity.class.getSimpleName();

    // 文章类别授权
    private View authorityClassLayout;
    private TextView classNameText;
    // 禁止评论
    private TextView commentForbiddenText;
    // 禁止转载
    private TextView repostForbiddenText;
    // 同步到微博授权
    private TextView weiboAuthorityText;
    // 我自己可见授权
    private TextView privateText;
    // 分割线
    private View divider;

    // 是否允许评论
    private SwitchButton allowCommitSwitch;
    // 是否允许转载
    private SwitchButton allowRepostSwitch;
    // 保持私有，只有自己可见
    private SwitchButton privateSwitch;
    // 同步到微博
    private SwitchButton syncWeiboSwitch;
    private View syncWeiboLayout;
    private View syncWeiboAuthorityLayout;

    /**
     * A value of 0 or less means no category. getClassName also resets it to 0 when the id matches
     * no known category.
     */
    private int selectedClassId = 0;
    private int sendType = SEND_TYPE_NORMAL;
    // 这里回传是0/1
    private int allowCommit = ALLOW_VALUE_OFF;
    /**
     * Both allow fields start at OFF (1), so a fresh screen shows comments and reposting switched
     * off.
     */
    private int allowRepost = ALLOW_VALUE_OFF;

    /**
     * Filled by loadUserSettings from the login uid held by BlogApplication.
     */
    private String userId;

    private UserInfoRequest userInfoRequest;
    private SyncWeiboRequest syncWeiboRequest;

    /**
     * Created on first use by showProgress and reused afterwards.
     */
    private Dialog progressDialog;

    private String errorMessage = "";



    @Override
    protected int getLayoutId() {
        return R.layout.activity_article_setting;
    }

    @Override
    protected void findViewById() {
        authorityClassLayout = findViewById(R.id.authority_class);
        classNameText = (TextView) findViewById(R.id.class_name);
        commentForbiddenText = (TextView) findViewById(R.id.comment_forbidden);
        repostForbiddenText = (TextView) findViewById(R.id.repost_forbidden);
        weiboAuthorityText = (TextView) findViewById(R.id.tv_authority_weibo);
        privateText = (TextView) findViewById(R.id.tv_my_private);
        allowCommitSwitch = (SwitchButton) findViewById(R.id.sb_allow_commit);
        allowRepostSwitch = (SwitchButton) findViewById(R.id.sb_allow_repost);
        privateSwitch = (SwitchButton) findViewById(R.id.sb_my_private);
        syncWeiboLayout = findViewById(R.id.layout_sb_is_to_weibo);
        syncWeiboAuthorityLayout = findViewById(R.id.authority_sync_weibo);
        syncWeiboSwitch = (SwitchButton) findViewById(R.id.sb_is_to_weibo);
        divider = findViewById(R.id.divider);

        // The Weibo rows are hidden when AccountManager reports a login, or when the user setting
        // does not allow syncing. Otherwise they are shown with the switch disabled until
        // loadUserSettings enables it.
        if (AccountManager.getInstance().isLogin() || !UserAccountManager.getInstance().isSyncWeibo()) {
            syncWeiboLayout.setVisibility(View.GONE);
            syncWeiboAuthorityLayout.setVisibility(View.GONE);
        } else {
            syncWeiboSwitch.setEnabled(false);
        }
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        toolbar.setTitle("");
    }

    @Override
    protected void initCenterTitle(TextView tvTitle) {
        tvTitle.setText(R.string.authority_setting);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        userInfoRequest = new UserInfoRequest();
        syncWeiboRequest = new SyncWeiboRequest();

        if (savedInstanceState != null) {
            allowCommit = savedInstanceState.getInt(KEY_ALLOW_COMMIT, ALLOW_VALUE_OFF);
            allowRepost = savedInstanceState.getInt(KEY_ALLOW_REPOST, ALLOW_VALUE_OFF);
            sendType = savedInstanceState.getInt(KEY_SEND_TYPE, SEND_TYPE_NORMAL);
            selectedClassId = savedInstanceState.getInt(KEY_SELECTED_CLASS_ID, selectedClassId);
            refreshClassName();
        }
        // The same condition as in findViewById. In this case the Weibo listener is attached now.
        // In the other case it is attached only after loadUserSettings succeeds, so the disabled
        // switch cannot start a request earlier.
        if (AccountManager.getInstance().isLogin() || !UserAccountManager.getInstance().isSyncWeibo()) {
            syncWeiboSwitch.setCheckedImmediately(AccountManager.getInstance()
                    .getSyncWeiboState() == 1);
            syncWeiboSwitch.setOnCheckedChangeListener(this);
        }

        // A switch is checked when its value allows the action, so ALLOW_VALUE_ON (0) checks it.
        // The listeners are attached only afterwards, so these initial states never reach
        // onCheckedChanged.
        allowCommitSwitch.setCheckedImmediately(allowCommit == ALLOW_VALUE_ON);
        allowRepostSwitch.setCheckedImmediately(allowRepost == ALLOW_VALUE_ON);
        privateSwitch.setCheckedImmediately(sendType == SEND_TYPE_PRIVATE);

        allowCommitSwitch.setOnCheckedChangeListener(this);
        allowRepostSwitch.setOnCheckedChangeListener(this);
        privateSwitch.setOnCheckedChangeListener(this);

        authorityClassLayout.setOnClickListener(this);

        // User settings are fetched only when AccountManager reports no login, which is the case
        // where the Weibo rows were left visible but disabled.
        if (!AccountManager.getInstance().isLogin()) {
            loadUserSettings();
        }
    }

    @Override
    protected void applyTheme(int theme) {
        super.applyTheme(theme);
        switch (theme) {
            case 0:
                classNameText.setTextColor(0xFF333333);
                commentForbiddenText.setTextColor(0xFF333333);
                repostForbiddenText.setTextColor(0xFF333333);
                privateText.setTextColor(0xFF333333);
                divider.setBackgroundColor(0xFFeeeeee);

                allowCommitSwitch.setBackDrawableRes(R.drawable.switch_background);
                allowCommitSwitch.setThumbColor(getResources().getColorStateList(R.color.white));
                allowRepostSwitch.setBackDrawableRes(R.drawable.switch_background);
                allowRepostSwitch.setThumbColor(getResources().getColorStateList(R.color.white));
                privateSwitch.setBackDrawableRes(R.drawable.switch_background);
                privateSwitch.setThumbColor(getResources().getColorStateList(R.color.white));
                syncWeiboSwitch.setBackDrawableRes(R.drawable.switch_background);
                syncWeiboSwitch.setThumbColor(getResources().getColorStateList(R.color.white));

                // The Weibo row is coloured only while it is visible.
                if (syncWeiboLayout.getVisibility() == View.VISIBLE) {
                    syncWeiboLayout.setBackgroundColor(0xffffffff);
                    weiboAuthorityText.setTextColor(0xFF333333);
                }
                break;
            case 1:
                classNameText.setTextColor(0xFF808080);
                commentForbiddenText.setTextColor(0xFF808080);
                repostForbiddenText.setTextColor(0xFF808080);
                privateText.setTextColor(0xFF808080);
                divider.setBackgroundColor(0xFF2E2E2E);

                allowCommitSwitch.setBackDrawableRes(R.drawable.switch_background_night);
                allowCommitSwitch.setThumbColor(getResources().getColorStateList(R.color.color_other_night3));
                allowRepostSwitch.setBackDrawableRes(R.drawable.switch_background_night);
                allowRepostSwitch.setThumbColor(getResources().getColorStateList(R.color.color_other_night3));
                privateSwitch.setBackDrawableRes(R.drawable.switch_background_night);
                privateSwitch.setThumbColor(getResources().getColorStateList(R.color.color_other_night3));
                syncWeiboSwitch.setBackDrawableRes(R.drawable.switch_background_night);
                syncWeiboSwitch.setThumbColor(getResources().getColorStateList(R.color.color_other_night3));

                if (syncWeiboLayout.getVisibility() == View.VISIBLE) {
                    syncWeiboLayout.setBackgroundColor(0xFF121212);
                    weiboAuthorityText.setTextColor(0xFF808080);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // All three conditions must hold. If the category extra is missing, the current id is
        // kept.
        if (requestCode == REQUEST_CODE_CLASS && resultCode == RESULT_OK && data != null) {
            selectedClassId = data.getIntExtra(KEY_SELECTED_CLASS_ID, selectedClassId);
            refreshClassName();
        }
    }

    @Override
    public void finish() {
        // The launching Intent is reused to carry the result, so any extras it already had go back
        // as well. The Weibo flag is 1 when the switch is checked and 0 otherwise.
        Intent intent = getIntent();
        intent.putExtra(KEY_ALLOW_COMMIT, allowCommit);
        intent.putExtra(KEY_ALLOW_REPOST, allowRepost);
        intent.putExtra(KEY_SEND_TYPE, sendType);
        intent.putExtra(KEY_SELECTED_CLASS_ID, selectedClassId);
        intent.putExtra(KEY_TO_WEIBO, syncWeiboSwitch.isChecked() ? 1 : 0);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    /**
     * Fetches the user settings for the login uid and stores them. If syncing is allowed, it shows
     * the Weibo rows and enables the switch. A failed request is ignored, so the rows stay as
     * findViewById left them.
     */
    private void loadUserSettings() {
        this.userId = BlogApplication.getInstance().getLoginUid();

        this.userInfoRequest.request(new UserInfoRequest.UserInfoCallback(TAG) {
            @Override
            public void onRequestSucc(Object response) {
                if (response instanceof DataUserInfo) {
                    DataUserInfo dataUserInfo = (DataUserInfo) response;
                    if (dataUserInfo.isSucc() && dataUserInfo.data != null) {
                        UserAccountManager.getInstance().saveUserSetting(dataUserInfo.data.usersetting);
                        if (UserAccountManager.getInstance().isSyncWeibo()) {
                            syncWeiboLayout.setVisibility(View.VISIBLE);
                            syncWeiboAuthorityLayout.setVisibility(View.VISIBLE);
                            if (syncWeiboSwitch != null) {
                                syncWeiboSwitch.setEnabled(true);
                                // The listener is removed while the stored sync state is applied,
                                // so restoring that state does not send a SyncWeiboRequest, and is
                                // then attached again.
                                syncWeiboSwitch.setOnCheckedChangeListener(null);
                                syncWeiboSwitch.setCheckedImmediately(AccountManager.getInstance()
                                        .getSyncWeiboState() == 1);
                                syncWeiboSwitch.setOnCheckedChangeListener(ArticleSettingActivity.this);
                            }
                        } else {
                            syncWeiboLayout.setVisibility(View.GONE);
                            syncWeiboAuthorityLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onRequestFail(ResponseResult<DataUserInfo> error) {}
        }, userId, this.userId);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Comment, repost and private changes only update fields that finish returns. Only the
        // Weibo switch triggers a network request.
        switch (buttonView.getId()) {
            case R.id.sb_allow_commit:
                // 是否允许评论
                allowCommit = isChecked ? ALLOW_VALUE_ON : ALLOW_VALUE_OFF;
                break;
            case R.id.sb_allow_repost:
                allowRepost = isChecked ? ALLOW_VALUE_ON : ALLOW_VALUE_OFF;
                break;
            case R.id.sb_is_to_weibo:
                setSyncWeibo(isChecked);
                break;
            case R.id.sb_my_private:
                // For example, turning privateSwitch on sets sendType to 2, and turning it off
                // sets it back to 1.
                sendType = isChecked ? SEND_TYPE_PRIVATE : SEND_TYPE_NORMAL;
                break;
            default:
                break;
        }
    }

    /**
     * The listener is detached first, so the setCheckedImmediately calls in the callbacks that
     * confirm or revert the switch do not re-enter onCheckedChanged and send another request. It
     * is attached again after each answer. allowValue is 1 for on and 0 for off: it is sent as a
     * string and, on success, stored with setSyncWeiboState, which initData later compares with 1.
     */
    private void setSyncWeibo(final boolean checked) {
        showProgress();
        syncWeiboSwitch.setOnCheckedChangeListener(null);
        final int allowValue = checked ? 1 : 0;
        syncWeiboRequest.request(
                new SyncWeiboRequest.SyncWeiboCallback(TAG) {
                    @Override
                    public void onRequestSucc(Object response) {
                        if (response instanceof DataString) {
                            String code = ((DataString) response).getCode();
                            String msg = ((DataString) response).getMsg();
                            // Code "0" counts as success. Example: checked true with code "0"
                            // leaves the switch on and stores 1. Any other code flips the switch
                            // back off.
                            if ("0".equalsIgnoreCase(code)) {
                                syncWeiboSwitch.setCheckedImmediately(checked);
                                AccountManager.getInstance().setSyncWeiboState(allowValue);
                            } else {
                                syncWeiboSwitch.setCheckedImmediately(!checked);
                                // Codes that CommentErrorHandler recognises are handled there. Other
                                // codes show the server message, or errorMessage when that message
                                // is null or blank.
                                if (CommentErrorHandler.isSpecialCode(code)) {
                                    CommentErrorHandler.handleSpecialCodeError(ArticleSettingActivity.this, themeMode, code);
                                } else if (!"S10003".equals(code)) {
                                    // S10003 时不提示，其余提示服务端文案或默认文案
                                    if (msg == null || TextUtils.isEmpty(msg.trim())) {
                                        ToastUtils.show(ArticleSettingActivity.this, errorMessage);
                                    } else {
                                        ToastUtils.show(ArticleSettingActivity.this, msg);
                                    }
                                }
                            }
                            hideProgress();
                            syncWeiboSwitch.setOnCheckedChangeListener(ArticleSettingActivity.this);
                        }
                    }

                    @Override
                    public void onRequestFail(ResponseResult<DataString> error) {
                        // A failed request shows the error message, or errorMessage when that
                        // message is null or blank, and then flips the switch back.
                        final String msg = error.getMessage();
                        if (msg != null && !TextUtils.isEmpty(msg.trim())) {
                            ToastUtils.show(ArticleSettingActivity.this, msg);
                        } else {
                            ToastUtils.show(ArticleSettingActivity.this, errorMessage);
                        }
                        hideProgress();
                        syncWeiboSwitch.setCheckedImmediately(!checked);
                        syncWeiboSwitch.setOnCheckedChangeListener(ArticleSettingActivity.this);
                    }
                }, null, null, String.valueOf(allowValue));
    }

    /**
     * The dialog is created once and reused. Showing is posted to the UI thread and skipped while
     * it is already showing, so repeated calls do not stack dialogs.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = SinaProgressDialog.create(this, "", false, null);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        });

    }

    /**
     * Dismissal is posted to the UI thread and does nothing when the dialog was never created or
     * is not showing.
     */
    private void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.authority_class:
                // 启动文章分类
                ArticleLauncher.openClassSelect(this, null, 1, selectedClassId, REQUEST_CODE_CLASS);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The Weibo switch is not saved here. After recreation its position comes from
        // AccountManager.getSyncWeiboState() instead.
        super.onSaveInstanceState(outState);

        outState.putInt(KEY_ALLOW_COMMIT, allowCommit);
        outState.putInt(KEY_ALLOW_REPOST, allowRepost);
        outState.putInt(KEY_SELECTED_CLASS_ID, selectedClassId);
        outState.putInt(KEY_SEND_TYPE, sendType);
    }

    private void refreshClassName() {
        // getClassName may reset selectedClassId while looking up the name. The name is parsed as
        // HTML, so markup or entities in it are rendered instead of shown as raw text.
        String className = getClassName(selectedClassId);
        if (classNameText != null) {
            if (!TextUtils.isEmpty(className)) {
                classNameText.setText(Html.fromHtml(className));
            } else {
                classNameText.setText(R.string.authority_class);
            }
        }
    }

    // 按分类id取分类名，找不到时重置为未选分类
    private String getClassName(int classId) {
        String result = "";
        // Example: id 0 gives the default authority_class label. Id 5 with no matching
        // ArticleClass sets selectedClassId to 0 and gives the same label, so finish then returns
        // 0. A known id gives that category's class_name.
        if (classId <= 0) {
            result = getResources().getString(R.string.authority_class);
        } else {
            ArticleClass ac = ArticleClassManager.getArticleClass(classId);
            if (ac == null) {
                selectedClassId = 0;
                result = getResources().getString(R.string.authority_class);
            } else {
                result = ac.getClass_name();
            }
        }
        return result;
    }
}
