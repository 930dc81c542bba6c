/*
 * Holds, process-wide, the device, app and configuration values that log events and uploads read.
 * setup() sets the cache folder, scans the device on the first call, copies the SIMAConfig fields
 * and derives deviceid. The update* methods change single values afterwards. The device id did
 * prefers the IMEI; without one it is read from a fake_did file under bipFolder, and when that
 * read yields an empty string a random hex id is generated and written to that file. neType is
 * recomputed from the active connection by updateNetworkInfo.
 */
package com.sina.simasdk.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.sina.simasdk.SIMAConfig;
import com.sina.simasdk.utils.MD5Utils;
import com.sina.simasdk.utils.SNLogUtils;
import com.sina.simasdk.utils.SNPackageUtils;

import java.io.File;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;

import org.json.JSONObject;

public class SNLogGlobalPrams {

    public static final String PLATFORM = "aphone";
    public static final long BLOCK_SIZE = 50 * 1024;
    private static SNLogGlobalPrams sharedInstance = new SNLogGlobalPrams();

    /**
     * This is the fraction of maxCount that the non-instant table must exceed before mobile
     * connections upload, e.g. 1000 * 0.8 = 800 rows.
     */
    public static final float RATIO = 0.8f;

    private SNLogGlobalPrams() {

    }

    public String unid;
    public String appid;
    public String imei;
    public String carrier;
    public String mac;
    /**
     * Keeps "unknown" until updateNetworkInfo runs during the first device scan.
     */
    public String neType = "unknown";
    public String appver;
    public String useragent;
    public String rp;
    public String chwm;
    public String pn;
    public String did;

    public String bip_appKey;
    public String lbs;
    public String deviceid;
    public String userIp;
    public String uid;
    public String bip_uk;
    public String bip_pk;
    public String from;
    public JSONObject bip_ext;
    public String sessionId;
    /**
     * baseTimestamp and baseElapsedRealtime are written together in onSessionStart, pairing a
     * wall-clock reading with an elapsed-realtime reading taken at the same moment.
     */
    public long baseTimestamp;
    public long baseElapsedRealtime;
    public boolean realtimeevent;
    public boolean isHttps;
    public long serverTime;
    /**
     * Default 1000; setup replaces it only with a positive configured value.
     */
    public long maxCount = 1000;
    /**
     * Default 200 * 1024 = 204800; setup replaces it with any non-zero configured value,
     * updateMaxdata with any value.
     */
    public long maxdata = 200 * 1024;
    public String devLogServer;
    public boolean isDebug;
    public boolean isHttpsSetting;
    public boolean isAsync;

    /**
     * Static and set at the start of setup, because getDid and generateDid build the fake_did path
     * from it.
     */
    public static String bipFolder;

    public static SNLogGlobalPrams getInstance() {

        return sharedInstance;
    }

    /**
     * Turns null into an empty string; any other value is returned unchanged.
     */
    private static String getValue(String source){
        if (source == null){
            return "";
        }
        return source;
    }


    /**
     * Each device lookup has its own try block, so a lookup that throws blanks only its own field
     * and the rest still run. The outer catch covers the user agent and display steps. The order
     * matters: getDid reads imei, so imei is set first.
     */
    private void getDeviceInfo(Context c) {
        if (c == null) {
            return;
        }

        try {
            try {
                imei = "";
                TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
                // tm.getDeviceId() may return null, which leaves imei null and lets a later setup
                // call scan again.
                imei = tm.getDeviceId();

            } catch (Exception e) {
                e.printStackTrace();
                imei = "";
            }

            getDid(c);

            pn = "";

            try {
                WifiManager wifi = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
                mac = wifi.getConnectionInfo().getMacAddress();
            } catch (Exception e) {
                e.printStackTrace();
                mac = "";
            }

            try {
                TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
                String subscriberId = tm.getSubscriberId();
                // first five digits of the IMSI identify the carrier (MCC + MNC)
                if (subscriberId == null || subscriberId.length() < 5)
                    carrier = "";
                else
                    carrier = subscriberId.substring(0, 5);
            } catch (Exception e) {
                e.printStackTrace();
                carrier = "";
            }

            // Fills neType from the active connection as part of the first scan.
            updateNetworkInfo(c);

            try {
                PackageInfo info = SNPackageUtils.getPackageInfo();
                appver = info.versionName;
                appid = info.packageName;
            } catch (Exception e) {
                e.printStackTrace();
                appver = "";
                appid = "";
            }

            // Example result: "app.id/1.0 (Android 10; en_US; Maker Model/prod)"; a failed package
            // lookup leaves appid and appver empty, giving "/ (Android ...".
            useragent = appid + "/" + appver + " (Android " + Build.VERSION.RELEASE + "; " +
                    Locale.getDefault().toString() + "; " +
                    Build.MANUFACTURER + " " + Build.MODEL + "/" + Build.PRODUCT + ")";

            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            // Gives width x height in pixels, e.g. "1080x1920".
            rp = String.format("%dx%d", dm.widthPixels, dm.heightPixels);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fallback order: a non-empty imei; else the text read from bipFolder/fake_did; else a newly
     * generated id written back to that file. An exception anywhere on the file path leaves did
     * empty.
     */
    private void getDid(Context context){

        if (!TextUtils.isEmpty(imei)){
            did = imei;
        } else {

            did = "";

            String filePath =  bipFolder +
                    File.separator + "fake_did";

            try {


                File fakeDidFile = SNLogUtils.openFile(filePath);

                did = SNLogUtils.readStringFromFile(fakeDidFile, "\n");

                if (did.isEmpty()) {

                    generateFakeDid(fakeDidFile);

                }

            } catch (Exception e) {
                e.printStackTrace();

                did = "";

            }
        }
    }

    private void generateFakeDid(File file)   {

        byte[] buf = new byte[8];
        // Each byte is built from two random 4-bit values, the first shifted into the high nibble,
        // giving 8 random bytes that bytesToHexString turns into the id stored in did and the
        // file.
        Random random = new Random();
        for(int i = 0; i < buf.length; i++){
            buf[i] = (byte)((((random.nextInt() & 0x0F)) << 4) + (random.nextInt() & 0x0F));
        }

        did = MD5Utils.bytesToHexString(buf, null);

        SNLogUtils.writeStringToFile(file, did);

    }

    /**
     * Fills did only while it is still empty, and does nothing for a null context. It uses the
     * same IMEI-then-fake_did fallback as getDid, but reads the IMEI from TelephonyManager again
     * instead of using the imei field.
     */
    public void generateDid(Context context){

        if (context == null) {
            return;
        }

        if (!TextUtils.isEmpty(did)){
            return;
        } else {
            String IMEI = "";
            try {
                TelephonyManager TelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                IMEI = TelephonyMgr.getDeviceId();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                did = IMEI;

                // A null or empty IMEI falls through to the file fallback.
                if (TextUtils.isEmpty(did)) {

                   did = "";

                   String filePath =  bipFolder +
                            File.separator + "fake_did";

                    try {


                        File fakeDidFile = SNLogUtils.openFile(filePath);

                        did = SNLogUtils.readStringFromFile(fakeDidFile, "\n");

                        if (did.isEmpty()) {

                            generateFakeDid(fakeDidFile);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();

                        did = "";
                    }
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * A configured id wins after trimming. Null, empty or whitespace-only input such as "  " falls
     * back to an MD5 of imei, mac, manufacturer and model joined by underscores, so that value
     * depends on what getDeviceInfo collected.
     */
    private void updateDeviceId(String deviceId) {
        boolean bUsingBip = false;
        if (deviceId != null && !deviceId.isEmpty()) {
            deviceId = deviceId.trim();
            if (!deviceId.isEmpty()) {
                bUsingBip = true;
                deviceid = deviceId;
            }
        }

        if (!bUsingBip) {
            deviceid = MD5Utils.getMD5(String.format("%s_%s_%s_%s", imei, mac, Build.MANUFACTURER, Build.MODEL));
        }
    }

    public void setup(Context context, SIMAConfig simaConfig) {

        // Must be set before getDeviceInfo, because getDid reads it to find the fake_did file.
        bipFolder = context.getFilesDir().getAbsolutePath() + File.separator + "crossplt" + File.separator + "filecache" + File.separator + "bip";

        // A non-null imei left by an earlier setup skips the device scan.
        if (imei == null) {
            SNPackageUtils.getInstance().setContext(context);
            getDeviceInfo(context);
        }

        isDebug = simaConfig.isDebug;
        chwm = getValue(simaConfig.chwm);
        bip_pk = getValue(simaConfig.pk);
        bip_uk = getValue(simaConfig.uk);
        from = getValue(simaConfig.from);
        bip_appKey = getValue(simaConfig.appKey);

        unid = getValue(simaConfig.unid);
        // uid, lbs and ext go through the same path that later updateConfig calls use.
        updateConfig(simaConfig);

        updateDeviceId(simaConfig.deviceid);
        realtimeevent = simaConfig.realtimeevent;
        // A zero maxdata keeps the current value, while maxCount must be positive to replace the
        // default.
        if (simaConfig.maxdata != 0) {
            maxdata = simaConfig.maxdata;
        }

        if (simaConfig.maxCount > 0){
            maxCount = simaConfig.maxCount;
        }

        isHttps = simaConfig.isHttps;
        isHttpsSetting = simaConfig.isHttpsSetting;

        isAsync = simaConfig.isAsync;
    }

    public void updateAsync(boolean isAsync) {
        this.isAsync = isAsync;
    }

    /**
     * uid and lbs are replaced outright, but ext is merged. Keys from the new JSON overwrite or
     * add to bip_ext, and existing keys missing from it are kept. For example, ext {"a":1} and
     * then {"b":2} leaves a, b and sdkver. Missing or invalid ext JSON becomes an empty object. A
     * put that throws ends the merge and keeps the keys copied so far.
     */
    public void updateConfig(SIMAConfig simaConfig) {
        uid = getValue(simaConfig.uid);
        lbs = getValue(simaConfig.lbs);
        JSONObject ext;
        try {
            ext = new JSONObject(getValue(simaConfig.ext));
        } catch (Exception e){
            ext = new JSONObject();
        }

        if (bip_ext == null) {
            bip_ext = ext;
        } else {
            Iterator<String> keys = ext.keys();
            try {
                while (keys.hasNext()) {
                    String key = keys.next();
                    bip_ext.put(key, ext.get(key));
                }
            } catch (Exception e){
            }
        }

        try {
            // Stamped again after every merge, so the version key stays present whatever ext held.
            bip_ext.put("sdkver", "1.0.33");
        } catch (Exception e){
        }

    }

    /**
     * An empty host keeps the previous value; otherwise the result looks like "host:8080".
     */
    public void updateDevLogServer(String host, int port) {
        if (!TextUtils.isEmpty(host)) {
            devLogServer = String.format("%s:%d", host, port);
        }
    }

    public void updateLogServerIsHttps(boolean isHttps){
        this.isHttps = isHttps;
        isHttpsSetting = true;
    }

    public void updateMaxdata(long maxdata) {
        this.maxdata = maxdata;
    }

    /**
     * Maps the active connection to "wifi", "4G", "3G", "2G", "mobile" or "unknown"; with no
     * active network the result is "unknown". Mobile subtypes not listed below are judged by
     * subtype name: TD-SCDMA, WCDMA and CDMA2000 count as "3G", anything else as "mobile".
     */
    public void updateNetworkInfo(Context c) {
        ConnectivityManager cm = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        String networkType = "3G";
        if (info != null) {
            int type = info.getType();
            if (type == ConnectivityManager.TYPE_MOBILE) {
                String subtypeName = info.getSubtypeName();
                int subtype = info.getSubtype();
                switch (subtype) {
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        networkType = "4G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        networkType = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        networkType = "3G";
                        break;
                    default:
                        if (!"TD-SCDMA".equalsIgnoreCase(subtypeName)
                                && !"WCDMA".equalsIgnoreCase(subtypeName)
                                && !"CDMA2000".equalsIgnoreCase(subtypeName)) {
                            networkType = "mobile";
                        } else {
                            networkType = "3G";
                        }
                        break;
                }
            } else if (type == ConnectivityManager.TYPE_WIFI) {
                networkType = "wifi";
            } else {
                networkType = "unknown";
            }
        } else {
            networkType = "unknown";
        }
        neType = networkType;
    }

    public void updateRealtimeevent(boolean realtimeevent) {
        this.realtimeevent = realtimeevent;
    }

    public void updateSeverTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public void updateUserIP(String userIp) {
        this.userIp = getValue(userIp);
    }
}
