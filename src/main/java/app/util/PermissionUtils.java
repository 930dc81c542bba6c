/*
 * Reports whether every listed permission is granted, failing at the first one that is not.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

public class PermissionUtils {

    /**
     * 检测所需权限是否全部允许，只要有一个未允许就返回false
     */
    public static boolean hasPermissions(@NonNull Context context, @NonNull String... permissions) {
        // Below API 23 (M) permissions are granted at install, so this returns true without
        // checking. An empty permission list also returns true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            boolean hasPermission = (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
            if (!hasPermission) {
                return false;
            }
        }
        return true;
    }
}
