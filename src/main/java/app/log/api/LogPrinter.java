/*
 * A printer receives each message whole: the tag, the level, the text, an optional throwable and
 * the caller's position.
 */
package app.log.api;

import com.sina.snbaselib.log.utils.CallerInfo;
import com.sina.snbaselib.log.utils.SinaLogLevel;

/**
 * One destination of AppLogger's messages (an appender); skipped while not enabled.
 */
public interface LogPrinter {

    boolean isEnabled();

    void print(TagProvider tag, SinaLogLevel level, String message, Throwable throwable, CallerInfo caller);
}
