/*
 * Lets the user set an article's publishing options: its category, up to five tags, whether
 * comments and reposts are forbidden, whether it is private, and whether it syncs to Weibo.
 * Options start from defaults or from saved instance state in initData, change through switch
 * listeners and through results from the category list and tag editor, and go back to the caller
 * in the launching intent when finish runs. The Weibo switch is the only option sent to the server
 * at once; syncToWeibo reverts it when the request is refused, and loadUserSetting enables it once
 * the user's settings show a bound Weibo account.
 */
package com.sina.sinablog.ui.editor;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.kyleduo.switchbutton.SwitchButton;
import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.customview.dialog.SinaProgressDialog;
import com.sina.sinablog.database.ArticleClassTable;
import com.sina.sinablog.models.jsondata.DataString;
import com.sina.sinablog.models.jsondata.DataUserInfo;
import com.sina.sinablog.models.jsonui.ArticleClass;
import com.sina.sinablog.network.GetUserPrivateRequest;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.UserInfoApi;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.account.UserInfoSP;
import com.sina.sinablog.ui.guide2.DisplayUtils;
import com.sina.sinablog.util.CommentErrorHandler;
import com.sina.sinablog.utils.ToastUtils;

public class ArticleSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Request codes that onActivityResult uses to tell the category list result from the tag
     * editor result.
     */
    private static final int REQUEST_SELECT_CLASS = 100;
    private static final int REQUEST_SELECT_TAGS = 101;

    /**
     * Keys shared by the result intent built in finish and by the saved instance state, so callers
     * read the options back under these names.
     */
    public static final String EXTRA_SELECTED_CLASS_ID = "PARAM_SELECTED_CLASS_ID";
    public static final String EXTRA_ALLOW_COMMIT = "PARAM_ALLOW_COMMIT";
    public static final String EXTRA_ALLOW_REPOST = "PARAM_ALLOW_REPOST";
    public static final String EXTRA_IS_SECRET = "PARAM_IS_SECRET";
    public static final String EXTRA_TO_WEIBO = "PARAM_TO_WEIBO";

    public static final String EXTRA_ARTICLE_TAGS = "PARAM_ARTICLE_TAGS";

    /**
     * Values stored in isSecret and returned under EXTRA_IS_SECRET; the private switch is checked
     * only for ARTICLE_SECRET.
     */
    public static final int ARTICLE_PUBLIC = 0;
    public static final int ARTICLE_SECRET = 1;

    /**
     * Stored in allowCommit and allowRepost, where SWITCH_ON means allowed, while the matching
     * switches read as forbid toggles, so a checked switch stores SWITCH_OFF.
     */
    private static final int SWITCH_OFF = 0;
    private static final int SWITCH_ON = 1;

    private static final String TAG = ArticleSettingActivity.class.getSimpleName();

    private View authorityClassView;
    private View authorityTagsView;
    private TextView classNameView, tagsNameView;
    private TextView publishToView;
    private TextView authoritySettingView;
    private TextView publishSettingView;
    private SwitchButton allowCommitSwitch;
    private SwitchButton allowRepostSwitch;
    private SwitchButton mySecretSwitch;
    private SwitchButton isToWeiboSwitch;

    private TextView commentForbiddenView;
    private TextView repostForbiddenView;
    private TextView authorityWeiboView;
    private TextView myPrivateView;

    private View layoutSyncWeibo;
    private TextView authoritySyncWeibo;

    private View divider, divider2;
    private LinearLayout tagsContainer;

    /**
     * Zero or less means no category is chosen, and getClassName then shows the placeholder text.
     */
    private int selectedClassId = 0;
    private int isSecret = ARTICLE_PUBLIC;
    private int allowCommit = SWITCH_ON;
    private int allowRepost = SWITCH_ON;
    /**
     * Comma-joined form of the tags actually shown, rebuilt by refreshTagViews; this string, not
     * the tags array, is returned and saved.
     */
    private String tagsText = "";

    /**
     * Raw tag array as last received; it may hold empty entries or more than five items, and it is
     * what the tag editor is opened with.
     */
    private String[] tags;
    private String defaultErrorMsg = "";
    private GetUserPrivateRequest userInfoRequest;
    private UserInfoApi syncWeiboRequest;
    private Dialog progressDialog;

    private String userId;

    /**
     * Set by applyTheme for the current theme and read by createTagView when each tag chip is
     * built.
     */
    private int tagTextColor;
    private int tagBackgroundRes;

    /**
     * 创建 tag view
     */
    private TextView createTagView(String tag) {
        // Builds one chip with the theme's tag colours, 10dp right spacing and 12dp by 4.5dp
        // padding.
        TextView tv = new TextView(this);
        tv.setBackgroundResource(tagBackgroundRes);
        tv.setTextColor(tagTextColor);

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        llp.rightMargin = DisplayUtils.dpToPx(this, 10);
        tv.setLayoutParams(llp);
        int paddingH = DisplayUtils.dpToPx(this, 12);
        int paddingV = (int) DisplayUtils.dpToPxFloat(this, 4.5f);
        tv.setPadding(paddingH, paddingV, paddingH, paddingV);
        // Long tags are cut to their first two characters plus an ellipsis, so "abcd" shows as
        // "ab..." while a two-character tag shows whole.
        tv.setText(tag.length() > 2 ? (tag.substring(0, 2) + "...") : tag);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        return tv;
    }

    /**
     * Rebuilds the chips from tags and recomputes tagsText from the same entries, so what is shown
     * and what is returned always agree.
     */
    private void refreshTagViews() {

        StringBuilder sb = new StringBuilder();
        tagsContainer.removeAllViews();
        for (int i = 0; i < tags.length; i++) {
            // Empty entries are skipped and adding stops at five chips; with tags ["a", "", "b"]
            // two chips are made and the builder holds "a,b,".
            if (tagsContainer.getChildCount() < 5 && !TextUtils.isEmpty(tags[i])) {
                TextView tv = createTagView(tags[i]);
                tagsContainer.addView(tv);
                sb.append(tags[i] + ",");
            }
        }
        // The row is hidden when no tag was usable, for example when tags is [""].
        tagsContainer.setVisibility(tagsContainer.getChildCount() > 0 ? View.VISIBLE
                : View.GONE);

        // Drops the trailing comma, turning "a,b," into "a,b"; with no tags the result is an empty
        // string.
        tagsText = sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_article_setting;
    }

    @Override
    protected void initCenterTitle(TextView centerTitle) {
        centerTitle.setText(R.string.authority_setting);
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        toolbar.setTitle("");
    }

    /**
     * Resolves a category id to the text shown in the category row, falling back to the
     * placeholder string.
     */
    private String getClassName(int classId) {
        if (classId <= 0) {
            return getResources().getString(R.string.authority_class);
        } else {
            ArticleClass ac = ArticleClassTable.getByClassId(classId);
            // An id missing from the local category table also clears selectedClassId, so finish
            // then returns 0 rather than an id with no category.
            if (ac == null) {
                selectedClassId = 0;
                return getResources().getString(R.string.authority_class);
            }
            return ac.getClass_name();
        }

    }

    /**
     * Posted to the UI thread so the request callbacks can call it; it is a no-op when the dialog
     * was never created or is already hidden.
     */
    private void dismissProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Fetches the logged-in user's private settings, stores them in UserInfoSP, and only then
     * decides whether the Weibo sync row is shown and usable.
     */
    private void loadUserSetting() {
        userId = BlogApplication.getInstance().getLoginUid();
        userInfoRequest.getUserPrivate(new GetUserPrivateRequest.UserPrivateCallback(TAG) {
            @Override
            public void onRequestSucc(Object result) {
                if (result instanceof DataUserInfo) {
                    DataUserInfo dataUserInfo = (DataUserInfo) result;
                    if (dataUserInfo.isSucc() && dataUserInfo.data != null) {
                        UserInfoSP.getInstance().saveUserSetting(dataUserInfo.data.usersetting);
                        // Runs with the freshly saved settings, so a Weibo binding made elsewhere
                        // since the screen opened is picked up here.
                        if (UserInfoSP.getInstance().isBindWeibo()) {
                            layoutSyncWeibo.setVisibility(View.VISIBLE);
                            authoritySyncWeibo.setVisibility(View.VISIBLE);
                            if (null != isToWeiboSwitch) {
                                isToWeiboSwitch.setEnabled(true);
                                // The listener is removed while the stored state is applied, so
                                // this programmatic change does not call syncToWeibo and send a
                                // request.
                                isToWeiboSwitch.setOnCheckedChangeListener(null);
                                // A stored count of exactly 1 means sync is on; any other value
                                // leaves the switch off.
                                boolean whetherToSync = LoginManager.getInstance().getStoredCount() == 1;
                                isToWeiboSwitch.setCheckedImmediately(whetherToSync);
                                isToWeiboSwitch.setOnCheckedChangeListener(ArticleSettingActivity.this);
                            }
                        } else {
                            layoutSyncWeibo.setVisibility(View.GONE);
                            authoritySyncWeibo.setVisibility(View.GONE);
                        }
                    }
                }
            }

            // A failed request changes nothing, so a switch disabled in findViewById stays
            // disabled.
            @Override
            public void onRequestFail(ResponseResult<DataUserInfo> response) {

            }
        }, userId, userId);
    }

    /**
     * Called after selectedClassId changes; the name is parsed as HTML so markup or entities in
     * category names are rendered rather than shown raw.
     */
    private void refreshClassName() {
        String className = getClassName(selectedClassId);
        if (classNameView != null) {
            if (!TextUtils.isEmpty(className)) {
                classNameView.setText(Html.fromHtml(className));
            } else {
                classNameView.setText(R.string.authority_class);
            }
        }
    }

    /**
     * Sends the new sync value to the server at once, with the switch listener removed so the
     * switch can be put back without calling this method again.
     */
    private void syncToWeibo(final boolean checked) {
        showProgressDialog();
        isToWeiboSwitch.setOnCheckedChangeListener(null);
        syncWeiboRequest.editUserInfo(new UserInfoApi.EditUserInfoTask(TAG) {
            @Override
            public void onRequestFail(ResponseResult<DataString> response) {
                // The failure message comes from the response tag, falling back to defaultErrorMsg
                // when it is null or blank.
                String msg = response.getTag();
                if (msg != null && !TextUtils.isEmpty(msg.trim())) {
                    ToastUtils.makeShortToast(ArticleSettingActivity.this, msg);
                } else {
                    ToastUtils.makeShortToast(ArticleSettingActivity.this, defaultErrorMsg);
                }
                dismissProgressDialog();
                // Puts the switch back to its state before the tap, then listens again.
                isToWeiboSwitch.setCheckedImmediately(!checked);
                isToWeiboSwitch.setOnCheckedChangeListener(ArticleSettingActivity.this);
            }

            @Override
            public void onRequestSucc(Object result) {
                if (result instanceof DataString) {
                    DataString dataString = (DataString) result;
                    String code = dataString.getCode();
                    String msg = dataString.getMsg();
                    // Only a code of "0" keeps the switch where the user put it and stores 1 or 0
                    // in LoginManager, the value that later reads set the switch from.
                    if ("0".equalsIgnoreCase(code)) {
                        isToWeiboSwitch.setCheckedImmediately(checked);
                        LoginManager.getInstance().saveUserValue(checked ? 1 : 0);
                    } else {
                        // Any other code reverts the switch; special codes go to
                        // CommentErrorHandler, "S10003" shows no toast, and the rest show the
                        // server message or the default.
                        isToWeiboSwitch.setCheckedImmediately(!checked);
                        if (CommentErrorHandler.isSpecialCode(code)) {
                            CommentErrorHandler.handleSpecialCodeError(ArticleSettingActivity.this, themeMode, code);
                        } else if (!"S10003".equals(code)) {
                            if (msg != null && !TextUtils.isEmpty(msg.trim())) {
                                ToastUtils.makeShortToast(ArticleSettingActivity.this, msg);
                            } else {
                                ToastUtils.makeShortToast(ArticleSettingActivity.this, defaultErrorMsg);
                            }

                        }
                    }
                    // Dismissing and listening again happen only inside the DataString branch.
                    dismissProgressDialog();
                    isToWeiboSwitch.setOnCheckedChangeListener(ArticleSettingActivity.this);
                }
            }
        }, null, null, String.valueOf(checked ? 1 : 0));
    }

    private void showProgressDialog() {
        // The dialog is created once and reused by later calls.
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

    @Override
    protected void applyTheme(int mode) {
        super.applyTheme(mode);
        // Mode 0 uses the day colours and mode 1 the night resources; any other mode leaves these
        // views as they were.
        switch (mode) {
            case 0:
                classNameView.setTextColor(0xFF333333);
                tagsNameView.setTextColor(0xFF333333);
                publishToView.setBackgroundColor(0xFFF7F7F7);
                publishToView.setTextColor(getResources().getColor(R.color.c_999999));
                authoritySettingView.setBackgroundColor(0xFFF7F7F7);
                authoritySettingView.setTextColor(getResources().getColor(R.color.c_999999));
                publishSettingView.setBackgroundColor(0xFFF7F7F7);
                publishSettingView.setTextColor(getResources().getColor(R.color.c_999999));
                commentForbiddenView.setTextColor(0xFF333333);
                repostForbiddenView.setTextColor(0xFF333333);
                myPrivateView.setTextColor(0xFF333333);
                divider.setBackgroundColor(0xFFEEEEEE);
                divider2.setBackgroundColor(0xFFEEEEEE);
                allowCommitSwitch.setBackDrawableRes(R.drawable.switch_background);
                allowCommitSwitch.setThumbColor(getResources().getColorStateList(R.color.white));
                allowRepostSwitch.setBackDrawableRes(R.drawable.switch_background);
                allowRepostSwitch.setThumbColor(getResources().getColorStateList(R.color.white));
                mySecretSwitch.setBackDrawableRes(R.drawable.switch_background);
                mySecretSwitch.setThumbColor(getResources().getColorStateList(R.color.white));
                isToWeiboSwitch.setBackDrawableRes(R.drawable.switch_background);
                isToWeiboSwitch.setThumbColor(getResources().getColorStateList(R.color.white));
                // The Weibo row is recoloured only while it is visible.
                if (layoutSyncWeibo.getVisibility() == View.VISIBLE) {
                    authorityWeiboView.setTextColor(0xFF333333);
                    authoritySyncWeibo.setBackgroundColor(0xFFF7F7F7);
                    authoritySyncWeibo.setTextColor(getResources().getColor(R.color.c_999999));
                }
                // Only chips created after this point pick up the new tag colours.
                tagBackgroundRes = R.drawable.article_tag_bg;
                tagTextColor = 0xFFFF7043;
                break;
            case 1:
                classNameView.setTextColor(0xFF808080);
                tagsNameView.setTextColor(0xFF808080);
                publishToView.setBackgroundColor(0xFF121212);
                publishToView.setTextColor(getResources().getColor(R.color.c_555555));
                authoritySettingView.setBackgroundColor(0xFF121212);
                authoritySettingView.setTextColor(getResources().getColor(R.color.c_555555));
                publishSettingView.setBackgroundColor(0xFF121212);
                publishSettingView.setTextColor(getResources().getColor(R.color.c_555555));
                commentForbiddenView.setTextColor(0xFF808080);
                repostForbiddenView.setTextColor(0xFF808080);
                myPrivateView.setTextColor(0xFF808080);
                divider.setBackgroundColor(0xFF2E2E2E);
                divider2.setBackgroundColor(0xFF2E2E2E);
                allowCommitSwitch.setBackDrawableRes(R.drawable.switch_background_night);
                allowCommitSwitch.setThumbColor(getResources().getColorStateList(R.color.color_other_night3));
                allowRepostSwitch.setBackDrawableRes(R.drawable.switch_background_night);
                allowRepostSwitch.setThumbColor(getResources().getColorStateList(R.color.color_other_night3));
                mySecretSwitch.setBackDrawableRes(R.drawable.switch_background_night);
                mySecretSwitch.setThumbColor(getResources().getColorStateList(R.color.color_other_night3));
                isToWeiboSwitch.setBackDrawableRes(R.drawable.switch_background_night);
                isToWeiboSwitch.setThumbColor(getResources().getColorStateList(R.color.color_other_night3));
                if (layoutSyncWeibo.getVisibility() == View.VISIBLE) {
                    authorityWeiboView.setTextColor(0xFF808080);
                    authoritySyncWeibo.setBackgroundColor(0xFF121212);
                    authoritySyncWeibo.setTextColor(getResources().getColor(R.color.c_555555));
                }
                tagBackgroundRes = R.drawable.article_tag_bg_night;
                tagTextColor = 0xFFA34424;
                break;
            default:
                break;
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        // Both request objects must exist before loadUserSetting or a Weibo toggle uses them.
        userInfoRequest = new GetUserPrivateRequest();
        syncWeiboRequest = new UserInfoApi();

        // 恢复保存的设置
        if (savedInstanceState != null) {
            allowCommit = savedInstanceState.getInt(EXTRA_ALLOW_COMMIT,
                    SWITCH_ON);
            allowRepost = savedInstanceState.getInt(EXTRA_ALLOW_REPOST,
                    SWITCH_ON);
            isSecret = savedInstanceState
                    .getInt(EXTRA_IS_SECRET, ARTICLE_PUBLIC);
            selectedClassId = savedInstanceState.getInt(EXTRA_SELECTED_CLASS_ID,
                    selectedClassId);
            tagsText = savedInstanceState.getString(EXTRA_ARTICLE_TAGS);
            // The category name is refreshed only when restoring, since a fresh screen has no
            // chosen id to look up.
            refreshClassName();
        }
        // Guests and users without a bound Weibo account get the switch state from the stored
        // count right away; bound users get it from loadUserSetting instead.
        if (LoginManager.getInstance().isGuest() || !UserInfoSP.getInstance().isBindWeibo()) {
            boolean whetherToSync = LoginManager.getInstance().getStoredCount() == 1;
            isToWeiboSwitch.setCheckedImmediately(whetherToSync);
            isToWeiboSwitch.setOnCheckedChangeListener(this);
        }

        // A missing saved tag string becomes a single empty entry, which refreshTagViews skips,
        // leaving no chips and an empty tagsText.
        tags = tagsText != null ? tagsText.split(",") : new String[] { "" };
        refreshTagViews();

        // States are set before the listeners are attached, so restoring them does not fire
        // onCheckedChanged or its tracking events.
        allowCommitSwitch.setCheckedImmediately(allowCommit == SWITCH_OFF);
        allowRepostSwitch.setCheckedImmediately(allowRepost == SWITCH_OFF);
        mySecretSwitch.setCheckedImmediately(isSecret == ARTICLE_SECRET);

        allowCommitSwitch.setOnCheckedChangeListener(this);
        allowRepostSwitch.setOnCheckedChangeListener(this);
        mySecretSwitch.setOnCheckedChangeListener(this);

        authorityClassView.setOnClickListener(this);
        authorityTagsView.setOnClickListener(this);
        // Guests skip the server settings request.
        if (!LoginManager.getInstance().isGuest()) {
            loadUserSetting();
        }
    }

    /**
     * Looks up every view the other methods use, and sets the Weibo row's starting state before
     * any data is loaded.
     */
    @Override
    protected void findViewById() {
        authorityClassView = findViewById(R.id.authority_class);
        authorityTagsView = findViewById(R.id.authority_tags);

        classNameView = findViewById(R.id.class_name);
        tagsNameView = findViewById(R.id.tags_name);
        tagsContainer = findViewById(R.id.tags_container);
        publishToView = findViewById(R.id.publish_to);
        authoritySettingView = findViewById(R.id.authority_setting);
        publishSettingView = findViewById(R.id.publish_setting);

        commentForbiddenView = findViewById(R.id.comment_forbidden);
        repostForbiddenView = findViewById(R.id.repost_forbidden);
        authorityWeiboView = findViewById(R.id.tv_authority_weibo);
        myPrivateView = findViewById(R.id.tv_my_private);

        allowCommitSwitch = findViewById(R.id.sb_allow_commit);
        allowRepostSwitch = findViewById(R.id.sb_allow_repost);
        mySecretSwitch = findViewById(R.id.sb_my_private);

        layoutSyncWeibo = findViewById(R.id.layout_sb_is_to_weibo);
        authoritySyncWeibo = findViewById(R.id.authority_sync_weibo);
        isToWeiboSwitch = findViewById(R.id.sb_is_to_weibo);
        // 判断授权微博是否显示
        if (LoginManager.getInstance().isGuest() || !UserInfoSP.getInstance().isBindWeibo()) {
            layoutSyncWeibo.setVisibility(View.GONE);
            authoritySyncWeibo.setVisibility(View.GONE);
        } else {
            // For a bound user the switch stays disabled until loadUserSetting has fetched the
            // server settings.
            isToWeiboSwitch.setEnabled(false);
        }

        divider = findViewById(R.id.divider);
        divider2 = findViewById(R.id.divider2);
    }

    /**
     * Every way of closing the screen, back included, returns RESULT_OK with the current options
     * written into the launching intent.
     */
    @Override
    public void finish() {

        Intent intent = getIntent();
        intent.putExtra(EXTRA_ALLOW_COMMIT, allowCommit);
        intent.putExtra(EXTRA_ALLOW_REPOST, allowRepost);
        intent.putExtra(EXTRA_IS_SECRET, isSecret);
        intent.putExtra(EXTRA_SELECTED_CLASS_ID, selectedClassId);
        // The sync value is taken from the switch itself, since no field tracks it.
        intent.putExtra(EXTRA_TO_WEIBO, isToWeiboSwitch.isChecked() ? 1 : 0);
        intent.putExtra(EXTRA_ARTICLE_TAGS, tagsText);
        setResult(RESULT_OK, intent);

        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SELECT_CLASS:
                if (resultCode == RESULT_OK && data != null) {
                    // Keeps the old id when the result carries none, then updates the category
                    // row.
                    selectedClassId = data.getIntExtra(
                            EXTRA_SELECTED_CLASS_ID, selectedClassId);
                    refreshClassName();
                }
                break;
            case REQUEST_SELECT_TAGS:
                if (resultCode == RESULT_OK && data != null) {
                    // The tag editor returns the full array, and refreshTagViews rebuilds both the
                    // chips and tagsText from it.
                    tags = data.getStringArrayExtra("article_edit_tags");
                    refreshTagViews();
                }
                break;
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The comment, repost and private switches only update fields that finish returns; the
        // Weibo switch goes straight to the server through syncToWeibo.
        switch (buttonView.getId()) {
            case R.id.sb_allow_commit:
                BlogApplication.sinaLogger.trackEvent("bwsz", "", "Jzbz", null);
                allowCommit = isChecked ? SWITCH_OFF : SWITCH_ON;
                break;
            case R.id.sb_allow_repost:
                BlogApplication.sinaLogger.trackEvent("bwsz", "", "Jzzz", null);
                allowRepost = isChecked ? SWITCH_OFF : SWITCH_ON;
                break;
            case R.id.sb_is_to_weibo:
                BlogApplication.sinaLogger.trackEvent("bwsz", "", "Tbwb", null);
                syncToWeibo(isChecked);
                break;
            case R.id.sb_my_private:
                BlogApplication.sinaLogger.trackEvent("bwsz", "", "Zjkj", null);
                isSecret = isChecked ? ARTICLE_SECRET : ARTICLE_PUBLIC;
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.authority_class:
                BlogApplication.sinaLogger.trackEvent("bwsz", "", "Wflml", null);
                // Opens the category list with the current id, and the choice comes back through
                // onActivityResult under REQUEST_SELECT_CLASS.
                ActivityNavigator.startArticleClassList(ArticleSettingActivity.this, null, 1, selectedClassId, REQUEST_SELECT_CLASS);
                break;
            case R.id.authority_tags:
                // The editor gets the raw tags array, empty entries included, and slides in from
                // the bottom.
                ActivityNavigator.startTagsEdit(ArticleSettingActivity.this, REQUEST_SELECT_TAGS, tags);
                overridePendingTransition(R.anim.slide_in_up, 0);
                BlogApplication.sinaLogger.trackEvent("bwsz", "", "Tjbq", null);
                break;
        }
    }

    /**
     * Only these five values are written. initData reads them back with their defaults.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The Weibo switch is not saved; initData or loadUserSetting sets it again from the stored
        // count.
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_ALLOW_COMMIT, allowCommit);
        outState.putInt(EXTRA_ALLOW_REPOST, allowRepost);
        outState.putInt(EXTRA_SELECTED_CLASS_ID, selectedClassId);
        outState.putInt(EXTRA_IS_SECRET, isSecret);
        outState.putString(EXTRA_ARTICLE_TAGS, tagsText);
    }
}
