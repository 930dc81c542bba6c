/*
 * Shows toasts through one shared Toast, built and replaced only on the main thread by posting to
 * SnBaseLib's main handler. Each show cancels the toast currently held and then creates a new one,
 * so messages replace each other instead of queuing.
 */
package app.util;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import app.log.AppLogger;

/**
 * Toast utils.
 */
public final class ToastUtil {

    private static Toast toast;
    private static TextView messageView;
    /**
     * Read when the class loads, so SnBaseLib must already have a context when ToastUtil is first
     * used.
     */
    private static float density = SnBaseLib.getInstance().getContext().getResources().getDisplayMetrics().scaledDensity;

    static {
        // The work is posted, so toast and messageView stay null until the main thread runs it.
        initToast();
    }

    private ToastUtil() {
    }

    private static void initToast() {
        SnBaseLib.getInstance().getMainHandler().post(new Runnable() {
            @SuppressLint("ShowToast")
            @Override
            public void run() {
                toast = Toast.makeText(SnBaseLib.getInstance().getContext(), "", Toast.LENGTH_SHORT);
                if (toast.getView() != null) {
                    // getView can return null for plain text toasts, so the platform "message"
                    // TextView is looked up only when a view exists.
                    messageView = toast.getView().findViewById(SnBaseLib.getInstance().getContext().getResources().getIdentifier("message", "id", "android"));
                }
                if (messageView != null) {
                    messageView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                }
            }
        });
    }

    /**
     * Only clears the references; the next show call creates a new toast.
     */
    public static void release() {
        if (toast != null) {
            toast = null;
        }
        if (messageView != null) {
            messageView = null;
        }
    }

    /**
     * refreshDensity.
     */
    private static void refreshDensity() {
        // When the font scale has changed, the toast is built again.
        float currentDensity = SnBaseLib.getInstance().getContext().getResources().getDisplayMetrics().scaledDensity;
        if (density - currentDensity != 0f) {
            density = currentDensity;
            initToast();
        }
    }

    /**
     * showLongToast.
     *
     * @param message message
     */
    public static void showLongToast(final CharSequence message) {
        try {
            SnBaseLib.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Cancelling the previous toast hides it at once, so the new message is not
                    // shown after it.
                    if (toast != null) {
                        toast.cancel();
                    }
                    toast = Toast.makeText(SnBaseLib.getInstance().getContext(), message, Toast.LENGTH_LONG);
                    toast.show();
                }
            });
        } catch (Exception ex) {
            AppLogger.warnLegacyThrowableFirst(ex, "toast Exception: " + ex.toString());
        }

    }

    /**
     * showShortToast.
     *
     * @param resId resId
     */
    public static void showShortToast(final int resId) {
        try {
            SnBaseLib.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (toast != null) {
                        toast.cancel();
                    }
                    toast = Toast.makeText(SnBaseLib.getInstance().getContext(), resId, Toast.LENGTH_SHORT);
                    toast.show();
                }
            });
        } catch (Exception ex) {
            AppLogger.warnLegacyThrowableFirst(ex, "toast Exception: " + ex.toString());
        }

    }

    /**
     * showShortToast.
     *
     * @param message message
     */
    public static void showShortToast(final CharSequence message) {
        try {
            SnBaseLib.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (toast != null) {
                        toast.cancel();
                    }
                    toast = Toast.makeText(SnBaseLib.getInstance().getContext(), message, Toast.LENGTH_SHORT);
                    toast.show();
                }
            });
        } catch (Exception ex) {
            AppLogger.warnLegacyThrowableFirst(ex, "toast Exception: " + ex.toString());
        }

    }

}
