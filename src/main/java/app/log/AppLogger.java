/*
 * Static logging facade that sends each message to the registered printers that are enabled. Every
 * public method picks the handler for its level and calls dispatch with a tag provider, an
 * optional throwable, the message and an optional caller position. dispatch walks the shared
 * printer list and lets the handler print to each enabled printer. Most handlers look up the
 * caller only when none was given and a global debug flag is on; the crash and wtf handlers always
 * look it up. A logcat printer is registered when the class loads, and more can be added at any
 * time.
 */
package app.log;

import app.log.api.LogPrinter;
import app.log.api.TagProvider;
import app.log.logcat.LogcatPrinter;
import app.util.DebugFlags;

import com.sina.snbaselib.log.utils.CallerInfo;
import com.sina.snbaselib.log.utils.SinaLogLevel;
import com.sina.snbaselib.log.utils.SinaLogSDKT;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppLogger {
    public static final String TAG = "AppLog";
    /**
     * Wrapped as a synchronized list so that addAppender and the loop in dispatch can be called
     * from different threads. Within this class, printers are only ever added, not removed.
     */
    private static List<LogPrinter> appenders = Collections.synchronizedList(new ArrayList<>());

    static {
        // Static initialisers run in textual order, so appenders already exists here and the
        // logcat printer becomes the first entry in the list.
        addAppender(new LogcatPrinter());
    }
    /**
     * The handler fields are assigned after the static block above, so they are still null while
     * it runs. Any log call reaching dispatch during that block returns quietly through the
     * handler null check.
     */
    private static LogHandler debugHandler = new LogHandler() {
        @Override
        public void handle(LogPrinter printer, TagProvider tag, Throwable throwable, String message, CallerInfo caller) {

            // The caller is looked up only when no position was passed and the flag is on. Because
            // caller is a parameter, the lookup repeats for every enabled printer, so two printers
            // mean two lookups.
            if (caller == null && DebugFlags.captureCallerInfo) {
                caller = CallerInfo.getCurrentCaller();
            }
            // When the flag is off and no position was given, the printer receives a null caller.
            printer.print(tag, SinaLogLevel.d,message ,throwable, caller);
        }
    };
    /**
     * Same shape as debugHandler. The handlers differ only in the level constant they pass to
     * print and, for crash and wtf, in ignoring the flag.
     */
    private static LogHandler infoHandler = new LogHandler() {
        @Override
        public void handle(LogPrinter printer, TagProvider tag, Throwable throwable,String message, CallerInfo caller) {
            if (caller == null && DebugFlags.captureCallerInfo) {
                caller = CallerInfo.getCurrentCaller();
            }
            printer.print(tag,SinaLogLevel.i,message,throwable,caller);
        }
    };
    private static LogHandler verboseHandler = new LogHandler() {
        @Override
        public void handle(LogPrinter printer, TagProvider tag,  Throwable throwable,String message, CallerInfo caller) {
            if (caller == null && DebugFlags.captureCallerInfo) {
                caller = CallerInfo.getCurrentCaller();
            }
            printer.print(tag, SinaLogLevel.v,message,throwable, caller);
        }
    };
    private static LogHandler warnHandler = new LogHandler() {
        @Override
        public void handle(LogPrinter printer, TagProvider tag,Throwable throwable,String message, CallerInfo caller) {
            if (caller == null && DebugFlags.captureCallerInfo) {
                caller = CallerInfo.getCurrentCaller();
            }
            printer.print(tag, SinaLogLevel.w, message,throwable,caller);
        }
    };

    private static LogHandler errorHandler = new LogHandler() {
        @Override
        public void handle(LogPrinter printer, TagProvider tag, Throwable throwable, String message, CallerInfo caller) {
            if (caller == null && DebugFlags.captureCallerInfo) {
                caller = CallerInfo.getCurrentCaller();
            }
            printer.print(tag, SinaLogLevel.e, message,throwable,caller);
        }
    };

    // crash and wtf always record the caller, regardless of the debug flag
    private static LogHandler crashHandler = new LogHandler() {
        @Override
        public void handle(LogPrinter printer, TagProvider tag, Throwable throwable, String message, CallerInfo caller) {
            // A position built by one of the position methods is kept as given, and only a null
            // caller triggers the lookup.
            if (caller == null) {
                caller = CallerInfo.getCurrentCaller();
            }
            printer.print(tag, SinaLogLevel.crash, message,throwable,caller);
        }
    };

    private static LogHandler wtfHandler = new LogHandler() {
        @Override
        public void handle(LogPrinter printer, TagProvider tag, Throwable throwable, String message, CallerInfo caller) {
            if (caller == null) {
                caller = CallerInfo.getCurrentCaller();
            }
            printer.print(tag,SinaLogLevel.wtf,message,throwable,caller);
        }
    };

    /**
     * Sends one message to every non-null printer that reports itself enabled, passing the same
     * tag, throwable, message and caller to each through the given handler.
     */
    private static void dispatch(LogHandler handler, TagProvider tag, Throwable t, String msg, CallerInfo caller) {
        if (handler == null) return;
        try {
            // Example: if only the logcat printer is registered and it reports disabled, the loop
            // runs once and prints nothing.
            if (appenders == null || appenders.isEmpty()) return;
            for (LogPrinter printer : appenders) {
                if (printer != null && printer.isEnabled()) {
                    handler.handle(printer, tag, t, msg, caller);
                }
            }
        } catch (Exception exception) {
            // An Exception from a handler, a printer or the iteration stops the loop for the
            // remaining printers and is printed to standard error instead of reaching the code
            // that logged. Errors are not caught and still propagate.
            exception.printStackTrace();

        }
    }

    /**
     * Null printers are ignored. Adding the same printer twice keeps both entries, so it then
     * prints every message twice.
     */
    public static void addAppender(LogPrinter printer) {
        if (printer != null) {
            appenders.add(printer);
        }
    }

    /**
     * Receives one printer at a time from dispatch. Each implementation fixes the level and may
     * replace a null caller before printing.
     */
    public interface LogHandler {
        void handle(LogPrinter printer, TagProvider tag, Throwable throwable, String msg, CallerInfo caller);
    }


    /**
     * Each level offers the same argument shapes: message only, message with an explicit file,
     * line and method, message with a throwable, and both. The plain forms pass a null caller, so
     * the handler decides on the lookup.
     */
    public static void crash(TagProvider tag, String msg) {
        dispatch(crashHandler, tag,null, msg, null);

    }
    /**
     * The given file name, line number and method are wrapped into a CallerInfo here, so the
     * handler does no lookup.
     */
    public static void crashWithPosition(TagProvider tag, String msg, String fileName, int lineNumber, String methodName) {
        dispatch(crashHandler, tag, null,msg, new CallerInfo(fileName, lineNumber, methodName));
    }
    /**
     * Logs only the throwable, with an empty string as the message.
     */
    public static void crashThrowable(TagProvider tag,Throwable throwable) {
        dispatch(crashHandler, tag, throwable,"", null);

    }

    public static void crashWithThrowable(TagProvider tag, Throwable throwable, String msg) {
        dispatch(crashHandler, tag, throwable,msg, null);
    }

    /**
     * Like crashThrowable, with an empty message, but with a position supplied by the code that
     * logs.
     */
    public static void crashThrowableAtPosition(TagProvider tag,Throwable throwable, String fileName, int lineNumber, String methodName) {
        dispatch(crashHandler, tag, throwable,"", new CallerInfo(fileName, lineNumber, methodName));

    }

    public static void crashThrowableWithPosition(TagProvider tag,Throwable throwable,String msg,  String fileName, int lineNumber, String methodName) {
        dispatch(crashHandler, tag, throwable,msg, new CallerInfo(fileName, lineNumber, methodName));
    }

    /**
     * The deprecated variants take no tag provider and log under the library's shared CODE tag.
     */
    @Deprecated
    public static void crashLegacy(String tag, Throwable throwable,String msg) {
        dispatch(crashHandler, SinaLogSDKT.CODE, throwable,msg, null);

    }

    /**
     * Whether the caller is looked up depends on DebugFlags.captureCallerInfo at the moment the
     * handler runs, not when this method is called.
     */
    public static void debug(TagProvider tag, String msg) {
        dispatch(debugHandler, tag, null,msg, null);
    }

    public static void debugWithPosition(TagProvider tag, String msg, String fileName, int lineNumber, String methodName) {
        dispatch(debugHandler, tag,null,msg, new CallerInfo(fileName, lineNumber, methodName));
    }

    public static void debugWithThrowable(TagProvider tag, Throwable throwable,String msg) {
        dispatch(debugHandler, tag,throwable ,msg, null);
    }

    public static void debugWithThrowableAndPosition(TagProvider tag, Throwable throwable,String msg,  String fileName, int lineNumber, String methodName) {
        dispatch(debugHandler, tag,throwable ,msg,new CallerInfo(fileName, lineNumber, methodName));
    }

    /**
     * Goes through the same handler as debug, so its output reaches the same printers.
     * LifecycleTracker logs its transition lines through this method.
     */
    @Deprecated
    public static void debugLegacy(String msg) {
        dispatch(debugHandler, SinaLogSDKT.CODE, null,msg, null);


    }

    @Deprecated
    public static void debugLegacyTagged(String tag, String msg) {
        dispatch(debugHandler, SinaLogSDKT.CODE,null, msg,null);
    }

    /**
     * The error methods mirror the debug ones, pairing the error handler with the same argument
     * shapes.
     */
    public static void error(TagProvider tag,String msg) {
        dispatch(errorHandler, tag,null, msg, null);
    }

    public static void errorWithPosition(TagProvider tag,String msg,  String fileName, int lineNumber, String methodName) {
        dispatch(errorHandler, tag, null,msg, new CallerInfo(fileName, lineNumber, methodName));
    }
    public static void errorWithThrowable(TagProvider tag, Throwable throwable,String msg) {
        dispatch(errorHandler, tag,throwable, msg, null);
    }
    public static void errorWithThrowableAndPosition (TagProvider tag, Throwable throwable,String msg,  String fileName, int lineNumber, String methodName) {
        dispatch(errorHandler, tag,throwable, msg, new CallerInfo(fileName, lineNumber, methodName));

    }
    @Deprecated
    public static void errorLegacy (String msg) {
        dispatch(errorHandler, SinaLogSDKT.CODE,null, msg, null);

    }
    @Deprecated
    public static void errorLegacyWithThrowable(String tag, Throwable throwable, String msg) {
        dispatch(errorHandler, SinaLogSDKT.CODE, throwable,msg, null);


    }
    /**
     * Takes the throwable first and logs under the CODE tag, just as errorLegacyWithThrowable
     * does.
     */
    @Deprecated
    public static void errorLegacyThrowableFirst(Throwable throwable, String msg) {
        dispatch(errorHandler, SinaLogSDKT.CODE, throwable,msg, null);
    }

    /**
     * The info methods follow the same four shapes, so only the plain and throwable forms leave
     * the caller lookup to the flag.
     */
    public static void info(TagProvider tag, String msg) {
        dispatch(infoHandler, tag,null, msg, null);
    }
    public static void infoWithPosition(TagProvider tag,String msg,  String fileName, int lineNumber, String methodName) {
        dispatch(infoHandler, tag,null, msg, new CallerInfo(fileName, lineNumber, methodName));
    }
    public static void infoWithThrowable(TagProvider tag, Throwable throwable,String msg) {
        dispatch(infoHandler, tag, throwable,msg, null);
    }

    public static void infoWithThrowableAndPosition(TagProvider tag, Throwable throwable,String msg, String fileName, int lineNumber, String methodName) {
        dispatch(infoHandler, tag,throwable, msg, new CallerInfo(fileName, lineNumber, methodName));
    }
    @Deprecated
    public static void infoLegacy(String msg) {
        dispatch(infoHandler, SinaLogSDKT.CODE,null, msg, null);

    }
    @Deprecated
    public static void infoLegacyTagged(String tag, String msg) {
        dispatch(infoHandler, SinaLogSDKT.CODE,null, msg,null);
    }

    /**
     * The verbose methods follow the same pattern, and caller lookup depends on the debug flag.
     */
    public static void verbose(TagProvider tag, String msg) {
        dispatch(verboseHandler, tag, null,msg, null);
    }
    public static void verboseWithPosition(TagProvider tag, String msg,  String fileName, int lineNumber, String methodName) {
        dispatch(verboseHandler, tag, null,msg, new CallerInfo(fileName, lineNumber, methodName));
    }
    public static void verboseWithThrowable(TagProvider tag, Throwable throwable,String msg) {
        dispatch(verboseHandler, tag, throwable,msg, null);
    }
    public static void verboseWithThrowableAndPosition(TagProvider tag,Throwable throwable, String msg, String fileName, int lineNumber, String methodName) {
        dispatch(verboseHandler, tag, throwable,msg, new CallerInfo(fileName, lineNumber, methodName));
    }
    @Deprecated
    public static void verboseLegacy(String msg) {
        dispatch(verboseHandler, SinaLogSDKT.CODE,null, msg, null);
    }
    @Deprecated
    public static void verboseLegacyTagged(String tag, String msg) {
        dispatch(verboseHandler, SinaLogSDKT.CODE,null, msg,null);
    }

    /**
     * The warn methods follow the same pattern. A warning with a throwable passes it unchanged to
     * every enabled printer.
     */
    public static void warn(TagProvider tag, String msg) {
        dispatch(warnHandler, tag, null,msg, null);
    }
    public static void warnWithPosition(TagProvider tag,String msg, String fileName, int lineNumber, String methodName) {
        dispatch(warnHandler, tag, null,msg, new CallerInfo(fileName, lineNumber, methodName));
    }
    public static void warnWithThrowable(TagProvider tag, Throwable throwable, String msg) {
        dispatch(warnHandler, tag, throwable,msg, null);
    }
    public static void warnWithThrowableAndPosition(TagProvider tag, Throwable throwable,String msg, String fileName, int lineNumber, String methodName) {
        dispatch(warnHandler, tag, throwable,msg, new CallerInfo(fileName, lineNumber, methodName));
    }
    @Deprecated
    public static void warnLegacy( String msg) {
        dispatch(warnHandler, SinaLogSDKT.CODE,null, msg,null);
    }
    @Deprecated
    public static void warnLegacyWithThrowable(String tag, Throwable throwable, String msg) {
        dispatch(warnHandler, SinaLogSDKT.CODE,throwable, msg,null);


    }
    /**
     * Same argument order as errorLegacyThrowableFirst, but at the warn level.
     */
    @Deprecated
    public static void warnLegacyThrowableFirst(Throwable throwable, String msg) {
        dispatch(warnHandler, SinaLogSDKT.CODE,throwable, msg,null);

    }

    /**
     * Like crash, the wtf methods always end with a caller: a passed position is used as is, and
     * otherwise the handler looks one up.
     */
    public static void wtf(TagProvider tag, String msg) {
        dispatch(wtfHandler, tag, null,msg,null);
    }

    public static void wtfWithPosition(TagProvider tag, String msg, String fileName, int lineNumber, String methodName) {
        dispatch(wtfHandler, tag, null, msg,new CallerInfo(fileName, lineNumber, methodName));

    }

    public static void wtfWithThrowable(TagProvider tag, Throwable throwable, String msg) {
        dispatch(wtfHandler, tag, throwable, msg,null);
    }

    /**
     * Passes both a throwable and an explicit position, so the handler performs no caller lookup.
     */
    public static void wtfWithThrowableAndPosition(TagProvider tag, Throwable throwable, String msg, String fileName, int lineNumber, String methodName) {
        dispatch(wtfHandler, tag, throwable, msg,new CallerInfo(fileName, lineNumber, methodName));

    }

}
