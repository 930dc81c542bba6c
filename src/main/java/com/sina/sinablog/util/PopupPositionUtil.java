/*
 * Computes the screen position of a popup aligned to the right screen edge, placed just below its
 * anchor, or just above it when the room below is smaller than the popup's height.
 */
package com.sina.sinablog.util;

import android.view.View;

public class PopupPositionUtil {
    public static int[] computePopupLocation(View anchorView, View popupView) {
        int[] ret = new int[2];

        int[] anchorLocations = new int[2];
        anchorView.getLocationOnScreen(anchorLocations);
        int anchorHeight = anchorView.getHeight();
        int screenHeight = anchorView.getContext().getResources().getDisplayMetrics().heightPixels;//屏幕高度
        int screenWidth = anchorView.getContext().getResources().getDisplayMetrics().widthPixels;//屏幕宽度

        // Measuring with UNSPECIFIED specs gives the popup's natural size before it is shown.
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupH = popupView.getMeasuredHeight();
        int popupW = popupView.getMeasuredWidth();

        //判断需要向上弹出还是向下弹出显示
        boolean isNeedShowUp = (screenHeight - anchorLocations[1] - anchorHeight < popupH);
        // For example, a 1920-pixel screen with an anchor at y 1700 and height 100 leaves 120
        // pixels below, so a 300-pixel popup opens at y 1400; at 400 wide on a 1080 screen its x
        // is 680.
        if (isNeedShowUp) {
            ret[0] = screenWidth - popupW;
            ret[1] = anchorLocations[1] - popupH;
        } else {
            ret[0] = screenWidth - popupW;
            ret[1] = anchorLocations[1] + anchorHeight;
        }
        return ret;
    }
}
