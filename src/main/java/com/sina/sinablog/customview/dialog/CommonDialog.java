package com.sina.sinablog.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sina.sinablog.R;
import com.sina.sinablog.config.DataConfig2;

/**
 * Themed dialog with an optional title, a message and two buttons: left "取消" (fromCancel) and
 * right "确定" (fromSure). With singleButton only the right button shows. The listener decides
 * whether the dialog closes. Theme mode 1 is night, any other value day.
 */
public class CommonDialog extends Dialog implements View.OnClickListener {

    public interface ClickCallbackListener {
        void fromSure(CommonDialog dialog);

        void fromCancel(CommonDialog dialog);
    }

    private final TextView titleView;
    private final TextView messageView;
    private final View messageLine;
    private final TextView leftButton;
    private final TextView rightButton;
    private ClickCallbackListener clickCallbackListener;

    public CommonDialog(Context context) {
        this(context, false, DataConfig2.getAppThemeMode());
    }

    public CommonDialog(Context context, int themeMode) {
        this(context, false, themeMode);
    }

    public CommonDialog(Context context, boolean singleButton) {
        this(context, singleButton, DataConfig2.getAppThemeMode());
    }

    public CommonDialog(Context context, boolean singleButton, int themeMode) {
        super(context, R.style.CommonDialog);
        setContentView(R.layout.dialog_common);
        titleView = (TextView) findViewById(R.id.common_dialog_title);
        messageView = (TextView) findViewById(R.id.common_dialog_message);
        messageLine = findViewById(R.id.common_dialog_message_line);
        leftButton = (TextView) findViewById(R.id.common_dialog_left);
        rightButton = (TextView) findViewById(R.id.common_dialog_right);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        if (singleButton) {
            leftButton.setVisibility(View.GONE);
            findViewById(R.id.common_dialog_button_line).setVisibility(View.GONE);
        }
        applyTheme(context, themeMode);
    }

    /** Colours the dialog for a theme mode (1 night, any other value day). */
    public void applyTheme(Context context, int themeMode) {
        boolean night = themeMode == 1;
        findViewById(R.id.common_dialog_layout).setBackgroundResource(night
                ? R.drawable.common_dialog_bg_night : R.drawable.common_dialog_bg);
        int textColor = context.getResources().getColor(night ? R.color.c_333333_night : R.color.c_333333);
        titleView.setTextColor(textColor);
        messageView.setTextColor(textColor);
        leftButton.setTextColor(context.getResources().getColor(night ? R.color.c_999999_night : R.color.c_999999));
        rightButton.setTextColor(context.getResources().getColor(night ? R.color.color_accent_night : R.color.color_accent));
    }

    public void setClickCallbackListener(ClickCallbackListener listener) {
        clickCallbackListener = listener;
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getString(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    public void setMessage(int messageId) {
        messageView.setText(messageId);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public void setMessageGravity(int gravity) {
        messageView.setGravity(gravity);
    }

    public void setMessageColor(int color) {
        messageView.setTextColor(color);
    }

    public void setMessageTextSize(float sizeSp) {
        messageView.setTextSize(sizeSp);
    }

    /** The line between the title and the message. */
    public void setMessageLineVisibility(int visibility) {
        messageLine.setVisibility(visibility);
    }

    public void setLeftButtonText(int textId) {
        leftButton.setText(textId);
    }

    public void setLeftButtonText(CharSequence text) {
        leftButton.setText(text);
    }

    public void setRightButtonText(int textId) {
        rightButton.setText(textId);
    }

    public void setRightButtonText(CharSequence text) {
        rightButton.setText(text);
    }

    public void setLeftButtonTextColor(int color) {
        leftButton.setTextColor(color);
    }

    public void setRightButtonTextColor(int color) {
        rightButton.setTextColor(color);
    }

    @Override
    public void onClick(View v) {
        if (clickCallbackListener == null) {
            dismiss();
        } else if (v == rightButton) {
            clickCallbackListener.fromSure(this);
        } else {
            clickCallbackListener.fromCancel(this);
        }
    }
}
