/*
 * Shows a small blue "Navigate To Flutter" label in a popup near the bottom of an activity, one
 * second after the call. The work is posted to a Handler on the calling thread's looper, and it is
 * dropped if the activity is finishing by the time it runs. The label's click listener does
 * nothing.
 */
package com.sina.sinablog.flutter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class NavigateToFlutterPopup {
    public static void showNavigatePopup(final Activity activity) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                final RelativeLayout navigateParent = new RelativeLayout(activity);
                navigateParent.setBackgroundColor(Color.rgb(27, 163, 251));
                final TextView navigateToFlutter = new TextView(activity);
                navigateToFlutter.setTextColor(Color.WHITE);
                navigateToFlutter.setText("Navigate To Flutter");
                navigateToFlutter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                // -2 is WRAP_CONTENT, so the label and the popup size themselves to the text; the
                // margins are in pixels.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
                layoutParams.setMargins(15, 5, 15, 5);
                navigateToFlutter.setLayoutParams(layoutParams);
                navigateParent.addView(navigateToFlutter);
                PopupWindow popupWindow = new PopupWindow(navigateParent, -2, -2);
                popupWindow.setOutsideTouchable(false);
                // Anchored to the bottom of the window and raised 150 pixels by the y offset.
                popupWindow.showAtLocation(activity.getWindow().getDecorView(),
                        Gravity.BOTTOM, 0, 150);
            }
        }, 1000);
    }
}
