/*
 * Shows the app's share dialog over a transparent window for content passed in as Intent extras,
 * and closes once the dialog is dismissed. start copies each map entry into a string extra.
 * onCreate reads back contentId, title, content, urlString, userId and userNick, and builds the
 * default share URL from contentId. onShareTargetSelected handles Weibo, link copying and the
 * system chooser itself and sends every other target to ShareManager. ShareManager is created in
 * onCreate, also receives activity results, and has its platform list cleared in onDestroy.
 */
package com.sina.sinablog.flutter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.config.DataConfig2;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.reader.share.ShareDialog;
import com.sina.sinablog.ui.reader.share.ShareManager;
import com.sina.sinablog.ui.reader.share.SharePlatformAdapter;
import com.sina.sinablog.util.DisplayUtil;
import com.sina.sinablog.utils.ToastUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;
import java.util.Set;

public class TransparentActivity extends Activity implements ShareDialog.ShareDialogListener {
    static final String TAG = "TransparentActivity";
    /**
     * Created in onCreate and set to null in onDestroy, so it can be used only between those two
     * calls.
     */
    public ShareManager shareHelper;
    private String content, title, imageUrl;
    private String contentId;
    private String userId;
    private String subtitle;
    private String userNick;
    private String shareUrl;
    /**
     * Theme mode read from DataConfig2 and passed to ShareDialog.
     */
    private int dialogStyle;

    /**
     * params must map String keys to String values, because each entry is read as
     * Map.Entry<String, String> and put as a string extra.
     */
    public static final void start(Context context, Map params) {
        Intent intent = new Intent(context, TransparentActivity.class);
        Set<Map.Entry<String, String>> entries = params.entrySet();

        for (Map.Entry<String, String> entry : entries) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shareHelper == null) {
            shareHelper = new ShareManager(this);
        }
        Bundle extradata = getIntent().getExtras();
        setContentView(R.layout.activity_transparent);
        setTheme(R.style.Transparent);

        dialogStyle = DataConfig2.getAppThemeMode();

        // contentId is assigned inside this call and formatted into share_format_url_article; that
        // URL is only the fallback used below when no "urlString" extra exists.
        shareUrl = getString(R.string.share_format_url_article, contentId = extradata.getString("contentId"));
        title = extradata.getString("title");
        // When a key is absent, "content" falls back to the common share text and the user fields
        // become empty strings.
        content = extradata.getString("content", getString(R.string.share_common_content));
        shareUrl = extradata.getString("urlString", shareUrl);
        userId = extradata.getString("userId", "");
        userNick = extradata.getString("userNick", "");

        showShareDialog();
    }

    @Override
    protected void onDestroy() {
        shareHelper.getSocialService().getConfig().getPlatforms().clear();
        shareHelper = null;
        super.onDestroy();
    }

    /**
     * 分享模块
     */
    private void showShareDialog() {
        ShareDialog mDialog = new ShareDialog(this, dialogStyle);
        mDialog.setShareDialogListener(this);
        mDialog.initShareItems();
        mDialog.show();

        // Dismissing the dialog, however it happens, finishes this activity 200 ms later, so the
        // transparent page does not stay open without its dialog.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 200);
            }
        });
    }

    @Override
    public void onShareTargetSelected(SharePlatformAdapter.ShareItem item) {


        String finalUrl = shareUrl;
        // https 开头的图片地址不传
        String headUrl = imageUrl;
        // This overwrites the imageUrl field itself, so the blanked value also holds for any later
        // selection.
        if (headUrl != null && headUrl.startsWith("https")) {
            imageUrl = "";
        }

        // SINA items and 更多 (which has no media) are told apart by textResId: Weibo, copy link, or
        // the system chooser. Every other platform goes through ShareManager.
        if (item.media == SHARE_MEDIA.SINA || item.textResId == R.string.share_app_more) {
            if (item.textResId == R.string.share_app_weibo) {
                // Both userNick and userId are "" when the Intent did not carry them.
                String userName = DisplayUtil.getDisplayName(userNick, userId);
                ActivityNavigator.shareToWeibo(this, contentId, title, userName, imageUrl, finalUrl);
            } else if (item.textResId == R.string.share_app_copy) {
                // A failure from the clipboard shows the copy-error toast and is logged instead of
                // crashing the activity.
                try {
                    ClipboardManager cmb;
                    cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    if (cmb != null) {
                        cmb.setPrimaryClip(ClipData.newPlainText(null, finalUrl));
                    }

                    ToastUtils.makeShortToast(this, R.string.share_toast_copy);
                } catch (Exception e) {
                    ToastUtils.makeShortToast(this, R.string.share_toast_copy_error);
                    BlogApplication.sinaLogger.logError("ReaderPageFragment ClipboardManager error : " + e.getMessage());
                }
            } else if (item.textResId == R.string.share_app_more) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, title);
                intent.putExtra(Intent.EXTRA_TEXT, finalUrl);
                // The title goes as the subject and the share URL as the text, wrapped in a
                // chooser titled with common_share.
                intent = Intent.createChooser(intent, getString(R.string.common_share));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    // Not started if the activity is already finishing, and any failure to start
                    // is only printed.
                    if (!isFinishing()) {
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // prepareForPlatform is called before the share call for the chosen item.
            shareHelper.prepareForPlatform(this, item);
            shareHelper.shareLinkWithArticle(this, item.media, title, content, imageUrl, finalUrl, false, contentId);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent results) {
        // The result goes first to the SSO handler for this requestCode, if there is one. It then
        // goes to ShareManager, then to the superclass.
        com.umeng.socialize.sso.UMSsoHandler ssoHandler = shareHelper.getSocialService().getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, results);
        }
        shareHelper.onActivityResult(requestCode, resultCode, results);
        super.onActivityResult(requestCode, resultCode, results);
    }
}
