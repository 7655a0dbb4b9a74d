/*
 * Binds one tag to each instance made through tag(), formats every message with String.format and
 * writes it at debug or info level under that tag.
 */
package app.log;

import android.util.Log;

/** Tagged, formatted log lines. */
public final class LogRouter {
    private final String tag;

    private LogRouter(String tag) {
        this.tag = tag;
    }

    public static LogRouter tag(String tag) {
        return new LogRouter(tag);
    }

    public void debug(String format, Object... args) {
        Log.d(tag, String.format(format, args));
    }

    public void info(String format, Object... args) {
        Log.i(tag, String.format(format, args));
    }
}
