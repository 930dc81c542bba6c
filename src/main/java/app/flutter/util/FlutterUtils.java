/*
 * Tells whether an Activity is an instance of any class in a fixed set of class names. Each name
 * is resolved through the activity's own class loader.
 */
package app.flutter.util;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.Nullable;

import java.util.HashSet;
import java.util.Set;

public class FlutterUtils {
    private static final String TAG = "SNFLUTTER#"+FlutterUtils.class.getSimpleName();
    /**
     * Fully qualified class names. The double-brace initializer fills the set once, when the class
     * loads.
     */
    private static final Set<String> SPECIAL_ACTIVITIES = new HashSet<String>() {
        {
            add("com.sina.news.modules.push.guard.activity.SNGTQtsActivity");
            add("com.sina.news.modules.push.guard.activity.SinaGTDynAActivity");
            add("com.sina.news.modules.push.guard.activity.SinaGTDynBActivity");
            add("com.sina.news.modules.external.callup.activity.DirectSchemeActivity");
            add("com.sina.news.modules.external.callup.activity.RedirectActivity");
        }
    };

    public static boolean isSpecialActivity(@Nullable Activity activity) {
        if (activity == null)
            return false;

        if (SPECIAL_ACTIVITIES != null) {
            for (String className : SPECIAL_ACTIVITIES) {
                try {
                    // Passing false loads the class without running its static initializers. A
                    // name that cannot be found is logged and skipped, so that entry simply never
                    // matches.
                    Class activityClass = Class.forName(className, false, activity.getClassLoader());
                    // isInstance also matches subclasses of a listed activity.
                    if (activityClass.isInstance(activity)) {
                        return true;
                    }
                } catch (ClassNotFoundException e) {
                    Log.e(TAG, e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
}
