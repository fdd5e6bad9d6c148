/*
 * Static helpers used across the task code, plus one shared instance for the image-cache check.
 * Several read AppContext.context, so they work only after BaseApplication has set it. The image
 * helpers leave to ImageCache where files live and how names become URLs, and the task helpers
 * defer to TaskManager and Task.
 */
package app.task;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorvalia.one.task.util.processutil.AndroidAppProcess;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Helpers of the task SDK: the app's settings and packages, images, times, lists and files.
 */
public class AppUtils {

    private static AppUtils instance = new AppUtils();

    public static AppUtils getInstance() {
        return instance;
    }

    /**
     * Whether the image is in ImageCache's disk cache.
     */
    public boolean isCached(String url) {
        // getFile maps the URL to a path; the answer is only whether that path exists right now.
        return ImageCache.getInstance().getFile(url).exists();
    }

    /**
     * The value of the application's manifest &lt;meta-data&gt; of this name, as text; null when
     * there is none.
     */
    public static String getMetaData(String name) {
        try {
            Context context = AppContext.context;
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // metaData is null when the manifest declares none, and a number or boolean value is
            // turned to text, so an integer 7 reads as "7".
            Object value = metaData == null ? null : metaData.get(name);
            return value == null ? null : String.valueOf(value);
        } catch (Exception e) {
            // A package that cannot be found, or a null AppContext.context, lands here and yields
            // null.
            DebugLog.error("getMetaData error: " + name, e);
            return null;
        }
    }

    /**
     * The type of the active network (ConnectivityManager.TYPE_WIFI, TYPE_MOBILE, ...), -1 when
     * there is none.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info == null ? -1 : info.getType();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Flag 0 asks for no extra details; all that matters is whether the lookup throws
            // NameNotFoundException.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Whether a foreground process of the package runs, as RunningApps reads them from /proc.
     */
    public static boolean isPackageInForeground(Context context, String packageName) {
        // The package name must match exactly; any one listed process of that package makes the
        // answer true.
        for (AndroidAppProcess process : RunningApps.listRunningApps(context)) {
            if (process.getPackageName().equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the share target's app is in front.
     */
    public static boolean isTargetOnTop(Activity activity, String targetPage) {
        // targetPage is taken as a package name and checked the same way.
        return isPackageInForeground(activity, targetPage);
    }

    /**
     * Whether the task's current branch has run its experience time (seconds) since the task's
     * start time (seconds).
     */
    public static boolean isTaskDateReached(Task task) {
        // Milliseconds are cut to whole seconds first; with a start of 1000 s and now at 1060 s
        // the elapsed time is 60, which reaches an experience time of 60.
        long elapsed = System.currentTimeMillis() / 1000 - task.getTaskStartTime();
        return elapsed >= task.getCurTaskBranch().getExprienceTime();
    }

    /**
     * Whether the target id names an app already on this device: an app task for it has nothing
     * left to install, so TaskManager.parseTasks leaves it out.
     */
    public static boolean isValidTargetId(String targetId) {
        return isPackageName(targetId) && isAppInstalled(AppContext.context, targetId);
    }

    /**
     * Whether the text is a package name: two or more dot-separated parts, each a letter followed
     * by letters, digits or '_'.
     */
    public static boolean isPackageName(String name) {
        // "com.example.app" matches, while "app", "1com.x" and "com..x" do not; \w lets later
        // characters be digits or '_'.
        return name != null && name.matches("[A-Za-z]\\w*(\\.[A-Za-z]\\w*)+");
    }

    /**
     * Completes the task at once, as TaskManager.completeTask does with the activity in front.
     */
    public static void markTaskComplete(Task task) {
        TaskManager.getInstance().completeTask(null, task);
    }

    /**
     * The current time cut to the pattern's precision (Constants.DateFormats), in milliseconds.
     */
    public static long getCurrentTime(String pattern) {
        // The pattern is compiled outside the try, so an invalid pattern throws
        // IllegalArgumentException to the caller.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        try {
            // Formatting and parsing back drops every field the pattern lacks, so "yyyy/MM/dd"
            // yields local midnight of today; if the text cannot be parsed back, the raw current
            // time is returned.
            return format.parse(format.format(new Date())).getTime();
        } catch (Exception e) {
            return System.currentTimeMillis();
        }
    }

    /**
     * A task's expiry, written as Constants.DateFormats.MINUTES ("2030-12-31 23:59"), in
     * milliseconds; 0 (never expires) when it is empty or not a date.
     */
    public static long parseTime(String time) {
        try {
            // A null time makes parse throw, which is caught like a malformed one and gives 0.
            return new SimpleDateFormat(Constants.DateFormats.MINUTES).parse(time).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * What the page shows for an image of the app data: its cached file if ImageCache holds it,
     * else its URL on the server. An empty name stays as it is.
     */
    public static String resolveImageUrl(String name) {
        if (TextUtils.isEmpty(name)) {
            return name;
        }
        File file = ImageCache.getInstance().getFile(name);
        return file.exists() ? "file://" + file.getPath() : ImageCache.toUrl(name);
    }

    /**
     * The header's background image, resolved as the task images are.
     */
    public static String resolveImagePath(String name) {
        return resolveImageUrl(name);
    }

    /**
     * The trimmed, non-empty items of a comma-separated list; empty for null or "".
     */
    public static List<String> splitToList(String text) {
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(text)) {
            for (String item : text.split(",")) {
                // Items are trimmed before the empty check, so " a, ,b " gives ["a", "b"].
                if (!item.trim().isEmpty()) {
                    list.add(item.trim());
                }
            }
        }
        return list;
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip's label is fixed; only the text is what a paste uses.
        clipboard.setPrimaryClip(ClipData.newPlainText("task", text));
    }

    /**
     * Deletes the file, or the folder with all it holds.
     */
    public static void deleteFile(String path) {
        delete(new File(path));
    }

    private static void delete(File file) {
        // listFiles is null for a plain file or an unreadable folder, which ends the recursion;
        // children are deleted first because a folder must be empty before it can be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * The extension of a file name without its dot ("list/index.p" gives "p"); "" if none.
     */
    public static String getFileType(String name) {
        int dot = name.lastIndexOf('.');
        // Comparing with the last '/' ignores dots in folder names, so "a.b/c" has no extension,
        // while ".p" gives "p".
        return dot > name.lastIndexOf('/') ? name.substring(dot + 1) : "";
    }

    /**
     * The name with its folders but without its extension ("list/index.p" gives "list/index").
     */
    public static String getFileNameWithoutExt(String name) {
        int dot = name.lastIndexOf('.');
        // The same rule applies, so "a.b/c" comes back whole and "x.tar.gz" loses only ".gz".
        return dot > name.lastIndexOf('/') ? name.substring(0, dot) : name;
    }
}
