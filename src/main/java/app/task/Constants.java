/*
 * Static fields that init fills once from the manifest and the app's private files folder, then
 * read directly by the rest of the SDK; until init runs, host, remoteIpUrl and both folders are
 * null.
 */
package app.task;

import android.content.Context;

import java.io.File;

/**
 * Run-time settings of the task SDK: the server's host ("host:port", from the manifest's
 * SERVER_HOST), the public IP service (REMOTE_IP_URL), the folders for templates and share images (set by init), and fixed values.
 */
public class Constants {

    /**
     * Null until init runs; kept exactly as the manifest gives it.
     */
    public static String host;
    /** The service that answers the device's public IP as text, from the manifest's REMOTE_IP_URL. */
    public static String remoteIpUrl;
    /**
     * The full path of the templates folder; DateUtils looks for each template's index.html in a
     * subfolder of it.
     */
    public static String templateDir;
    /** The image cache folder, ending in "/"; shared task images are taken from it. */
    public static String SHARE_IMG_DIR;
    /** The task JSON's flag for a closed or completed task. */
    public static final String TASK_DONE_KEY = "isDone";
    /** When the task delay started, in milliseconds; 0 until isDelayElapsed first runs. */
    public static long taskDelayStartTime;

    /**
     * Reads the server host from the manifest and sets the folders in the app's private files.
     */
    public static void init(Context context) {
        host = AppUtils.getMetaData("SERVER_HOST");
        remoteIpUrl = AppUtils.getMetaData("REMOTE_IP_URL");
        // Both folders sit in internal app storage, so they need no storage permission and are
        // removed along with the app's data.
        templateDir = new File(context.getFilesDir(), "gameone_templates").getPath();
        SHARE_IMG_DIR = new File(context.getFilesDir(), "gameone_images").getPath() + File.separator;
    }

    /**
     * The feature names a follow task may give for one site; TaskFilterManager counts them all
     * under the site's name.
     */
    public static class FeatureConfig {
        public static final String[] FACEBOOK_FEATURES = {"facebook", "facebook_page", "facebook_like"};
        public static final String[] GOOGLEPLUS_FEATURES = {"googleplus", "googleplus_page"};
        public static final String[] YOUTUBE_FEATURES = {"youtube", "youtube_channel", "youtube_subscribe"};
    }

    /** Date patterns for AppUtils.getCurrentTime. */
    public static class DateFormats {
        /**
         * Minute precision, 24-hour clock, no seconds.
         */
        public static final String MINUTES = "yyyy-MM-dd HH:mm";
    }
}
