/*
 * Supplies texts for the task UI: task JSON localized by device language, and fixed labels read
 * from string resources through AppContext.context, which must be set before these are called. The
 * head title alone comes from TaskConfig.
 */
package app.task;

import com.dorvalia.one.R;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Texts of the task SDK: the app data's localized JSON and the default names and titles (string
 * resources, so Android picks the device's language).
 */
public class TaskTextUtils {

    /**
     * Parses a task's JSON text. With empty langs (the task's "lang_str") it is one plain object;
     * otherwise langs lists the languages, such as "en,zh", and the object holds one object per
     * language: the device language's is returned, else the first listed one's (null if absent).
     */
    public static JSONObject getLocalizedJson(String json, String langs) throws JSONException {
        // Malformed json throws JSONException to the caller; nothing is caught here.
        JSONObject all = new JSONObject(json);
        if (langs == null || langs.trim().isEmpty()) {
            return all;
        }
        String device = Locale.getDefault().getLanguage();
        String[] listed = langs.split(",");
        for (String lang : listed) {
            // Example: with langs "en,zh" on a device whose language is "zh", the "zh" object is
            // returned; on a "fr" device the loop finds nothing and "en" is used. Entries are
            // trimmed, so " zh" also matches.
            if (lang.trim().equalsIgnoreCase(device)) {
                return all.optJSONObject(lang.trim());
            }
        }
        return all.optJSONObject(listed[0].trim());
    }

    public static String getDefaultRewardName() {
        return AppContext.context.getString(R.string.gameone_default_reward_name);
    }

    public static String getDefaultHeadTitle() {
        return TaskConfig.getHeadTitle();
    }

    public static String getCongratulationText() {
        return AppContext.context.getString(R.string.gameone_congratulations);
    }

    public static String getButtonText() {
        return AppContext.context.getString(R.string.gameone_rewards_button);
    }

    public static String getRewardsMsgPrefix() {
        return AppContext.context.getString(R.string.gameone_rewards_msg_prefix);
    }
}
