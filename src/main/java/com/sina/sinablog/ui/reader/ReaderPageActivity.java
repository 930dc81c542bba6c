/*
 * Hosts ReaderPageFragment for a single article. initData takes the article fields from saved
 * state when the activity is recreated, or otherwise from the launching intent. It then builds the
 * fragment and logs push and read-start analytics. onDestroy logs the matching read-end event with
 * the same deviceId and article id, which pairs the two. onActivityResult passes reply data to the
 * fragment and share results to ShareManager.
 */
package com.sina.sinablog.ui.reader;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.ui.reader.share.ShareManager;
import com.sina.sinablog.util.ShareImageHelper;
import com.sina.sinablog.util.UuidUtils;

import java.io.File;

public class ReaderPageActivity extends BaseActivity implements ReaderListeners.OnResultListener {


    private static final String TAG = ReaderPageActivity.class.getSimpleName();

    private RelativeLayout rootLayout;
    private ReaderPageFragment detailFragment;
    private String articleId = null;
    private String blogUid = null;
    private String articleDesc = null;
    private int readProgress = 0;
    private int readNumber = 0;
    private boolean favourite = false;
    /**
     * Read only from saved state, so a fresh launch always passes false to the fragment.
     */
    private boolean viaOutboxAuto = false;

    /**
     * Copy of the article id at start, used for both the read-start and read-end events.
     */
    private String logArticleId;
    /**
     * A new id is made on each initData call, so a recreated activity starts a new read pair.
     */
    private String deviceId;

    public ShareManager shareManager;

    @Override
    protected void applyTheme(int themeMode) {
        super.applyTheme(themeMode);
        if (themeMode != 1) {
            rootLayout.setBackgroundColor(getResources().getColor(R.color.white));
        } else {
            rootLayout.setBackgroundColor(getResources().getColor(R.color.white_night));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_readerpage;
    }

    @Override
    protected void findViewById() {
        rootLayout = (RelativeLayout) findViewById(R.id.container);
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        hideToolBarLayout(true);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        // Created only when absent; onDestroy relies on it being non-null.
        if (shareManager == null) {
            shareManager = new ShareManager(this);
        }
        if (savedInstanceState != null) {
            articleId = savedInstanceState.getString("article_id");
            blogUid = savedInstanceState.getString("blog_uid");
            articleDesc = savedInstanceState.getString("article_desc");
            readNumber = savedInstanceState.getInt("article_read_number");
            favourite = savedInstanceState.getBoolean("is_favourite");
            readProgress = savedInstanceState.getInt("article_read_progress");
            viaOutboxAuto = savedInstanceState.getBoolean("via_outbox_auto", false);
        } else {
            final Intent intent = getIntent();
            if (intent != null) {
                articleId = intent.getStringExtra("article_id");
                blogUid = intent.getStringExtra("blog_uid");
                articleDesc = intent.getStringExtra("article_desc");
                readNumber = intent.getIntExtra("article_read_number", 0);
                favourite = intent.getBooleanExtra("is_favourite", false);
                readProgress = intent.getIntExtra("article_read_progress", 0);
            }
        }

        logArticleId = articleId;
        deviceId = UuidUtils.generateUuid();

        detailFragment = ReaderPageFragment.newInstance(articleId, blogUid, articleDesc,
                readNumber, favourite, readProgress, viaOutboxAuto);
        replaceFragment(R.id.reader_detail_content, detailFragment);
        // The push flag is always read from the intent, even after a restore from saved state, so
        // a recreated push launch logs BS_Push again.
        boolean pushing = false;
        if (getIntent() != null) {
            pushing = getIntent().getBooleanExtra("push", false);
        }
        if (pushing) {
            // The push id joins uid and article id with a bar, for example "u1|a9".
            BlogApplication.sinaLogger.logEvent("", "", "BS_Push",
                    new String[][]{{"pushid", blogUid + "|" + articleId}});
        }
        // Read-start is logged only for a non-empty article id, while the read-end event in
        // onDestroy is always logged.
        if (!TextUtils.isEmpty(articleId)) {
            BlogApplication.sinaLogger.logEvent("", "", "_ReadStart",
                    new String[][]{{"rid", deviceId}, {"articleid", logArticleId}, {"bloggeruid", BlogApplication.getInstance().getLoginUid()}});
        }
    }

    public ReaderPageFragment getDetailFragment() {
        return detailFragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 0 is Activity.RESULT_CANCELED. The reply is passed on only when data is
        // present and it carries a non-empty "mid".
        if (resultCode == 0 && data != null) {
            String articleIdReply = data.getStringExtra("replylistpanel");
            String body = data.getStringExtra("content");
            String nickName = data.getStringExtra("nick");
            String uid = data.getStringExtra("uid");
            String mid = data.getStringExtra("mid");
            String avatar = BlogApplication.getInstance().getUserAvatarUrl();
            if (detailFragment != null && !TextUtils.isEmpty(mid)) {
                detailFragment.submitReply(articleIdReply, body, nickName, uid, mid, avatar);
            }
        }
        // The SSO handler registered for this request code, if there is one, receives the
        // authorization result before ShareManager does.
        com.umeng.socialize.sso.UMSsoHandler handler = shareManager.getSocialService().getConfig().getSsoHandler(requestCode);
        if (handler != null) {
            handler.authorizeCallBack(requestCode, resultCode, data);
        }
        shareManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResult(boolean isBlogger) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("article_id", articleId);
        outState.putString("blog_uid", blogUid);
        outState.putString("article_desc", articleDesc);
        outState.putInt("article_read_number", readNumber);
        outState.putBoolean("is_favourite", favourite);
        outState.putInt("article_read_progress", readProgress);
        outState.putBoolean("via_outbox_auto", viaOutboxAuto);
    }

    @Override
    protected void onDestroy() {
        // Clears the share platforms configured for this screen and drops the manager before the
        // activity is torn down.
        shareManager.getSocialService().getConfig().getPlatforms().clear();
        shareManager = null;
        super.onDestroy();
        BlogApplication.sinaLogger.logEvent("", "", "_ReadEnd",
                new String[][]{{"rid", deviceId}, {"articleid", logArticleId}, {"bloggeruid", BlogApplication.getInstance().getLoginUid()}});
        // Removes the generated signature image so the next share starts without it.
        File file = new File(ShareImageHelper.SIGN_DIR + "_sign.png");
        if (file.exists()) {
            file.delete();
        }
    }
}
