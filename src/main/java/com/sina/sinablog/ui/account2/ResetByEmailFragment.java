/*
 * Password-reset-by-email screen: it checks the typed email format and a typed image captcha, and
 * on success only shows a toast saying the password was sent. The captcha bitmap and its answer
 * both come from the shared CaptchaGenerator instance, so each refresh replaces the code that
 * later input is compared against. Validation stops at the first failing check, so at most one
 * error toast appears per tap.
 */
package com.sina.sinablog.ui.account2;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sina.sinablog.R;
import com.sina.sinablog.util.TextUtil;
import com.sina.sinablog.utils.ToastUtils;

public class ResetByEmailFragment extends Fragment implements View.OnClickListener {

    private EditText emailEditText;
    private EditText codeEditText;
    private TextView changeCodeView;
    private Button commitButton;
    private ImageView codeImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reset_by_email, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emailEditText = (EditText) view.findViewById(R.id.reset_pwd_email_et);
        codeEditText = (EditText) view.findViewById(R.id.reset_pwd_code_et);
        changeCodeView = (TextView) view.findViewById(R.id.reset_pwd_change_code);
        commitButton = (Button) view.findViewById(R.id.reset_pwd_commit_to_email);
        codeImageView = (ImageView) view.findViewById(R.id.rest_pwd_code);

        changeCodeView.setOnClickListener(this);
        commitButton.setOnClickListener(this);

        // Shows a first captcha as soon as the views exist, so there is always a code to compare
        // with.
        refreshVerificationCode();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reset_pwd_change_code:
                refreshVerificationCode();
                break;
            case R.id.reset_pwd_commit_to_email:
                submitIfValid();
                break;
        }
    }

    private void refreshVerificationCode() {
        // Creating a new bitmap also changes the code returned by CaptchaGenerator.getCode(), so
        // the previously shown one stops matching.
        Bitmap bitmap = CaptchaGenerator.getInstance().createBitmap();
        codeImageView.setImageBitmap(bitmap);
    }

    private void submitIfValid() {
        //校验输入
        if (validateInput()) {
            // No request is made here; passing validation only produces the confirmation toast.
            showPasswordSentMessage();
        }
    }

    /**
     * 验证码是否有效？
     *
     * @return 有效 = 输入验证码与图片验证码相同（忽略大小写）
     */
    private boolean isVerificationCodeValid() {
        String inputCode = codeEditText.getText().toString();
        String verificationCode = CaptchaGenerator.getInstance().getCode();
        // The comparison ignores case and always fails when the generator has no code; e.g. a
        // shown "aB3k" accepts the input "AB3K".
        boolean isValid = (!TextUtils.isEmpty(verificationCode)
                && verificationCode.equalsIgnoreCase(inputCode));
        if (!isValid) {
            ToastUtils.showResToast(getActivity(), R.string.forget_pwd_verification_code_error_msg);
        }
        return isValid;
    }

    private boolean isEmailValid() {
        String email = emailEditText.getText().toString();
        // The format rule lives in TextUtil.isEmail; an error toast is shown only when it rejects.
        boolean isValid = TextUtil.isEmail(email);
        if (!isValid) {
            ToastUtils.showResToast(getActivity(), R.string.forget_pwd_email_format_error_msg);
        }
        return isValid;
    }

    /**
     * 验证输入邮箱与验证码信息是否有效？
     *
     * @return 有效
     */
    private boolean validateInput() {
        //校验邮箱
        boolean isValid = isEmailValid();
        // Checking the email first means a bad email skips the captcha check and its toast.
        if (isValid) {
            //校验验证码
            isValid = isVerificationCodeValid();
        }
        return isValid;
    }

    /**
     * 提示密码已发送到邮箱
     */
    private void showPasswordSentMessage() {
        ToastUtils.showResToast(getActivity(), R.string.forget_pwd_pwd_has_been_sent_to_email_msg);
    }
}
