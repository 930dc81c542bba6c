/*
 * Collects a phone number, checks it with PhoneUidCheckApi against the uid, and opens
 * SendSmsActivity for a result when the server reports the number unused. A TextWatcher caps input
 * at 11 characters, shows a right or wrong icon and enables the OK button only at exactly 11
 * characters. A RESULT_OK reply is passed back through finishWithResult, which adds code, message
 * and pwd to the launching intent and finishes. The uid and pwd come from the bundle given to
 * initData and are written back under the same keys in onSaveInstanceState. applyTheme and
 * initData use the view fields bound in findViewById, so that method has to run first.
 */
package com.sina.sinablog.ui.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.config.DataConfig2;
import com.sina.sinablog.customview.dialog.CommonDialog;
import com.sina.sinablog.customview.dialog.SinaProgressDialog;
import com.sina.sinablog.models.jsondata.DataPhoneUidCheck;
import com.sina.sinablog.network.PhoneUidCheckApi;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.util.TextUtil;
import com.sina.sinablog.utils.ToastUtils;

public class OpenBlogActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = OpenBlogActivity.class.getSimpleName();
    /**
     * Serves both as the hard cap enforced in onTextChanged and as the exact length
     * afterTextChanged requires before it enables okButton.
     */
    private final static int MAX_PHONE_LENGTH = 11;

    private RelativeLayout rootLayout;
    private ImageView logoView;
    private ImageView statusIcon;
    private LinearLayout loadingLayout;
    private LinearLayout phoneLayout;
    private EditText phoneInput;
    private TextView headerText;
    private TextView okButton;

    private SinaProgressDialog progressDialog;
    private PhoneUidCheckApi phoneCheckClient;

    /**
     * Only uid is sent to the server and forwarded to SendSmsActivity; pwd is just returned to the
     * caller in finishWithResult.
     */
    private String uid;
    private String pwd;

    private TextWatcher phoneWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3) {
            // Pasting 13 digits keeps the first 11; setText fires the watcher again, but that pass
            // sees length 11 and stops. setSelection moves the cursor back to the end after
            // setText.
            String phone = phoneInput.getText().toString();
            if (phone.length() > MAX_PHONE_LENGTH) {
                phone = phone.substring(0, MAX_PHONE_LENGTH);
                phoneInput.setText(phone);
                phoneInput.setSelection(phoneInput.length());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty field hides the icon; otherwise validatePhone runs without a toast and only
            // picks the right or wrong image.
            if (phoneInput.getText() == null || phoneInput.getText().length() == 0) {
                statusIcon.setVisibility(View.GONE);
            } else {
                if (OpenBlogActivity.this.validatePhone(phoneInput.getText()
                        .toString(), false)) {
                    statusIcon.setVisibility(View.VISIBLE);
                    statusIcon.setImageResource(R.mipmap.icon_right);
                } else {
                    statusIcon.setVisibility(View.VISIBLE);
                    statusIcon.setImageResource(R.mipmap.icon_wrong);
                }
            }
            // The button depends on length alone, so 11 characters that fail isPhoneNumber still
            // enable it; submitPhone then validates again and shows the toast.
            if (phoneInput.getText() == null
                    || phoneInput.getText().length() != MAX_PHONE_LENGTH) {
                okButton.setEnabled(false);
            } else {
                okButton.setEnabled(true);
            }
        }
    };

    @Override
    protected void applyTheme(int mode) {
        super.applyTheme(mode);
        // Mode 1 gets the night styling and any other value the day styling. The logo and icon
        // alpha are changed only in the night branch.
        if (mode != 1) {
            rootLayout.setBackgroundColor(this.getResources().getColor(R.color.white));
            phoneLayout.setBackgroundResource(R.drawable.login_edit_text_bg);
            headerText.setTextColor(this.getResources().getColor(R.color.c_666666));
            phoneInput.setTextColor(this.getResources().getColor(R.color.c_333333));
            phoneInput.setHintTextColor(this.getResources().getColor(R.color.c_b3b3b3));
            okButton.setBackgroundResource(R.drawable.login_btn_selector);
            okButton.setTextColor(this.getResources().getColor(R.color.white_txt_selector));
        } else {
            logoView.setAlpha(0.4f);
            statusIcon.setAlpha(0.6f);
            rootLayout.setBackgroundColor(this.getResources().getColor(R.color.black));
            phoneLayout.setBackgroundResource(R.drawable.login_edit_text_bg_night);
            headerText.setTextColor(this.getResources().getColor(R.color.c_333333_night));
            phoneInput.setTextColor(this.getResources().getColor(R.color.c_333333_night));
            phoneInput.setHintTextColor(this.getResources().getColor(R.color.c_666666));
            okButton.setBackgroundResource(R.drawable.login_btn_selector_night);
            okButton.setTextColor(this.getResources().getColor(R.color.c_999999));
        }
    }

    @Override
    protected void findViewById() {
        rootLayout = (RelativeLayout) this.findViewById(R.id.activity_login_layout);
        loadingLayout = (LinearLayout) this.findViewById(R.id.login_fullscreen_loading);
        logoView = (ImageView) this.findViewById(R.id.iv_logo);
        phoneLayout = (LinearLayout) this.findViewById(R.id.login_phone_user_layout);
        phoneInput = (EditText) this.findViewById(R.id.login_input_phone_number);
        headerText = (TextView) this.findViewById(R.id.tv_phone_header);
        okButton = (TextView) this.findViewById(R.id.login_phone_ok);
        statusIcon = (ImageView) this.findViewById(R.id.iv_right_wrong);
        // Starts disabled; initData or the watcher enables it once a number is present.
        okButton.setEnabled(false);
        okButton.setOnClickListener(this);
        statusIcon.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_open_blog;
    }

    @Override
    protected void initCenterTitle(TextView titleCenter) {
        titleCenter.setText(R.string.open_blog);
    }

    @Override
    protected void initData(Bundle bundle) {
        if (bundle != null) {
            uid = bundle.getString("login_uid");
            pwd = bundle.getString("login_pwd");
        }

        // The saved number is marked right and the button enabled without validation. This runs
        // before the watcher is added, so the setText here does not trigger it.
        String number = DataConfig2.getLastPhoneNum();
        if (!TextUtils.isEmpty(number)) {
            phoneInput.setText(number);
            phoneInput.setSelection(number.length());
            statusIcon.setVisibility(View.VISIBLE);
            statusIcon.setImageResource(R.mipmap.icon_right);
            okButton.setEnabled(true);
        }

        // Also created lazily in submitPhone if this field is still null.
        phoneCheckClient = new PhoneUidCheckApi();
        // 添加输入监听
        phoneInput.addTextChangedListener(phoneWatcher);
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        toolbar.setTitle("");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so any RESULT_OK reply with data passes its code and message
        // straight on to this activity's caller.
        if (resultCode == Activity.RESULT_OK && data != null) {
            finishWithResult(data.getStringExtra("code"), data.getStringExtra("message"));
        }
    }

    @Override
    public void onBackPressed() {
        // Built fresh on each back press. fromCancel returns empty code and message with RESULT_OK
        // and closes the activity; fromSure only dismisses the dialog.
        CommonDialog dialog = new CommonDialog(this, themeMode);
        dialog.setMessage("只差一步就登录成功，确定要放弃吗？");
        dialog.setTitle("提示");
        dialog.setMessageLineVisibility(View.GONE);
        dialog.setLeftButtonText("放弃登录");
        dialog.setRightButtonText("不放弃");
        // themeMode 0 picks the day colors and any other value the night colors.
        dialog.setLeftButtonTextColor(themeMode == 0 ?
                getResources().getColor(R.color.c_999999) : getResources().getColor(R.color
                .c_999999_night));
        dialog.setRightButtonTextColor(themeMode == 0 ?
                getResources().getColor(R.color.color_accent) : getResources().getColor(R.color
                .color_accent_night));
        dialog.setMessageTextSize(14f);
        if (dialog.isShowing()) {
            return;
        }
        dialog.setClickCallbackListener(new CommonDialog.ClickCallbackListener() {

            @Override
            public void fromSure(CommonDialog _dialog) {
                _dialog.dismiss();
            }

            @Override
            public void fromCancel(CommonDialog _dialog) {
                _dialog.dismiss();
                OpenBlogActivity.this.finishWithResult("", "");
                OpenBlogActivity.this.finish();
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_phone_ok:
                OpenBlogActivity.this.submitPhone();
                break;
            case R.id.iv_right_wrong:
                // Clearing the text also runs afterTextChanged, which hides the icon and disables
                // the button.
                phoneInput.setText("");
                statusIcon.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // phoneInput is bound only once findViewById has run, hence the check before the watcher
        // is removed.
        if (phoneInput != null) {
            phoneInput.removeTextChangedListener(phoneWatcher);
        }

        // Also hides loadingLayout, not just the progress dialog.
        dismissProgress();

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                OpenBlogActivity.this.onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Same keys that initData reads, so uid and pwd survive recreation.
        outState.putString("login_uid", uid);
        outState.putString("login_pwd", pwd);
        super.onSaveInstanceState(outState);
    }

    private void submitPhone() {
        final String phone = phoneInput.getText().toString();
        // Validates with a toast. On success it posts the phone and uid; the reply arrives in one
        // of the callbacks below.
        if (OpenBlogActivity.this.validatePhone(phone, true)) {
            if (phoneCheckClient == null) {
                phoneCheckClient = new PhoneUidCheckApi();
            }

            phoneCheckClient.checkPhoneUid(new PhoneUidCheckApi.PhoneUidCheckTask(TAG) {

                @Override
                public void onRequestFail(ResponseResult<DataPhoneUidCheck> result) {
                    // 打点
                    BlogApplication.sinaLogger.logEvent("login", "", "BdsbS", new String[][]{{"code", "" + result.getErrorCode()}, {"uid", uid}});
                }

                @Override
                public void onRequestSucc(Object obj) {

                    // For a successful reply with data, is_use 0 opens SendSmsActivity with uid,
                    // phone, sms_code and long_phone under request code 0. Any other is_use shows
                    // the server's message.
                    if (obj instanceof DataPhoneUidCheck) {
                        DataPhoneUidCheck data = (DataPhoneUidCheck) obj;
                        if (data.isSucc()) {
                            if (data.data != null) {

                                if (data.data.is_use == 0) {

                                    Intent sendSmsIntent = new Intent(OpenBlogActivity.this,
                                            SendSmsActivity.class);
                                    sendSmsIntent.putExtra("login_uid", uid);
                                    sendSmsIntent.putExtra("PHONE_NUM", phone);
                                    sendSmsIntent.putExtra("SMS_CODE",
                                            data.data.sms_code);
                                    sendSmsIntent.putExtra("LONG_PHONE",
                                            data.data.long_phone);
                                    OpenBlogActivity.this.startActivityForResult(
                                            sendSmsIntent, 0);
                                } else {
                                    ToastUtils.makeShortToast(OpenBlogActivity.this, data.data.msg);
                                }
                            } else {
                                // A successful reply with no data is only logged.
                                BlogApplication.sinaLogger.logEvent("login", "", "BdsbS", new String[][]{{"code", data.getCode()}, {"uid", uid}});
                            }

                        } else {
                            // A failed reply is logged and its message shown.
                            BlogApplication.sinaLogger.logEvent("login", "", "BdsbS", new String[][]{{"code", data.getCode()}, {"uid", uid}});
                            ToastUtils.makeShortToast(OpenBlogActivity.this, data.getMsg());

                        }
                    }

                }

            }, phone, uid);

        }
    }

    /**
     * 验证手机号
     */
    private boolean validatePhone(String phone, boolean showMsg) {
        // The watcher passes showMsg false so typing never toasts; submitPhone passes true.
        boolean valve = TextUtil.isPhoneNumber(phone);
        if (!valve && showMsg) {
            ToastUtils.makeShortToast(OpenBlogActivity.this, R.string.register_input_legal_number_msg);
        }
        return valve;
    }

    private void dismissProgress() {
        setLoadingVisible(false);
        // Also works when no dialog was ever created, since dismissProgress only dismisses an
        // existing dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void finishWithResult(String code, String msg) {
        // Reuses the launching intent, so its original extras return to the caller along with
        // code, message and pwd.
        Intent result = getIntent();
        result.putExtra("code", code);
        result.putExtra("message", msg);
        result.putExtra("login_pwd", pwd);
        setResult(RESULT_OK, result);
        finish();
    }

    private void setLoadingVisible(boolean visible) {
        loadingLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void showError(String code, String errMsg) {
        // Code E_55022 gets a fixed message saying the number is already used; other codes show
        // the supplied errMsg.
        if ("E_55022".equals(code)) {
            ToastUtils.makeShortToast(OpenBlogActivity.this, "该手机号已被使用");
        } else {
            ToastUtils.makeShortToast(OpenBlogActivity.this, errMsg);
        }
    }

    private void showProgress() {
        // Created once and reused. Cancelling it runs dismissProgress, which also hides the
        // loading layout.
        if (progressDialog == null) {
            progressDialog = SinaProgressDialog.create(this, "",
                    true, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dismissProgress();
                        }
                    });
        }

        progressDialog.show();
    }
}
