/*
 * Holds one date pattern, nested under DateType, for DateUtils.formatDate.
 */
package app.task;

/**
 * Date patterns for DateUtils.formatDate.
 */
public class DateConstants {

    public static class DateType {
        /** The day as a number such as 20240131, used to tell a new day. */
        public static final String DATE = "yyyyMMdd";
    }
}
