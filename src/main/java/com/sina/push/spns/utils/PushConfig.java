/*
 * A process-wide singleton over one SharedPreferences file. Every getter reads the file afresh and
 * every setter writes its keys with apply, so values survive restarts and, apart from the logging
 * flag, nothing is cached in fields. init stores the startup values, and the server-assigned ids
 * are written as they arrive. Derived strings such as the intent actions, the user agent and the
 * request extra are rebuilt from the stored keys on each call.
 */
package com.sina.push.spns.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.sina.push.spns.service.SinaPushService;

/**
 * The push SDK's settings, kept in the prefs file "sina_push_spns_pref": what
 * PushSystemMethod.initialize was given, the switches, the ids the server hands out (gdid, aid)
 * and the user's gsid/uid. The intent actions of the SDK's services follow from the app id.
 */
public class PushConfig {

    public static final String PREF_FILE = "sina_push_spns_pref";
    /** The protocol version sent at connect, auth and login (an integer). */
    private static final String SDK_VERSION = "100";

    private static PushConfig instance;

    private final Context context;
    private final SharedPreferences prefs;

    private PushConfig(Context context) {
        // Keeps the application context when there is one, so this long-lived singleton does not
        // keep a caller's Activity or Service alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.prefs = this.context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        // PushLog.loggable is a static field that starts over in each process, so the saved switch
        // is restored on first use.
        PushLog.loggable = prefs.getBoolean("key.loggable", false);
    }

    /**
     * Only the first call's Context is used; later calls return the same instance whatever they
     * pass.
     */
    public static synchronized PushConfig getInstance(Context context) {
        if (instance == null) {
            instance = new PushConfig(context);
        }
        return instance;
    }

    /**
     * The app key is the app's push id: messages carry it as their app id, and the intent actions
     * end with it.
     */
    public void init(String appKey, String appSec, String deviceId, String channel, String version,
                     String packageName, String s, String c) {
        // appKey is stored twice, as key.appid and key.appkey, so getAppId and getAppKey agree
        // after init. One apply commits all nine keys together.
        prefs.edit().putString("key.appid", appKey).putString("key.appkey", appKey)
                .putString("key.appsec", appSec).putString("key.deviceid", deviceId)
                .putString("key.channel", channel).putString("key.version", version)
                .putString("key.package", packageName).putString("key.weibo.s", s)
                .putString("key.weibo.c", c).apply();
    }

    public String getAppId() {
        // Null until init has run, so init must precede the action getters, which append this
        // value.
        return prefs.getString("key.appid", null);
    }

    public String getAppKey() {
        // Empty rather than null before init, unlike getAppId.
        return prefs.getString("key.appkey", "");
    }

    /** Both switches on: the push may run (setCanPushFlag 1) and the service is enabled. */
    public boolean isEnabled() {
        // canpush defaults to "0" and enabled to false, so a fresh install stays off until both
        // are set. Any flag other than exactly "1" counts as off.
        return "1".equals(prefs.getString("key.canpush", "0"))
                && prefs.getBoolean("key.service.enabled", false);
    }

    public void setCanPushFlag(String flag) {
        prefs.edit().putString("key.canpush", flag).apply();
    }

    public void setPushServiceEnabled(boolean enabled) {
        prefs.edit().putBoolean("key.service.enabled", enabled).apply();
    }

    public void setPushLoggable(boolean loggable) {
        // Updates the static flag at once and saves it so that the constructor restores it in the
        // next process.
        PushLog.loggable = loggable;
        prefs.edit().putBoolean("key.loggable", loggable).apply();
    }

    public String getDebugInfo() {
        // Reports the raw stored flag, "0" when it was never set.
        return "canpush=" + prefs.getString("key.canpush", "0") + ",loggable=" + PushLog.loggable;
    }

    /** The action of the SDK's SinaPushService. */
    public String getServiceAction() {
        // For app id 123 this gives com.sina.push.service.action.123.
        return "com.sina.push.service.action." + getAppId();
    }

    /** The action of the app's receiving service (a PushMsgRecvService). */
    public String getAppAction() {
        return "com.sina.push.msgrecv.action." + getAppId();
    }

    /** A slave is another app's push service: it answers the same service action. */
    public String getSlaveAction() {
        // Returns exactly getServiceAction's string, so a change to one changes both.
        return getServiceAction();
    }

    public String getServiceClassName() {
        return SinaPushService.class.getName();
    }

    /** Tells this app's push service from another app's: its package. */
    public String getKey() {
        // Falls back to this app's own package name until init stores one.
        return prefs.getString("key.package", context.getPackageName());
    }

    public String getAid() {
        // Empty when no aid was stored, and hasAid treats empty as absent.
        return prefs.getString("key.aid", "");
    }

    public void setAid(String aid) {
        prefs.edit().putString("key.aid", aid).apply();
    }

    public void setAidData(String data) {
        prefs.edit().putString("key.aid.data", data).apply();
    }

    public boolean hasAid() {
        // TextUtils.isEmpty counts both null and "" as no aid.
        return !TextUtils.isEmpty(getAid());
    }

    public String getGdid() {
        // Empty until setGdid stores the server's value.
        return prefs.getString("key.gdid", "");
    }

    public void setGdid(String gdid) {
        prefs.edit().putString("key.gdid", gdid).apply();
    }

    /** The device's serial as the server knows it: the hashed fingerprint, else the hashed id. */
    public String getDeviceSerial() {
        String serial = PushUtils.getDeviceFingerprint(context);
        // String.valueOf keeps hash from ever receiving null; the result is 32 hex digits unless
        // hashing fails.
        return serial != null ? serial : HashUtil.hash(String.valueOf(getDeviceId()));
    }

    public String getDeviceId() {
        return prefs.getString("key.deviceid", "");
    }

    public String getDeviceType() {
        return Build.MODEL;
    }

    public String getToken() {
        // The token is the stored device id itself, unchanged.
        return getDeviceId();
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    public String getClientUa() {
        // Joins manufacturer-model, package key, app version, Android release and language with
        // double underscores, as M-X__pkg__ver__android__android<release>__<lang>. A stored
        // key.lang overrides the locale.
        return Build.MANUFACTURER + "-" + Build.MODEL + "__" + getKey() + "__"
                + prefs.getString("key.version", "") + "__android__android" + Build.VERSION.RELEASE
                + "__" + prefs.getString("key.lang", PushUtils.getLocale(context));
    }

    /** The channel and the s/c values of the app, for the HTTP pull. */
    public String getRequestExtra() {
        // Missing values become empty, giving wm=&s=&c= before init.
        return "wm=" + prefs.getString("key.channel", "") + "&s=" + prefs.getString("key.weibo.s", "")
                + "&c=" + prefs.getString("key.weibo.c", "");
    }

    public String getGsid() {
        // Empty until setGsid stores one; getUid below follows the same rule.
        return prefs.getString("key.gsid", "");
    }

    public void setGsid(String gsid) {
        prefs.edit().putString("key.gsid", gsid).apply();
    }

    public String getUid() {
        return prefs.getString("key.uid", "");
    }

    public void setUid(String uid) {
        prefs.edit().putString("key.uid", uid).apply();
    }

    /** As the HTTP pull's connectType left it: 0 and 2 keep the pull going. */
    public int getConnectionStatus() {
        // 0 when never set, which by the rule above keeps the pull going.
        return prefs.getInt("key.connection.status", 0);
    }

    public void setConnectionStatus(Integer status) {
        prefs.edit().putInt("key.connection.status", status).apply();
    }

    /**
     * putString and putInt write any key to the same file, so values without a named accessor live
     * beside the others; reusing a named key here overwrites it.
     */
    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }
}
