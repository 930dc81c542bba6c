/*
 * Lets the user edit their nickname, enforce length limits while typing and send the new value to
 * the server when Save is tapped. initData loads the current nick from saved state or the
 * launching intent and attaches a watcher that trims the text to 30 units, where each character in
 * 0x4e00–0x9fbb counts as two. onOptionsItemSelected validates the field, turns guests to login,
 * and otherwise calls requestModifyNick. On a "0" response the callback stores the nick in
 * UserInfoSP, posts a TYPE_CHANGE_USER_NICK event, returns it to the caller as RESULT_OK and
 * finishes. requestInProgress blocks a second save until a callback runs.
 */
package com.sina.sinablog.ui.account.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.models.event.BlogEvent;
import com.sina.sinablog.models.event.EventType;
import com.sina.sinablog.models.jsondata.DataString;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.UserInfoApi;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.account.UserInfoSP;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.util.CommentErrorHandler;
import com.sina.sinablog.util.TextUtil;
import com.sina.sinablog.utils.StringUtils;
import com.sina.sinablog.utils.ToastUtils;

public class SettingModifyNameActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener {

    /**
     * Passed to EditUserInfoTask as the request's tag.
     */
    private static String TAG = SettingModifyNameActivity.class.getSimpleName();

    private EditText nickEditText;
    /**
     * Holds the incoming nick, then the text read at the last Save tap; the success callback
     * stores and returns this field, not its own parameter, and onSaveInstanceState keeps it
     * across recreation.
     */
    private String nickName;
    private RelativeLayout layout;
    /**
     * Set when a request starts and cleared at the top of both callbacks, so repeated Save taps
     * send at most one request at a time.
     */
    private boolean requestInProgress = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_modify_name;
    }

    @Override
    protected void applyTheme(int mode) {
        super.applyTheme(mode);
        // Mode 1 picks the _night colour and drawable resources; any other mode gets the day ones.
        if (mode != 1) {
            layout.setBackgroundColor(getResources().getColor(R.color.common_page_bg_space));
            nickEditText.setTextColor(getResources().getColor(R.color.c_333333));
            nickEditText.setBackgroundResource(R.drawable.edit_nick_bg);
        } else {
            layout.setBackgroundColor(getResources().getColor(R.color.common_page_bg_space_night));
            nickEditText.setTextColor(getResources().getColor(R.color.c_333333_night));
            nickEditText.setBackgroundResource(R.drawable.edit_nick_bg_night);
        }
    }

    @Override
    protected void findViewById() {
        nickEditText = findViewById(R.id.nick_name_edit_text);
        layout = findViewById(R.id.setting_moidfy_name_layout);

    }

    @Override
    protected void initCenterTitle(TextView centerTitle) {
        centerTitle.setText(R.string.nick_modify_title);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Saved state wins over the intent, so after recreation the field shows the nick recorded
        // by onSaveInstanceState rather than the one first passed in.
        if (savedInstanceState != null) {
            nickName = savedInstanceState.getString("user_nick");
        } else {
            Intent intent = getIntent();
            nickName = intent.getStringExtra("user_nick");
        }
        nickEditText.setText(nickName);
        // Puts the cursor after the last character; skipped for a null or empty nick.
        if (!TextUtils.isEmpty(nickName) && nickName.length() > 0) {
            nickEditText.setSelection(nickName.length());
        }
        nickEditText.addTextChangedListener(new TextWatcher() {
            // Limit in weighted units, not characters: a CJK character uses two, anything else
            // one.
            private final int maxLength = 30;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // When the text already fits, nothing is rewritten and the cursor stays where
                    // the user typed.
                    if (StringUtils.isWithinLength(s, maxLength)) {
                        return;
                    }
                    // Weighing runs on the trimmed text, and the loop stops at the first character
                    // that pushes the total past the limit.
                    String textContent = nickEditText.getText().toString().trim();
                    char[] textValue = textContent.toCharArray();
                    int sumLength = 0;
                    int index = 0;
                    // CJK characters count as two, everything else as one
                    for (int i = 0, size = textValue.length; i < size; i++) {
                        index ++;
                        if (textValue[i] >= 0x4e00 && textValue[i] <= 0x9fbb) {
                            sumLength += 2;
                        } else {
                            sumLength += 1;
                        }
                        if (sumLength > maxLength) {
                            break;
                        }
                    }
                    // Example: with 16 CJK characters the total reaches 30 at the 15th and 32 at
                    // the 16th, so index is 16, drops to 15, and delete(15, 16) leaves 15
                    // characters worth 30 units.
                    if (sumLength > maxLength) {
                        index--;
                        s.delete(index, textContent.length());
                    }
                    int st = s.length();
                    // The watcher is detached while the text is replaced; otherwise setText would
                    // fire afterTextChanged again from inside this call.
                    nickEditText.removeTextChangedListener(this);
                    nickEditText.setText(s);
                    nickEditText.setSelection(st);
                    nickEditText.addTextChangedListener(this);

                } catch (Exception e) {
                    // Any failure while trimming is printed and the field is left as it was.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        toolbar.setTitle("");
        toolbar.setOnMenuItemClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_setting_save, menu);
        return true;
    }

    /**
     * Reports toolbar clicks as unhandled; Save is handled in onOptionsItemSelected.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_save) {
            // A Save tap while a request is pending does nothing beyond the default handling.
            if (requestInProgress) {
                return super.onOptionsItemSelected(item);
            }
            nickName = nickEditText.getText().toString();
            int length = StringUtils.getLength(nickName);
            // Checks run in order: fewer than 4 units, more than 30, then the username rule, and
            // each failure shows its own toast and sends nothing.
            if (length < 4) {
                ToastUtils.makeShortToast(this, R.string.nick_length_less_than_4);
            } else if (length > 30) {
                ToastUtils.makeShortToast(this, R.string.nick_length_more_than_30);
            } else if (!TextUtil.isValidUsername(nickName)) {
                ToastUtils.makeShortToast(this, R.string.nick_illegal_reinput);
            } else {
                // A guest is sent to login instead of sending a request.
                if (LoginManager.getInstance().isGuest()) {
                    //未登陆拦截用户
                    ActivityNavigator.startLoginOrMain(this, false);
                } else {
                    requestModifyNick(nickName);
                }
            }
        }
        // Every item, Save included, still goes through the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the last accepted nick, which initData restores first on recreation.
        outState.putString("user_nick", nickName);
        super.onSaveInstanceState(outState);
    }

    private void requestModifyNick(final String nickName) {
        // Cleared again in onRequestSucc or onRequestFail; if neither runs, Save stays blocked.
        requestInProgress = true;
        UserInfoApi UserInfoApi = new UserInfoApi();
        UserInfoApi.EditUserInfoTask userTask = new UserInfoApi.EditUserInfoTask(TAG) {

            @Override
            public void onRequestSucc(Object response) {
                // Cleared before the isFinishing check, so the flag resets even when the screen is
                // closing.
                requestInProgress = false;
                if (response instanceof DataString) {
                    if (isFinishing()) {
                        return;
                    }
                    DataString dataString = (DataString) response;
                    String code = dataString.getCode();
                    String msg = dataString.getMsg();
                    // The code is compared to "0" ignoring case; any other code goes to the
                    // failure branch below.
                    if ("0".equalsIgnoreCase(code)) {
                        UserInfoSP.getInstance().saveNick(SettingModifyNameActivity.this.nickName);
                        ToastUtils.makeShortToast(SettingModifyNameActivity.this, R.string.toast_modify_nick_success);

                        //发送修改nick的消息
                        de.greenrobot.event.EventBus.getDefault().post(new BlogEvent(EventType.TYPE_CHANGE_USER_NICK, SettingModifyNameActivity.this.nickName));

                        //把新的nick作为结果返回
                        Intent intent = new Intent();
                        intent.putExtra("user_nick", SettingModifyNameActivity.this.nickName);
                        SettingModifyNameActivity.this.setResult(Activity.RESULT_OK, intent);

                        // setResult is called before finish so the caller receives the new nick
                        // with RESULT_OK.
                        finish();

                        BlogApplication.sinaLogger.logEvent("", "", "BS_SETTING_NICK", new String[][]{{"result", "succ"}});
                    } else {
                        // With a message: special codes go to CommentErrorHandler, "S90001" and
                        // "S10003" show nothing, and others show the server text; with no message
                        // a generic failure toast is shown.
                        if (!TextUtils.isEmpty(msg)) {
                            if (CommentErrorHandler.isSpecialCode(code)) {
                                CommentErrorHandler.handleSpecialCodeError(SettingModifyNameActivity.this, themeMode, code);
                            } else if (!"S90001".equals(code) && !"S10003".equals(code)) {
                                ToastUtils.makeShortToast(SettingModifyNameActivity.this, msg);
                            }
                        } else {
                            ToastUtils.makeShortToast(SettingModifyNameActivity.this, R.string.toast_modify_nick_failed);
                        }

                        BlogApplication.sinaLogger.logEvent("", "", "BS_SETTING_NICK", new String[][]{{"result", "fail"}});
                    }
                }
            }

            @Override
            public void onRequestFail(ResponseResult<DataString> response) {
                // A failed transport clears the flag and, unless the screen is closing, shows the
                // response tag as a toast and logs a failed event.
                requestInProgress = false;

                if (isFinishing()) {
                    return;
                }
                ToastUtils.makeShortToast(SettingModifyNameActivity.this, response.getTag());

                BlogApplication.sinaLogger.logEvent("", "", "BS_SETTING_NICK", new String[][]{{"result", "fail"}});
            }
        };
        // Sends the new nick with an empty string and null for the other two arguments.
        UserInfoApi.editUserInfo(userTask, nickName, "", null);
    }
}
