/*
 * Singleton that holds per-session state, writes launch, event, activity and session-end rows to
 * the local tables, and uploads them. beginSession starts a session with a new key and a launch
 * row. endSession writes the terminate row and resets state, and restartSession begins a new
 * session only after one has ended. Each event or activity record raises a counter. Once the sum
 * exceeds 10 with auto-send on, maybeSend starts a SendThread that posts a gzipped JSON header and
 * body, and on HTTP 200 the uploaded sessions' rows are deleted. The sending flag under lock
 * limits that path to one upload at a time, but direct sendLogs calls bypass it.
 */
package app.stats.core;

import android.content.Context;
import android.text.TextUtils;

import app.logger.storage.ActivityTable;
import app.logger.storage.CrashTable;
import app.logger.storage.DatabaseHelper;
import app.logger.storage.EventTable;
import app.logger.storage.LaunchTable;
import app.logger.storage.TerminateTable;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;

import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class LogManager
{

    private static final String TAG = "LogManager";
    /**
     * Set once by getOrCreate and read by the static lifecycle hooks and StatTracker.
     */
    private static LogManager instance = null;
    private SecureRandom random = null;
    private final String serverUrl;
    private Context context = null;
    private String channel = "";
    private String fromSource = "";
    private String appKey = "";
    private String wmId = "";
    private String resolution = null;
    private String carrier = null;
    private String access = null;
    private final String osName = "Android OS";
    private String osVersion = null;
    private final String statVersion = "3.0.1";
    private String macAddress = null;
    private String deviceId = null;
    private String imei = null;
    private String uid = null;
    private String newUid = null;
    private String deviceModel = null;
    private String sessionKey = null;
    private int eventCount = 0;
    /**
     * Both counts drop by the number of rows deleted after a successful upload.
     */
    private int activityCount = 0;
    private final int maxEvents = 10;
    /**
     * Start time of the current session; 0 means no session. markPauseEnd shifts it forward.
     */
    private long lastTimeMillis = 0;
    private long activityStart = 0;
    private long pauseStart = 0;
    /**
     * The database helper shared by the storage tables through getDeviceInfo.
     */
    private static DatabaseHelper deviceInfo = null;
    private boolean autoSend = true;
    private boolean pendingInit = true;   // set when a session ends; restartSession then re-reads carrier and access
    private final String blank = "";
    /**
     * Guards sending. onSendResult clears the flag and notifies under this monitor.
     */
    public Object lock = new Object();
    private boolean sending = false;

    private LogManager(Context context, String databasefile, String deviceId)
    {
        boolean testing = false;
        // The flag is fixed false, so the second URL is the one used.
        serverUrl = (testing ? "http://203.0.113.35/mstat" : "http://stats.example/mstat");
        this.context = context;
        LogManager.deviceInfo = DatabaseHelper.getInstance(context, databasefile);
        // 初始化deviceInfo
        initDeviceInfo(deviceId);
    }

    class SendThread extends Thread
    {

        private SendCallback callback = null;
        /**
         * Filled while buildPayload runs and then handed to the callback, so the deletes target
         * exactly the sessions that were uploaded.
         */
        private ArrayList<String> sessions = new ArrayList<String>(2);

        public SendThread(SendCallback callback)
        {
            this.callback = callback;
        }

        /**
         * The callback runs on the sender thread before sending is cleared, so row deletion and
         * count updates finish before maybeSend can start another upload.
         */
        protected void onSendResult(Boolean ok)
        {
            if (callback != null)
            {
                callback.onComplete(ok, sessions);
            }
            synchronized (lock)
            {
                sending = false;
                lock.notify();
            }
        }

        public void run()
        {
            // json is null if serialising ran out of memory, and postPayload then returns false.
            String json = buildPayload(sessions);
            Boolean ok = postPayload(json, serverUrl);
            onSendResult(ok);
        }
    }

    public long getLastTimeMillis()
    {
        return lastTimeMillis;
    }

    private long beginSession(Boolean sendNow)
    {
        lastTimeMillis = System.currentTimeMillis();
        // The key is one random digit, then uid, then the date-time string. For example, digit 7
        // and uid "abc" give "7abc" followed by the current date and time.
        sessionKey = String.format("%01d%s%s", random.nextInt(10), uid, DeviceInfo.getDateTime());
        long ret = LaunchTable.insert(sessionKey);
        // This send does not check or set the sending flag.
        if (sendNow) sendLogs();
        return ret;
    }

    public static void onStop()
    {
        // Does nothing before initialisation, and any exception is swallowed so the caller is
        // never interrupted.
        try
        {
            if (instance != null)
            {
                instance.endSession();
            }
        } catch (Exception e)
        {
        }
    }

    public static void onStart()
    {
        try
        {
            if (instance != null)
            {
                instance.startSession();
            }
        } catch (Exception e)
        {
        }
    }

    private void resetSession()
    {
        // Clearing sessionKey means activity rows recorded before the next beginSession carry a
        // null session id.
        lastTimeMillis = 0;
        activityStart = 0;
        pauseStart = 0;
        sessionKey = null;
        eventCount = 0;
        activityCount = 0;
    }

    /**
     * The arguments matter only on the first call, because later calls return the existing
     * instance.
     */
    private static LogManager getOrCreate(Context context, String databasefile, String deviceId)
    {
        if (instance == null)
        {
            synchronized (LogManager.class)
            {
                if (instance == null)
                {
                    instance = new LogManager(context, databasefile, deviceId);
                }
            }
        }
        return instance;
    }

    /**
     * Applied on every call, so each config overrides the previous fields. uid and newUid keep the
     * device id from first construction, even though deviceId is replaced here.
     */
    public static LogManager initWithConfig(LogConfig config)
    {
        LogManager.getOrCreate(config.getContext(), config.getDbName(), config.getDeviceId());
        LogManager mgr = LogManager.getInstance();
        if (null != mgr)
        {
            mgr.appKey = config.getAppKey();
            mgr.fromSource = config.getFromSource();
            mgr.wmId = config.getWmCode();
            mgr.channel = config.getChannelCode();
            mgr.autoSend = config.getAutoSend();
            mgr.deviceId = config.getDeviceId();
        }
        return LogManager.getInstance();
    }

    private JSONObject buildBody(ArrayList<String> sessions)
    {
        JSONObject jo = new JSONObject();

        try
        {
            jo.put("terminate", TerminateTable.collectTerminates(sessions));
            jo.put("event", EventTable.queryAll(sessions));
            // The current session's launch row is excluded, so it stays until its session is
            // uploaded after ending. Any exception leaves a partially filled body.
            jo.put("launch", LaunchTable.queryExcluding(sessions, sessionKey));
        } catch (Exception e)
        {
        }

        return jo;
    }

    public static DatabaseHelper getDeviceInfo()
    {
        return LogManager.deviceInfo;
    }

    public static LogManager getInstance()
    {
        return LogManager.instance;
    }

    /**
     * Builds a JSON object with "body" and "header" entries; returns null if toString runs out of
     * memory.
     */
    private String buildPayload(ArrayList<String> sessions)
    {
        JSONObject payload = new JSONObject();
        try
        {
            JSONObject body = buildBody(sessions);
            payload.put("body", body);

            JSONObject header = buildHeader();
            payload.put("header", header);

        } catch (JSONException ignored)
        {
        }

        String json = null;
        try
        {
            json = payload.toString();

        } catch (OutOfMemoryError e)
        {
            e.printStackTrace();
        }
        return json;
    }

    private void initDeviceInfo(String deviceId)
    {
        DeviceInfo deviceInfo = DeviceInfo.getInstance(context);

        resolution = deviceInfo.getResolution();
        carrier = deviceInfo.getCarrier();
        access = deviceInfo.getNetworkType();
        osVersion = android.os.Build.VERSION.RELEASE;
        macAddress = deviceInfo.getMacAddress();
        deviceModel = android.os.Build.MODEL;
        this.deviceId = deviceId;
        String imeiValue = null;
        try
        {
            imeiValue = deviceInfo.getImei();
        } catch (Exception e)
        {
            e.printStackTrace();
            // If getImei throws, the IMEI becomes an empty string.
            imeiValue = blank;
        }
        this.imei = imeiValue;

        // uid and newUid both start as the device id. They feed session keys, event keys and the
        // header.
        this.uid = this.deviceId;
        this.newUid = this.uid;

        // random is created here, so session and event keys need the constructor to have finished.
        random = new SecureRandom();
    }

    private void maybeSend()
    {
        // Strictly more than 10. The counts drop only after a successful upload deletes rows, so
        // until then every new record starts another send once the previous one has finished.
        if (((this.eventCount + this.activityCount) > maxEvents) && autoSend)
        {
            // The check and the set happen together under the lock, so only one SendThread starts
            // from this path until onSendResult clears the flag.
            synchronized (lock)
            {
                if (sending) return;
                sending = true;
            }
            sendLogs();
        }
    }

    public long startSession()
    {
        return beginSession(autoSend);
    }

    /**
     * Only records the activity start time. With flushData, it also ends the session and returns
     * endSession's result; otherwise it returns 0.
     */
    public long markActivity(String className, Boolean flushData)
    {
        activityStart = System.currentTimeMillis();
        if (flushData)
        {
            return endSession();
        } else
        {
            return 0;
        }
    }

    public void markPauseStart()
    {
        // The first pause start wins, so repeated calls before markPauseEnd do not move it.
        if( pauseStart <= 0) {
            pauseStart = System.currentTimeMillis();
        }
    }

    // shifts the session and activity start times forward by the paused duration
    public void markPauseEnd()
    {
        if (pauseStart  > 0) {
            long now = System.currentTimeMillis();
            long dur = now - pauseStart;
            pauseStart = 0;
            if ( dur > 0) {
                if (lastTimeMillis > 0) {
                    lastTimeMillis += dur;
                    // Shifted times are clamped to now. Example: a session began 100 s ago and was
                    // paused for 30 s, so lastTimeMillis moves 30 s later and the elapsed time
                    // becomes 70 s.
                    if (lastTimeMillis > now) {
                        lastTimeMillis = now;
                    }
                }
                if(activityStart > 0) {
                    activityStart += dur;
                    if (activityStart > now) {
                        activityStart = now;
                    }
                }
            }
        }
    }

    public void setLastTimeMillis(long time)
    {
        lastTimeMillis = time;
    }

    public long endSession()
    {
        // Arms restartSession, which begins a session only while this flag is set.
        pendingInit = true;   // set pending when one session termed.
        // Passes the session start time. saveTerminate turns it into an elapsed duration, and with
        // no session (a null key) it writes nothing and returns 0.
        long ret = TerminateTable.saveTerminate(sessionKey, lastTimeMillis);
        resetSession();
        return ret;
    }

    public Boolean postPayload(String json, String url)
    {
        // Returns true only for HTTP 200. An empty json or url, any exception or an out-of-memory
        // error gives false, and the connection is always disconnected.
        if (!TextUtils.isEmpty(json) && !TextUtils.isEmpty(url))
        {
            HttpURLConnection conn = null;
            Boolean ret = false;
            try
            {
                URL pu = new URL(url);
                // the setting blog.server takes the upload as a proxy would (as the app's own requests)
                HttpUrl server = HttpUrl.parse(System.getProperty("blog.server", ""));
                // HttpUrl.parse returns null for an empty or unparseable value, which gives a
                // direct connection.
                conn = (HttpURLConnection) (server == null ? pu.openConnection() : pu.openConnection(
                        new Proxy(Proxy.Type.HTTP, new InetSocketAddress(server.host(), server.port()))));
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                conn.setInstanceFollowRedirects(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Charset", "UTF-8");

                byte[] payload = json.getBytes("utf-8");
                // The header says gzip, so the payload must be compressed before it is written.
                conn.setRequestProperty("Content-Encoding", "gzip");
                conn.setRequestProperty("Accept-Encoding", "gzip");
                payload = DeviceInfo.gzip(payload);

                OutputStream stream = conn.getOutputStream();
                stream.write(payload);
                stream.flush();
                int code = conn.getResponseCode();

                ret = (code == 200);
            } catch (RuntimeException e)
            {
            } catch (Exception e)
            {
            } catch (OutOfMemoryError e)
            {
            } finally
            {
                if (conn != null)
                {
                    conn.disconnect();
                }
            }
            return ret;
        }
        return false;
    }

    interface SendCallback
    {

        void onComplete(boolean ok, ArrayList<String> sessions);
    }

    public void sendLogs()
    {
        // On success, rows for the uploaded keys are deleted from the event, activity, launch and
        // terminate tables, and the counters drop by the rows deleted. On failure, the rows remain
        // for a later upload.
        SendCallback callback = new SendCallback()
        {

            @Override
            public void onComplete(boolean ok, ArrayList<String> keys)
            {
                if (ok)
                {
                    try
                    {
                        long deleted = EventTable.deleteBySessionIds(keys);
                        eventCount -= deleted;

                        deleted = ActivityTable.deleteBySessionIds(keys);
                        activityCount -= deleted;
                        deleted = LaunchTable.deleteBySessionIds(keys);

                        deleted = TerminateTable.deleteSessions(keys);
                    } catch (Exception e)
                    {
                    }
                }
            }
        };

        SendThread sender = new SendThread(callback);
        // Every call starts a new thread.
        sender.start();
    }

    public long recordLaunch(String packageName, String publisher, String version)
    {
        long ret = 0;
        // Uses newUid, falling back to deviceId when newUid is empty.
        if (!TextUtils.isEmpty(newUid))
        {
            ret = CrashTable.insert(newUid, packageName, publisher, version);
        } else
        {
            ret = CrashTable.insert(deviceId, packageName, publisher, version);
        }
        return ret;
    }

    public long recordUserActionEvent(String event)
    {
        eventCount += 1;
        // The event key follows the same format as a session key: random digit, uid, date-time.
        long ret = EventTable.insert(String.format("%01d%s%s", random.nextInt(10), uid, DeviceInfo.getDateTime()), "useraction", event);
        // maybeSend runs after the insert, so the new row can be part of the upload it starts.
        maybeSend();
        return ret;
    }

    public long recordEventWithArgs(String category, String event, String... paramsAndParams)
    {
        eventCount += 1;
        long ret = EventTable.insert(String.format("%01d%s%s", random.nextInt(10), uid, DeviceInfo.getDateTime()), category, event, paramsAndParams);
        maybeSend();
        return ret;
    }

    // after a session has ended, re-reads carrier and access before beginning a new session
    public long restartSession(Boolean sendNow)
    {
        long ret = 0;
        // Without a preceding endSession this returns 0 and keeps the current session.
        if(pendingInit) {
            DeviceInfo deviceInfo = DeviceInfo.getInstance(context);

            this.carrier = deviceInfo.getCarrier();
            this.access = deviceInfo.getNetworkType();
            pendingInit = false;
            ret = beginSession(sendNow);
        }
        return ret;
    }

    public long recordActivity(String name)
    {
        this.activityCount += 1;
        // Written under the current session key with the start time from markActivity, adjusted
        // for pauses.
        long ret = ActivityTable.insert(this.sessionKey, name, this.activityStart);
        maybeSend();
        return ret;
    }

    public String getChannel()
    {
        return channel;
    }

    public String getFromSource()
    {
        return fromSource;
    }

    public JSONObject buildHeader()
    {
        JSONObject header = new JSONObject();
        try
        {
            // Android's JSONObject.put with a null value removes the key, so unset fields are left
            // out of the header.
            header.put("resolution", resolution);

            header.put("carrier", carrier);
            header.put("access", access);

            header.put("chwm", channel);
            header.put("os", osName);

            header.put("os_version", osVersion);
            header.put("from", fromSource);
            header.put("stat_version", statVersion);
            header.put("appkey", appKey);
            header.put("mac", macAddress);

            header.put("device_id", deviceId);
            header.put("wm", wmId);
            header.put("imei", imei);
            header.put("uid", uid);
            header.put("new_uid", newUid);

            header.put("model", deviceModel);

        } catch (JSONException e)
        {
        }
        return header;
    }

    public String getWmCode()
    {
        return wmId;
    }

    public Boolean isAppForeground()
    {
        DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
        // Both checks must pass: own process at foreground importance and the top task's activity
        // in this package.
        return deviceInfo.isAppInForeground() && deviceInfo.isTopActivityInApp();
    }

    public boolean isAutoSend()
    {
        return autoSend;
    }

}
