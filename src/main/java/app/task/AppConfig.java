/*
 * Static settings and shared key names for the task code, with nested constant classes for persona
 * maps and date formats. The settings are plain mutable statics, so a change applies to every
 * reader from then on.
 */
package app.task;

/**
 * The task SDK's settings, which the game may change before the task data is loaded, and the
 * keys the task code shares.
 */
public class AppConfig {

    /** Task limits used when the app data's "adtype_ctrl" gives none. */
    public static int maxTaskCount = 5;
    public static int maxTaskDaily = 10;
    /** Whether reward messages are shown. */
    public static boolean enabled = true;
    /** Whether branch rewards are read from the app data; without it only a default name is set. */
    public static boolean branchRewardEnabled = true;
    /** Whether completed tasks are recorded under "completeTask". */
    public static boolean recordCompleteTask = true;
    /** Positive or non-empty values replace every branch's reward field of the app data. */
    public static int rewardsCountOverride;
    public static double rewardsRateOverride;
    public static String rewardsIconOverride;
    public static String rewardsNameOverride;
    /**
     * A ConditionEvaluator condition under which the task list is not opened. "false" never
     * holds, so by default the list opens.
     */
    public static String showCondition = "false";
    /** When initTaskData last ran, in milliseconds; 0 before the first run. */
    public static long lastInitTime;

    public static final String NEW_TASKS_KEY = "newTasks";
    public static final String TASK_SHOW_FLAG_KEY = "taskShowFlag";
    public static final String TASK_CLOSE_FLAG_KEY = "taskCloseFlag";
    /** The task id's key in the task JSON that the pages send back. */
    public static final String TASK_ID_KEY = "id";

    /**
     * The persona maps PersonaManager.createPersonaMap makes, one per kind of persona.
     */
    public static class PersonaType {
        /**
         * These string values name the persona maps and must stay stable, since PersonaKey reuses
         * them as its own values.
         */
        public static final String PKG = "pkg";
        public static final String TIME = "time";
        public static final String USER = "user";
        public static final String APP = "app";
    }

    /**
     * The persona maps that the show, click and close records are counted into: the shown ads'
     * tags into the package map, the clicked ads' categories into the app map and the closed
     * ads' ages into the user map.
     */
    public static class PersonaKey {
        /**
         * Each key aliases a PersonaType constant, so the show, click and close maps are the pkg,
         * app and user maps themselves, not separate ones.
         */
        public static final String PERSONA_SHOW_MAX = PersonaType.PKG;
        public static final String PERSONA_CLICK_MAX = PersonaType.APP;
        public static final String PERSONA_CLOSE_MAX = PersonaType.USER;
    }

    /** Date patterns for DateUtils.getCurrentTime. */
    public static class TimeFormat {
        /**
         * Year, month and day with slashes; AppUtils.getCurrentTime with this pattern gives
         * midnight of the current day in the default time zone.
         */
        public static final String DATE = "yyyy/MM/dd";
    }
}
