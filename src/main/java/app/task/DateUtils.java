/*
 * Mostly static one-line hand-offs to AppUtils, TaskFilterManager, ImageCache and
 * TaskProviderManager; only loadImage needs the shared instance. The template methods join
 * Constants.templateDir with a folder name, so Constants.init must run before them.
 */
package app.task;

import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * Small helpers of the task code: dates, lists, template paths and images. Those that AppUtils
 * already has are handed to it.
 */
public class DateUtils {

    private static DateUtils instance = new DateUtils();

    public static DateUtils getInstance() {
        return instance;
    }

    /**
     * Today in the pattern, as a number: DateConstants.DateType.DATE gives e.g. 20240131.
     */
    public static long formatDate(String pattern) {
        // A new SimpleDateFormat per call avoids sharing that non-thread-safe class; the pattern
        // must produce only digits, or parseLong throws NumberFormatException.
        return Long.parseLong(new SimpleDateFormat(pattern).format(new Date()));
    }

    public static long getCurrentTime(String pattern) {
        return AppUtils.getCurrentTime(pattern);
    }

    /**
     * A day written as AppConfig.TimeFormat.DATE (a task's marketing time "2024/12/01-2024/12/31"
     * has no '-' inside its days), in milliseconds; 0 when it is not such a day.
     */
    public static long parseTime(String day) {
        try {
            // Any failure, a null day included, is caught and gives 0, so callers must read 0 as
            // "no date".
            return new SimpleDateFormat(AppConfig.TimeFormat.DATE).parse(day.trim()).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    public static List<String> splitToList(String text) {
        return AppUtils.splitToList(text);
    }

    public static List<String> parseList(String text) {
        return AppUtils.splitToList(text);
    }

    public static List<String> splitLocations(String showLocation) {
        return AppUtils.splitToList(showLocation);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return AppUtils.isAppInstalled(context, packageName);
    }

    /**
     * A copy of the list to iterate while the original may change; empty for null.
     */
    public static <T> List<T> toSafeList(List<T> list) {
        // Copies even a non-null list, so changes made to the original after this call are not
        // seen.
        return list == null ? new ArrayList<T>() : new ArrayList<>(list);
    }

    /**
     * The pool tasks whose expiry has not passed, by TaskFilterManager's rule.
     */
    public static List<Task> filterByDate(List<Task> tasks) {
        return TaskFilterManager.getInstance().filterExpired(tasks);
    }

    /**
     * Adds one "name:count" entry, such as "facebook:2", to the map.
     */
    public static Map<String, Integer> addToMap(Map<String, Integer> map, String entry) {
        // An entry with no colon, or with more than one, is skipped; a count that is not a number
        // makes Integer.valueOf throw, and a repeated name replaces the earlier count.
        String[] pair = entry.split(":");
        if (pair.length == 2) {
            map.put(pair[0].trim(), Integer.valueOf(pair[1].trim()));
        }
        return map;
    }

    /**
     * The object's keys in sorted order, so branch "0" comes first.
     */
    public static List<String> getKeys(JSONObject json) {
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        // Keys sort as strings, so "10" comes before "2".
        Collections.sort(keys);
        return keys;
    }

    /**
     * The text with the insert put at the index; an index outside the text leaves it unchanged.
     */
    public static String insertAt(String text, String insert, int index) {
        // An index equal to the length appends: insertAt("abc", "X", 1) gives "aXbc", and index 4
        // gives "abc" unchanged.
        if (index < 0 || index > text.length()) {
            return text;
        }
        return text.substring(0, index) + insert + text.substring(index);
    }

    public static int randomIndex(int count) {
        // Returns 0 to count - 1; count must be positive, or nextInt throws
        // IllegalArgumentException.
        return new Random().nextInt(count);
    }

    public static boolean isMainThread() {
        // Compares this thread's Looper with the main one; a worker thread without a Looper gets
        // null and so false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static String getDefaultName() {
        return TaskTextUtils.getDefaultRewardName();
    }

    /**
     * The page of a template as a file URL: the list template (the one whose download last
     * completed, "oldTemplateName" in the store) or, with detail, the folder the detail
     * template's zip ("card.zip") unpacks to. Each page is its folder's index.html.
     */
    public static String getTemplatePath(String detailTemplet, boolean detail) {
        return "file://" + templatePage(detailTemplet, detail).getPath();
    }

    public static boolean isDefaultTemplateReady(String detailTemplet, boolean detail) {
        // Checks the same path that getTemplatePath builds, so true here means that URL points at
        // an existing file.
        return templatePage(detailTemplet, detail).exists();
    }

    private static File templatePage(String detailTemplet, boolean detail) {
        // Only a trailing ".zip" is cut: "card.zip" gives the folder "card", so the page is
        // templateDir/card/index.html.
        String name = detail ? detailTemplet.replaceAll("\\.zip$", "")
                : AdFixedConfigStore.instance.getString("oldTemplateName");
        return new File(Constants.templateDir, name + File.separator + "index.html");
    }

    /**
     * The URL an image name is fetched from, which is also its cache key.
     */
    public static String getImageKey(String image) {
        return ImageCache.toUrl(image);
    }

    /**
     * Fetches the image into the cache in the background.
     */
    public void loadImage(String url) {
        ImageCache.getInstance().prefetch(url);
    }

    /**
     * The ids (in lower case) of the tasks whose reward the provider's table says was paid, each
     * counted once; a task's "keyword" targeting is matched against them.
     */
    public static Map<String, Integer> loadRewardCounts(Context context) {
        Map<String, Integer> counts = new HashMap<>();
        for (Task task : TaskProviderManager.getInstance().getTasks(context)) {
            if (TaskProviderManager.getInstance().isRewarded(context, task.getId())) {
                // Every rewarded id maps to 1, and ids that differ only in case are counted once.
                counts.put(task.getId().toLowerCase(), 1);
            }
        }
        return counts;
    }
}
