/*
 * Dialog for typing a comment or reply. A text watcher mirrors the input into content and enables
 * or disables the submit button. On submit, a guest is sent to login and flagged pending, and the
 * hosting fragment later calls submitComment. Otherwise reply mode hands the text to the listener,
 * and normal mode validates it and sends it through the CommentSender given by setSender. The
 * setters for article, reply target, source type and sender must run before submit, and applyTheme
 * relies on the views built in obtainView.
 */
package com.sina.sinablog.ui.comments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.customview.dialog.AnimationDialog;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.utils.ToastUtils;

public class CommentReplyDialog extends AnimationDialog implements View.OnClickListener{

    /**
     * The check is >=, so trimmed content of exactly 2000 characters is rejected and 1999 is the
     * largest accepted length.
     */
    private static final int MAX_LENGTH = 2000;
    private Context context;
    private CommentReplyListener listener;
    private String articleId;
    /**
     * Defaults stay in effect until the host calls setReplyTo and setSourceType.
     */
    private String replyTo = "";
    private String sourceType = "blog";

    private View rootView;
    private View editLayout;
    private TextView submitButton;
    private EditText inputEdit;
    /**
     * Written only by the text watcher or a non-empty setDraftText; both submit paths read it and
     * need it to be set.
     */
    private String content;
    private boolean hasPendingPublish = false;
    private CommentSender sender;

    private int backgroundColor;
    private int textColor;
    private int submitTextColor;
    private int submitBackgroundRes;
    private int hintColor;
    private int submitIconRes;
    private int backgroundRes;
    private int themeMode;
    /**
     * Chooses between the listener path and submitComment in onClick.
     */
    private boolean replyMode = false;

    @Override
    public void applyTheme(int themeMode) {
        this.themeMode = themeMode;
        switch (themeMode) {
            case 0:
                backgroundColor = context.getResources().getColor(R.color.c_ffffff);
                backgroundRes = R.drawable.comment_dialog_bg;
                textColor = context.getResources().getColor(R.color.c_333333);
                submitTextColor = context.getResources().getColor(R.color.c_ffffff);
                submitBackgroundRes = R.drawable.comment_submit_selector;
                submitIconRes = R.mipmap.common_comment_grey;
                hintColor = context.getResources().getColor(R.color.c_c2c2c2);
                break;

            case 1:
                backgroundColor = context.getResources().getColor(R.color.color_background_night);
                backgroundRes = R.drawable.comment_dialog_bg_night;
                textColor = context.getResources().getColor(R.color.color_text2_night);
                submitTextColor = submitButton.isEnabled() ? context.getResources().getColor(R.color.c_999999) :
                        context.getResources().getColor(R.color.c_555555);
                submitBackgroundRes = R.drawable.comment_submit_selector_night;
                submitIconRes = R.mipmap.common_comment_grey_night;
                hintColor = context.getResources().getColor(R.color.c_333333);
                break;
        }
        rootView.setBackgroundColor(backgroundColor);
        submitButton.setTextColor(submitTextColor);
        submitButton.setBackgroundResource(submitBackgroundRes);
        editLayout.setBackgroundResource(backgroundRes);
        inputEdit.setTextColor(textColor);
        inputEdit.setHintTextColor(hintColor);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (listener != null) {
            listener.hideKeyboard();
        } else if (inputEdit != null){
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        }
    }

    public String getInputText() {
        return inputEdit.getText().toString();
    }

    public boolean isReplyMode() {
        return replyMode;
    }

    public boolean isPendingPublish() {
        return hasPendingPublish;
    }

    public void clearPending() {
        hasPendingPublish = false;
    }

    public void submitComment() {
        // Runs of three or more newlines collapse to two, for example "a\n\n\n\nb" becomes
        // "a\n\nb". content must already be set by the text watcher or setDraftText. Dismisses only after the
        // content passes validation.
        content = content.replaceAll("(\n){3,}+", "$1$1");//只允许添加两个连续回车
        content = content.trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.makeShortToast(context, R.string.comment_add_forbidden_empty);
            return;
        } else if (content.length() >= MAX_LENGTH) {
            ToastUtils.makeShortToast(context, R.string.comment_too_long);
            return;
        }
        // The dialog closes before the send, and the result is reported through CommentSender's
        // listener.
        dismiss();
        sender.sendComment(sourceType, articleId, content, replyTo);
        BlogApplication.eventLogger.logEvent("", "", "BS_ARTICLE_COMMENT_RELEASE", null);
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public void setSender(CommentSender sender) {
        this.sender = sender;
    }

    /**
     * context is set again in obtainView from the inflation context.
     */
    public CommentReplyDialog(Activity context, CommentReplyListener listener, int themeMode) {
        super(context, themeMode);
        this.context = context;
        this.listener = listener;
    }

    /**
     * Empty text only clears the field. content and the button then follow the text watcher, and
     * only once the watcher has been attached.
     */
    public void setDraftText(String text) {
        inputEdit.setText(text);
        if (!TextUtils.isEmpty(text)) {
            inputEdit.setSelection(text.length());
            content = text;
            submitButton.setEnabled(true);
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // content tracks the raw text; collapsing newlines and trimming happen only on submit.
            content = s.toString();
            if (TextUtils.isEmpty(content)) {
                submitButton.setEnabled(false);
                if (themeMode == 1) {
                    submitButton.setTextColor(context.getResources().getColor(R.color.c_555555));
                }
            } else {
                submitButton.setEnabled(true);
                if (themeMode == 1) {
                    submitButton.setTextColor(context.getResources().getColor(R.color.c_999999));
                }
            }
        }
    };

    @Override
    protected View obtainView(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_comment_layout, null);
        submitButton = (TextView) rootView.findViewById(R.id.tv_submit);
        submitButton.setOnClickListener(this);
        submitButton.setEnabled(false);
        editLayout = rootView.findViewById(R.id.edit_layout);
        inputEdit = (EditText) rootView.findViewById(R.id.comment_edit_input);
        // The watcher is attached 100 ms later, so text set before then skips it; this is why
        // setDraftText sets content and the button itself.
        inputEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputEdit.addTextChangedListener(textWatcher);
            }
        }, 100);
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The keyboard is requested 100 ms after the dialog shows, with SHOW_IMPLICIT.
                inputEdit.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(inputEdit, InputMethodManager.SHOW_IMPLICIT);
                    }
                }, 100);
            }
        });

        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_submit) {
            // A guest tap only marks the publish as pending; nothing is sent until the host reacts
            // to login.
            if (LoginManager.getInstance().isGuest()) {
                ActivityNavigator.startLoginOrMain(context, false);
                hasPendingPublish = true;
            } else {
                //发表评论
                if (replyMode) {
                    // Same newline and length rules as submitComment, but with message strings.
                    // Without a listener the dialog stays open and nothing is sent.
                    content = content.replaceAll("(\n){3,}+", "$1$1");//只允许添加两个连续回车
                    content = content.trim();
                    if (TextUtils.isEmpty(content)) {
                        ToastUtils.makeShortToast(context, R.string.message_add_forbidden_empty);
                        return;
                    } else if (content.length() >= MAX_LENGTH) {
                        ToastUtils.makeShortToast(context, R.string.message_too_long);
                        return;
                    }
                    if (listener != null) {
                        listener.submitComment(content);
                        dismiss();
                    }
                } else {
                    submitComment();
                }
            }
        }
    }


    public void setReplyMode(boolean replyMode) {
        this.replyMode = replyMode;
    }

    /**
     * Implemented by the hosting fragment; submitComment serves reply mode and hideKeyboard serves
     * destroy.
     */
    public interface CommentReplyListener {
        void submitComment(String content);
        void hideKeyboard();
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public void setReplyTo(String replyTo) {
        this.replyTo = replyTo;
    }

}
