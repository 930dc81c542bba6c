/*
 * Derives device identifiers, caches them in static fields and keeps some in shared preferences.
 * getDeviceId returns a stored random id only when a stored flag is set and that id is not blank;
 * otherwise it returns the v0 id built by readSerialV2. readSerialV2 tries, in order, a stored v2
 * value, the stored serial if isValidSerial accepts it, a hash of the wifi id and MAC, and finally
 * getCompositeId. getDeviceIdV1 uses readSerial instead, which saves the wifi-derived hash under
 * the duplicate key. The two serial caches are filled under a lock on the class after an unlocked
 * check.
 */
package app.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import app.util.common.HashUtil;

import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;

/**
 * 设备id工具类.
 */
public class DeviceId {
    /** sp name sina_push_spns_pref.*/
    public static final String SPNS_PREF_FILE = "sina_push_spns_pref";
    /**
     * Preference file that holds both the random-id flag and the random id read by
     * readRandomDeviceId.
     */
    private static final String CRASH_PREF_FILE = "android_crash_add_page_msg";
    /** sp是否使用随机key use_random_device_sp. */
    private static final String USE_RANDOM_DEVICE_KEY = "use_random_device_sp";
    private static final String RANDOM_DEVICE_ID_KEY = "random_device_id_sp";

    /** SERIAL 序列号字段.*/
    private static final String SERIAL_KEY = "key.device.serial";
    //device id v2
    private static final String SERIAL_2_KEY = "key.device.serial_2";

    /**
     * Written by readSerial when neither stored serial key has a value, so later reads find the
     * wifi-derived hash here.
     */
    private static final String SERIAL_DUP_KEY = "key.device.serial.dup";

    /** deviceid v0程序cachedeviceid. */
    private static String cachedDeviceId = "";
    /** deviceid v1程序cachedeviceid. */
    private static String cachedDeviceIdV1 = "";

    /** deviceid v2程序 cachedeviceid. */
    private static volatile String cachedSerialV2;

    /** deviceid v1程序cache serial. */
    private static volatile String cachedSerial;
    /**
     * Null until the first getCompositeId call, then reused for the life of the process.
     */
    private static String cachedCompositeId;
    /** Boolean 是否使用随机key.*/
    private static Boolean useRandomDeviceFlag = null;

    private static boolean isUseRandomDevice() {
        Boolean random = loadUseRandomDeviceFlag();
        return random != null && random ? true : false;
    }

    /**
     * 聚合id 拼接序列号 android id,wifi mac ,cache
     * DeviceId
     */
    public static String getCompositeId() {
        // Joins serial, Android id, MAC, wifi id, a random part, manufacturer and model with "-|-"
        // and hashes the result.
        if (cachedCompositeId == null) {
            String name = DeviceInfo.getSerialNumber();
            String androidId = DeviceInfo.getAndroidId();
            String mac = DeviceInfo.getMacAddress();
            String wifi = DeviceInfo.getDeviceId2();
            String random="";
            // A UUID is added only when all four hardware values are invalid, so on such devices
            // each new process gets a different composite id.
            if(DeviceInfo.isInvalidString(wifi) && DeviceInfo.isInvalidMac(mac) && DeviceInfo.isUnknownValue(name) && DeviceInfo.isInvalidAndroidId(androidId)){
                random=UUID.randomUUID().toString();
            }
            String model=DeviceInfo.getModel();
            cachedCompositeId = name+"-|-"+androidId+"-|-"+mac+"-|-"+wifi+"-|-"+random+"-|-"+DeviceInfo.getManufacturer()+"-|-"+model;
            // The separators make the joined string non-empty, so the hash is always applied.
            if(!TextUtils.isEmpty(cachedCompositeId)) {
                cachedCompositeId = HashUtil.hash(cachedCompositeId);
            }
        }
        return cachedCompositeId;
    }

    /**
     * Any exception, from the service lookup or the connection info, gives null instead of a key.
     */
    private static String readWifiMac() {
        try {
            return buildDeviceKey(DeviceInfo.getDeviceId2(), ((WifiManager) SnBaseLib.getInstance()
                    .getContext().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()
                    .getMacAddress());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String readSerial() {
        if (!TextUtils.isEmpty(cachedSerial)) {
            return cachedSerial;
        }

        // The lock plus the volatile field let only one thread do the preference reads and the
        // write; a second caller sees the stored value.
        synchronized (DeviceId.class) {
            if (!TextUtils.isEmpty(cachedSerial)) {
                return cachedSerial;
            }

            cachedSerial = PrefUtils.getString(SPNS_PREF_FILE, SERIAL_KEY, null);
            if (!TextUtils.isEmpty(cachedSerial)) {
                return cachedSerial;
            }

            cachedSerial = PrefUtils.getString(SPNS_PREF_FILE, SERIAL_DUP_KEY, null);
            if (!TextUtils.isEmpty(cachedSerial)) {
                return cachedSerial;
            }

            // If this is null, null is also saved, and cachedSerial stays empty, so the next call
            // runs the whole lookup again.
            cachedSerial = readWifiMac();

            PrefUtils.putString(SPNS_PREF_FILE, SERIAL_DUP_KEY, cachedSerial);
        }

        return cachedSerial;
    }

    private static String readSerialV2() {
        if (!TextUtils.isEmpty(cachedSerialV2)) {
            return cachedSerialV2;
        }

        synchronized (DeviceId.class) {
            if (!TextUtils.isEmpty(cachedSerialV2)) {
                return cachedSerialV2;
            }

            cachedSerialV2 = PrefUtils.getString(SPNS_PREF_FILE, SERIAL_2_KEY, null);
            if (!TextUtils.isEmpty(cachedSerialV2)) {
                return cachedSerialV2;
            }

            // The old serial key is reused only if it is not empty and is not the hash of a known
            // placeholder pair.
            String serial = PrefUtils.getString(SPNS_PREF_FILE, SERIAL_KEY, null);
            if (TextUtils.isEmpty(serial) || !isValidSerial(serial)) {
                serial = readWifiMac();
            }

            // An invalid wifi hash, including null, falls through to the composite id, so the v2
            // id ends up non-empty.
            if (!isValidSerial(serial)) {
                cachedSerialV2 = getCompositeId();
            } else {
                cachedSerialV2 = serial;
            }
        }

        return cachedSerialV2;
    }

    /**
     * For example, wifi "a" and mac "b" hash the string "a_b_" followed by the manufacturer, "_"
     * and the model.
     */
    private static String buildDeviceKey(String wifi, String mac) {
        String info = wifi + "_" + mac + "_" + Build.MANUFACTURER + "_" + Build.MODEL;
        return HashUtil.hash(info);
    }

    private static String readRandomDeviceId() {
        return PrefUtils.getString(CRASH_PREF_FILE, RANDOM_DEVICE_ID_KEY, null);
    }

    public static String getDeviceId() {
        String deviceid = "";
        if (isUseRandomDevice()) {
            deviceid = readRandomDeviceId();
            // A blank stored random id falls back to the v0 id, so a set flag with no stored id
            // behaves like an unset flag.
            if (StringUtil.isBlank(deviceid)) {
                deviceid = getDeviceIdV0();
            }
        } else {
            deviceid = getDeviceIdV0();
        }
        return deviceid;
    }

    public static String getDeviceIdV1() {
        if (!StringUtil.isBlank(cachedDeviceIdV1)) {
            return cachedDeviceIdV1;
        }
        cachedDeviceIdV1 = readSerial();
        // Null becomes "", and because the cache check uses isBlank, the next call tries
        // readSerial again.
        if (cachedDeviceIdV1 == null) {
            cachedDeviceIdV1 = "";
        }
        Log.d("BASE", "device id v1: " + cachedDeviceIdV1);
        return cachedDeviceIdV1;
    }

    private static String getDeviceIdV0() {
        if (!StringUtil.isBlank(cachedDeviceId)) {
            return cachedDeviceId;
        }
        cachedDeviceId = readSerialV2();
        if (cachedDeviceId == null) {
            cachedDeviceId = "";
        }
        Log.d("BASE", "deviceid: " + cachedDeviceId);
        return cachedDeviceId;
    }

    /**
     * Reads Build.SERIAL by reflection; any Throwable, including a missing field, gives "".
     */
    private static String readSystemSerial() {
        try {
            Class<?> c = Build.class;
            Field serial = c.getField("SERIAL");
            Object invoke = serial.get(null);
            return invoke.toString();
        } catch (Throwable e) {
        }
        return "";
    }

    /**
     * Compares id against the hash of every placeholder wifi and MAC pair; for example, 3 wifi
     * entries and 4 MAC entries cost 12 hashes per call.
     */
    public static boolean matchesKnownId(String id) {
        List<String> wifis = DeviceInfo.invalidStrings;
        List<String> macs = DeviceInfo.invalidMacAddresses;

        for (String wifi : wifis) {
            for (String mac : macs) {
                String fakeWifi = wifi;
                String fakeMac = mac;
                String key = buildDeviceKey(fakeWifi, fakeMac);
                if (id.equals(key)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Boolean loadUseRandomDeviceFlag() {
        if (useRandomDeviceFlag == null) {
            useRandomDeviceFlag = PrefUtils.getBoolean(CRASH_PREF_FILE, USE_RANDOM_DEVICE_KEY, false);
        }

        return useRandomDeviceFlag;
    }

    /**
     * A serial is valid when it is non-empty and matches no placeholder hash; an exception during
     * the check also counts as invalid.
     */
    public static boolean isValidSerial(String serial) {
        if (TextUtils.isEmpty(serial)) {
            return false;
        }

        try {
            return !matchesKnownId(serial);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

}
