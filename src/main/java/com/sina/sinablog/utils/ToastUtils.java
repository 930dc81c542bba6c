/*
 * Shows toasts so that each new standard toast replaces any earlier one. makeToast cancels every
 * toast in the static toasts list, then creates and shows a new one and records it both there and
 * in current. Every short helper, including the aliases at the end, goes through makeShortToast
 * into makeToast. showCustomToast builds a full-width toast at the top of the screen from a
 * layout, and reuses current when one exists.
 */
package com.sina.sinablog.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.sinablog.R;

import java.util.ArrayList;

public class ToastUtils {

    /**
     * Holds only toasts from makeToast; because each call cancels and clears the list first, it
     * holds at most one entry after a call returns.
     */
    private static ArrayList<Toast> toasts = new ArrayList<>();
    /**
     * Shared by makeToast and showCustomToast; it is package-private, so other classes in this
     * package can read it.
     */
    static Toast current;

    public enum Duration {
        SHORT, LONG
    }

    private ToastUtils() {
        // Throwing here blocks instantiation, even through reflection.
        throw new AssertionError();
    }

    public static void cancelAll() {
        if (!toasts.isEmpty()) {
            for (Toast toast : toasts) {
                toast.cancel();
            }
            toasts.clear();
        }
    }

    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 30 dp at density 2.625 gives
        // 78.75 + 0.5 = 79.25, so 79 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static Toast makeShortToast(Context context, int resId) {
        return makeToast(context, resId, Duration.SHORT);
    }

    public static Toast makeToast(Context context, int resId, Duration duration) {
        // A null context returns null before getString is called, and earlier toasts keep showing.
        if (null == context) {
            return null;
        }
        return makeToast(context, context.getString(resId), duration);
    }

    public static Toast makeShortToast(Context context, String msg) {
        return makeToast(context, msg, Duration.SHORT);
    }

    public static Toast makeToast(Context context, String msg, Duration duration) {
        if (null == context) {
            return null;
        }
        cancelAll();
        // SHORT maps to LENGTH_SHORT; LONG and a null duration both map to LENGTH_LONG.
        current = Toast.makeText(context, msg, duration == Duration.SHORT ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
        toasts.add(current);
        current.show();
        return current;
    }

    public static void showCustomToast(Context context, String msg) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        View layout = LayoutInflater.from(context).inflate(R.layout.layout_toast, null);
        TextView tv = (TextView) layout.findViewById(R.id.txtToastMessage);
        tv.setText(msg);
        // A toast created here is not added to toasts, so cancelAll does not cancel it.
        if (current == null) {
            current = new Toast(context);
        }
        LinearLayout toastLayout = (LinearLayout) layout.findViewById(R.id.layout_inner);
        // The width is the full display width, and the height is 30 dp converted by dp2px.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(wm.getDefaultDisplay().getWidth(), dp2px(context, 30));
        toastLayout.setLayoutParams(lp);
        current.setDuration(Toast.LENGTH_SHORT);
        current.setGravity(Gravity.TOP, 0, 0);
        current.setView(layout);
        current.show();
    }

    /*
     * The other names under which callers show a short toast.
     */
    public static Toast show(Context context, int resId) {
        // Aliases that take a resId get their text through context.getString, so the id must name
        // a string resource.
        return makeShortToast(context, resId);
    }

    public static Toast show(Context context, String msg) {
        return makeShortToast(context, msg);
    }

    public static Toast showToast(Context context, int resId) {
        return makeShortToast(context, resId);
    }

    public static Toast showToast(Context context, String msg) {
        return makeShortToast(context, msg);
    }

    public static Toast showRes(Context context, int resId) {
        return makeShortToast(context, resId);
    }

    public static Toast showResToast(Context context, int resId) {
        return makeShortToast(context, resId);
    }

    public static Toast showMessageRes(Context context, int resId) {
        return makeShortToast(context, resId);
    }

    public static Toast makeShortToastRes(Context context, int resId) {
        return makeShortToast(context, resId);
    }

    public static Toast showMessage(Context context, String msg) {
        return makeShortToast(context, msg);
    }

    public static Toast showText(Context context, String msg) {
        return makeShortToast(context, msg);
    }

    public static Toast showShort(Context context, String msg) {
        return makeShortToast(context, msg);
    }

    /**
     * Like every alias, this returns null for a null context; otherwise it cancels earlier toasts
     * first.
     */
    public static Toast makeShortToastMessage(Context context, String msg) {
        return makeShortToast(context, msg);
    }
}
