/*
 * Turns uncaught exceptions into stored crash reports. init keeps the application, creates the
 * device-info map and installs this object as the default handler, so it must run before any
 * crash. On a crash, the handler collects the app version and the Build fields and joins them with
 * the full stack trace. It hands that text to CrashUploader.send, then waits three seconds before
 * acting on the crashed thread.
 */
package app.logger.crash;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import app.logger.LogApplication;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public static final String TAG = "CrashHandler";

    private static CrashHandler instance = null;
    private LogApplication app = null;

    private Map<String, String> deviceInfo = null;

    private CrashHandler() {
    }

    /**
     * Clears the map first so each crash reports fresh values; a missing package or a field that
     * cannot be read is skipped, not fatal.
     */
    private void collectDeviceInfo(LogApplication ctx) {
        deviceInfo.clear();
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = String.valueOf(pi.versionCode);
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                // Build fields are static, hence the null receiver; a null value throws on
                // toString and that field is left out.
                deviceInfo.put(field.getName(), field.get(null).toString());
            } catch (Exception ignored) {
            }
        }
    }

    public static CrashHandler getInstance() {
        if (null == instance) {
            instance = new CrashHandler();
        }
        return instance;
    }

    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        ex.printStackTrace();

        // Starts a separate thread that prepares and runs its own Looper, which keeps looping
        // until that Looper quits.
        new Thread() {
            public void run() {
                Looper.prepare();
                Looper.loop();
            }
        }.start();

        // 收集设备参数信息
        collectDeviceInfo(app);
        saveCrash(ex);
        return true;
    }

    private void saveCrash(Throwable ex) {
        StringBuffer sb = new StringBuffer();
        // Example: a map holding versionCode=1 gives the line "versionCode=1" and a newline,
        // placed before the traces.
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            sb.append(entry.getKey() + "=" + entry.getValue() + "\n");
        }

        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        sb.append(result);

        CrashReport report = new CrashReport();
        report.setStackTrace(sb.toString());
        CrashUploader uploader = new CrashUploader();
        uploader.send(report);
    }

    public void init(LogApplication ctx) {
        this.app = ctx;
        deviceInfo = new HashMap<String, String>();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        handleException(e);
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        // Thread id 1 triggers the application exit listener; any other thread is interrupted
        // instead.
        if (t.getId() == 1) {
            LogApplication.notifyExit();
        } else {
            t.interrupt();
        }
    }
}
