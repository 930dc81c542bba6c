/*
 * Keeps a device id in private SharedPreferences under one key. The constructor assigns the static
 * preferences that both static methods use, so it must run before either of them. getDeviceId
 * returns a fixed default string when no id is stored.
 */
package app.logger;

import android.content.Context;
import android.content.SharedPreferences;

public class DeviceStore {
    private Context context;
    private static String deviceIdKey = "device_id";
    private static SharedPreferences prefs;

    public DeviceStore(Context context, String sharedPreferencesName) {
        this.context = context;
        prefs = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
    }

    public static String getDeviceId(){
        return prefs.getString(deviceIdKey, "0cf2bb316cbed230e3c9cb0626180377c335bd10");
    }

    public static void setDeviceId(String deviceId){
        prefs.edit().putString(deviceIdKey, deviceId).apply();
    }

}
