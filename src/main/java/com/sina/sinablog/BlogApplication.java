/*
 * Sets up process-wide state in onCreate in a fixed order: handlers and screen size, prefs, the
 * statistics object, databases and reader stores, then the SDKs, the upload manager and the
 * activity callbacks, and last a delayed config request. Other code reads the static handlers,
 * version, screen size and logger fields directly, and the instance fields through getInstance.
 * The main handler also carries the config request and the video-upload watchdog, which
 * scheduleUploadTimeout re-arms.
 */
package com.sina.sinablog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.bumptech.glide.Glide;
import com.calridex.agent.android.ApmConfig;
import com.calridex.agent.android.SinaAppAgent;
import com.sina.crossplt.CpltUtil;
import com.sina.simasdk.SIMAConfig;
import com.sina.simasdk.SNLogManager;
import com.sina.push.spns.PushSystemMethod;
import com.sina.sinablog.cache.CommonDBHelper;
import com.sina.sinablog.cache.UserDbHelper;
import com.sina.sinablog.config.AppChannelConfig;
import com.sina.sinablog.config.BlogConfig;
import com.sina.sinablog.config.DataConfig2;
import com.sina.sinablog.config.SinaImageLoaderFactory;
import com.sina.sinablog.flutter.FlutterBoostInitializer;
import com.sina.sinablog.models.jsondata.DataConfig;
import com.sina.sinablog.models.jsonui.UpdateConfig;
import com.sina.sinablog.network.ConfigApi;
import com.sina.sinablog.network.DauApi;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.push.PushConfig;
import com.sina.sinablog.push.SpnsClientHelper;
import com.sina.sinablog.statistic.StatisticManager;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.account.Account;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.account.weibo.WeiboAccountStore;
import com.sina.sinablog.ui.reader.ArticleFileCache;
import com.sina.sinablog.ui.reader.ReaderDetailManager;
import com.sina.sinablog.util.AppBootHelper;
import com.sina.sinablog.util.ReadDurationTracker;
import com.sina.sinablog.util.UuidUtils;
import com.sina.sinablog.utils.AppInfoUtils;
import com.sina.sinablog.ui.media.video.uploadvideo.UploadVideoManager;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Collections;

import app.logger.LogApplication;
import app.logger.crash.CrashUploader;
import app.stats.core.LogConfig;
import app.stats.core.LogManager;
import okhttp3.HttpUrl;

/**
 * The application: the shared handlers, databases, statistics object and reader stores, and the
 * start of the SDKs that the screens rely on.
 */
public class BlogApplication extends LogApplication {

    /**
     * Milliseconds between startup and the config request.
     */
    private static final long CONFIG_REQUEST_DELAY = 3000;
    /**
     * Watchdog delays in milliseconds: 60 s after an upload starts, 30 s after each progress step.
     */
    private static final long UPLOAD_START_TIMEOUT = 60 * 1000;
    private static final long UPLOAD_PROGRESS_TIMEOUT = 30 * 1000;

    /**
     * Set in onCreate; null before.
     */
    private static BlogApplication instance;

    /**
     * One statistics object under every name the callers use; setStatisticManager replaces all.
     */
    public static StatisticManager sinaLogger, tracker, eventLogger, analytics, statistics,
            statLogger, eventTracker, logger, LOGGER, statisticManager;

    public static Handler mainHandler;
    /**
     * Runs on the BlogWork thread, which is started in onCreate and stays up for the life of the
     * process.
     */
    public static Handler workHandler;
    public static String appVersion;
    /**
     * Read once in onCreate, in the orientation the process started in.
     */
    public static int screenWidth;
    public static int screenHeight;

    public CommonDBHelper appDbHelper;
    public UserDbHelper userDbHelper;
    public ArticleFileCache readerStore;
    public ReaderDetailManager readerDetailManager;

    /** True while no main screen is alive; a push tap then goes through the splash. */
    public boolean noMainScreen = true;
    /** One update prompt per process. */
    public boolean upgradeFlag = true;
    /** Pending login type, saved by LoginManager as DataConfig2.setLoginType. */
    public int loginType;
    /** The APM agent's configuration: the app's API calls, with the client address and server time of the config. */
    private final ApmConfig apmConfig = new ApmConfig().setApmSwitch(1).setApmApiUrl(Collections.singleton(BlogConfig.API_URL));

    public final Runnable configRequest = new Runnable() {
        @Override
        public void run() {
            // Posted to the main handler from onCreate, so the request starts on the main thread;
            // nothing here retries it after onRequestFail.
            new ConfigApi().loadConfig(new ConfigApi.ConfigRequest("BlogApplication") {
                @Override
                public void onRequestSucc(Object data) {
                    // Only a successful DataConfig with non-null data is used; anything else
                    // leaves the saved launch config unchanged.
                    if (data instanceof DataConfig && ((DataConfig) data).isSucc()) {
                        UpdateConfig updateConfig = ((DataConfig) data).data;
                        if (updateConfig != null) {
                            // Mutates the same ApmConfig object that startStatistics handed to the
                            // agent.
                            apmConfig.setServertime(((DataConfig) data).time_stamp).setClientip(updateConfig.client_ip);
                            DataConfig2.setAppLaunchConfig(updateConfig);
                            ActivityNavigator.startTemplateService(BlogApplication.this, updateConfig);
                        }
                    }
                }

                @Override
                public void onRequestFail(ResponseResult<DataConfig> response) {
                }
            });
        }
    };

    /**
     * Video-upload watchdog, armed by scheduleUploadTimeout and removed by the upload receiver on
     * completion or error. What a stalled upload should do when it fires is not in the code.
     */
    public final Runnable uploadTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // Needs setStatisticManager to have run, since sinaLogger is read when this fires.
            sinaLogger.logError("video upload timeout");
        }
    };

    public static BlogApplication getInstance() {
        return instance;
    }

    public static void setStatisticManager(StatisticManager manager) {
        // A chained assignment, so all ten names hold the same object, or all hold null when
        // passed null.
        sinaLogger = tracker = eventLogger = analytics = statistics = statLogger = eventTracker
                = logger = LOGGER = statisticManager = manager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set right after super.onCreate; code that runs earlier gets null from getInstance().
        instance = this;
        mainHandler = new Handler(Looper.getMainLooper());
        HandlerThread work = new HandlerThread("BlogWork");
        work.start();
        workHandler = new Handler(work.getLooper());
        appVersion = AppInfoUtils.getVersionName(this);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // Prefs are set up before startSdks, which reads DataConfig2.isPushServiceEnabled through
        // initPushService.
        DataConfig2.initPrefs(this);
        // Created before anything that logs through the static fields.
        setStatisticManager(new StatisticManager(true));
        appDbHelper = CommonDBHelper.getInstance(this);
        // LoginManager must return a non-null account, since initUserDb reads its uid.
        initUserDb(LoginManager.getInstance().getAccount());
        readerStore = new ArticleFileCache();
        readerDetailManager = new ReaderDetailManager();

        // The SDKs start before the activity callbacks are registered, and the first activity is
        // created only after onCreate returns, so every resume and pause reaches SNLogManager
        // after its init.
        startSdks();
        UploadVideoManager.getInstance().onCreate(this);
        UploadVideoManager.getInstance().init(this);
        registerActivityLifecycleCallbacks(new BootCallbacks());
        // ReadDurationTracker listens to AppBootHelper, which these callbacks feed.
        AppBootHelper.addListener(ReadDurationTracker.getInstance());
        mainHandler.postDelayed(configRequest, CONFIG_REQUEST_DELAY);
    }

    private void startSdks() {
        // Registers a loader so Glide fetches String models as InputStreams through the given
        // factory.
        Glide.get(this).register(String.class, InputStream.class, new SinaImageLoaderFactory());
        try {
            // Passes {"deviceid": <id>} as JSON text, and getBlogDeviceId creates and saves an id
            // on first use. Any exception, including JSONException from put, is printed and
            // startup goes on.
            CpltUtil.SetupSDK(this, new JSONObject().put("deviceid", getBlogDeviceId()).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        FlutterBoostInitializer.initialize(this);
        initPushService(this);
        startStatistics();
    }

    /**
     * The statistics SDK (SIMA; its uploads go to the blog.server setting when that is set) with the
     * APM agent that reports through it, the launch, event and crash store with its session, whose
     * first upload lets the crashes stored before go up, and the daily-active ping.
     */
    private void startStatistics() {
        HttpUrl server = HttpUrl.parse(System.getProperty("blog.server", ""));
        if (server != null) {
            SNLogManager.updateDevLogServer(server.host(), server.port());
        }
        // The uid is read once, here, so a later login does not change what this call was given.
        SNLogManager.initWithParams(this, new SIMAConfig().setFrom(AppChannelConfig.getAppCode())
                .setChwm(AppChannelConfig.getChannel()).setDeviceid(getBlogDeviceId()).setUid(getLoginUid()));
        SinaAppAgent.getInstance().withApmConfig(apmConfig);
        LogConfig logConfig = new LogConfig(this);
        // The event store's database is named after the package name.
        logConfig.setDbName(getPackageName());
        logConfig.setDeviceId(getBlogDeviceId());
        logConfig.setFromSource(AppChannelConfig.getAppCode());
        logConfig.setChannelCode(AppChannelConfig.getChannel());
        logConfig.setWmCode(AppChannelConfig.bkCode);
        LogManager.initWithConfig(logConfig);
        new CrashUploader().upload();
        LogManager.onStart();
        // Sent on every process start, since onCreate runs once per process.
        DauApi.sendDauReport();
    }

    /**
     * Sets up the own push channel and starts it unless the user has switched push off.
     */
    public static void initPushService(Context context) {
        SpnsClientHelper.getsInstance().init(context);
        PushSystemMethod push = PushSystemMethod.getInstance(context);
        // initialize always runs; only start depends on the user's push setting.
        push.initialize(PushConfig.APP_ID, "", PushConfig.WM, PushConfig.FROM,
                context.getPackageName(), "", "");
        if (DataConfig2.isPushServiceEnabled()) {
            push.start();
        }
    }

    public void setPushRunning(boolean running) {
        if (running) {
            // Starts or stops the push service directly, without reading or changing DataConfig2's
            // push setting.
            PushSystemMethod.getInstance(this).start();
        } else {
            PushSystemMethod.getInstance(this).stop();
        }
    }

    /**
     * Opens the database of the given account; a guest gets the database of the empty uid.
     */
    public void initUserDb(Account account) {
        // Replaces userDbHelper with a new helper for account.uid on every call; a null account
        // throws NullPointerException.
        userDbHelper = new UserDbHelper(this, account.uid);
    }

    /**
     * The current user's blog uid, empty for a guest.
     */
    public String getLoginUid() {
        return LoginManager.getInstance().getUid();
    }

    public String getUserAvatarUrl() {
        // A null account from LoginManager throws NullPointerException here.
        return LoginManager.getInstance().getAccount().avatarUrl;
    }

    public String getChannel() {
        return AppChannelConfig.getChannel();
    }

    public String getUserAgentSuffix() {
        // Starts with a space so it can be appended to another user agent string.
        return " " + BlogConfig.getFallbackUserAgent();
    }

    public String getCurrentProcessName() {
        // ApplicationInfo.processName is the app's declared process name, so every process of the
        // app gets the same value.
        return getApplicationInfo().processName;
    }

    /**
     * A device id made once and kept in the account store.
     */
    public static String getBlogDeviceId() {
        String deviceId = WeiboAccountStore.getDeviceId();
        // Null and empty both count as missing. A new UUID is then saved, so later calls return
        // the same id.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UuidUtils.generateUuid();
            WeiboAccountStore.saveDeviceId(deviceId);
        }
        return deviceId;
    }

    public void onCommentPosted() {
    }

    /**
     * Arms the upload watchdog: the longer wait when an upload starts, the shorter one on progress.
     */
    public void scheduleUploadTimeout(boolean starting) {
        // Removing first leaves at most one watchdog pending. For example, a start arms 60000 ms,
        // and a progress step 20 s later re-arms it for 30000 ms from then.
        mainHandler.removeCallbacks(uploadTimeoutTask);
        mainHandler.postDelayed(uploadTimeoutTask, starting ? UPLOAD_START_TIMEOUT : UPLOAD_PROGRESS_TIMEOUT);
    }

    /**
     * Forwards each resume and pause first to AppBootHelper, then to SNLogManager; the other
     * callbacks do nothing.
     */
    private static class BootCallbacks implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            AppBootHelper.onActivityResumed(activity);
            SNLogManager.onActivityResumed(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            AppBootHelper.onActivityPaused(activity);
            SNLogManager.onActivityPaused(activity);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
