/*
 * Builds a centred, lightly dimmed progress dialog through static factories, since both
 * constructors are private. The full create does all the setup, the shorter create supplies the
 * default progress layout, and show creates the dialog and displays it in one call. Any layout
 * passed in must contain views with the ids message and progressbar, because create looks up both.
 */
package com.sina.sinablog.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.sina.sinablog.R;
import com.sina.sinablog.config.DataConfig2;

public class SinaProgressDialog extends Dialog {
    private SinaProgressDialog(Context context) {
        super(context);
    }

    private SinaProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static SinaProgressDialog create(Context context, int customViewResId, CharSequence message,
                                            boolean cancelable, OnCancelListener cancelListener) {
        SinaProgressDialog dialog = new SinaProgressDialog(context, R.style.SinaDialogStyle);
        dialog.setTitle("");
        dialog.setContentView(customViewResId);
        // A null or empty message hides the text view instead of leaving a blank line under the
        // spinner.
        if (message == null || message.length() == 0) {
            dialog.findViewById(R.id.message).setVisibility(View.GONE);
        } else {
            TextView tv = (TextView) dialog.findViewById(R.id.message);
            tv.setText(message);
        }
        // Theme mode 0 keeps the progress bar fully opaque; any other mode lowers it to 0.6 alpha.
        dialog.findViewById(R.id.progressbar).setAlpha(DataConfig2.getAppThemeMode() == 0 ? 1.0f : 0.6f);
        dialog.setCancelable(cancelable);
        // Touches outside never close the dialog; the back key closes it only when cancelable is
        // true, and cancelListener is then called.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(cancelListener);
        // Gravity is written into the window attributes in place; setAttributes then applies it
        // together with a dim amount of 0.2, which darkens what lies behind by a fifth.
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.2f;
        dialog.getWindow().setAttributes(lp);
        return dialog;
    }

    public static SinaProgressDialog create(Context context, CharSequence message, boolean cancelable, OnCancelListener cancelListener){
        return create(context, R.layout.view_custom_progress, message, cancelable, cancelListener);
    }

    public static SinaProgressDialog show(Context context, CharSequence message, boolean cancelable,
                                          OnCancelListener cancelListener){
        SinaProgressDialog dialog=create(context,message,cancelable,cancelListener);
        dialog.show();
        return dialog;
    }
}
