/*
 * Shows a prompt asking the user to text a code to a long number, then confirms the phone number
 * with the server and closes with a result. The phone number, code, long number and uid are
 * restored in initData and saved in onSaveInstanceState. initData uses views found by
 * findViewById, so it must run after it. Tapping the send view opens an SMS app with the message
 * prefilled. Tapping OK checks the phone number and sends a request through OpenBlogService. On
 * success it starts loading user data, fetches the user info, updates the account, and finishes
 * with a code and message in the result intent.
 */
package com.sina.sinablog.ui.login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sina.sinablog.R;
import com.sina.sinablog.customview.dialog.SinaProgressDialog;
import com.sina.sinablog.models.jsondata.DataString;
import com.sina.sinablog.models.jsondata.DataUserInfo;
import com.sina.sinablog.models.jsonui.UserInfo;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.OpenBlogService;
import com.sina.sinablog.network.UserInfoApi;
import com.sina.sinablog.ui.account.Account;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.account.UserInfoSP;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.util.UserDataLoader;
import com.sina.sinablog.util.TextUtil;
import com.sina.sinablog.utils.ToastUtils;

public class SendSmsActivity extends BaseActivity implements View.OnClickListener {
    private static final String logTag = SendSmsActivity.class.getSimpleName();

    /**
     * These keys name values both in the bundle that initData reads and in the one that
     * onSaveInstanceState writes, so the two methods must use the same keys.
     */
    public static final String PHONE_NUM_KEY = "PHONE_NUM";
    public static final String SMS_CODE_KEY = "SMS_CODE";
    public static final String LONG_PHONE_KEY = "LONG_PHONE";

    // 现页面控件
    private TextView sendMsgView, okButton;
    private RelativeLayout loginLayout;
    private LinearLayout loadingLayout;
    private ImageView logoView;
    private View remindLayout;
    private TextView remindMsgView;

    // 业务
    private OpenBlogService smsRequester;
    /**
     * 获取用户信息
     */
    private UserInfoApi userInfoRequester;

    // model
    private String  phoneNum,
                    smsCode,
                    longPhone; // 长号码

    /**
     * The uid is sent with the SMS request and is passed twice to the user info request.
     */
    private String uid;

    /**
     * The dialog is created on the first call to showProgress and reused after that.
     */
    private SinaProgressDialog progressDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_send_sms;
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        toolbar.setTitle("");
    }

    @Override
    protected void initCenterTitle(TextView textView) {
        textView.setText(R.string.open_blog);
    }

    @Override
    protected void findViewById() {
        loginLayout = (RelativeLayout) findViewById(R.id.activity_login_layout);
        loadingLayout = (LinearLayout) findViewById(R.id.login_fullscreen_loading);
        logoView = (ImageView) findViewById(R.id.iv_logo);
        remindLayout = findViewById(R.id.layout_remind);
        remindMsgView = (TextView) findViewById(R.id.tv_remind_msg);
        sendMsgView = (TextView) findViewById(R.id.tv_send_msg);
        okButton = (TextView) findViewById(R.id.login_phone_ok);
        // Only the OK button gets its listener here; the send view gets its listener in initData.
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case   R.id.login_phone_ok:
                this.submitPhone();
                break;

            case R.id.tv_send_msg:
                // No SMS app is launched when the page is already closing.
                if (isFinishing()) return;
                try {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(android.content.Intent.ACTION_SENDTO);
                    // The smsto: URI sets longPhone as the recipient, and sms_body puts smsCode in
                    // the message. If no app handles ACTION_SENDTO, the exception is caught and
                    // only logged.
                    sendIntent.setData(Uri.parse("smsto:" + longPhone));
                    sendIntent.putExtra("sms_body", smsCode);
                    startActivity(sendIntent);
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                }
                break;

        }
    }

    /** 提交登录 */
    private void submitPhone() {
        //判断手机号是否合法
        if (checkPhoneNumber(phoneNum, true)) {
            // phoneNum comes from the restored state, not from user typing. If it is invalid, a
            // toast is shown and no request is sent.
            requestSmsCode();
        }
    }

    /**
     * 检查手机是否合法
     * @param phone 手机号
     * @param toast 是否需要提示
     */
    private boolean checkPhoneNumber(String phone, boolean toast) {
        // A toast appears only when the number fails the check and the caller asked for one; the
        // result is returned either way.
        boolean legalPhone = TextUtil.isPhoneNumber(phone);
        if (!legalPhone && toast) {
            ToastUtils.makeShortToastRes(this, R.string.register_input_legal_number_msg);
        }
        return legalPhone;
    }

    /** 显示请求loading框 */
    private void showProgress() {
        if (progressDialog == null) {
            // Cancelling the dialog goes through dismissLoading, which also hides the fullscreen
            // loading layout.
            progressDialog = SinaProgressDialog.create(this, "", true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dismissLoading();
                }
            });
        }
        progressDialog.show();
    }

    /** 请求短信验证码 */
    private void requestSmsCode() {
        // The request sends uid and phoneNum, followed by four empty strings. Toasts in these
        // callbacks are posted through runOnUiThread, so they run on the main thread.
        smsRequester.fetch(new OpenBlogService.OpenBlogRequest(logTag) {
            @Override
            public void onRequestFail(final ResponseResult<DataString> response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure, the response tag is used as the toast text and the page
                        // stays open.
                        ToastUtils.makeShortToast(SendSmsActivity.this, response.getTag());
                    }
                });
            }

            @Override
            public void onRequestSucc(java.lang.Object obj) {
                // A success result that is not a DataString is ignored, and the page stays open.
                if (obj instanceof DataString) {
                    final DataString dataString = (DataString) obj;

                    // A00163 同样按成功处理
                    if (dataString.isSucc() || "A00163".equals(dataString.getCode())) {
                        // Loading of user info and the class list starts here and does not depend
                        // on the outcome of the request below.
                        UserDataLoader.loadUserInfo(uid, logTag);
                        UserDataLoader.loadClassList(uid, logTag);
                        // 请求用户信息
                        userInfoRequester.getUserInfo(new UserInfoApi.GetUserInfoTask(logTag) {
                            @Override
                            public void onRequestFail(ResponseResult<DataUserInfo> response) {
                                // The numeric code becomes a String by concatenation. The page
                                // closes even when this request fails.
                                finishWithResult(response.getCode() + "", response.getTag());
                            }

                            @Override
                            public void onRequestSucc(java.lang.Object obj) {
                                if (obj instanceof DataUserInfo) {
                                    DataUserInfo dataUserInfo = (DataUserInfo) obj;
                                    if (dataUserInfo.isSucc()) {
                                        // The avatar and nickname are copied into the account,
                                        // which is saved back through LoginManager, and then the
                                        // full user info is stored.
                                        UserInfo userInfo = dataUserInfo.data.userinfo;
                                        Account account = LoginManager.getInstance().getAccount();
                                        account.avatarUrl = userInfo.getUser_pic_big();
                                        account.nickName = userInfo.getUser_nick();
                                        LoginManager.getInstance().setAccount(account);
                                        UserInfoSP.getInstance().saveUserInfo(userInfo);

                                        // The code "0" marks success in the result extras.
                                        finishWithResult("0", dataUserInfo.getMsg());
                                    } else {
                                        finishWithResult(dataUserInfo.getCode(), dataUserInfo.getMsg());
                                    }
                                }
                            }
                        }, uid, uid);
                    } else {
                        // 发送失败提示，不关闭页面
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.makeShortToast(SendSmsActivity.this, dataString.getMsg());
                            }
                        });
                    }
                }
            }
        }, uid, phoneNum, "", "", "", "");
    }

    /** 关闭页面并返回的结果码 */
    private void finishWithResult(String code, String msg) {
        // The launching intent is reused as the result data, so its original extras go back to the
        // caller along with code and message.
        Intent data = getIntent();
        data.putExtra("code", code);
        data.putExtra("message", msg);
        // RESULT_OK is returned for both success and failure, so the caller must read the "code"
        // extra to tell them apart.
        this.setResult(Activity.RESULT_OK, data);
        finish();
    }

    /** 关闭loading框 */
    private void dismissLoading() {
        setLoadingVisible(false);
        // The null check covers the case where showProgress never created the dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /** 设置全屏loading显示/隐藏 */
    private void setLoadingVisible(boolean show) {
        // GONE, not INVISIBLE, so the hidden layout takes no space.
        loadingLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void showRequestError(String code, String error) {
        // This one code shows a fixed message saying the phone number is already in use; any other
        // code shows the server's text.
        if ("E_55022".equals(code)) {
            ToastUtils.makeShortToast(this, "该手机号已被使用");
        } else {
            ToastUtils.makeShortToast(this, error);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The fields come from the saved state when the page is recreated, otherwise from the
        // launching Intent's extras, which BaseActivity passes in as savedInstanceState.
        if (savedInstanceState != null) {
            uid = savedInstanceState.getString("login_uid");
            phoneNum = savedInstanceState.getString(PHONE_NUM_KEY);
            longPhone = savedInstanceState.getString(LONG_PHONE_KEY);
            smsCode = savedInstanceState.getString(SMS_CODE_KEY);
            // The format arguments are passed as phoneNum, smsCode, longPhone, so the placeholders
            // in remind_send_msg must follow that order.
            String remindMsg = getResources().getString(R.string.remind_send_msg, phoneNum, smsCode, longPhone);
            remindMsgView.setText(remindMsg);
        }

        // The send view is wired whether or not a bundle was given.
        sendMsgView.setOnClickListener(this);

        // Both requesters are created here, so submitPhone relies on initData having run.
        smsRequester = new OpenBlogService();
        userInfoRequester = new UserInfoApi();
    }

    @Override
    protected void onDestroy() {
        // The dialog is closed before the activity's window goes away.
        dismissLoading();
        super.onDestroy();
    }

    @Override
    protected void applyTheme(int themeMode) {
        super.applyTheme(themeMode);
        // 1 为夜间模式
        if (themeMode == 1) {
            logoView.setAlpha(0.4F);
            loginLayout.setBackgroundColor(getResources().getColor(R.color.black));
            okButton.setBackgroundResource(R.drawable.login_btn_selector_night);
            okButton.setTextColor(getResources().getColor(R.color.c_999999));
            remindLayout.setBackgroundResource(R.drawable.open_blog_tip_bg_night);
            remindMsgView.setTextColor(getResources().getColor(R.color.c_999999_night));
        } else {
            loginLayout.setBackgroundColor(getResources().getColor(R.color.white));
            okButton.setBackgroundResource(R.drawable.login_btn_selector);
            okButton.setTextColor(getResources().getColor(R.color.white_txt_selector));
            remindLayout.setBackgroundResource(R.drawable.open_blog_tip_bg);
            remindMsgView.setTextColor(getResources().getColor(R.color.c_999999));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The uid uses the literal key "login_uid", which must match the one read in initData.
        outState.putString("login_uid", uid);
        outState.putString(PHONE_NUM_KEY, phoneNum);
        outState.putString(LONG_PHONE_KEY, longPhone);
        outState.putString(SMS_CODE_KEY, smsCode);
        super.onSaveInstanceState(outState);
    }
}
