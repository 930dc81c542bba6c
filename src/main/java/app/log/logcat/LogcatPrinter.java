/*
 * Writes each message straight to the Android log at the priority its level carries; isEnabled
 * always returns true.
 */
package app.log.logcat;

import android.util.Log;

import app.log.api.LogPrinter;
import app.log.api.TagProvider;

import com.sina.snbaselib.log.utils.CallerInfo;
import com.sina.snbaselib.log.utils.LogFormatter;
import com.sina.snbaselib.log.utils.SinaLogLevel;
import com.sina.snbaselib.log.utils.SinaLogSDKT;

/**
 * AppLogger's default appender: the device log, tagged "SinaLog::<tag>", the caller's position in
 * front of the message when known, the stack trace after it.
 */
public class LogcatPrinter implements LogPrinter {

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void print(TagProvider tag, SinaLogLevel level, String message, Throwable throwable, CallerInfo caller) {
        // A null message is logged as empty text rather than as the word null.
        String text = LogFormatter.formatMessage(message == null ? "" : message, caller);
        if (throwable != null) {
            // The stack trace follows on new lines, so a single println call holds both the text
            // and the trace.
            text = text + '\n' + Log.getStackTraceString(throwable);
        }
        // A null tag falls back to the CODE tag.
        Log.println(level.priority, LogFormatter.buildTag(tag == null ? SinaLogSDKT.CODE : tag), text);
    }
}
