/*
 * Drives the account settings screen: it shows rows for text size, night mode, account, messages,
 * privacy, cache clearing, update check, about and logout, and routes each tap through onClick by
 * view id. initView finds the views and wires listeners, and initData then reads stored state into
 * them, so initView must run first because initData writes to appVersionText and
 * checkUpdateNewText. onResume refreshes the text-size label and the cache size each time the
 * screen returns. An update check goes from a permission check to handleUpdateClick, which shows a
 * stored update or asks the server again. Logout runs at most once per initData, and when a video
 * upload is busy it runs only after the user confirms cancelling the upload.
 */
package com.sina.sinablog.ui.account.setting;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.kyleduo.switchbutton.SwitchButton;
import com.sina.simasdk.SIMAConfig;
import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.ui.base.BaseFragment;
import com.sina.sinablog.config.DataConfig2;
import com.sina.sinablog.customview.dialog.CommonDialog;
import com.sina.sinablog.customview.dialog.SinaProgressDialog;
import com.sina.sinablog.database.ArticleTable;
import com.sina.sinablog.models.event.AppTheme;
import com.sina.sinablog.models.event.ArticleEvent;
import com.sina.sinablog.models.event.BlogEvent;
import com.sina.sinablog.models.event.EventType;
import com.sina.sinablog.models.jsondata.DataConfig;
import com.sina.sinablog.models.jsonui.Article;
import com.sina.sinablog.models.jsonui.LoadStack;
import com.sina.sinablog.models.jsonui.UpdateConfig;
import com.sina.sinablog.network.ConfigApi;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.SetMyTokenService;
import com.sina.sinablog.ui.article.service.ArticleUploadService;
import com.sina.sinablog.ui.media.video.VideoItem;
import com.sina.sinablog.ui.media.video.uploadvideo.UploadVideoManager;
import com.sina.sinablog.util.ClearCache.ClearManager;
import com.sina.sinablog.util.Logger;
import com.sina.sinablog.util.PrefsStore;
import com.sina.sinablog.util.statusbar.StatusBarUtils;
import com.sina.sinablog.utils.ToastUtils;

import java.io.File;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * One instance serves as the click listener for every row and as the checked-change listener for
 * the night-mode switch, and each callback branches on the view id.
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Used both as the log tag and as the request tag handed to ConfigApi and SetMyTokenService.
     */
    private static final String TAG = SettingFragment.class.getSimpleName();
    private LinearLayout rootLayout;
    private View aboutLayout;
    /**
     * Row labels, recoloured in both branches of applyTheme.
     */
    private TextView textSizeLabel, nightModeLabel, accountPasswordLabel, msgSettingLabel, privateSettingLabel, clearTips, checkUpdateTips, aboutTips, exitLoginText;
    private TextView textSizeValueText;
    private ImageView textSizeIcon, nightModeIcon, accountIcon, msgIcon, privateIcon, clearIcon, versionIcon, aboutIcon;
    /**
     * Divider views between rows, given day or night divider colours in applyTheme.
     */
    private View textSizeDivider, accountDivider, msgDivider, clearDivider, updateDivider;
    private SwitchButton nightModeSwitch;
    private TextView checkUpdateNewText;
    private View clearLayout;
    private TextView clearCountText;
    private TextView appVersionText;
    /**
     * Red dot on the update row; its visibility comes from DataConfig2 and is cleared there on the
     * first update tap.
     */
    private View redDot;

    /**
     * Created lazily on first use and then reused, so only the message from the first
     * showProgressDialog call is ever displayed.
     */
    private SinaProgressDialog progressDialog;
    private View checkUpdateLayout;
    private View scrollView;
    /**
     * Preference store read in onResume for the saved text-size level.
     */
    private PrefsStore textSizePrefs;
    private LoginManager accountManager;
    /**
     * Update config restored in initData from DataConfig2 and passed to the update dialog when a
     * newer version is known.
     */
    private UpdateConfig updateConfig;
    /**
     * True when no stored config exists or its version is not newer than the running one; it
     * chooses between showing the stored update and asking the server again.
     */
    private boolean noUpdateAvailable;
    private View textSizeLayout;
    private View nightModeLayout;
    private View accountLayout;
    private View msgLayout;
    private View privateLayout;
    private View exitLoginLayout;
    /**
     * Created in initData; reports the total cache size in bytes and deletes the cache when
     * executed.
     */
    private ClearManager clearManager;

    /**
     * 刷新缓存大小显示
     */
    private void refreshCacheSize() {
        // The manager is reset before the size is read, and the read happens later on the UI
        // thread.
        if (clearManager != null) clearManager.reset();
        // Stops once the fragment is detached, because getActivity would then be null; this
        // matters since the clear listener's onFinish also calls this method.
        if (!isAdded()) return;
        // runOnUiThread means any thread may call this method, including the ClearListener
        // callbacks.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (clearCountText != null && clearManager != null) {
                    // Bytes become megabytes with two decimals; for example 3,670,016 bytes is 3.5
                    // MB and shows as "3.50M".
                    String sizeText = String.format("%.2fM", clearManager.getTotalSize() / 1024f / 1024f);
                    // 如果是 0.00M 就显示 0M
                    sizeText = "0.00M".equals(sizeText) ? "0M" : sizeText;
                    clearCountText.setText(sizeText);
                }
            }
        });
    }

    private long lastClickTime = -1;

    /**
     * 处理检查更新按钮的点击事件
     */
    private void handleUpdateClick() {
        // The dot is hidden on screen and its persisted flag is cleared, so it stays hidden the
        // next time the view is built.
        redDot.setVisibility(View.GONE);
        DataConfig2.setVersionDotVisibility(false);
        // With a newer version already stored, the dialog opens at once with no network call.
        if (!noUpdateAvailable) {
            // 有新版本，弹出更新对话框
            ApkUpdateDialogHelper.showUpdateDialog(getActivity(), updateConfig);
        } else {
            // 本地没有新版本配置，重新请求配置
            DataConfig2.clearApkDownloadId();
            // Any config request still pending on the main handler is removed, so only the request
            // below runs.
            BlogApplication.mainHandler.removeCallbacks(BlogApplication.getInstance().configRequest);
            requestUpdateConfig();
        }
    }

    /**
     * 请求配置信息并检查更新
     */
    private void requestUpdateConfig() {
        // A failed request is ignored, so the user sees nothing in that case.
        new ConfigApi().loadConfig(new ConfigApi.ConfigRequest(TAG) {

            @Override
            public void onRequestFail(ResponseResult<DataConfig> response) {
            }

            @Override
            public void onRequestSucc(Object result) {
                // The result arrives untyped; anything that is not a DataConfig, or a DataConfig
                // that is not successful, is dropped without feedback.
                if (!(result instanceof DataConfig)) return;
                DataConfig response = (DataConfig) result;
                if (!response.isSucc()) return;
                final UpdateConfig data = response.data;
                if (data != null)
                    Logger.debug(TAG, "appver " + data.appver + "upgrade_url " + data.upgrade_url);
                // Only a non-null config whose appver isNewerVersion judges newer than the running
                // version is saved and shown; every other case clears the stored config and shows
                // the "already newest" toast.
                if (data != null && ApkUpdateDialogHelper.isNewerVersion(data.appver, BlogApplication.appVersion)) {
                    // 保存更新配置
                    DataConfig2.setAppLaunchConfig(data);
                    // 需要更新弹出更新对话框
                    if (getActivity() != null && !getActivity().isFinishing())
                        ApkUpdateDialogHelper.showUpdateDialog(getActivity(), data);
                } else {
                    // 清除本地更新配置
                    DataConfig2.clearAppLaunchConfig();
                    // The response is asynchronous, so the fragment may have been detached by now;
                    // without this check the toast call would get a null context.
                    if (getActivity() != null)
                        ToastUtils.makeShortToast(getActivity(), R.string.setting_update_localnew);
                }
            }
        });
    }

    /**
     * 清除缓存数据
     */
    private void clearCache() {
        // The listener is installed only on the first clear, so later clicks reuse it and do not
        // stack callbacks.
        if (clearManager.getListener() == null) {
            clearManager.setListener(new ClearManager.ClearListener() {

                @Override
                public void onFinish() {
                    // When clearing ends, the progress dialog closes and the displayed size is
                    // recomputed.
                    dismissProgressDialog();
                    refreshCacheSize();
                }

                @Override
                public void onFileDeleted(File f) {
                    // Each deleted file's path is logged at error level.
                    Logger.error(TAG, "delete file: " + f.getAbsolutePath());
                }
            });
        }
        // The dialog is shown before execute starts; onFinish or onDestroy dismisses it.
        showProgressDialog("正在清理中");
        clearManager.execute();
    }

    /** 退出登录是否已经被点击 */
    private boolean logoutRequested = false;
    /**
     * logoutRequested makes this a one-shot: a second tap before initData runs again does nothing.
     */
    private void logout() {
        if (!logoutRequested) {
            logoutRequested = true;
            SetMyTokenService tokenService = new SetMyTokenService();
            // Sends an empty token string through SetMyTokenService before the local logout.
            tokenService.fetch(new SetMyTokenService.SetMyTokenRequest(TAG), "");
            accountManager.logout(false);
            SIMAConfig simaConfig = new SIMAConfig();
            // Clears the user id held by the analytics SDK config so later events are not tied to
            // the old account.
            simaConfig.setUid("").update();
        }
    }

    /**
     * Safe to call before the dialog exists, since it is created only by showProgressDialog.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /** 两次点击之间被判为双击的最大间隔，单位毫秒 */
    private static final long DOUBLE_CLICK_INTERVAL = 2000;
    /**
     * 是否为双击事件
     * @param currentTime 当前UI事件发生的毫秒级时间
     * @return true 与上次调用的间隔小于 2000ms
     */
    private boolean isDoubleClick(final long currentTime) {
        // Delegates to isWithinInterval using the 2000 ms window.
        return isWithinInterval(currentTime, DOUBLE_CLICK_INTERVAL);
    }
    private boolean isWithinInterval(final long currentTime, long interval) {
        // The first call always returns false because lastClickTime starts at -1. Each call
        // records its time, so taps at 1000, 2500 and 5000 ms return false, true, false (1500 <
        // 2000, but 2500 is not).
        boolean result = lastClickTime > 0 && (currentTime - lastClickTime) < interval;
        lastClickTime = currentTime;
        return result;
    }

    /** 跳转到安全设置页面 */
    private void openSecurityPage() {
        // Opens the account security web page through ActivityNavigator.startShareLink, using a
        // fixed address with language and entry parameters.
        ActivityNavigator.startShareLink(getActivity(), "https://security.example/account/security?lang=zh_CN&entry=app_blog");
    }

    private void showProgressDialog(String msg) {
        // The dialog is bound to the current activity and to msg only at creation.
        if (progressDialog == null) {
            progressDialog = SinaProgressDialog.create(getActivity(), msg, false, null);
        }
        progressDialog.show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override
    protected void applyTheme(int mode) {
        // Mode 0 applies day colours and mode 1 applies night colours; any other value leaves the
        // colours unchanged. Every mode ends by setting the status bar colour from the host
        // activity, which is cast to BaseActivity.
        if (mode == 0) {
            rootLayout.setBackgroundColor(Color.WHITE);
            textSizeLayout.setBackgroundColor(getResources().getColor(R.color.white));
            nightModeLayout.setBackgroundColor(getResources().getColor(R.color.white));
            accountLayout.setBackgroundColor(getResources().getColor(R.color.white));
            msgLayout.setBackgroundColor(getResources().getColor(R.color.white));
            privateLayout.setBackgroundColor(getResources().getColor(R.color.white));
            clearLayout.setBackgroundColor(getResources().getColor(R.color.white));
            checkUpdateLayout.setBackgroundColor(getResources().getColor(R.color.white));
            aboutLayout.setBackgroundColor(getResources().getColor(R.color.white));
            exitLoginLayout.setBackgroundColor(getResources().getColor(R.color.white));
            scrollView.setBackgroundColor(getResources().getColor(R.color.common_page_bg_space));
            textSizeLabel.setTextColor(getResources().getColor(R.color.c_333333));
            nightModeLabel.setTextColor(getResources().getColor(R.color.c_333333));
            accountPasswordLabel.setTextColor(getResources().getColor(R.color.c_333333));
            msgSettingLabel.setTextColor(getResources().getColor(R.color.c_333333));
            privateSettingLabel.setTextColor(getResources().getColor(R.color.c_333333));
            clearTips.setTextColor(getResources().getColor(R.color.c_333333));
            checkUpdateTips.setTextColor(getResources().getColor(R.color.c_333333));
            aboutTips.setTextColor(getResources().getColor(R.color.c_333333));
            textSizeValueText.setTextColor(getResources().getColor(R.color.c_999999));
            clearCountText.setTextColor(getResources().getColor(R.color.c_999999));
            appVersionText.setTextColor(getResources().getColor(R.color.c_999999));
            exitLoginText.setTextColor(getResources().getColor(R.color.color_accent));
            textSizeDivider.setBackgroundColor(getResources().getColor(R.color.divider_line));
            accountDivider.setBackgroundColor(getResources().getColor(R.color.divider_line));
            msgDivider.setBackgroundColor(getResources().getColor(R.color.divider_line));
            clearDivider.setBackgroundColor(getResources().getColor(R.color.divider_line));
            updateDivider.setBackgroundColor(getResources().getColor(R.color.divider_line));
            // The switch thumb and track colours differ by mode so that its on and off states stay
            // readable.
            nightModeSwitch.setThumbColor(getResources().getColorStateList(R.color.white));
            nightModeSwitch.setBackColor(getResources().getColorStateList(R.color.c_ededed));

            textSizeIcon.setImageResource(R.mipmap.icon_setting_text_size);
            nightModeIcon.setImageResource(R.mipmap.icon_setting_night_mode);
            accountIcon.setImageResource(R.mipmap.icon_setting_account);
            msgIcon.setImageResource(R.mipmap.icon_setting_msg);
            privateIcon.setImageResource(R.mipmap.icon_setting_private);
            clearIcon.setImageResource(R.mipmap.icon_setting_clear);
            versionIcon.setImageResource(R.mipmap.icon_setting_version);
            aboutIcon.setImageResource(R.mipmap.icon_setting_about);
            redDot.setBackgroundResource(R.drawable.red_point_bg);
        } else if (mode == 1) {
            rootLayout.setBackgroundColor(-15132391);
            textSizeLayout.setBackgroundColor(getResources().getColor(R.color.white_night));
            nightModeLayout.setBackgroundColor(getResources().getColor(R.color.white_night));
            accountLayout.setBackgroundColor(getResources().getColor(R.color.white_night));
            msgLayout.setBackgroundColor(getResources().getColor(R.color.white_night));
            privateLayout.setBackgroundColor(getResources().getColor(R.color.white_night));
            clearLayout.setBackgroundColor(getResources().getColor(R.color.white_night));
            checkUpdateLayout.setBackgroundColor(getResources().getColor(R.color.white_night));
            aboutLayout.setBackgroundColor(getResources().getColor(R.color.white_night));
            exitLoginLayout.setBackgroundColor(getResources().getColor(R.color.white_night));
            scrollView.setBackgroundColor(getResources().getColor(R.color.common_page_bg_space_night));
            textSizeLabel.setTextColor(getResources().getColor(R.color.c_333333_night));
            nightModeLabel.setTextColor(getResources().getColor(R.color.c_333333_night));
            accountPasswordLabel.setTextColor(getResources().getColor(R.color.c_333333_night));
            msgSettingLabel.setTextColor(getResources().getColor(R.color.c_333333_night));
            privateSettingLabel.setTextColor(getResources().getColor(R.color.c_333333_night));
            clearTips.setTextColor(getResources().getColor(R.color.c_333333_night));
            checkUpdateTips.setTextColor(getResources().getColor(R.color.c_333333_night));
            aboutTips.setTextColor(getResources().getColor(R.color.c_333333_night));
            textSizeValueText.setTextColor(getResources().getColor(R.color.c_999999_night));
            clearCountText.setTextColor(getResources().getColor(R.color.c_999999_night));
            appVersionText.setTextColor(getResources().getColor(R.color.c_999999_night));
            exitLoginText.setTextColor(getResources().getColor(R.color.color_accent_night));
            textSizeDivider.setBackgroundColor(getResources().getColor(R.color.divider_line_night));
            accountDivider.setBackgroundColor(getResources().getColor(R.color.divider_line_night));
            msgDivider.setBackgroundColor(getResources().getColor(R.color.divider_line_night));
            clearDivider.setBackgroundColor(getResources().getColor(R.color.divider_line_night));
            updateDivider.setBackgroundColor(getResources().getColor(R.color.divider_line_night));
            nightModeSwitch.setThumbColor(getResources().getColorStateList(R.color.divider_line_night));
            nightModeSwitch.setBackColor(getResources().getColorStateList(R.color.color_accent_night));

            textSizeIcon.setImageResource(R.mipmap.icon_setting_text_size_night);
            nightModeIcon.setImageResource(R.mipmap.icon_setting_night_mode_night);
            accountIcon.setImageResource(R.mipmap.icon_setting_account_night);
            msgIcon.setImageResource(R.mipmap.icon_setting_msg_night);
            privateIcon.setImageResource(R.mipmap.icon_setting_private_night);
            clearIcon.setImageResource(R.mipmap.icon_setting_clear_night);
            versionIcon.setImageResource(R.mipmap.icon_setting_version_night);
            aboutIcon.setImageResource(R.mipmap.icon_setting_about_night);
            redDot.setBackgroundResource(R.drawable.red_point_bg_night);
        }
        // 沉浸式代码
        StatusBarUtils.setStatusBarColor(getActivity(), ((BaseActivity)getActivity()).statusBarColor);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A fresh ClearManager is created on each initData; onDestroy and refreshCacheSize rely on
        // this field.
        clearManager = new ClearManager();
        textSizePrefs = new PrefsStore(getActivity(), "sp_file_textsize");
        accountManager = LoginManager.getInstance();
        // Re-arms logout so the one-shot guard applies to each initialisation.
        logoutRequested = false;
        appVersionText.setText(getString(R.string.setting_current_version, BlogApplication.appVersion));
        updateConfig = (UpdateConfig) DataConfig2.getAppLaunchConfig();
        // Example: a stored appver newer than the running version shows the "new" label and sets
        // noUpdateAvailable to false. An equal or older version, or no stored config, hides the
        // label and sets noUpdateAvailable to true.
        if (updateConfig != null && ApkUpdateDialogHelper.isNewerVersion(updateConfig.appver, BlogApplication.appVersion)) {
            checkUpdateNewText.setVisibility(View.VISIBLE);
            noUpdateAvailable = false;
        } else {
            checkUpdateNewText.setVisibility(View.GONE);
            noUpdateAvailable = true;
        }
    }

    @Override
    protected void initView(View view) {
        textSizeLayout = view.findViewById(R.id.setting_content_text_size_layout);
        nightModeLayout = view.findViewById(R.id.setting_night_mode_layout);
        accountLayout = view.findViewById(R.id.setting_account);
        msgLayout = view.findViewById(R.id.setting_msg_layout);
        privateLayout = view.findViewById(R.id.setting_private_layout);
        clearLayout = view.findViewById(R.id.setting_clear_layout);
        checkUpdateLayout = view.findViewById(R.id.setting_check_update_layout);
        aboutLayout = view.findViewById(R.id.setting_about_layout);
        exitLoginLayout = view.findViewById(R.id.exit_login_layout);
        scrollView = view.findViewById(R.id.setting_scrollview);
        textSizeLabel = (TextView) view.findViewById(R.id.setting_text_size);
        nightModeLabel = (TextView) view.findViewById(R.id.setting_night_mode);
        accountPasswordLabel = (TextView) view.findViewById(R.id.setting_account_password);
        msgSettingLabel = (TextView) view.findViewById(R.id.setting_msg_setting);
        privateSettingLabel = (TextView) view.findViewById(R.id.setting_private_setting);
        clearTips = (TextView) view.findViewById(R.id.setting_clear_tips);
        checkUpdateTips = (TextView) view.findViewById(R.id.setting_check_update_tips);
        aboutTips = (TextView) view.findViewById(R.id.setting_about_tips);
        exitLoginText = (TextView) view.findViewById(R.id.exit_login);
        textSizeValueText = (TextView) view.findViewById(R.id.text_size);
        textSizeIcon = (ImageView) view.findViewById(R.id.icon_text_size);
        nightModeIcon = (ImageView) view.findViewById(R.id.icon_night_mode);
        accountIcon = (ImageView) view.findViewById(R.id.icon_account);
        msgIcon = (ImageView) view.findViewById(R.id.icon_msg_setting);
        privateIcon = (ImageView) view.findViewById(R.id.icon_private_setting);
        clearIcon = (ImageView) view.findViewById(R.id.icon_clear);
        versionIcon = (ImageView) view.findViewById(R.id.icon_version);
        aboutIcon = (ImageView) view.findViewById(R.id.icon_about);
        textSizeDivider = view.findViewById(R.id.divider_line_textsize);
        accountDivider = view.findViewById(R.id.divider_line_account);
        msgDivider = view.findViewById(R.id.divider_line_msg);
        clearDivider = view.findViewById(R.id.divider_line_clear);
        updateDivider = view.findViewById(R.id.divider_line_update);

        nightModeSwitch = (SwitchButton) view.findViewById(R.id.night_mode_switch_btn);
        // Guests have no session to end, so the logout row is hidden for them.
        exitLoginLayout.setVisibility(LoginManager.getInstance().isGuest() ? View.GONE : View.VISIBLE);
        clearCountText = (TextView) view.findViewById(R.id.setting_clear_count);
        checkUpdateNewText = (TextView) view.findViewById(R.id.setting_check_update_new);
        appVersionText = (TextView) view.findViewById(R.id.setting_app_current_ver);
        redDot = view.findViewById(R.id.red_dot);
        // The red dot follows the persisted flag that handleUpdateClick clears.
        redDot.setVisibility(DataConfig2.isVersionDotVisibility() ? View.VISIBLE : View.GONE);

        textSizeLayout.setOnClickListener(this);
        nightModeSwitch.setOnCheckedChangeListener(this);
        // The listener is set first, but the NoEvent setter restores the stored theme without
        // calling onCheckedChanged, so opening the page does not re-post a theme change or log an
        // event.
        nightModeSwitch.setCheckedImmediatelyNoEvent(DataConfig2.getAppThemeMode() == 1);
        accountLayout.setOnClickListener(this);
        msgLayout.setOnClickListener(this);
        privateLayout.setOnClickListener(this);
        exitLoginLayout.setOnClickListener(this);
        checkUpdateLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        clearLayout.setOnClickListener(this);
        // rootLayout is looked up here because applyTheme sets its background.
        rootLayout = (LinearLayout) view.findViewById(R.id.fragment_setting_layout);
        // Guests also lose the account and privacy rows; onClick still sends a guest who taps them
        // to login.
        if (LoginManager.getInstance().isGuest()) {
            accountLayout.setVisibility(View.GONE);
            privateLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.night_mode_switch_btn) {
            // Logs the toggle with "1" for night and "0" for day.
            BlogApplication.sinaLogger.logEvent("", "", "dark", new String[][]{{"night", isChecked ? "1" : "0"}});
            // Other EventBus subscribers receive the new mode; the value is then persisted so
            // getAppThemeMode returns it on the next initView.
            EventBus.getDefault().post(new AppTheme(isChecked ? 1 : 0));
            DataConfig2.setAppThemeMode(isChecked ? 1 : 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_content_text_size_layout:
                // 字体大小
                Intent intent = new Intent(getActivity(), SettingChangeTextSizeActivity.class);
                intent.putExtra("page_from", 11);
                getActivity().startActivity(intent);
                break;
            // Guests are sent to login; logged-in users get the security page.
            case R.id.setting_account:
                // 账号信息
                if (LoginManager.getInstance().isGuest())
                    ActivityNavigator.startLoginOrMain(getActivity(), false);
                else
                    openSecurityPage();
                break;
            case R.id.setting_msg_layout:
                // 消息设置
                Intent intent1 = new Intent(getActivity(), SettingMsgActivity.class);
                getActivity().startActivity(intent1);
                break;
            case R.id.setting_private_layout:
                // 隐私
                if (LoginManager.getInstance().isGuest())
                    ActivityNavigator.startLoginOrMain(getActivity(), false);
                else {
                    Intent intent3 = new Intent(getActivity(), SettingPrivateActivity.class);
                    getActivity().startActivity(intent3);
                }
                break;
            case R.id.setting_clear_layout:
                // 清除缓存
                clearCache();
                // Logged after clearCache has started; the deletion itself finishes
                // asynchronously.
                BlogApplication.sinaLogger.logEvent("", "", "BS_SETTING_CLEARCACHE", null);
                break;
            case R.id.setting_check_update_layout:
                // 检查更新
                PackageManager pkgManager = getActivity().getPackageManager();
                // Both permissions are checked against this app's own package name.
                boolean hasWritePermission = pkgManager.checkPermission(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        getActivity().getPackageName()) == PackageManager.PERMISSION_GRANTED;
                boolean hasPhonePermission = pkgManager.checkPermission(
                        Manifest.permission.READ_PHONE_STATE,
                        getActivity().getPackageName()) == PackageManager.PERMISSION_GRANTED;
                // Storage permission is needed only from API 23, while phone-state permission is
                // needed at every level. For example, on API 22 with phone state granted,
                // handleUpdateClick runs at once. Request code 0 is matched in
                // onRequestPermissionsResult.
                if ((Build.VERSION.SDK_INT >= 23 && !hasWritePermission) || !hasPhonePermission) {
                    // 动态获取
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_PHONE_STATE
                            }, 0);
                } else {
                    handleUpdateClick();
                }
                break;
            case R.id.setting_about_layout:
                // 关于页面
                ActivityNavigator.startSettingAbout(getActivity());
                break;
            case R.id.exit_login_layout:
                // A busy upload needs confirmation first, because logging out will cancel it.
                if (UploadVideoManager.isBusy) {
                    if (getActivity() != null) {
                        final CommonDialog dialog = new CommonDialog(getActivity(), themeMode);
                        dialog.setMessage(R.string.tip_dialog_upload_task_interrupt);
                        dialog.setClickCallbackListener(new CommonDialog.ClickCallbackListener() {
                            @Override
                            public void fromCancel(CommonDialog fragment) {
                                fragment.dismiss();
                            }

                            @Override
                            public void fromSure(CommonDialog dialog) {
                                // 中断上传任务
                                dialog.dismiss();
                                // The busy flag is cleared before cleanup so that other code
                                // reading it sees the upload as stopped.
                                UploadVideoManager.isBusy = false;
                                LoadStack loadStack = UploadVideoManager.getCurrentStack();
                                if (loadStack != null) {
                                    Article article = loadStack.getArticle();
                                    // The article is marked failed with a cancellation message,
                                    // saved to the table, and announced as a publish failure, so
                                    // screens listening for it can update.
                                    article.setEditStatus(2);
                                    article.setUploadErrorMsg(getString(R.string.upload_error_cancel));
                                    // 更新数据库
                                    ArticleTable.updateArticle(article);
                                    // 发送事件
                                    EventBus.getDefault().post(new ArticleEvent(EventType.TYPE_ARTICLE_PUBLISH_FAIL, article));
                                    // 停止当前任务
                                    UploadVideoManager.getInstance().stopCurrentTask(loadStack);
                                    // 清空sdk中断点续传缓存
                                    List<VideoItem> items = ArticleUploadService.loadFailedVideoItems(article.getId());
                                    // Removes resumable-upload records for every video of the
                                    // article, so a later upload does not resume from a cancelled
                                    // one.
                                    if (null != items && !items.isEmpty()) {
                                        for (VideoItem item : items) {
                                            UploadVideoManager.deleteFromSDK_DB(item.path);
                                        }
                                    }
                                }
                                // Any remaining queued tasks are cleared before logging out.
                                if (!UploadVideoManager.isTaskEmpty())
                                    UploadVideoManager.getInstance().clearTask(false);
                                // Logout runs only after the user confirms; tapping cancel keeps
                                // both the upload and the session.
                                logout();
                            }
                        });
                        dialog.show();
                    }
                } else {
                    // 退出登录
                    logout();
                    // On the plain logout path, the stored program sync ids are also reset to
                    // empty.
                    DataConfig2.setProgramSyncPids("");
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Stops any running clear before dismissing its dialog, so onFinish is less likely to act
        // on a destroyed fragment.
        clearManager.cancel();
        dismissProgressDialog();
        super.onDestroy();
    }

    /**
     * EventBus finds this handler by its name and calls it on the main thread. A logout event
     * shows a toast and closes the host activity unless it is already finishing.
     */
    public void onEventMainThread(BlogEvent blogEvent) {
        if (blogEvent == null) return;
        switch (blogEvent.eventType) {
            case TYPE_LOGOUT :
                if (getActivity() != null && !getActivity().isFinishing()) {
                    ToastUtils.makeShortToast(getActivity(), R.string.logout_msg);
                    getActivity().finish();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0:// 检查更新申请sd卡、设备信息权限
                // Both grants are required, in the order requested in onClick; if either is
                // denied, nothing happens and the user must tap again.
                if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    handleUpdateClick();
                }
                break;
            default :
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Level 2 is the default when nothing is saved, which maps to the "normal" label.
        int textSize = textSizePrefs.getIntOrDefault("sp_key_textsize", 2);
        textSizeValueText.setText(getTextSizeStringRes(textSize));
        refreshCacheSize();
    }

    /**
     * Maps levels 1 to 4 to small, normal, big and extra big; any other value, such as 0 or 5,
     * falls back to normal.
     */
    private int getTextSizeStringRes(int textSize) {
        int result = R.string.text_size_normal;
        switch (textSize) {
            case 4:
                result = R.string.text_size_xbig;
                break;
            case 3:
                result = R.string.text_size_big;
                break;
            case 1:
                result = R.string.text_size_small;
                break;
            case 2:
                result = R.string.text_size_normal;
                break;
        }
        return result;
    }
}
