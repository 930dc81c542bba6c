/*
 * Password-reset-by-phone screen with fields for phone number, SMS code and new password, plus an
 * agreement checkbox. Tapping the get-code view checks the phone format, saves the number through
 * DataConfig2, starts a countdown on that view and sends the SMS. Tapping OK runs checkInputs,
 * which only tests that each field is filled and the box is checked; on success it shows a
 * "developing" toast. Each check shows at most one toast, for the first problem found.
 */
package com.sina.sinablog.ui.account2;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sina.sinablog.R;
import com.sina.sinablog.config.DataConfig2;
import com.sina.sinablog.util.SmsSender;
import com.sina.sinablog.util.TextUtil;
import com.sina.sinablog.util.VerifyCodeTimer;
import com.sina.sinablog.utils.ToastUtils;

public class ResetByMobileFragment extends Fragment implements View.OnClickListener {

    private EditText phoneEditText;
    private EditText codeEditText;
    private EditText passwordEditText;
    private TextView getCodeView;
    private CheckBox protocolCheckBox;
    private LinearLayout protocolLayout;
    private Button okButton;
    /**
     * Created on the first get-code tap and reused, so later taps restart the same countdown
     * instead of creating new timers.
     */
    private VerifyCodeTimer countdownTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reset_by_mobile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        phoneEditText = (EditText) view.findViewById(R.id.reset_pwd_input_phone_number);
        codeEditText = (EditText) view.findViewById(R.id.reset_pwd_input_verification_code);
        passwordEditText = (EditText) view.findViewById(R.id.reset_pwd_input_pwd);
        getCodeView = (TextView) view.findViewById(R.id.reset_pwd_get_verification_code);
        protocolCheckBox = (CheckBox) view.findViewById(R.id.reset_pwd_check_protocol);
        protocolLayout = (LinearLayout) view.findViewById(R.id.reset_pwd_agree_to_protocol);
        okButton = (Button) view.findViewById(R.id.reset_pwd_ok);

        // 点击监听
        getCodeView.setOnClickListener(this);
        protocolLayout.setOnClickListener(this);
        okButton.setOnClickListener(this);

        // 设置密码输入键盘样式，
        // 1. 让软键盘能输入字母，而不是只有数字
        // 2. 隐藏密码
        passwordEditText.setKeyListener(new DigitsKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                // Only the listed letters, digits and ASCII symbols pass the key listener, so e.g.
                // a space or a Chinese character typed into the password field is dropped.
                String s = "";
                s += "qwertyuioplkjhgfdsazxcvbnm";
                s += "QWERTYUIOPLKJHGFDSAZXCVBNM";
                s += "`1234567890-=~!@#$%^&*()_+[]\\;',./{}|:\"\\\\<>?";
                return s.toCharArray();
            }

            @Override
            public int getInputType() {
                // Reported to the soft keyboard so it opens a text layout rather than a number
                // pad.
                return InputType.TYPE_TEXT_VARIATION_PASSWORD;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reset_pwd_get_verification_code:
                // 点击获取验证码
                onGetCodeClick();
                break;
            case R.id.reset_pwd_agree_to_protocol:
                // 同意协议
                onProtocolClick();
                break;
            case R.id.reset_pwd_ok:
                // 确定修改
                onOkClick();
                break;
        }
    }

    /**
     * 确定修改
     */
    private void onOkClick() {
        // Passing true makes each failing check show its toast.
        if (checkInputs(true)) {
            showDevelopingToast();
        }
    }

    /**
     * 点击获取验证码
     * 1. 验证手机号码
     * 2. 记录手机号码
     * 3. 倒计时
     * 4. 发送验证码
     */
    private void onGetCodeClick() {
        // The phone format is only checked here; checkInputs later tests just that the phone field
        // is not empty.
        if (isPhoneValid(true)) {
            // Stores the number each time a code is requested, once the format check has passed.
            DataConfig2.setLastPhoneNum(phoneEditText.getText().toString());
            if (countdownTimer == null) {
                countdownTimer = new VerifyCodeTimer(getActivity(), getCodeView, 0);
            }
            countdownTimer.start();
            sendVerificationSms();
        }
    }

    /**
     * 同意协议
     */
    private void onProtocolClick() {

    }

    /**
     * 检验输入
     */
    private boolean checkInputs(boolean showToast) {
        boolean flag = false;
        // Checks run in screen order (phone, code, password, agreement) and stop at the first
        // empty or unchecked one. E.g. with phone and code filled but no password, only the
        // new-password toast shows and false is returned.
        if (TextUtils.isEmpty(phoneEditText.getText().toString())) {
            // The showToast flag lets a caller test the inputs without showing anything.
            if (showToast) {
                ToastUtils.showResToast(getActivity(), R.string.register_input_phone_number);
            }
        } else if (TextUtils.isEmpty(codeEditText.getText().toString())) {
            if (showToast) {
                ToastUtils.showResToast(getActivity(), R.string.register_input_verification_code);
            }
        } else if (TextUtils.isEmpty(passwordEditText.getText().toString())) {
            if (showToast) {
                ToastUtils.showResToast(getActivity(), R.string.forget_pwd_input_new_pwd_msg);
            }
        } else if (!protocolCheckBox.isChecked()) {
            if (showToast) {
                ToastUtils.showResToast(getActivity(), R.string.register_check_protocol_msg);
            }
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * 检查手机号码输入是否正确
     */
    private boolean isPhoneValid(boolean showToast) {
        // The rejection rules are in TextUtil.isPhoneNumber; showToast only controls the error
        // toast, not the result.
        boolean isValid = TextUtil.isPhoneNumber(
                phoneEditText.getText().toString()
        );
        if (!isValid) {
            if (showToast) {
                ToastUtils.showResToast(getActivity(), R.string.register_input_legal_number_msg);
            }
        }
        return isValid;
    }

    /**
     * 提示“开发中...”
     */
    private void showDevelopingToast() {
        ToastUtils.makeShortToast(getActivity(), "开发中...");
    }

    public void sendVerificationSms() {
        SmsSender.sendSms(getActivity(), "", "");
    }
}
