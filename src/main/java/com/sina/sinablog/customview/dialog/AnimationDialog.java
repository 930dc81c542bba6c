/*
 * Sets the window of every subclass to a full-width sheet at the bottom with a transparent
 * background, so only the content built by the subclass is seen. When no theme mode is given, the
 * mode comes from DataConfig2.getAppThemeMode.
 */
package com.sina.sinablog.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.sina.sinablog.R;
import com.sina.sinablog.config.DataConfig2;

/**
 * Sheet at the bottom of the screen that slides up when shown and down when dismissed. The
 * subclass builds its content in obtainView, which runs in this constructor, and colours it in
 * applyTheme (mode 0 day, 1 night), which runs right after.
 */
public abstract class AnimationDialog extends Dialog {

    public AnimationDialog(Context context) {
        this(context, DataConfig2.getAppThemeMode());
    }

    public AnimationDialog(Context context, int themeMode) {
        super(context, R.style.AnimationDialog);
        // obtainView runs inside this constructor, before the subclass's own field initialisers,
        // so it cannot rely on fields set there.
        setContentView(obtainView(context), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(R.style.AnimationDialogSlide);
        }
        setCanceledOnTouchOutside(true);
        applyTheme(themeMode);
    }

    protected abstract View obtainView(Context context);

    /**
     * Does nothing here; a subclass that needs day and night colours overrides it.
     */
    public void applyTheme(int themeMode) {
    }

    /** Closes the sheet when its screen goes away; subclasses drop their listeners first. */
    public void destroy() {
        if (isShowing()) {
            // dismiss is called only while the sheet is showing, so destroy can be called more
            // than once.
            dismiss();
        }
    }
}
