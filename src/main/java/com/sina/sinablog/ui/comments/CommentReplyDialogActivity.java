/*
 * Shows a dialog-styled activity for replying to a comment. onCreate reads the reply target (nick,
 * article id, channel, mid, list position, panel and theme) from the saved state, or otherwise
 * from the intent extras, then themes the views and wires up the send button. onClick checks the
 * text and either sends a guest to login or calls submitComment. After a later login, a BlogEvent
 * delivered through EventBus calls submitComment again with the text stored by that click. The
 * submit callback reads the server's blog and filter codes, posts a CmntReplyEvent on success,
 * sets RESULT_OK when a phone number must be bound, and closes the activity on every path.
 */
package com.sina.sinablog.ui.comments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.models.event.BlogEvent;
import com.sina.sinablog.models.event.CmntReplyEvent;
import com.sina.sinablog.models.jsondata.DataCommentSubmit;
import com.sina.sinablog.network.CommentSubmitApi;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.util.CommentErrorHandler;
import com.sina.sinablog.utils.ToastUtils;

import de.greenrobot.event.EventBus;
import statusbar.helper.compat.StatusBarHelper;

/**
 * 回复弹框类
 */

public class CommentReplyDialogActivity extends Activity implements View.OnClickListener {


    /**
     * These keys are both intent extras and saved-state keys, so onCreate reads them the same way
     * from either source.
     */
    public static final String EXTRA_IS_ARTICLE_COMMENT_LIST = "BUNDLE_IS_ARTICLE_COMMENT_LIST";
    public static final String EXTRA_REPLY_LIST_PANEL = "BUNDLE_REPLY_LIST_PANEL";
    public static final String EXTRA_THEME_MODE = "BUNDLE_THEME_MODE";
    /**
     * onClick rejects text whose length is greater than or equal to this value, so the longest
     * accepted reply is 1999 characters.
     */
    private static final int MAX_COMMENT_LENGTH = 2000;
    private static final String TAG = CommentReplyDialogActivity.class.getSimpleName();
    private RelativeLayout rootLayout;//父布局。。
    private LinearLayout replyLayout;//回复布局
    private LinearLayout editLayout;//编辑布局
    private TextView sendButton;//发送按钮
    private EditText contentEditText;//编辑文本

    private String userNick;
    private String articleId;
    private String channel;
    private String mid;
    private String content;
    private String replyListPanel;

    /**
     * Bundle.getInt gives 0 when the key is absent, so a caller that passes no theme gets the day
     * colours.
     */
    private int themeMode;
    private int backgroundColor;//背景颜色
    private int sendBackgroundRes;
    private int dialogBackgroundRes;

    private int textColor;//编辑框字体颜色
    private int hintTextColor;
    private int sendTextColor;
    private int unusedColorRes;//没有用的颜色值。。

    private CommentSubmitApi commentApi;
    private boolean isArticleCommentList = false;
    /**
     * This is sent back in CmntReplyEvent so that listeners can tell which list row the reply
     * belongs to.
     */
    private int position;
    /**
     * The send button is enabled only while the editor holds text. onCreate disables the button at
     * the start because this watcher runs only after an edit.
     */
    private TextWatcher textWatcher = new TextWatcher() {


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {


        }


        @Override
        public void afterTextChanged(Editable s) {//编辑框内容有变化则调用
            if (TextUtils.isEmpty(s.toString())) {//编辑框为空
                sendButton.setEnabled(false);
            } else {//编辑框不为空
                sendButton.setEnabled(true);
            }
        }
    };

    // 0 为日间主题，1 为夜间主题，其他值不改颜色
    private void applyThemeColors(int themeMode) {
        switch (themeMode) {
            case 1:
                backgroundColor = getResources().getColor(R.color.transparent);//背景颜色
                dialogBackgroundRes = R.drawable.comment_dialog_bg_night;
                textColor = getResources().getColor(R.color.color_text2_night);
                hintTextColor = getResources().getColor(R.color.c_666666);
                sendTextColor = getResources().getColor(R.color.white_night);
                sendBackgroundRes = R.drawable.comment_submit_selector_night;
                break;
            case 0:
                backgroundColor = getResources().getColor(R.color.translucent_grey);//背景颜色
                dialogBackgroundRes = R.drawable.comment_dialog_bg;
                textColor = getResources().getColor(R.color.c_333333);
                hintTextColor = getResources().getColor(R.color.c_cccccc);
                sendTextColor = getResources().getColor(R.color.white);
                sendBackgroundRes = R.drawable.comment_submit_selector;
                break;
        }
        rootLayout.setBackgroundColor(backgroundColor);
        sendButton.setTextColor(sendTextColor);
        sendButton.setBackgroundResource(sendBackgroundRes);
        // The reply bar's background uses the send text colour, which is white in day mode and
        // white_night in night mode.
        replyLayout.setBackgroundColor(sendTextColor);

        editLayout.setBackgroundResource(dialogBackgroundRes);
        contentEditText.setTextColor(textColor);
        contentEditText.setHintTextColor(hintTextColor);
    }

    @Override
    public void finish() {//关闭当前Activity
        // The keyboard is hidden using the editor's window token before closing, so it does not
        // stay open after the dialog goes.
        if (contentEditText != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(contentEditText.getWindowToken(), 0);
        }
        super.finish();


    }

    public void submitComment() {
        // The release event is logged before the request is sent, so it is counted even when the
        // request fails.
        BlogApplication.sinaLogger.logEvent("", "", "BS_ARTICLE_COMMENT_RELEASE", null);
        // content is the field set by onClick, so a resubmission triggered by a login event sends
        // the text typed before login.
        commentApi.submitComment(new CommentSubmitApi.CommentSubmitTask(TAG, "comment_reply") {
            @Override
            public void onRequestFail(ResponseResult<DataCommentSubmit> responseResult) {//请求失败
                // On failure the response tag is shown as the toast text, and then the dialog
                // closes.
                ToastUtils.showMessage(getApplicationContext(), responseResult.getTag());
                finish();
            }

            @Override
            public void onRequestSucc(Object response) {//请求成功
                if (response instanceof DataCommentSubmit) {
                    DataCommentSubmit dataCommentSubmit = (DataCommentSubmit) response;
                    if (dataCommentSubmit.isSucc()) {//判断是否提交成功
                        DataCommentSubmit.CommentSubmit commentSubmit = dataCommentSubmit.result;
                        // With no result or an empty blog code, the dialog closes without any
                        // message.
                        if (commentSubmit == null || TextUtils.isEmpty(commentSubmit.getBlog_code())) {//如果结果为空则返回
                            finish();
                            return;
                        }
                        String blogCode = commentSubmit.getBlog_code();
                        // Filter codes are checked only for the "mp" channel or for one of these
                        // two blog codes. Any other blog code is reported through
                        // showBlogCodeError together with the server's message.
                        if (channel.equals("mp") || blogCode.equals("A00006")
                                || blogCode.equals("A00102")) {
                            //判断是否有过滤
                            if (TextUtils.isEmpty(commentSubmit.getFilter_code())) {//判断过滤码,如果为空则结束
                                finish();
                                return;
                            }
                            String filterCode = commentSubmit.getFilter_code();
                            // Returning RESULT_OK with the original intent lets the caller prompt
                            // for phone binding, as CommentDetailActivity does in
                            // onActivityResult.
                            if (filterCode.equals("1005")) {//需要绑定手机才能发表评论
                                Intent data = getIntent();
                                setResult(Activity.RESULT_OK, data);
                            } else if (CommentErrorHandler.isFilterCode(filterCode)) {//判断过滤码是否存于错误域中
                                CommentErrorHandler.showFilterCodeError(CommentReplyDialogActivity.this
                                        , filterCode);
                            } else if (commentSubmit != null) {
                                // In every other case the reply counts as added. The event carries
                                // the panel, the text, the server-returned user id and nick, the
                                // new comment id and the row position.
                                String commentId = commentSubmit.getId();
                                String atUserId = dataCommentSubmit.result.user.getId();
                                String atUserNick = dataCommentSubmit.result.user.getNick();
                                EventBus.getDefault().post(new CmntReplyEvent(replyListPanel, content,
                                        atUserNick, atUserId, commentId, position));
                                CommentErrorHandler.showAddSuccess(CommentReplyDialogActivity.this, filterCode);
                                // Setting 0, which is RESULT_CANCELED, keeps the caller from
                                // showing the bind-phone prompt after a successful reply.
                                setResult(0);
                            }
                        } else {//出现其他错误
                            CommentErrorHandler.showBlogCodeError(CommentReplyDialogActivity.this, blogCode,
                                    dataCommentSubmit.getMsg());
                        }
                    }
                }
                // Every response path ends here, including one that is not a DataCommentSubmit or
                // not marked successful.
                finish();
            }
        }, channel, articleId, content, mid, mid, "", "", -1);
    }

    @Override
    public void onClick(View v) {
        // The text is stored in a field, not a local variable, because submitComment and the retry
        // after login read it from there.
        content = contentEditText.getText().toString();//获取编辑文本
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showMessageRes(getApplicationContext(), R.string.comment_add_forbidden_empty);
            return;
        }
        if (content.length() >= MAX_COMMENT_LENGTH) {
            ToastUtils.showMessageRes(getApplicationContext(), R.string.comment_too_long);
            return;
        }
        // A guest is sent to login and nothing is submitted now. The TYPE_LOGIN or
        // TYPE_LOGIN_BIND_PHONE event later calls submitComment.
        if (LoginManager.getInstance().isGuest()) {//是否是游客登陆
            ActivityNavigator.startLoginOrMain(this, false);
        } else {
            submitComment();
        }
    }

    @Override
    //创建Activity时被调用
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here, before any click, makes sure the login event that resumes submission
        // reaches this activity. onDestroy unregisters.
        EventBus.getDefault().register(this);//注册事件
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_msg_reply);

        rootLayout = (RelativeLayout) findViewById(R.id.msg_parent);

        replyLayout = (LinearLayout) findViewById(R.id.reply_layout);
        editLayout = (LinearLayout) findViewById(R.id.edit_layout);

        //根布局监听事件，关闭当前Activity
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        contentEditText = (EditText) findViewById(R.id.editText);//获取编辑文本
        contentEditText.addTextChangedListener(textWatcher);//编辑文本监听事件

        sendButton = (TextView) findViewById(R.id.btn_send);//获取发送按钮
        sendButton.setEnabled(false);//是否可用

        commentApi = new CommentSubmitApi();

        //获取Bundle
        if (savedInstanceState == null) {
            savedInstanceState = getIntent().getExtras();
        }
        // finish() only schedules closing. The rest of onCreate still runs, so the views are
        // themed even when no bundle exists.
        if (savedInstanceState == null) {
            finish();
        }

        if (savedInstanceState != null) {
            userNick = savedInstanceState.getString("user_nick");//用户名称
            articleId = savedInstanceState.getString("article_id");//文章id
            channel = savedInstanceState.getString("channel");//频道
            mid = savedInstanceState.getString("mid");//mid
            isArticleCommentList = savedInstanceState.getBoolean(EXTRA_IS_ARTICLE_COMMENT_LIST, false);
            position = savedInstanceState.getInt("position");
            replyListPanel = savedInstanceState.getString(EXTRA_REPLY_LIST_PANEL);
            themeMode = savedInstanceState.getInt(EXTRA_THEME_MODE);
            contentEditText.setHint("回复:" + userNick);
            // The send listener is attached only when a bundle was found, so without one the
            // button does nothing.
            sendButton.setOnClickListener(this);
        }
        applyThemeColors(themeMode);//主题切换

        StatusBarHelper.setTranslucent(this, 50, null);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);//接触注册
        super.onDestroy();
    }

    /**
     * EventBus calls this method on the main thread because of the onEventMainThread name. Both
     * login event types retry the pending submission.
     */
    public void onEventMainThread(BlogEvent event) {
        if (event == null) return;
        switch (event.eventType) {
            //登录成功消息
            case TYPE_LOGIN:
            case TYPE_LOGIN_BIND_PHONE:
                submitComment();
                break;
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {//保存Bundle
        // These keys match those onCreate reads, so the same target and theme come back after
        // recreation. The typed content is not stored here.
        outState.putSerializable("user_nick", userNick);
        outState.putSerializable("article_id", articleId);
        outState.putSerializable("channel", channel);
        outState.putSerializable("mid", mid);
        outState.putSerializable(EXTRA_IS_ARTICLE_COMMENT_LIST, isArticleCommentList);
        outState.putSerializable("position", position);
        outState.putSerializable(EXTRA_REPLY_LIST_PANEL, replyListPanel);
        outState.putSerializable(EXTRA_THEME_MODE, themeMode);
        super.onSaveInstanceState(outState);
    }
}
