/*
 * Every method is static and writes through android.util.Log under the single TAG. log and debug
 * both write at debug level, print writes at verbose level, and the three exception helpers all
 * end in one error call with the text "exception".
 */
package app.task;

import android.util.Log;

/**
 * The SDK's log: every level goes to logcat under one tag, joined from the parts it is given.
 */
public class DebugLog {

    public static final String TAG = "GameOneSdk";

    private static String join(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            // A space goes only between parts, never before the first; a null part is written as
            // "null".
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(part);
        }
        return sb.toString();
    }

    public static void log(Object... parts) {
        Log.d(TAG, join(parts));
    }

    public static void debug(Object... parts) {
        Log.d(TAG, join(parts));
    }

    public static void print(Object... parts) {
        Log.v(TAG, join(parts));
    }

    public static void info(Object... parts) {
        Log.i(TAG, join(parts));
    }

    public static void warn(Object... parts) {
        Log.w(TAG, join(parts));
    }

    public static void error(Object message) {
        if (message instanceof Throwable) {
            // Logs the throwable's message, or "null" when it has none, together with its stack
            // trace.
            Log.e(TAG, String.valueOf(((Throwable) message).getMessage()), (Throwable) message);
        } else {
            Log.e(TAG, String.valueOf(message));
        }
    }

    public static void error(String message, Throwable e) {
        Log.e(TAG, message, e);
    }

    public static void exception(Throwable e) {
        Log.e(TAG, "exception", e);
    }

    public static void logException(Throwable e) {
        exception(e);
    }

    public static void logError(Throwable e) {
        exception(e);
    }
}
