/*
 * Shows a screen for reposting an article to the user's own blog with an optional comment, and
 * sends that comment through ArticleCommentRequest. The launching Intent supplies the title,
 * description, id and image, which fill a preview card, and the keyboard is raised once the views
 * are set up. A TextWatcher keeps the trimmed text in content and a remaining-count in mNum, and
 * the commit menu item reads both. submitTranspond shows a cancelable progress dialog and posts
 * the comment under a tag built by requestTag; the dialog's cancel listener rebuilds the same tag
 * to cancel the call, and the callback closes the screen on success or reports the server message
 * on failure.
 */
package com.sina.sinablog.ui.reader.share;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.customview.dialog.SinaProgressDialog;
import com.sina.sinablog.models.jsondata.DataArticleID;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.ArticleCommentRequest;
import com.sina.sinablog.network.OkHttpUtils;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.ui.reader.ReaderDetailManager;
import com.sina.sinablog.util.CommentErrorHandler;
import com.sina.sinablog.util.Logger;
import com.sina.sinablog.utils.NetworkUtils;
import com.sina.sinablog.utils.StringUtils;
import com.sina.sinablog.utils.ToastUtils;

import java.util.concurrent.ConcurrentHashMap;

public class BlogTranspondActivity extends BaseActivity {

    private static final String TAG = BlogTranspondActivity.class.getSimpleName();
    private Dialog mTransDialog;
    private Context mContext;
    private TextView mTextCount;

    private EditText mEditText;
    private String mArticleID;
    private String mArticleImg;
    private String content;


    private TextView mTitleText;
    private TextView mDecText;
    /**
     * Remaining character allowance, recomputed on every text change; a negative value makes the
     * commit item show a too-long toast instead of posting.
     */
    private int mNum;//计算微博上限的数量
    private ImageView mArticleImageView;
    private LinearLayout mContainerLayout;
    private LinearLayout mArticleLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_transpond_to_blog;
    }


    /**
     * Night mode (1) additionally dims the preview image to 60% alpha; mode 0 does not reset that
     * alpha, and any other mode leaves the colors untouched.
     */
    @Override
    protected void applyTheme(int newThemeMode) {
        super.applyTheme(newThemeMode);

        switch (newThemeMode) {
            case 0: {
                mContainerLayout.setBackgroundColor(getResources().getColor(R.color.color_primary));
                mArticleLayout.setBackgroundColor(getResources().getColor(R.color.c_f4f4f4));
                mEditText.setHintTextColor(getResources().getColor(R.color.c_dfdfdf));
                mEditText.setTextColor(getResources().getColor(R.color.c_2b2b2b));
                mTitleText.setTextColor(getResources().getColor(R.color.c_2b2b2b));
                break;
            }
            case 1: {
                mContainerLayout.setBackgroundColor(getResources().getColor(R.color.color_primary_night));
                mArticleLayout.setBackgroundColor(getResources().getColor(R.color.common_page_bg_space_night));
                mEditText.setHintTextColor(getResources().getColor(R.color.c_666666));
                mEditText.setTextColor(getResources().getColor(R.color.c_333333_night));
                mArticleImageView.setAlpha(0.6f);
                mTitleText.setTextColor(getResources().getColor(R.color.c_333333_night));
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void findViewById() {
        mContainerLayout = (LinearLayout) findViewById(R.id.layout_container);
        mArticleLayout = (LinearLayout) findViewById(R.id.layout_article);
        mTextCount = (TextView) findViewById(R.id.transpond_text_count);
        // The counter is hidden from the start, so the text set by the watcher below is never
        // visible unless something else shows it.
        mTextCount.setVisibility(View.GONE);
        mArticleImageView = (ImageView) findViewById(R.id.transpond_article_image);
        mTitleText = (TextView) findViewById(R.id.transpond_article_title);
        mDecText = (TextView) findViewById(R.id.transpond_article_desc);
        mEditText = (EditText) findViewById(R.id.transpond_edittext);
        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                int inputTextNum = StringUtils.countWords(s);
                Logger.info(TAG, "share input text number : " + inputTextNum);

                // The allowance is Integer.MAX_VALUE minus the counted words, so only a count
                // below zero could drive mNum negative.
                mNum = Integer.MAX_VALUE - inputTextNum;
                if (mNum < 0) {
                    // Over the limit, the message shows the overage as a positive number, e.g.
                    // mNum of -5 formats 5 into the string resource.
                    String text = getString(R.string.weibo_share_outof_words, Math.abs(mNum));
                    SpannableString ss = new SpannableString(text);
                    // The grey span covers from character 4 up to, but not including, the last
                    // character of the formatted message.
                    ss.setSpan(new ForegroundColorSpan(mContext.getResources()
                            .getColor(R.color.c_8c8c8c)), 4, text.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mTextCount.setText(ss);
                } else {
                    mTextCount.setTextColor(mContext.getResources()
                            .getColor(R.color.c_8c8c8c));
                    mTextCount.setText(String.valueOf(mNum));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the trimmed text is kept, so input made of spaces alone counts as empty in
                // submitTranspond and closes the screen without posting.
                content = s.toString().trim();
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // mContext must be set here because the TextWatcher and the failure toast read it.
        mContext = this;
        Intent intent = getIntent();
        if (intent != null) {
            String articleTitle = intent.getStringExtra("article_title");
            if (!TextUtils.isEmpty(articleTitle)) {
                // Title and description arrive as HTML and are reduced to plain text before
                // display.
                articleTitle = Html.fromHtml(articleTitle).toString();
            }
            mTitleText.setText(articleTitle);

            String articleDec = intent.getStringExtra("article_desc");
            // With no description, the title gets wrap_content params with centered gravity and
            // the description view is removed from the layout.
            if (TextUtils.isEmpty(articleDec)) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams
                        .WRAP_CONTENT);
                lp.gravity = Gravity.CENTER;
                mTitleText.setLayoutParams(lp);
                mDecText.setVisibility(View.GONE);
            } else {
                articleDec = Html.fromHtml(articleDec).toString();
                mDecText.setVisibility(View.VISIBLE);
                mDecText.setText(articleDec);
            }

            mArticleID = intent.getStringExtra("article_id");
            mArticleImg = intent.getStringExtra("image");
        }

        // The preview image comes from a local file only when this article's image map records
        // DOWNLOAD_SUCCESS for that exact URL; otherwise the URL is rewritten by ShareImageUtils
        // and loaded remotely.
        if (!TextUtils.isEmpty(mArticleImg)) {
            ConcurrentHashMap<String, ReaderDetailManager.ImageState> hashMap = BlogApplication.getInstance().readerDetailManager
                    .imageStates.get(mArticleID);
            if (hashMap != null) {
                ReaderDetailManager.ImageState imageState = hashMap.get(mArticleImg);
                if (imageState == ReaderDetailManager.ImageState.DOWNLOAD_SUCCESS) {
                    String localPath = BlogApplication.getInstance().readerStore.getArticleImgPath(mArticleImg);
                    Glide.with(this).load(localPath).placeholder(R.mipmap.picture_default).dontAnimate()
                            .into(mArticleImageView);
                } else {
                    Logger.debug(TAG, "image share replace before : " + mArticleImg);
                    String shareImgUrl = ShareImageUtils.replaceImageUrl(mArticleImg);
                    Logger.debug(TAG, "image share replace after : " + shareImgUrl);
                    Glide.with(this).load(shareImgUrl).placeholder(R.mipmap.picture_default).dontAnimate()
                            .into(mArticleImageView);
                }
            } else {
                Logger.debug(TAG, "image share replace before : " + mArticleImg);
                String shareImgUrl = ShareImageUtils.replaceImageUrl(mArticleImg);
                Logger.debug(TAG, "image share replace after : " + shareImgUrl);
                Glide.with(this).load(shareImgUrl).placeholder(R.mipmap.picture_default).dontAnimate()
                        .into(mArticleImageView);
            }
        } else {
            // An empty or absent image extra hides the preview image entirely.
            mArticleImageView.setVisibility(View.GONE);
        }

        showKeyboard();
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        toolbar.setTitle(R.string.transpond_to_my_blog);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share_commit, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // The progress dialog is dismissed here so its window is not left attached after the
        // activity is destroyed.
        if (mTransDialog != null) {
            mTransDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home: {
                // The keyboard is hidden after 50 ms and the activity finishes after 200 ms, so
                // the keyboard is gone before the screen closes.
                hideKeyboard();
                mEditText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 200);
                return true;
            }
            case R.id.menu_item_commit: {
                if (NetworkUtils.isNetworkAvailable(this)) {
                    // The length check comes after the network check, so an offline user sees the
                    // network toast even when the text is too long.
                    if (mNum < 0) {
                        ToastUtils.showToast(BlogTranspondActivity.this, R.string.weibosdk_toast_share_text_too_long);
                        return true;
                    }
                    submitTranspond();
                } else {
                    ToastUtils.showToast(this, R.string.common_network_disconnect);
                    return true;
                }
                // After a submit, control falls through to the superclass handler instead of
                // returning true.
                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 提交转发
     */
    private void submitTranspond() {
        // An empty comment closes the screen without any request.
        if (TextUtils.isEmpty(content)) {
            closeWithDelay();
        } else {
            if (mTransDialog == null) {
                // The dialog is created once and reused across submits; it is cancelable and
                // routes cancellation to cancelListener.
                mTransDialog = SinaProgressDialog.create(this, getString(R.string.loading_msg_wait), true, cancelListener);
            }
            mTransDialog.show();
            request = new ArticleCommentRequest();
            // The callback was built while mArticleID and content were still null, so its tag is
            // reset here to match the current values.
            transpondCallback.setTag(requestTag());
            request.commentArticle(transpondCallback, mArticleID, content);
        }
    }

    private ArticleCommentRequest request;
    /**
     * The tag passed at construction is computed during field initialization, before initData
     * runs, and is replaced in submitTranspond before each request.
     */
    ArticleCommentRequest.ArticleCommentCallback transpondCallback = new ArticleCommentRequest.ArticleCommentCallback(requestTag(), TAG) {

        @Override
        public void onRequestFail(ResponseResult<DataArticleID> error) {
            // Both handlers return early once the activity is finishing, so neither touches the
            // dialog or the UI after the screen has begun closing.
            if (isFinishing()) {
                return;
            }
            if (mTransDialog != null) {
                mTransDialog.dismiss();
            }
        }

        @Override
        public void onRequestSucc(Object response) {
            if (isFinishing()) {
                return;
            }
            if (mTransDialog != null) {
                mTransDialog.dismiss();
            }
            DataArticleID data = (DataArticleID) response;
            if (data.isSucc()) {
                // The success toast uses the application context because the activity finishes 200
                // ms later.
                closeWithDelay();
                ToastUtils.showToast(BlogApplication.getInstance(), R.string.transpond_success);
            } else {
                String msg = data.getMsg();
                Logger.error(TAG, "error code: " + data.getCode() + " error msg: " + msg);
                // When the server sends no message, nothing is shown to the user. Special codes go
                // to CommentErrorHandler, code "S10003" is shown nothing, and any other code
                // toasts the server message.
                if (!TextUtils.isEmpty(msg)) {
                    if (CommentErrorHandler.isSpecialCode(data.getCode())) {
                        CommentErrorHandler.handleSpecialCodeError(BlogTranspondActivity.this, themeMode, data
                                .getCode());
                    } else if (!"S10003".equals(data.getCode())) {
                        ToastUtils.showMessage(mContext, msg);
                    }
                }
            }
        }
    };

    private String requestTag() {
        // The tag depends on the current article id and text, so a request can only be cancelled
        // by this tag while content is unchanged since the submit.
        return "RePost_Comment_Content" + mArticleID + content;
    }

    public void cancelRequest() {
        OkHttpUtils.cancelOnMainThread(requestTag());
    }

    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            // Cancelling the dialog cancels the network call by tag before dismissing, so the
            // callback should not receive a late result.
            cancelRequest();
            if (mTransDialog != null) {
                mTransDialog.dismiss();
            }
        }
    };

    /**
     * 隐藏键盘并延时关闭页面
     */
    private void closeWithDelay() {
        // Normally the keyboard hides after 50 ms and the activity finishes after 200 ms. If
        // posting throws, the keyboard is hidden at once and the activity finishes immediately.
        try {
            hideKeyboard();
            mEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
            InputMethodManager imm = (InputMethodManager) mEditText.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0); //隐藏键盘
            finish();
        }
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        // The 50 ms delay lets pending view work settle before the input method is asked to hide.
        mEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) mEditText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0); //隐藏键盘
            }
        }, 50);
    }

    /**
     * 弹出键盘
     */
    private void showKeyboard() {
        // The 100 ms delay gives the EditText time to be laid out and focusable; SHOW_FORCED keeps
        // the keyboard open until it is hidden explicitly.
        mEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) mEditText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
            }
        }, 100);
    }
}
