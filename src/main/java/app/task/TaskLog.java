/*
 * Thin wrapper that tags every task-module message so it can be told apart in DebugLog's output.
 */
package app.task;

/**
 * The task module's log, written through DebugLog with its own prefix.
 */
public class TaskLog {

    private static final String PREFIX = "[task] ";

    public static void info(String message) {
        DebugLog.info(PREFIX + message);
    }

    public static void debug(String message) {
        DebugLog.debug(PREFIX + message);
    }

    public static void error(String message) {
        DebugLog.error(PREFIX + message);
    }
}
