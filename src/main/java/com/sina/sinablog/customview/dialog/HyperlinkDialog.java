package com.sina.sinablog.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.sina.sinablog.R;

import java.util.regex.Pattern;

/**
 * 编辑器超链接编辑dialog
 */
public class HyperlinkDialog extends Dialog implements View.OnClickListener, View.OnFocusChangeListener, TextWatcher {
    private EditText url, name;
    private TextView title;
    private Button cancel, ok;
    private View contentView;
    private String urlString;
    private String nameString;
    private View divider1, divider2;
    private OnEditFinishListener listener;

    /**
     * urlString must not be null, because init calls urlString.length() to place the caret.
     */
    public HyperlinkDialog(@NonNull Context context, int themeMode, String urlString, String nameString, OnEditFinishListener listener) {
        super(context);
        this.urlString = urlString;
        this.nameString = nameString;
        this.listener = listener;
        init(context);
        applyTheme(themeMode);
    }

    /**
     * Mode 0 uses the day resources and mode 1 the "_night" ones; any other value leaves the
     * layout's own styling in place.
     */
    private void applyTheme(int themeMode) {
        switch (themeMode) {
            case 0:
                contentView.setBackgroundResource(R.drawable.dialog_bg);
                title.setTextColor(0xff333333);
                url.setBackgroundResource(R.drawable.editor_hyperlink_dialog_edit_bg_selector);
                name.setBackgroundResource(R.drawable.editor_hyperlink_dialog_edit_bg_selector);
                url.setTextColor(0xff333333);
                name.setTextColor(0xff333333);
                url.setHintTextColor(0xffc2c2c2);
                name.setHintTextColor(0xffc2c2c2);
                divider1.setBackgroundColor(0xffededed);
                divider2.setBackgroundColor(0xffededed);
                cancel.setBackgroundResource(R.drawable.selector_dialog_right_button);
                ok.setBackgroundResource(R.drawable.selector_dialog_left_button);
                cancel.setTextColor(0xffff7043);
                ok.setTextColor(0xffff7043);
                break;
            case 1:
                contentView.setBackgroundResource(R.drawable.dialog_bg_night);
                title.setTextColor(0xff808080);
                url.setBackgroundResource(R.drawable.editor_hyperlink_dialog_edit_bg_selector_night);
                name.setBackgroundResource(R.drawable.editor_hyperlink_dialog_edit_bg_selector_night);
                url.setTextColor(0xff808080);
                name.setTextColor(0xff808080);
                url.setHintTextColor(0xff333333);
                name.setHintTextColor(0xff333333);
                divider1.setBackgroundColor(0xff262626);
                divider2.setBackgroundColor(0xff262626);
                cancel.setBackgroundColor(0xff191919);
                ok.setBackgroundColor(0xff191919);
                cancel.setTextColor(0xffa34424);
                ok.setTextColor(0xffa34424);
                break;
        }
    }

    private void init(Context context) {
        contentView = View.inflate(context, R.layout.editor_view_dialog_hyperlink, null);
        title = contentView.findViewById(R.id.title);
        url = contentView.findViewById(R.id.url);
        url.setText(urlString);
        url.setSelection(urlString.length());
        url.setOnFocusChangeListener(this);
        url.addTextChangedListener(this);
        name = contentView.findViewById(R.id.name);
        name.setText(nameString);
        name.setOnFocusChangeListener(this);
        divider1 = contentView.findViewById(R.id.divider);
        divider2 = contentView.findViewById(R.id.tips_dialog_line);
        cancel = contentView.findViewById(R.id.tips_dialog_btn_cancel);
        cancel.setOnClickListener(this);
        ok = contentView.findViewById(R.id.tips_dialog_btn_ok);
        ok.setOnClickListener(this);
        setContentView(contentView);
        setCanceledOnTouchOutside(false);
        // 手动修改dialog大小，并弹出软键盘
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copies the current window attributes and changes only the size, stretching the dialog to
        // full width and wrapping its height.
        lp.copyFrom(getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        // Asks for the soft keyboard to be shown when the dialog window appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tips_dialog_btn_cancel:
                dismiss();
                break;
            case R.id.tips_dialog_btn_ok:
                String urlStr = url.getText().toString().trim();
                String nameStr = name.getText().toString().trim();
                String regex = "(https?|ftp|file)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]";
                if (Pattern.compile(regex).matcher(urlStr).matches()) {
                    if (listener != null) {
                        // An empty name falls back to the address, so the listener always gets
                        // non-empty link text.
                        listener.onEditFinished(urlStr, TextUtils.isEmpty(nameStr) ? urlStr : nameStr);
                    }
                    dismiss();
                } else {
                    // On a failed match the dialog stays open so the user can correct the address.
                    Toast.makeText(getContext(), "请输入正确的链接", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            v.setSelected(true);
        } else {
            v.setSelected(false);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (start == 0 && before == 0 && count == 1) {
            url.setText("http://" + s);
            // Moves the caret back to the end after the full text has been replaced.
            url.setSelection(url.getText().length());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Called only with an address that matched the pattern and a name that is never empty.
     */
    public interface OnEditFinishListener {
        void onEditFinished(String url, String name);
    }
}
