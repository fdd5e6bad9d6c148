/*
 * Static ad settings the game sets before use, plus a helper that turns ad image names into URLs.
 */
package app.task;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Ad and statistics settings that the game may set, and the persona records of the ads shown,
 * clicked and closed (comma-separated tags) that task targeting counts.
 */
public class AdConstants {

    public static String appKey;
    public static String pid = "";
    public static String pubId = "";
    public static String deviceIp;
    public static String region;
    /**
     * Taken from the device locale once, when the class loads.
     */
    public static String language = Locale.getDefault().getLanguage();
    public static boolean isNetworkAvailable = true;
    /** Where relative ad image URLs point, ending in "/"; null means the SDK's server. */
    public static String imageBaseUrl;

    public static String PERSONA_NAME = "default";
    public static String SHOW_RECORDS;
    public static String CLICK_RECORDS;
    public static String CLOSE_RECORDS;

    /**
     * A full URL, or any URL while no base is set, goes as ImageCache fetches it; a relative one
     * is put after the base URL.
     */
    public static String buildImageUrl(String baseUrl, String imageUrl) {
        // With base "img/" and "a.png" the result is "img/a.png"; an imageUrl containing "://"
        // ignores the base, and a null imageUrl with a base set throws.
        return TextUtils.isEmpty(baseUrl) || imageUrl.contains("://") ? ImageCache.toUrl(imageUrl) : baseUrl + imageUrl;
    }
}
