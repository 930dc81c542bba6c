/*
 * Acts as the singleton entry point that wires the SDK together and routes events. initWithParams
 * configures SNLogGlobalPrams, registers SIMALogger, initialises the database, starts both cache
 * managers and the session monitor, and becomes a no-op once a logger is registered. Single events
 * are first saved to the instant or non-instant table, then that manager's send() is triggered.
 * That work moves to a three-thread pool when async mode is on and the caller is the main thread.
 * The managers hand batches back through the list overloads of sendtoAll, which pass them to every
 * registered logger.
 */
package com.sina.simasdk.core;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.sina.simasdk.ISNLogger;
import com.sina.simasdk.SIMAConfig;
import com.sina.simasdk.cache.db.DBHelper;
import com.sina.simasdk.cache.db.table.InstantTable;
import com.sina.simasdk.cache.db.table.NonInstantTable;
import com.sina.simasdk.cache.manager.InstantCacheManager;
import com.sina.simasdk.cache.manager.NamedThreadFactory;
import com.sina.simasdk.cache.manager.NonInstantCacheManager;
import com.sina.simasdk.core.session.SNSessionMonitor;
import com.sina.simasdk.event.SIMABaseEvent;
import com.sina.simasdk.event.SIMACommonEvent;
import com.sina.simasdk.event.SNAppListEvent;
import com.sina.simasdk.event.SNBaseEvent;
import com.sina.simasdk.core.SIMALogger;
import com.sina.simasdk.sima.SIMAUploadTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SNLogManagerCore implements SNSessionMonitor.SNSessionListener {

    private static SNLogManagerCore logInstance = new SNLogManagerCore();

    /**
     * An empty list marks the core as not initialised; initWithParams and both session callbacks
     * test it.
     */
    private List<ISNLogger> mListLogger = new ArrayList<>();
    /**
     * Used only for saves requested from the main thread in async mode, so those database writes
     * run off that thread.
     */
    private ExecutorService mExecutor = Executors.newFixedThreadPool(3, new NamedThreadFactory("sendAsync"));

    private SNLogManagerCore() {

    }

    public static SNLogManagerCore getInstance() {

        return logInstance;
    }

    /**
     * Searches linearly by getName(). It returns null for a null name or no match, and returns the
     * first match when names repeat.
     */
    private ISNLogger getLogger(String loggerName) {

        if (mListLogger == null || loggerName == null) {

            return null;
        }

        for (ISNLogger logger : mListLogger) {

            if (loggerName.equals(logger.getName())) {

                return logger;
            }
        }

        return null;
    }

    /**
     * Session markers travel as ordinary instant events whose method is "sys".
     */
    private void sendSessionEvent(boolean isStartSession) {
        String action = isStartSession ? "_SessionStart" : "_SessionEnd";
        SIMABaseEvent event = new SIMACommonEvent(action, "sys");
        event.setEventMethod("sys");
        sendtoAll(event);
    }

    public static void updateDevLogServer(String host, int port) {
        SNLogGlobalPrams.getInstance().updateDevLogServer(host, port);
    }

    public static void updateLogServerIsHttps(boolean isHttps){
        SNLogGlobalPrams.getInstance().updateLogServerIsHttps(isHttps);
    }

    /**
     * One step count applies to both caches.
     */
    public static void updateStepNum(int count) {
        InstantCacheManager.setCount(count);
        NonInstantCacheManager.setCount(count);
    }

    /**
     * The period is in seconds for both caches; each restarts its schedule only if that schedule
     * is running.
     */
    public static void updateStepTimeLong(int period) {
        InstantCacheManager.setPeriod(period);
        NonInstantCacheManager.setPeriod(period);
    }

    /**
     * Compares by identity, so adding the same instance twice returns true without calling init()
     * again, while a different instance with the same name is still added.
     */
    public boolean addLogger(ISNLogger logger) {

        if (mListLogger == null) {

            return false;
        }

        for (ISNLogger _logger : mListLogger) {

            if (_logger == logger) {

                return true;
            }
        }

        logger.init();

        return mListLogger.add(logger);
    }

    public void disallowSend(boolean disallow) {

        InstantCacheManager.disallowSend(disallow);
        NonInstantCacheManager.disallowSend(disallow);
    }

    public void generateDid(Context context) {

        SNLogGlobalPrams.getInstance().generateDid(context);
    }

    /**
     * The order matters. Params are set up first because later steps and events read them. The
     * database is initialised before the managers start, since their first tick runs at once and
     * reads the tables. The session monitor starts last because its callbacks send events through
     * the logger and database. An exception returns false, possibly after some steps have already
     * run.
     */
    public boolean initWithParams(Context context, SIMAConfig simaConfig) {

        // Already initialised, so a repeated call does nothing and reports success.
        if (!mListLogger.isEmpty()) {

            return true;
        }

        try{

            SNLogGlobalPrams.getInstance().setup(context, simaConfig);

            if (!addLogger(SIMALogger.getInstance())){
                return false;
            };

            DBHelper.getInstance(context).init();

            InstantCacheManager.start();
            NonInstantCacheManager.start();

            SNSessionMonitor.getInstance().start(this);

        } catch (Exception exception){

            exception.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    public void onSessionEnd() {

        // Before init or after stop() the list is empty and session changes are ignored.
        if (mListLogger.isEmpty()) {

            return;
        }

        // The end event is sent before loggers hear of the change. onSessionStart reverses this
        // and sends the start event only after the new sessionId and base times are stored.
        sendSessionEvent(false);

        for (ISNLogger logger : mListLogger) {

            logger.onSessionChange(false);
        }

    }

    @Override
    public void onSessionStart() {

        if (mListLogger.isEmpty()) {

            return;
        }

        for (ISNLogger logger : mListLogger) {

            logger.onSessionChange(true);
        }

        SNLogGlobalPrams.getInstance().sessionId = SNSessionMonitor.getInstance().getSessionId();
        SNLogGlobalPrams.getInstance().baseTimestamp = System.currentTimeMillis();
        SNLogGlobalPrams.getInstance().baseElapsedRealtime = SystemClock.elapsedRealtime();

        sendSessionEvent(true);
    }

    public void sendAppListEvent() {
        sendtoAll(new SNAppListEvent());
    }

    public void sendto(String loggerName, SNBaseEvent event) {

        if (event == null) {

            return;
        }

        ISNLogger logger = getLogger(loggerName);
        if (logger != null) {
            logger.send(event);
        }
    }

    /**
     * Drops the event when the database or either of its read/write handles is missing, as before
     * initWithParams. Otherwise the event is saved to the instant table, then
     * InstantCacheManager.send() tries an upload; if a batch is already running, the row waits for
     * a later tick.
     */
    public void sendtoAll(SNBaseEvent event) {

        if (mListLogger == null || event == null || DBHelper.getInstance() == null || DBHelper.getInstance().getRDB() == null || DBHelper.getInstance().getWDB() == null) {

            return;
        }

        // From any thread other than the main one, the save and send run inline even in async
        // mode.
        if (SNLogGlobalPrams.getInstance().isAsync && Looper.myLooper() == Looper.getMainLooper()) {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    InstantTable.getInstance().save(event);

                    InstantCacheManager.send();
                }
            });

        }else{
            InstantTable.getInstance().save(event);

            InstantCacheManager.send();
        }


    }

    /**
     * Works like sendtoAll(event) but for the non-instant table, whose upload also depends on the
     * connection type.
     */
    public void sendtoAllNonInstant(SNBaseEvent event){

        if (mListLogger == null || event == null || DBHelper.getInstance() == null || DBHelper.getInstance().getRDB() == null || DBHelper.getInstance().getWDB() == null) {

        return;
        }

        if (SNLogGlobalPrams.getInstance().isAsync && Looper.myLooper() == Looper.getMainLooper()) {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    NonInstantTable.getInstance().save(event);

                    NonInstantCacheManager.send();
                }
            });

        }else{
            NonInstantTable.getInstance().save(event);

            NonInstantCacheManager.send();
        }

    }

    public void setUid(String uid) {

        SNLogGlobalPrams.getInstance().uid = uid;
    }

    /**
     * Clears the loggers and stops session monitoring, so a later initWithParams runs its full
     * setup again. The cache manager schedules are not stopped here, and their start() calls
     * during re-init return early.
     */
    public void stop() {
        try{
            if (mListLogger != null){
                mListLogger.clear();
            }
            SNSessionMonitor.getInstance().stop();
        } catch (Exception exception){
            exception.printStackTrace();
        }

    }

    public void updateAsync(boolean isAsync) {
        SNLogGlobalPrams.getInstance().updateAsync(isAsync);
    }

    public void updateConfig(SIMAConfig simaConfig) {
        SNLogGlobalPrams.getInstance().updateConfig(simaConfig);
    }

    public void updateMaxdata(long maxdata) {
        SNLogGlobalPrams.getInstance().updateMaxdata(maxdata);
    }

    public void updateRealtimeevent(boolean realtimeevent) {
        SNLogGlobalPrams.getInstance().updateRealtimeevent(realtimeevent);
    }

    public void updateSeverTime(long serverTime) {
        SNLogGlobalPrams.getInstance().updateSeverTime(serverTime);
    }

    public void updateUserIP(String userIP) {
        SNLogGlobalPrams.getInstance().updateUserIP(userIP);
    }

    /**
     * Hands the same list to every registered logger, with no upload callback.
     */
    public void sendtoAll(List<SNBaseEvent> events) {
        if(events == null || events.size() <= 0) return;
        for(ISNLogger logger:mListLogger){
            logger.send(events);
        }
    }

    /**
     * The cache managers call this. The same listener goes to each logger, and the managers rely
     * on its callback to delete or keep the batch and to reset their status.
     */
    public void sendtoAll(List<SNBaseEvent> events, SIMAUploadTask.OnSIMAUploadListener listener) {
        if(events == null || events.size() <= 0) return;
        for(ISNLogger logger:mListLogger){
            logger.send(events,listener);
        }
    }
}
