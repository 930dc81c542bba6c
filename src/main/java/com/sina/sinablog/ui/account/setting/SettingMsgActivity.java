/*
 * Lets the user turn the local push service on or off and, for non-guest users, edit four
 * message-notification switches kept on the server. initData reads the push flag from DataConfig2
 * and, for non-guests, fetches the server switches and fills the four SwitchButtons before marking
 * settingsLoaded. onCheckedChanged applies a push toggle locally after a 200 ms debounce. It sends
 * each server-backed toggle as a single sendMsgSettings request, but only once the settings have
 * loaded. applyTheme recolours every row, label, divider and switch for theme 0 (light colours)
 * and theme 1 (dark colours).
 */
package com.sina.sinablog.ui.account.setting;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.kyleduo.switchbutton.SwitchButton;
import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.config.DataConfig2;
import com.sina.sinablog.models.jsondata.DataGetMsgSwitch;
import com.sina.sinablog.models.jsondata.DataString;
import com.sina.sinablog.models.jsonui.MsgSwitch;
import com.sina.sinablog.network.MessageSwitchApi;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.util.DeviceUtils;
import com.sina.sinablog.util.Logger;
import com.sina.sinablog.utils.ToastUtils;

/**
 * 消息设置页
 */
public class SettingMsgActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private static final String TAG = SettingMsgActivity.class.getSimpleName();
    /**
     * Created in initData. Both the initial fetch and every later update go through this one
     * instance.
     */
    private MessageSwitchApi messageSwitchApi;
    private SwitchButton pushSwitch;
    private SwitchButton commentSwitch;
    private SwitchButton replySwitch;
    private SwitchButton privateSwitch;
    private SwitchButton attentionSwitch;
    private RelativeLayout pushLayout;
    private RelativeLayout commentLayout;
    private RelativeLayout replyLayout;
    private RelativeLayout privateLayout;
    private RelativeLayout attentionLayout;
    private TextView pushText;
    private TextView commentText;
    private TextView replyText;
    private TextView privateText;
    private TextView attentionText;

    private View container;
    private View notifyLayout;
    private View firstDivider;
    private View secondDivider;
    private View thirdDivider;
    private View fourthDivider;
    /**
     * Latest push switch state. pushSwitchRunnable reads it when it runs, not when it is posted,
     * so only the final value of a burst of toggles is saved.
     */
    private boolean pushEnabled;
    /**
     * Becomes true only after a successful fetch has filled the four server-backed switches. Until
     * then their toggles send nothing, so guests and failed fetches never trigger an update
     * request.
     */
    private boolean settingsLoaded = false;


    /**
     * Always persists the push flag in DataConfig2. It starts or stops push through
     * BlogApplication only when the device is neither EMUI nor has MiPush available.
     */
    private Runnable pushSwitchRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.debug(TAG, "推送设置开关：" + pushEnabled);
            DataConfig2.setPushServiceEnabled(pushEnabled);
            if (!DeviceUtils.isEmui() && !DeviceUtils.isMiPushAvailable()){
                BlogApplication.getInstance().setPushRunning(pushEnabled);
            }
        }
    };

    /**
     * Sends ten switch values in one request. Callers put 1 or 0 in one position and -1 in the
     * other nine.
     */
    private void sendMsgSettings(int isAllowComment, int isAttentionUser, int unAllowAtYou, int disableVideo, int isPapaer,
                                 int is_comment_report, int is_blog_report, int systemMsg, int tipOffMsg, int isReplay) {

        messageSwitchApi.setMessageSwitch(new MessageSwitchApi.SetMessageSwitchTask(TAG) {
            @Override
            public void onRequestSucc(Object result) {
                // A DataString response that reports failure shows its message as a toast. A
                // failed request is ignored, so the switch keeps the state the user set.
                if (result instanceof DataString) {
                    DataString data = (DataString) result;
                    if (!data.isSucc()) { //错误提示在这里
                        ToastUtils.makeShortToast(SettingMsgActivity.this, data.getMsg());
                    }
                }
            }

            @Override
            public void onRequestFail(ResponseResult<DataString> result) {

            }
        }, isAllowComment, isAttentionUser, unAllowAtYou, disableVideo, isPapaer, is_comment_report, is_blog_report,
                systemMsg, tipOffMsg, isReplay);
    }

    @Override
    protected void applyTheme(int theme) {
        super.applyTheme(theme);
        // This dereferences the views assigned in findViewById, so it must not run before that.
        // Theme values other than 0 and 1 change nothing beyond what the base class does.
        switch (theme) {
            case 0:
                // Light theme: grey page, white rows, dark grey labels, light dividers, and the
                // day switch drawable with white thumbs.
                container.setBackgroundColor(0xfff7f7f7);
                pushLayout.setBackgroundColor(0xffffffff);
                privateLayout.setBackgroundColor(0xffffffff);
                commentLayout.setBackgroundColor(0xffffffff);
                replyLayout.setBackgroundColor(0xffffffff);
                attentionLayout.setBackgroundColor(0xffffffff);

                pushText.setTextColor(0xff333333);
                privateText.setTextColor(0xff333333);
                commentText.setTextColor(0xff333333);
                replyText.setTextColor(0xff333333);
                attentionText.setTextColor(0xff333333);

                firstDivider.setBackgroundColor(0xffeeeeee);
                secondDivider.setBackgroundColor(0xffeeeeee);
                thirdDivider.setBackgroundColor(0xffeeeeee);
                fourthDivider.setBackgroundColor(0xffeeeeee);

                pushSwitch.setBackDrawableRes(R.drawable.switch_background);
                pushSwitch.setThumbColor(getResources().getColorStateList(R.color.white));
                privateSwitch.setBackDrawableRes(R.drawable.switch_background);
                privateSwitch.setThumbColor(getResources().getColorStateList(R.color.white));
                commentSwitch.setBackDrawableRes(R.drawable.switch_background);
                commentSwitch.setThumbColor(getResources().getColorStateList(R.color.white));
                replySwitch.setBackDrawableRes(R.drawable.switch_background);
                replySwitch.setThumbColor(getResources().getColorStateList(R.color.white));
                attentionSwitch.setBackDrawableRes(R.drawable.switch_background);
                attentionSwitch.setThumbColor(getResources().getColorStateList(R.color.white));
                break;
            case 1:
                // Dark theme: near-black page and rows, mid-grey labels, dark dividers, and the
                // night switch drawable and thumb colour.
                container.setBackgroundColor(0xff121212);
                pushLayout.setBackgroundColor(0xff191919);
                privateLayout.setBackgroundColor(0xff191919);
                commentLayout.setBackgroundColor(0xff191919);
                replyLayout.setBackgroundColor(0xff191919);
                attentionLayout.setBackgroundColor(0xff191919);

                pushText.setTextColor(0xff808080);
                commentText.setTextColor(0xff808080);
                replyText.setTextColor(0xff808080);
                privateText.setTextColor(0xff808080);
                attentionText.setTextColor(0xff808080);

                firstDivider.setBackgroundColor(0xff2e2e2e);
                secondDivider.setBackgroundColor(0xff2e2e2e);
                thirdDivider.setBackgroundColor(0xff2e2e2e);
                fourthDivider.setBackgroundColor(0xff2e2e2e);


                pushSwitch.setBackDrawableRes(R.drawable.switch_background_night);
                pushSwitch.setThumbColor(getResources().getColorStateList(R.color.color_other_night3));
                privateSwitch.setBackDrawableRes(R.drawable.switch_background_night);
                privateSwitch.setThumbColor(getResources().getColorStateList(R.color.color_other_night3));
                commentSwitch.setBackDrawableRes(R.drawable.switch_background_night);
                commentSwitch.setThumbColor(getResources().getColorStateList(R.color.color_other_night3));
                replySwitch.setBackDrawableRes(R.drawable.switch_background_night);
                replySwitch.setThumbColor(getResources().getColorStateList(R.color.color_other_night3));
                attentionSwitch.setBackDrawableRes(R.drawable.switch_background_night);
                attentionSwitch.setThumbColor(getResources().getColorStateList(R.color.color_other_night3));
                break;

        }
    }

    @Override
    protected void initCenterTitle(TextView textView) {
        textView.setText(R.string.setting_message);
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        // The toolbar title is left empty because the page title comes from initCenterTitle.
        toolbar.setTitle("");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_msg;
    }

    @Override
    protected void findViewById() {
        // All five switches get this activity as their listener, and onCheckedChanged tells them
        // apart by view id.
        container = findViewById(R.id.container);
        pushLayout = (RelativeLayout) findViewById(R.id.layout_push);
        privateLayout = (RelativeLayout) findViewById(R.id.layout_private);
        commentLayout = (RelativeLayout) findViewById(R.id.layout_comment);
        replyLayout = (RelativeLayout) findViewById(R.id.layout_reply);
        attentionLayout = (RelativeLayout) findViewById(R.id.layout_attention);

        pushText = (TextView) findViewById(R.id.setting_push);
        privateText = (TextView) findViewById(R.id.setting_private);
        commentText = (TextView) findViewById(R.id.setting_comment);
        replyText = (TextView) findViewById(R.id.setting_reply);
        attentionText = (TextView) findViewById(R.id.setting_attention);

        firstDivider = findViewById(R.id.divider1);
        secondDivider = findViewById(R.id.divider2);
        thirdDivider = findViewById(R.id.divider3);
        fourthDivider = findViewById(R.id.divider4);

        notifyLayout = findViewById(R.id.setting_notify_layout);

        pushSwitch = (SwitchButton) findViewById(R.id.msg_push_switch_btn);
        privateSwitch = (SwitchButton) findViewById(R.id.private_switch_btn);
        commentSwitch = (SwitchButton) findViewById(R.id.comment_switch_btn);
        replySwitch = (SwitchButton) findViewById(R.id.reply_switch_btn);
        attentionSwitch = (SwitchButton) findViewById(R.id.attention_switch_btn);

        // 设置监听事件
        pushSwitch.setOnCheckedChangeListener(this);
        commentSwitch.setOnCheckedChangeListener(this);
        privateSwitch.setOnCheckedChangeListener(this);
        replySwitch.setOnCheckedChangeListener(this);
        attentionSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        messageSwitchApi = new MessageSwitchApi();
        // The push switch shows the locally stored flag for guests too, since it does not depend
        // on the server.
        pushEnabled = DataConfig2.isPushServiceEnabled();
        pushSwitch.setCheckedImmediately(pushEnabled);

        // Guests get the notification section hidden and no fetch, so settingsLoaded stays false
        // for them.
        if (!LoginManager.getInstance().isGuest()) {
            notifyLayout.setVisibility(View.VISIBLE);
            messageSwitchApi.getMessageSwitch(new MessageSwitchApi.GetMessageSwitchTask(TAG) {
                @Override
                public void onRequestSucc(Object result) {
                    if (result instanceof DataGetMsgSwitch) {
                        DataGetMsgSwitch dgms = (DataGetMsgSwitch) result;
                        if (dgms.isSucc()) {
                            MsgSwitch data = dgms.data;
                            if (data != null) {
                                // Any value above 0 turns a switch on. Zero or a negative value
                                // leaves it off.
                                privateSwitch.setCheckedImmediately(data.getIs_paper() > 0 ? true : false);
                                commentSwitch.setCheckedImmediately(data.getIs_comment() > 0 ? true : false);
                                replySwitch.setCheckedImmediately(data.getIs_replay() > 0 ? true : false);
                                attentionSwitch.setCheckedImmediately(data.getIs_attention_user() > 0 ? true : false);
                                // Set only after the four switches are filled, so any change
                                // callback they raise while being filled finds settingsLoaded
                                // false and sends no request.
                                settingsLoaded = true;
                            }
                        }
                    }
                }

                @Override
                public void onRequestFail(ResponseResult<DataGetMsgSwitch> result) {

                }
            });
        } else {
            notifyLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.msg_push_switch_btn:
                pushEnabled = isChecked;
                // 防止快速多次手动推送状态
                pushSwitch.removeCallbacks(pushSwitchRunnable);
                // Debounce example: toggling on, off and on within 150 ms cancels the pending
                // runnable each time. The runnable then runs once, 200 ms after the last toggle,
                // with pushEnabled true.
                pushSwitch.postDelayed(pushSwitchRunnable, 200);
                break;
            case R.id.private_switch_btn:
                if (settingsLoaded) {
                    // Each server-backed switch sends 1 for on and 0 for off in its own position.
                    // For example, turning the reply switch off sends 0 in the tenth position and
                    // -1 in all others.
                    sendMsgSettings(-1, -1, -1, -1, -1, -1, -1, -1, isChecked ? 1 : 0, -1);
                }
                break;
            case R.id.comment_switch_btn:
                if (settingsLoaded) {
                    sendMsgSettings(isChecked ? 1 : 0, -1, -1, -1, -1, -1, -1, -1, -1, -1);
                }
                break;
            case R.id.reply_switch_btn:
                if (settingsLoaded) {
                    sendMsgSettings(-1, -1, -1, -1, -1, -1, -1, -1, -1, isChecked ? 1 : 0);
                }
                break;
            case R.id.attention_switch_btn:
                if (settingsLoaded) {
                    sendMsgSettings(-1, isChecked ? 1 : 0, -1, -1, -1, -1, -1, -1, -1, -1);
                }
                break;
            default:
                break;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item goes back through onBackPressed. Every item, home included, returns false.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return false;
    }

}
