/*
 * Runs phone-number sign-up. The user enters a phone number, an SMS code and a password, the
 * inputs are checked, and a register request is sent. If it succeeds, the same credentials are
 * used to log in and the screen finishes with RESULT_OK. onClick dispatches taps: a code request
 * starts a countdown and sends an SMS, while a submit runs validateInput and then doRegister,
 * which leads to loginAfterRegister and then a ticket login. The phoneNumber, verificationCode and
 * password fields are captured by validateInput and read by the later callbacks. One lazily
 * created progress dialog stays up from submit until a failure branch dismisses it or the activity
 * finishes.
 */
package com.sina.sinablog.ui.register;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.customview.dialog.SinaProgressDialog;
import com.sina.sinablog.database.AccountTable;
import com.sina.sinablog.models.jsondata.DataLogin;
import com.sina.sinablog.models.jsondata.DataSimple;
import com.sina.sinablog.models.jsonui.LoginInfo;
import com.sina.sinablog.config.DataConfig2;
import com.sina.sinablog.network.LoginPasswordService;
import com.sina.sinablog.network.RegisterRequest;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.SmsCodeRequest;
import com.sina.sinablog.network.cookie.SinaCookieManager;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.account.Account;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.util.CommentErrorHandler;
import com.sina.sinablog.util.ResourceUtils;
import com.sina.sinablog.util.TextUtil;
import com.sina.sinablog.util.VerifyCodeTimer;
import com.sina.sinablog.utils.ToastUtils;
import com.sina.weibo.sdk.utils.Utility;

/**
 * Acts as the single click listener for the four views wired in initData, and onClick tells them
 * apart by view id.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = RegisterActivity.class.getSimpleName();
    /* 密码输入框允许输入的字符 */
    public static final String ACCEPTED_CHARS = "qwertyuioplkjhgfdsazxcvbnm" +
            "QWERTYUIOPLKJHGFDSAZXCVBNM" +
            "`1234567890-=~!@#$%^&*()_+[]\\;\',./{}|:\"\\\\<>?";

    private EditText phoneEditText;
    private EditText verificationCodeEditText;
    private EditText passwordEditText;
    private TextView getCodeButton;
    private TextView protocolTextView;
    private Button registerButton;

    private LinearLayout agreeProtocolLayout;
    private RelativeLayout rootLayout;
    private TextView customerServiceView;
    private CheckBox protocolCheckBox;
    /* Services */
    private SmsCodeRequest smsCodeApi;
    private RegisterRequest registerApi;
    private LoginPasswordService loginApi;

    private SinaProgressDialog progressDialog;

    /**
     * Set by validateInput on each submit, even one that fails validation. The register request
     * and the follow-up login read these values rather than the views, so edits made while a
     * request is running do not change the credentials used.
     */
    private String phoneNumber;
    private String verificationCode;
    private String password;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }


    @Override
    protected void findViewById() {
        // None of these fields is null-checked in applyTheme or initData, so every id must exist
        // in R.layout.activity_register.
        phoneEditText = findViewById(R.id.register_input_phone_number);
        verificationCodeEditText = findViewById(R.id.register_input_verification_code);
        passwordEditText = findViewById(R.id.register_input_pwd);
        getCodeButton = findViewById(R.id.register_get_verification_code);
        protocolTextView = findViewById(R.id.tv_agree_protocol);
        registerButton = findViewById(R.id.register_ok);
        agreeProtocolLayout = findViewById(R.id.register_agree_to_protocol);
        rootLayout = findViewById(R.id.activity_register_layout);
        customerServiceView = findViewById(R.id.register_contact_customer_service);
        protocolCheckBox = findViewById(R.id.register_check_protocol);
    }

    @Override
    protected void applyTheme(int themeMode) {
        super.applyTheme(themeMode);
        // 1 is the night theme
        if (themeMode != 1) {
            rootLayout.setBackgroundColor(getResources().getColor(R.color.c_ededed));
            phoneEditText.setBackgroundResource(R.drawable.login_edit_text_bg);
            phoneEditText.setTextColor(getResources().getColor(R.color.c_333333));
            verificationCodeEditText.setBackgroundResource(R.drawable.login_edit_text_bg);
            verificationCodeEditText.setTextColor(getResources().getColor(R.color.c_333333));
            passwordEditText.setBackgroundResource(R.drawable.login_edit_text_bg);
            passwordEditText.setTextColor(getResources().getColor(R.color.c_333333));
            getCodeButton.setTextColor(getResources().getColor(R.color.register_txt_selector));
            getCodeButton.setBackgroundColor(getResources().getColor(R.color.c_e2e2e2));
            protocolTextView.setTextColor(getResources().getColor(R.color.color_accent));
            registerButton.setBackgroundResource(R.drawable.login_ok_shape_normal);
            registerButton.setTextColor(getResources().getColor(R.color.white_txt_selector));
            protocolTextView.setTextColor(getResources().getColor(R.color.color_accent));
            // Full opacity by day and 0.4 by night dims the checkbox to match the darker palette.
            protocolCheckBox.setAlpha(1F);
            customerServiceView.setTextColor(getResources().getColor(R.color.color_accent));
        } else {
            rootLayout.setBackgroundColor(getResources().getColor(R.color.common_page_bg_space_night));
            phoneEditText.setBackgroundResource(R.drawable.login_edit_text_bg_night);
            phoneEditText.setTextColor(getResources().getColor(R.color.c_333333_night));
            verificationCodeEditText.setBackgroundResource(R.drawable.login_edit_text_bg_night);
            verificationCodeEditText.setTextColor(getResources().getColor(R.color.c_333333_night));
            passwordEditText.setBackgroundResource(R.drawable.login_edit_text_bg_night);
            passwordEditText.setTextColor(getResources().getColor(R.color.c_333333_night));
            getCodeButton.setTextColor(getResources().getColor(R.color.color_accent_night));
            getCodeButton.setBackgroundColor(getResources().getColor(R.color.divider_line_night));
            protocolTextView.setTextColor(getResources().getColor(R.color.color_accent_night));
            registerButton.setBackgroundResource(R.drawable.login_ok_shape_normal_night);
            registerButton.setTextColor(getResources().getColor(R.color.white_night));
            protocolTextView.setTextColor(getResources().getColor(R.color.color_accent_night));
            protocolCheckBox.setAlpha(0.4F);
            customerServiceView.setTextColor(getResources().getColor(R.color.color_accent_night));
        }
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        // The toolbar title is blanked so that only the centered title text set in initCenterTitle
        // is visible.
        toolbar.setTitle("");
    }

    @Override
    protected void initCenterTitle(TextView tvCenterTitle) {
        tvCenterTitle.setText(R.string.register_title);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        getCodeButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        // Tapping the agreement row calls showProtocol; the checkbox itself gets no listener here
        // and is only read by validateInput.
        agreeProtocolLayout.setOnClickListener(this);
        customerServiceView.setOnClickListener(this);
        setDigitsKeyListener();

        // The request objects are built here, and the click handlers dereference them, so they
        // must exist before the user can trigger a code request or a submit.
        smsCodeApi = new SmsCodeRequest();
        registerApi = new RegisterRequest();
        loginApi = new LoginPasswordService();
    }

    private void setDigitsKeyListener() {
        // Replacing the key listener filters every typed or pasted character against
        // ACCEPTED_CHARS. getInputType reports the password variation, which shapes how the soft
        // keyboard presents itself for this field.
        passwordEditText.setKeyListener(new DigitsKeyListener() {
            @Override
            public int getInputType() {
                return InputType.TYPE_TEXT_VARIATION_PASSWORD;
            }

            @Override
            protected char[] getAcceptedChars() {
                return ACCEPTED_CHARS.toCharArray();
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Clicks from any view other than the four wired ids fall to default and are ignored.
        switch (v.getId()) {
            case R.id.register_get_verification_code:
                requestVerificationCode();
                break;
            case R.id.register_ok:
                attemptRegister();
                break;
            case R.id.register_agree_to_protocol:
                showProtocol();
                break;
            case R.id.register_contact_customer_service:
                callCustomerService();
                break;
            default:
                break;
        }
    }

    private void requestVerificationCode() {
        // This local shadows the phoneNumber field, so requesting a code does not alter the value
        // a later submit sends; only validateInput writes the field.
        String phoneNumber = phoneEditText.getText().toString();
        // Unlike validateInput, which only rejects an empty phone number, this path runs the full
        // format check via TextUtil.isPhoneNumber and shows a toast when the check fails.
        if (checkPhoneNumber(phoneNumber, true)) {
            // The number is stored in DataConfig2 before the SMS request, so it is kept whatever
            // the request's outcome.
            DataConfig2.setLastPhoneNum(phoneNumber);
            // 第一次打开请求的收号码，开启倒计时
            if (countDownTimer == null) {
                // One timer per activity instance is reused across taps and cancelled in
                // onDestroy. It starts before the SMS request returns, so the countdown runs
                // whether or not the send succeeds.
                countDownTimer = new VerifyCodeTimer(this, getCodeButton, themeMode);
            }
            countDownTimer.start();
            sendVerificationCode(phoneNumber);
        }
    }

    private VerifyCodeTimer countDownTimer;


    private void showProtocol() {
    }

    private void attemptRegister() {
        if (validateInput(true)) {
            doRegister();
        }
    }

    /**
     * Checks run in a fixed order: phone, code, password, then the agreement checkbox. Only the
     * first failure is reported. For example, with a phone filled in and the code empty, it toasts
     * register_input_verification_code and returns false without looking at the password. An empty
     * phone value is the only phone check here; the format is not re-validated on submit.
     */
    private boolean validateInput(boolean shouldAlert) {
        boolean found = false;

        phoneNumber = phoneEditText.getText().toString();
        verificationCode = verificationCodeEditText.getText().toString();
        password = passwordEditText.getText().toString();

        if (TextUtils.isEmpty(phoneNumber)) {
            if (shouldAlert) {
                ToastUtils.makeShortToast(this, R.string.register_input_phone_number);
            }
        } else if (TextUtils.isEmpty(verificationCode)) {
            if (shouldAlert) {
                ToastUtils.makeShortToast(this, R.string.register_input_verification_code);
            }
        } else if (TextUtils.isEmpty(password)) {
            if (shouldAlert) {
                ToastUtils.makeShortToast(this, R.string.register_input_pwd);
            }
        } else if (!protocolCheckBox.isChecked()) {
            if (shouldAlert) {
                ToastUtils.makeShortToast(this, R.string.register_check_protocol_msg);
            }
        } else {
            found = true;
        }

        return found;
    }

    /**
     * Returns TextUtil's verdict unchanged; shouldAlert only controls whether an invalid number
     * also produces the register_input_legal_number_msg toast.
     */
    private boolean checkPhoneNumber(String phoneNumber, boolean shouldAlert) {
        boolean result = TextUtil.isPhoneNumber(phoneNumber);
        if (!result && shouldAlert) {
            ToastUtils.makeShortToast(this, R.string.register_input_legal_number_msg);
        }
        return result;
    }

    private void callCustomerService() {
        TelephonyManager telephonyManager =
                (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // PHONE_TYPE_NONE means the device has no telephony radio, so the user gets a toast
        // instead of a dialer.
        if ((telephonyManager.getPhoneType()) == TelephonyManager.PHONE_TYPE_NONE) {
            ToastUtils.makeShortToast(this, R.string.common_no_phone_function);
        } else {
            try {
                // ACTION_DIAL only opens the dialer with the hotline pre-filled and places no
                // call. The catch covers startActivity failing, for example when no app handles
                // the intent, and shows the same no-phone toast.
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + getString(R.string.customer_service_hotline)));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.makeShortToast(this, R.string.common_no_phone_function);
            }
        }
    }

    private void sendVerificationCode(String phoneNumber) {
        // The event is logged before the request is sent. Neither callback updates the UI, so the
        // caller's countdown is the only visible feedback.
        BlogApplication.sinaLogger.logEvent("", "", "BS_ACCOUNT_MSG", null);

        smsCodeApi.sendSmsCode(new SmsCodeRequest.SmsCodeCallback(TAG) {
            @Override
            public void onRequestSucc(Object data) {
            }

            @Override
            public void onRequestFail(ResponseResult<DataSimple> mResult) {
            }
        }, phoneNumber);
    }


    private void dismissProgressDialog() {
        // Skipped once the activity is finishing, because onDestroy dismisses the dialog itself.
        // The null check covers the case where no dialog was ever shown.
        if (isFinishing()) return;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * 注册
     */
    private void doRegister() {
        // The dialog is shown before the request and stays up on success, because
        // loginAfterRegister's branches are the ones that dismiss it. Every failure branch below
        // dismisses it first.
        showProgressDialog();
        registerApi.registerByPhone(new RegisterRequest.RegisterCallback(TAG) {
            @Override
            public void onRequestSucc(Object data) {
                // Once the activity is finishing, the result is dropped so that no toast or login
                // starts against a screen that is going away.
                if (isFinishing()) return;
                if (data instanceof DataLogin) {
                    DataLogin result = (DataLogin) data;
                    String err = result.getErr();
                    String msg = result.getMsg();

                    // Only err "0" counts as success; the password login that follows uses the
                    // phoneNumber and password fields captured at submit.
                    if ("0".equals(err)) {
                        // 注册成功
                        ToastUtils.makeShortToast(RegisterActivity.this,
                                R.string.register_sucess_msg);
                        loginAfterRegister(phoneNumber, password);

                        BlogApplication.sinaLogger.logEvent("", "", "BS_ACCOUNT_REG", null);
                    } else if (!TextUtils.isEmpty(msg) && !"1200".equalsIgnoreCase(err)) {
                        // after register fail, dismiss and show register fail tips
                        dismissProgressDialog();
                        ToastUtils.makeShortToast(RegisterActivity.this, msg);
                    } else {
                        //after register fail, dismiss and show register fail tips
                        dismissProgressDialog();
                        int resourceId = ResourceUtils.getStringId(RegisterActivity.this,
                                "login_err_" + err + "_msg");
                        // A non-positive id means no string was resolved for that name, and then
                        // no toast is shown at all.
                        if (resourceId > 0) {
                            ToastUtils.makeShortToast(RegisterActivity.this, resourceId);
                        }
                    }
                }
            }

            @Override
            public void onRequestFail(ResponseResult<DataLogin> mResult) {
                //after register fail, dismiss the progress dialog
                dismissProgressDialog();
            }
        }, phoneNumber, password, verificationCode);
    }

    private void showProgressDialog() {
        // The dialog is created once and reused by later submits; its cancel listener takes no
        // action.
        if (progressDialog == null) {
            progressDialog = SinaProgressDialog.create(this, "", true, new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
        }
        progressDialog.show();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so that it is not left attached to a
        // window that is being torn down. The timer is cancelled afterwards so that its countdown
        // ends with the activity.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
        if (countDownTimer != null){
            countDownTimer.cancel();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only requestCode 10 with RESULT_OK and a non-null Intent is handled. The extras code,
        // message and login_pwd carry the outcome of the launched screen.
        if (requestCode == 10
                && resultCode == Activity.RESULT_OK && data != null) {
            final String code = data.getStringExtra("code");
            final String message = data.getStringExtra("message");
            final String loginPwd = data.getStringExtra("login_pwd");

            // Code "0" completes sign-in the same way as the ticket-login success path: it saves
            // the password, notifies an account change and finishes with RESULT_OK. Any other code
            // shows the returned message.
            if (code.equals("0")) {
                LoginManager.getInstance().saveLoginPassword(loginPwd);
                LoginManager.getInstance().onAccountChanged(true);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                });
            } else {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ToastUtils.makeShortToast(RegisterActivity.this, message);
                        dismissProgressDialog();
                    }
                });
            }
        }
    }

    /**
     * 注册成功后登录微博
     */
    public void loginAfterRegister(final String phone, final String pwd) {
        // The phone number is saved as the user name before the login request, so it is kept even
        // if login fails.
        LoginManager.getInstance().saveUserName(phone);
        loginApi.loginWithPassword(new LoginPasswordService.LoginPasswordRequest(TAG) {
            @Override
            public void onRequestFail(ResponseResult<DataLogin> mResult) {
                // Each login failure path logs the same "DlsbS" event with type "6" and the
                // failing code, then clears cookies so no partial session remains.
                BlogApplication.sinaLogger.logEvent("login", "", "DlsbS", new String[][]{
                        {"code", mResult.getCode() + ""}, {"type", "6"}
                });
                try {
                    SinaCookieManager.getInstance().clearAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Cookie cleanup above still runs when the activity is finishing; only the UI
                // feedback is skipped.
                if (isFinishing()) return;
                // The toast and dismissal are posted with runOnUiThread, so they run on the main
                // thread whichever thread delivers the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.makeShortToast(RegisterActivity.this, R.string.login_fail_msg);
                        dismissProgressDialog();
                    }
                });
            }

            @Override
            public void onRequestSucc(Object data) {
                if (isFinishing()) return;
                if (data instanceof DataLogin) {
                    final DataLogin result = (DataLogin) data;
                    final String err = result.getErr();
                    final String msg = result.getMsg();

                    // On err "0", the login cookies and sub value are stored first. An Account
                    // with LOGIN_TYPE_BY_SELF is recorded only when a uid is present, and then the
                    // ticket login completes the sign-in.
                    if ("0".equals(err)) {
                        final LoginInfo loginInfo = result.getLoginInfo();
                        if (loginInfo != null) {
                            SinaCookieManager.getInstance().saveLoginCookies(loginInfo.cookies);
                            SinaCookieManager.getInstance().setPersistentSub(loginInfo.sub);

                            if (!TextUtils.isEmpty(loginInfo.uid)) {
                                final Account account = new Account();
                                account.uid = loginInfo.uid;
                                account.loginType = Account.LOGIN_TYPE_BY_SELF;

                                BlogApplication.getInstance().loginType = Account.LOGIN_TYPE_BY_SELF;
                                LoginManager.getInstance().setAccount(account);
                            }

                            // The ticket login has three outcomes. Success saves the password,
                            // signals an account change and finishes with RESULT_OK. A
                            // redirectUnbind result opens the blog screen for a result and leaves
                            // the dialog showing. Any other outcome rolls back the stored account
                            // and cookies.
                            LoginManager.getInstance().loginWithTicket(loginInfo.uid, new LoginManager.ResultCallback() {
                                @Override
                                public void onResult(boolean success, String code, final String message, boolean redirectUnbind) {
                                    if (success) {
                                        LoginManager.getInstance().saveLoginPassword(pwd);
                                        LoginManager.getInstance().onAccountChanged(true);

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                dismissProgressDialog();
                                                setResult(Activity.RESULT_OK);
                                                finish();
                                            }
                                        });
                                    } else if (redirectUnbind) {
                                        // The dialog is not dismissed on this branch, so it stays
                                        // visible while the launched screen runs; its result comes
                                        // back through onActivityResult.
                                        ActivityNavigator.startOpenBlogForResult(RegisterActivity.this, loginInfo.uid, "");
                                    } else {
                                        BlogApplication.sinaLogger.logEvent("login", "", "DlsbS", new String[][]{
                                                {"code", code}, {"type", "6"}
                                        });

                                        if (!TextUtils.isEmpty(loginInfo.uid)) {
                                            // The account row saved just above is removed by uid,
                                            // so a failed ticket login does not leave a
                                            // half-signed-in account behind.
                                            AccountTable.deleteByUid(loginInfo.uid);
                                        }
                                        SinaCookieManager.getInstance().clearAll();

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // An empty server message falls back to the generic
                                                // login_fail_msg string.
                                                if (TextUtils.isEmpty(message)) {
                                                    ToastUtils.makeShortToast(RegisterActivity.this, R.string.login_fail_msg);
                                                } else {
                                                    ToastUtils.makeShortToast(RegisterActivity.this, message);
                                                }
                                                dismissProgressDialog();
                                            }
                                        });

                                        // Special codes get extra handling from
                                        // CommentErrorHandler after the toast has been posted,
                                        // using the current themeMode.
                                        if (CommentErrorHandler.isSpecialCode(code)) {
                                            CommentErrorHandler.handleSpecialCodeError(RegisterActivity.this, themeMode, code);
                                        }
                                    }
                                }
                            });
                        }
                    } else {
                        // A non-zero err from the password login is logged and cookies are
                        // cleared. The toast then follows the same rule as a register failure: the
                        // server message unless err is "1200" or the message is empty, otherwise
                        // the login_err_<err>_msg string if one resolves.
                        BlogApplication.sinaLogger.logEvent("login", "", "DlsbS", new String[][]{
                                {"code", err}, {"type", "6"}
                        });

                        SinaCookieManager.getInstance().clearAll();
                        // Cookies are cleared before this check, so the session is wiped even when
                        // the activity is already finishing.
                        if (isFinishing()) return;

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(msg) && !"1200".equalsIgnoreCase(err)) {
                                    ToastUtils.makeShortToast(RegisterActivity.this, msg);
                                } else {
                                    int resourceId = ResourceUtils.getStringId(RegisterActivity.this,
                                            "login_err_" + err + "_msg");
                                    if (resourceId > 0) {
                                        ToastUtils.makeShortToast(RegisterActivity.this, resourceId);
                                    }
                                }
                                dismissProgressDialog();
                            }
                        });
                    }
                }
            }
        }, phone, pwd, Utility.getAid(this, "YOUR_WEIBO_APP_KEY"));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(Activity.RESULT_CANCELED);
    }
}
