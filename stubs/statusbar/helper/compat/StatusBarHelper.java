// Stand-in for the status bar helper that the code names statusbar.helper.compat (its origin is not
// identified, so no registry serves it): lays the window out under a status bar tinted black at the
// given alpha (0-255).
package statusbar.helper.compat;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class StatusBarHelper {
    private StatusBarHelper() {
    }

    /** needOffsetView: a view to move below the status bar; the callers pass none. */
    public static void setTranslucent(Activity activity, int statusBarAlpha, View needOffsetView) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.argb(statusBarAlpha, 0, 0, 0));
    }
}
