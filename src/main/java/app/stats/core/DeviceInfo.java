/*
 * Gathers device and network facts for the upload header: screen size, carrier, connection type,
 * MAC, IMEI and a device hash. It also formats the current date and time, gzips upload bodies and
 * computes randomised durations. Instance methods rely on the Context stored by the first
 * getInstance call, and later calls return that same instance and ignore their argument. Static
 * helpers need no instance. getCarrier keeps a cached carrier name in the shared instance between
 * calls.
 */
package app.stats.core;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPOutputStream;

public class DeviceInfo {

    /**
     * Created lazily by getInstance; it holds the first Context passed in.
     */
    private static DeviceInfo instance = null;
    private Context context = null;

    /**
     * Last non-WiFi result of getCarrier; it is reused while non-null and non-empty.
     */
    private String cachedNetworkName = null;

    public static byte[] gzip(byte[] payload) throws IOException {
        // A null or empty payload is returned unchanged, without compression.
        if (payload != null && payload.length != 0) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(bos);
            gzip.write(payload);
            // Closing the GZIP stream before toByteArray is required: close writes the remaining
            // compressed data and the trailer, and without it the bytes would be truncated.
            gzip.close();

            bos.flush();
            payload = bos.toByteArray();

            bos.close();
        }
        return payload;
    }

    private NetworkInfo activeNetwork() {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no connectivity service or no active network.
        return conn != null ? conn.getActiveNetworkInfo() : null;
    }

    public static String getDateString() {
        // Zero-padded year-month-day in the default locale and time zone. A new formatter is made
        // per call by formatDate.
        return formatDate(new Date(System.currentTimeMillis()), "yyyy-MM-dd");
    }

    public static String getDateTime() {
        return formatDate(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss");
    }

    // middle 16 chars of the md5 string of $imei_$mac_$manufacture_$deviceModel
    public String getDeviceHash() {
        String sourceId = String.format("%s_%s_%s_%s",
                getImei(),
                getMacAddress(),
                android.os.Build.MANUFACTURER,
                android.os.Build.MODEL
        );
        String hash = Md5Utils.md5String(sourceId);

        // md5String returns its input unchanged if hashing fails, and that input can be shorter
        // than 32 characters. In that case the whole string is used instead of characters 8 to 23.
        return hash.length() >= 32 ? hash.substring(8, 24) : hash;
    }

    // returns a random value between half and all of the cap when one applies, else the elapsed time
    public static long randomBackoff(long lastTimeMillis,Boolean sending)
    {
        long ret = 0;
        long factor = 0;
        SecureRandom random = new SecureRandom();

        // With no start time there is no elapsed time, so only the cap applies: 20 s when sending,
        // 20 min otherwise.
        if(lastTimeMillis <= 0) {
            factor = sending ? 1000 * 20 : 1000 * 60 * 20;

        } else {
            long now = System.currentTimeMillis();
            // abs means a start time in the future also counts as elapsed time.
            long dur = Math.abs(now - lastTimeMillis);
            // Below the cap (30 min when sending, 4 h otherwise), the elapsed time is returned
            // unchanged.
            if(sending) {
                if(dur > 30 * 60 * 1000 ) factor = 30 * 60 * 1000;
            } else {
                if(dur > 4 * 60 * 60 * 1000 ) factor = 4 * 60 * 60 * 1000;
            }
            ret = dur;
        }
        if(factor != 0) {
            // A cap F becomes F + [0, F-1] and is then halved, giving F/2 up to just under F. For
            // example, sending with no start time gives 20000, so the result is 10000 to 19999 ms.
            // Every cap fits in an int, which keeps the cast and nextInt valid.
            factor += random.nextInt((int) factor);
            factor = factor >> 1;
            ret = factor;
        }
        return ret;
    }
    public static String formatDate(Date date, String fmt) {
        // A null date gives an empty string, not an exception.
        if (null == date) return "";

        SimpleDateFormat sdf = new SimpleDateFormat(fmt);
        return sdf.format(date);
    }

    public static DeviceInfo getInstance(Context context) {
        // Only the first caller's context is kept.
        if (instance == null) {
            instance = new DeviceInfo();
            instance.context = context;
        }
        return instance;
    }

    public static String getTimeString() {
        return formatDate(new Date(System.currentTimeMillis()), "HH:mm:ss");
    }

    private String getWifiSsid() {
        try {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            String ssid = wm.getConnectionInfo().getSSID();
            // Surrounding quotes are stripped from the SSID. A null SSID returns null, and any
            // throwable returns the literal fallback string as written.
            return ssid != null ? ssid.replace("\"", "") : null;

        } catch (Throwable e) {
        }
        return "unkonwn";
    }

    public String getImei() {
        TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
        // A null device id becomes "not_available". LogManager.initDeviceInfo catches exceptions
        // from this call.
        String imei = tm.getDeviceId();
        if(imei == null) {
            imei = "not_available";
        }
        return imei;
    }

    public String getMacAddress() {
        // Stays null when there is no connection info or reading it throws.
        String mac = null;

        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        try {
            WifiInfo info = wm.getConnectionInfo();
            if (null != info) {
                mac = info.getMacAddress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mac;
    }

    @SuppressWarnings("deprecation")
    public String getCarrier() {
        String retType = cachedNetworkName;
        // Once a non-empty carrier name is cached, later calls return it without checking the
        // network again. "WiFi" is not cached.
        if (retType == null || retType.equals("")) {
            NetworkInfo net = activeNetwork();
            // An active WiFi network gives "WiFi". Otherwise the SIM is read; an empty result
            // gives "MOBILE".
            if (net != null && net.getType() == ConnectivityManager.TYPE_WIFI) {
                retType = "WiFi";

            } else {
                // The SIM is consulted when the active network is not WiFi. A subscriber-id
                // prefix match wins over the SIM operator code.
                try {
                    String[] names = new String[]{"中国移动", "中国联通", "中国电信"};
                    int mnoIndex = -1;
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    String imsi = tm.getSubscriberId();
                    if (null != imsi) {
                        if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
                            mnoIndex = 0;
                        } else if (imsi.startsWith("46001")) {
                            mnoIndex = 1;
                        } else if (imsi.startsWith("46003")) {
                            mnoIndex = 2;
                        }
                    }

                    String mno = tm.getSimOperator();
                    if (mnoIndex < 0 && null != mno) {
                        if (mno.equals("46000") || mno.equals("46002") || mno.equals("46007")) {
                            mnoIndex = 0;
                        } else if (mno.equals("46001")) {
                            mnoIndex = 1;
                        } else if (mno.equals("46003")) {
                            mnoIndex = 2;
                        }
                    }
                    // The range check keeps names[] in bounds. With no prefix or code match, the
                    // SIM operator name is used, and it may be empty.
                    if (mnoIndex >= 0 && mnoIndex < 3) {
                        retType = names[mnoIndex];
                    } else {
                        retType = tm.getSimOperatorName();
                    }
                } catch (Exception e) {
                }
            }
        }
        // "WiFi" is never cached, so after leaving WiFi the SIM is read again. A null or empty
        // result is cached too, which keeps the next call re-reading the SIM.
        if (!"WiFi".equals(retType)) {
            cachedNetworkName = retType;
        }
        // This substitution happens after caching, so "MOBILE" itself is never stored.
        if (retType == null || retType.equals("")) {
            retType = "MOBILE";
        }
        return retType;
    }

    /**
     * Returns "WiFi(<ssid>)" on WiFi, "WWAN(3g)" for the listed mobile subtypes (LTE included) and
     * "WWAN(2g)" for any other mobile subtype. Any other network type, or no network, gives
     * "NotReachable".
     */
    public String getNetworkType() {
        String retType = null;

        NetworkInfo net = activeNetwork();
        if (net != null) {

            final int netType = net.getType();

            if (netType == ConnectivityManager.TYPE_WIFI) {
                retType = "WiFi(" + getWifiSsid() + ")";

            } else if (netType == ConnectivityManager.TYPE_MOBILE) {
                final int netSubType = net.getSubtype();
                switch (netSubType) {
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        retType = "WWAN(3g)";
                        break;
                    default:
                        retType = "WWAN(2g)";
                        break;
                }
            }

        }

        if (retType == null) {
            retType = "NotReachable";
        }

        return retType;
    }

    public String getResolution() {
        int[] defaultScreenLayout = new int[2];

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        defaultScreenLayout[0] = metrics.widthPixels;
        defaultScreenLayout[1] = metrics.heightPixels;

        // Pixel width and height of the current display metrics, for example "1080 x 1920".
        return defaultScreenLayout[0] + " x " + defaultScreenLayout[1];
    }

    /**
     * False when the process list is null or no process has the package name. Otherwise the first
     * process with that name decides, and the result is true only at foreground importance.
     */
    public Boolean isAppInForeground() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> infos = am.getRunningAppProcesses();
        if (null == infos) {
            return false;
        }

        String myName = context.getPackageName();

        Boolean ret = false;
        for (RunningAppProcessInfo proc : infos) {
            String procName = proc.processName;
            if (null != procName && procName.equals(myName)) {
                ret = (proc.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
                break;
            }
        }

        return ret;
    }

    public Boolean isTopActivityInApp() {
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is checked.
        List<ActivityManager.RunningTaskInfo> list = mActivityManager.getRunningTasks(1);
        Boolean ret = false;
        // True only when the top activity's class name starts with this package name.
        if (list.size() > 0 && list.get(0).topActivity != null) {
            String topActivityClassName = list.get(0).topActivity
                    .getClassName();
            String topPakName = context.getPackageName();
            if (topPakName != null && topActivityClassName != null
                    && topActivityClassName.startsWith(topPakName)) {
                ret = true;
            }
        }
        return ret;
    }
}
