/*
 * Gathers device, network, carrier and hardware details from static helpers that share one Context
 * obtained through SnBaseLib. Most getters fail soft: a missing Context, a missing permission or a
 * caught exception yields an empty string, null, 0 or false instead of an error. Several results
 * (Android ID, carrier, MAC, device ID) are cached in static fields after the first usable read,
 * and a static disabled flag makes the identifier getters return null. Wi-Fi helpers share
 * getWifiInfo and normalizeSsid, and carrier lookup falls back from the SIM operator name to IMSI
 * prefixes read through getImsiPair.
 */
package app.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.annotation.RequiresApi;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

public class DeviceInfo {

    /**
     * Carrier display names returned by getCarrierName and getCarrierFromImsi; callers comparing
     * results must use these exact constants.
     */
    private static final String chinaMobileName = "中国移动";
    private static final String chinaUnicomName = "中国联通";
    private static final String chinaTelecomName = "中国电信";
    private static final String chinaRailcomName = "中国铁通";

    public static final String emptyString = "";
    public static final String unknownCarrier = "UnknownCarrier";
    /**
     * An Android ID equal to this value is treated like a missing one by isInvalidAndroidId and
     * readAndroidId.
     */
    public static final String invalidAndroidId = "9774d56d682e549c";
    public static final String unknownValue = "unknown";

    /**
     * Sentinel MAC strings, filled by the static block below and checked by isInvalidMac with
     * exact, case-sensitive matching.
     */
    public static final List<String> invalidMacAddresses = new ArrayList<String>();
    public static final List<String> invalidStrings = new ArrayList<String>();

    /**
     * Maps SIM operator-name codes to the carrier constants; a name that is not one of these four
     * keys makes lookupCarrierBySimName return null, which getCarrierName treats as empty before
     * falling back to the IMSI.
     */
    public static final HashMap<String, String> operatorNameMap = new HashMap<String, String>() {{
        put("CMCC", chinaMobileName);
        put("CUCC", chinaUnicomName);
        put("CTCC", chinaTelecomName);
        put("CTTT", chinaRailcomName);
    }};

    static {
        invalidMacAddresses.add("00:00:00:00:00:00");
        invalidMacAddresses.add("02:00:00:00:00:00");
        invalidMacAddresses.add("ff:ff:ff:ff:ff:ff");

        // Holds "" and the literal text "null", so a value that was converted to a string from
        // null also counts as invalid.
        invalidStrings.add(emptyString);
        invalidStrings.add("null");
    }

    /**
     * Returns the connected network's SSID with one pair of surrounding quotes and all spaces
     * removed, e.g. "\"My Net\"" becomes "MyNet"; gives "" when there is no connection info or the
     * SSID normalises to empty.
     */
    public static String getWifiSsid() {
        String wifiSsid = "";
        try {
            WifiInfo wifiInfo = getWifiInfo();
            if (wifiInfo != null) {
                String ssid = normalizeSsid(wifiInfo.getSSID());
                wifiSsid = StringUtil.isEmpty(ssid) ? wifiSsid : ssid.replaceAll(" ", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wifiSsid;
    }

    /**
     * Signal strength of the current connection as a decimal string such as "-55"; "" when no
     * WifiInfo is available or the read throws.
     */
    public static String getWifiRssi() {
        String wifiRssi = "";
        try {
            WifiInfo wifiInfo = getWifiInfo();
            if (wifiInfo != null) {
                int rssi = wifiInfo.getRssi();
                wifiRssi = String.valueOf(rssi);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wifiRssi;
    }

    /**
     * Probes the camera by opening it and writing its own parameters back; any failure, such as an
     * absent or busy camera, yields false. The finally block releases the camera so a successful
     * probe does not leave it held.
     */
    public static boolean isCameraAvailable() {
        Camera c = null;
        boolean isCameraAvailable = true;
        try {
            c = Camera.open();
            Camera.Parameters params = c.getParameters();
            c.setParameters(params);
        } catch (Exception e) {
            isCameraAvailable = false;
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.release();
            }
        }
        return isCameraAvailable;
    }

    /**
     * True for null, empty, or exactly the sentinel ID; this comparison is case-sensitive, unlike
     * the lower-cased check in readAndroidId.
     */
    public static boolean isInvalidAndroidId(String androidId) {
        return TextUtils.isEmpty(androidId) || DeviceInfo.invalidAndroidId.equals(androidId);
    }

    /**
     * True for null, "" or the literal "null".
     */
    public static boolean isInvalidString(String str) {
        if (TextUtils.isEmpty(str)) {
            return true;
        }

        if (DeviceInfo.invalidStrings.contains(str)) {
            return true;
        }

        return false;
    }

    /**
     * True for null, empty, or one of the three sentinel addresses written exactly as stored in
     * lower case.
     */
    public static boolean isInvalidMac(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return true;
        }

        if (DeviceInfo.invalidMacAddresses.contains(mac)) {
            return true;
        }

        return false;
    }

    public static boolean isUnknownValue(String value) {
        return TextUtils.isEmpty(value) || DeviceInfo.unknownValue.equals(value);
    }

    /**
     * When set through setDisabled, getAndroidId, readAndroidId, getDeviceId2, getMacAddress and
     * getSerialNumber return null; the other getters ignore it.
     */
    private static boolean disabled = false;

    public static boolean isDisabled() {
        return disabled;
    }

    /**
     * Strips one pair of surrounding double quotes on API 17 and later, e.g. "\"Home\"" becomes
     * "Home". The length check keeps a bare pair of quotes unchanged instead of producing an empty
     * string; blank or null input is returned as is.
     */
    private static String normalizeSsid(String str) {
        if (StringUtil.isBlank(str)) {
            return str;
        }

        if (Build.VERSION.SDK_INT >= 17 && str.startsWith("\"") && str.endsWith("\"") && str.length() > 2) {
            return str.substring(1, str.length() - 1);
        }

        return str;
    }

    public static void setDisabled(boolean disabled) {
        DeviceInfo.disabled = disabled;
    }

    /**
     * Upper-cases only the first character: "pixel 5" becomes "Pixel 5"; null or "" gives "".
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Cache for getAndroidId; it stays empty while reads yield nothing, so each call retries until
     * a usable ID appears.
     */
    private static String androidId = null;

    /**
     * Returns the cached ID, reading through readAndroidId only while the cache is null or empty.
     */
    public static String getAndroidId() {
        if (disabled) {
            return null;
        }

        if (StringUtil.isEmpty(androidId)) {
            androidId = readAndroidId();
        }
        return androidId;
    }

    /**
     * Reads Settings.Secure.ANDROID_ID directly, bypassing the cache. Returns "" when the Context
     * is missing, the value is empty, it equals the sentinel after lower-casing, or the read
     * throws.
     */
    public static String readAndroidId() {
        if (disabled) {
            return null;
        }

        Context context = SnBaseLib.getInstance().getContext();
        if (context == null) {
            return "";
        }

        String androidId = "";
        try {
            androidId =
                    Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (StringUtil.isEmpty(androidId)) {
                androidId = "";
            } else if (androidId.toLowerCase().equals(invalidAndroidId)) {
                androidId = "";
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return androidId;
    }

    private static String osVersion;

    /**
     * Prefers the osVersion field when it holds text, otherwise the platform release string such
     * as "13".
     */
    public static String getOsVersion() {
        if (!StringUtil.isEmpty(osVersion)) {
            return osVersion;
        } else {
            return Build.VERSION.RELEASE;
        }
    }

    /**
     * Battery charge from BatteryManager's capacity property; 0 is also returned when there is no
     * Context, no service, or the call throws, so a 0 cannot tell an empty battery from a failed
     * read. Callers must respect the API 21 requirement.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static int getBatteryLevel() {
        Context context = SnBaseLib.getInstance().getContext();
        if (context == null) {
            return 0;
        }

        int batLevel = 0;
        try {
            BatteryManager bm = (BatteryManager) context.getApplicationContext().getSystemService(Context.BATTERY_SERVICE);
            if (bm != null) {
                batLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return batLevel;
    }

    private static String carrierName;

    /**
     * Resolves the carrier once and caches it; since unknownCarrier and a raw IMSI are non-empty,
     * they are cached too and never looked up again.
     */
    public static String getCarrierName() {
        if (!StringUtil.isEmpty(carrierName)) {
            return carrierName;
        }

        carrierName = lookupCarrierBySimName();
        if (StringUtil.isEmpty(carrierName)) {
            carrierName = getCarrierFromImsi();
        }

        return carrierName;
    }

    /**
     * Returns "" when the SIM reports no operator name, and null when the name is not a key of
     * operatorNameMap.
     */
    private static String lookupCarrierBySimName() {
        String operator = getSimOperatorName2();
        return !StringUtil.isEmpty(operator) ? operatorNameMap.get(operator) : emptyString;
    }

    /**
     * Maps the leading digits of the IMSI to a carrier constant by prefix, e.g. "460011234567890"
     * starts with "46001" and gives chinaUnicomName. An empty IMSI gives unknownCarrier.
     */
    public static String getCarrierFromImsi() {
        String simCountry = getImsi();
        if (StringUtil.isEmpty(simCountry)) {
            return unknownCarrier;
        }

        // "46020" is the railway carrier's prefix and does not overlap the mobile carrier's
        // "46002".
        if (simCountry.startsWith("46020")) {
            return chinaRailcomName;//中国铁通
        } else if (simCountry.startsWith("46000") || simCountry.startsWith("46002") ||
                simCountry.startsWith("46007") || simCountry.startsWith("46008")) {
            return chinaMobileName;//中国移动
        } else if (simCountry.startsWith("46001") || simCountry.startsWith("46006") || simCountry.startsWith("46009")) {
            return chinaUnicomName;//中国联通
        } else if (simCountry.startsWith("46003") || simCountry.startsWith("46005") || simCountry.startsWith("46011")) {
            return chinaTelecomName;//中国电信
        } else {
            // No prefix matched, so the whole IMSI itself is returned as the carrier value.
            return simCountry;
        }
    }

    /**
     * Builds a readable device name, first looking up the model in the bundled
     * android_models.properties asset with spaces turned into underscores as the key, e.g. model
     * "SM G900" uses key "SM_G900". A missing or blank entry, or an unreadable asset, falls
     * through to the Build-based name below.
     */
    public static String getDeviceName(Context context) {
        final String manufacturer =
                Build.MANUFACTURER;
        final String model = Build.MODEL;

        String deviceName = null;
        try {
            final Properties properties = new Properties();
            final InputStream in = context.getAssets().open("android_models.properties");
            properties.load(in);
            in.close();

            final String name = properties.getProperty(model.replaceAll(" ", "_"));
            if (name != null && !name.trim().equals("")) {
                deviceName = name;
            }
        } catch (final IOException e) {
            e.printStackTrace();
        }

        // A model that already starts with the manufacturer (case-sensitive) is only capitalised
        // to avoid repeating the maker; otherwise manufacturer "samsung" and model "SM-G900" give
        // "Samsung SM-G900".
        if (deviceName == null) {
            if (model.startsWith(manufacturer)) {
                deviceName = capitalize(model);
            } else {
                deviceName = capitalize(manufacturer) + " " + model;
            }
        }
        return deviceName;
    }

    /**
     * IMSI of the first slot, or of the second when the first is null or empty; getImsiPair is
     * queried afresh for each slot.
     */
    public static String getImsi() {
        String imsi = getImsiPair()[0];
        if (StringUtil.isEmpty(imsi)) {
            imsi = getImsiPair()[1];
        }

        return imsi;
    }

    /**
     * Returns a two-element array of subscriber IDs: index 0 from the standard TelephonyManager
     * call, index 1 for the second slot. Both stay null without a Context or READ_PHONE_STATE.
     * Index 1 is tried through three reflective routes in turn, each only when the previous one
     * left it empty; a failed route stores "" so the next check sees it as empty.
     */
    public static String[] getImsiPair() {
        String[] imsicard = new String[2];
        Context context = SnBaseLib.getInstance().getContext();
        if (context == null) {
            return imsicard;
        }

        if (!PermissionUtils.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
            return imsicard;
        }

        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imsicard[0] = tm.getSubscriberId();
            try {
                Method mdm = tm.getClass().getDeclaredMethod("getSubscriberIdGemini", int.class);
                mdm.setAccessible(true);
                String imsicard2 = (String) mdm.invoke(tm, 1);
                imsicard[1] = imsicard2;
            } catch (Exception e) {
                imsicard[1] = emptyString;
            } catch (ExceptionInInitializerError eiie) {
                // ExceptionInInitializerError is an Error, not an Exception, so the preceding
                // catch does not cover it; this one keeps a failed class initialisation during the
                // reflective call from escaping.
                imsicard[1] = emptyString;
                eiie.printStackTrace();
            }

            // Second route, through PhoneFactory, runs only when the first produced nothing.
            if (StringUtil.isEmpty(imsicard[1])) {
                try {
                    Class<?> phoneClass = Class.forName("com.android.internal.telephony.PhoneFactory");
                    Method mtd = phoneClass.getDeclaredMethod("getSubscriberIdGemini", int.class);
                    // the reflective call yields the name of the system service to query
                    String serviceName = (String) mtd.invoke(phoneClass, "phone", 1);
                    imsicard[1] = ((TelephonyManager) context.getSystemService(serviceName)).getSubscriberId();
                } catch (Exception e) {
                    imsicard[1] = emptyString;
                } catch (ExceptionInInitializerError eiie) {
                    imsicard[1] = emptyString;
                    eiie.printStackTrace();
                }
            }

            // Last route: the getSubscriberId overload taking a slot index, reached through
            // reflection.
            if (StringUtil.isEmpty(imsicard[1])) {
                try {
                    Method mtdd = tm.getClass().getDeclaredMethod("getSubscriberId", int.class);
                    mtdd.setAccessible(true);
                    String imsicard2 = (String) mtdd.invoke(tm, 1);
                    imsicard[1] = imsicard2;
                } catch (Exception e) {
                    imsicard[1] = emptyString;
                } catch (ExceptionInInitializerError eiie) {
                    imsicard[1] = emptyString;
                    eiie.printStackTrace();
                }
            }

        } catch (IllegalArgumentException e) {
            // Only these two exception types from the outer block are absorbed; whatever was
            // stored in the array before the throw is still returned.
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return imsicard;
    }

    private static String deviceId;

    /**
     * Null when disabled; otherwise delegates to readDeviceId, which holds the caching.
     */
    @SuppressLint("MissingPermission")
    public static @Nullable
    String getDeviceId2() {
        if (disabled) {
            return null;
        }

        return readDeviceId();
    }

    @SuppressLint("WifiManagerPotentialLeak")
    public static String getIpAddress() {
        String ipAddress = "";
        try {
            WifiInfo wifiInfo = getWifiInfo();
            if (wifiInfo != null) {
                int ipAddr = wifiInfo.getIpAddress();
                ipAddress = (ipAddr & 0xFF) + "." + ((ipAddr >> 8) & 0xFF) + "."
                        + ((ipAddr >> 16) & 0xFF) + "." + (ipAddr >> 24 & 0xFF);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ipAddress;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    private static String macAddress;

    public static @Nullable
    String getMacAddress() {
        if (disabled) {
            return null;
        }

        // The MAC is read once and kept; a null read leaves the cache null so later calls try
        // again.
        if (macAddress == null) {
            try {
                WifiInfo wifiInfo = getWifiInfo();
                if (wifiInfo != null) {
                    macAddress = wifiInfo.getMacAddress();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return macAddress;
    }

    public static String getManufacturerName() {
        return Build.MANUFACTURER;
    }

    /**
     * Joins three Build fields with double underscores, e.g. "Google__google__Pixel 7".
     */
    public static String getManufacturerBrandModel() {
        return Build.MANUFACTURER + "__" + Build.BRAND + "__" + Build.MODEL;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * SIM operator name from TelephonyManager, or "" without a Context or READ_PHONE_STATE.
     */
    public static String getSimOperatorName2() {
        Context context = SnBaseLib.getInstance().getContext();
        if (context == null) {
            return "";
        }

        String operator = emptyString;
        if (PermissionUtils.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            operator = tm.getSimOperatorName();
        }

        return operator;
    }

    /**
     * Line-1 number from TelephonyManager; null when the permission check fails, "" when there is
     * no Context.
     */
    @SuppressLint("MissingPermission")
    public static String getPhoneNumber() {
        Context context = SnBaseLib.getInstance().getContext();
        if (context == null) {
            return "";
        }

        String phoneNumber = null;
        if (PermissionUtils.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            phoneNumber = tm.getLine1Number();
        }
        return phoneNumber;
    }

    /**
     * Current display size in pixels, width first, e.g. "1080x2340".
     */
    public static String getScreenResolution() {
        Context context = SnBaseLib.getInstance().getContext();
        if (context == null) {
            return "";
        }

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics != null ? metrics.widthPixels + "x" + metrics.heightPixels : null;
    }


    /**
     * Returns the cached device ID when non-empty; otherwise reads it from TelephonyManager if
     * READ_PHONE_STATE is granted. Unlike getDeviceId2 it does not check the disabled flag.
     */
    @SuppressLint("MissingPermission")
    public static @Nullable
    String readDeviceId() {
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }

        try {
            Context context = SnBaseLib.getInstance().getContext();
            if (PermissionUtils.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = tm.getDeviceId();
            }

            // Blank results are stored as "", which TextUtils.isEmpty treats as uncached, so the
            // next call reads again.
            deviceId = StringUtil.isBlank(deviceId) ? emptyString : deviceId;
        } catch (Exception e) {
            // On an exception the field's current value is returned, which may still be null.
            return deviceId;
        }
        return deviceId;
    }

    /**
     * Builds a text summary of nearby networks: the connected network's URL-encoded "ssid,bssid",
     * then one "||ssid,bssid" entry per scan result, strongest first, at most maxWifiCount
     * entries. Returns "" without a Context, and null when the WifiManager is missing,
     * PermissionUtils rejects the location permissions, or there are no scan results.
     */
    public static String getWifiScanSummary(int maxWifiCount) {
        Context context = SnBaseLib.getInstance().getContext();
        if (context == null) {
            return "";
        }

        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return null;
        }

        if (!PermissionUtils.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return null;
        }

        ArrayList<ScanResult> arrayList = null;
        try {
            // The cast expects an ArrayList; any exception here, a failed cast included, leaves
            // the list null so the method returns null.
            arrayList = (ArrayList<ScanResult>) wifiManager.getScanResults();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (arrayList != null && arrayList.size() != 0) {
            // Sorts by descending signal level: with levels -70 and -40, compare gives -40 - (-70)
            // = 30, so the -40 network comes first.
            Collections.sort(arrayList, new Comparator<ScanResult>() {
                @Override
                public int compare(ScanResult o1, ScanResult o2) {
                    return o2.level - o1.level;
                }
            });
            StringBuilder stringBuilder = new StringBuilder();
            try {
                // Without connection info the summary starts directly with the first "||" entry.
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    String ssid = normalizeSsid(wifiInfo.getSSID());
                    ssid = StringUtil.isBlank(ssid) ? emptyString : URLEncoder.encode(ssid, "UTF-8");
                    String bssid = !StringUtil.isBlank(wifiInfo.getBSSID()) ?
                            URLEncoder.encode(wifiInfo.getBSSID(), "UTF-8") : emptyString;
                    stringBuilder.append(ssid);
                    stringBuilder.append(",");
                    stringBuilder.append(bssid);
                }

                // Caps the entries: 10 results with maxWifiCount 3 give 3; zero or negative
                // maxWifiCount gives none.
                int length = arrayList.size() > maxWifiCount ? maxWifiCount : arrayList.size();
                for (int i = 0; i < length; i++) {
                    String wifi = formatScanResult(arrayList.get(i));
                    stringBuilder.append(wifi);
                }
            } catch (Exception e) {
                // An exception part-way keeps whatever was appended so far, so a partial summary
                // is returned.
                e.printStackTrace();
            }
            return stringBuilder.toString();
        } else {
            return null;
        }
    }

    /**
     * Reads Build.SERIAL through reflection; any Throwable, including a null field value, gives
     * "".
     */
    public static String getSerialNumber() {
        if (disabled) {
            return null;
        }

        String serial = "";
        try {
            return Build.class.getField("SERIAL").get(null).toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return serial;
    }

    /**
     * Shared by the Wi-Fi getters; null when there is no Context or no WifiManager. The system
     * service is taken from the application context.
     */
    private static WifiInfo getWifiInfo() {
        Context context = SnBaseLib.getInstance().getContext();
        if (context == null) {
            return null;
        }

        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = null;
        if (wifiManager != null) {
            wifiInfo = wifiManager.getConnectionInfo();
        }
        return wifiInfo;
    }

    /**
     * Formats one scan result as "||" plus URL-encoded SSID, a comma and URL-encoded BSSID; SSID
     * "Cafe Wifi" with BSSID "aa:bb" gives "||Cafe+Wifi,aa%3Abb". A blank SSID or BSSID becomes
     * "", and null input gives "".
     */
    public static String formatScanResult(ScanResult scanResult) {
        if (scanResult == null) {
            return emptyString;
        }

        StringBuilder builder = new StringBuilder();
        try {
            // The separator goes first so each entry is delimited from whatever precedes it; if
            // encoding throws, only the separator and any text already appended remain.
            builder.append("||");
            String ssid = StringUtil.isBlank(scanResult.SSID) ? emptyString
                    : URLEncoder.encode(scanResult.SSID, "UTF-8");
            String bssid = !StringUtil.isBlank(scanResult.BSSID) ?
                    URLEncoder.encode(scanResult.BSSID, "UTF-8") : emptyString;
            builder.append(ssid);
            builder.append(",");
            builder.append(bssid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return builder.toString();
    }
}
