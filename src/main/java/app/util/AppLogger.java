package app.util;

import android.util.Log;

/**
 * Logging for the licence and device database code. Messages go to logcat only while enabled is
 * set.
 */
public class AppLogger {
    public static boolean enabled = false;

    public static void logError(String tag, Object error) {
        if (!enabled) return;
        if (error instanceof Throwable) Log.e(tag, String.valueOf(((Throwable) error).getMessage()), (Throwable) error);
        else Log.e(tag, String.valueOf(error));
    }

    public static void logError(String tag, String message, Throwable error) {
        if (enabled) Log.e(tag, String.valueOf(message), error);
    }

    public static void logMessage(String tag, String message) {
        if (enabled) Log.i(tag, String.valueOf(message));
    }

    public static void debug(String tag, String message) {
        if (enabled) Log.d(tag, String.valueOf(message));
    }
}
