/*
 * Counts down the resend delay for a verification code on a TextView. While it ticks, the view is
 * not clickable and shows the seconds left in a theme-dependent gray. When it finishes, the view
 * becomes clickable again with retry text in the accent color. The three-argument constructor uses
 * 60 s with one tick per second, and counting begins only once start() is called.
 */
package com.sina.sinablog.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.sina.sinablog.R;

/**
 * 计时类
 */

public class VerifyCodeTimer extends CountDownTimer {
    // 发送成功后倒计时时间
    private static final long COUNTDOWN_MILLIS = 60 * 1000;

    private static final long COUNTDOWN_INTERVAL_MILLIS = 1000;
    private TextView textView;
    private Context context;
    /**
     * Only the difference between zero and nonzero matters to onTick.
     */
    private int colorMode; //颜色等级 根据不同主题显示不同颜色

    public VerifyCodeTimer(Context ctx, TextView textView, int colorMode) {
        this(ctx, COUNTDOWN_MILLIS, COUNTDOWN_INTERVAL_MILLIS, textView, colorMode);
    }

    public VerifyCodeTimer(Context ctx, long millsInFuture, long countDownInterval, TextView textView, int colorMode) {
        super(millsInFuture, countDownInterval);
        context = ctx;
        this.textView = textView;
        this.colorMode = colorMode;
    }

    @Override
    public void onFinish() {
        textView.setText(R.string.register_obtain_again);
        textView.setClickable(true);
        textView.setTextColor(context.getResources().getColor(R.color.color_accent));
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Seconds are truncated, so 59400 ms left shows 59; clickability is reset on every tick.
        textView.setClickable(false);
        String secondReceive = context.getResources().getString(R.string.register_resend_delay,
                millisUntilFinished / 1000);
        textView.setText(secondReceive);
        //根据不同主题显示字体颜色
        if (colorMode == 0) {
            //color #b3b3b3
            textView.setTextColor(context.getResources().getColor(R.color.c_b3b3b3));
        } else {
            //color #666666
            textView.setTextColor(context.getResources().getColor(R.color.c_666666));
        }
    }
}
