/*
 * Constant strings shared as map keys by AdLoader and AdCache and as report values.
 */
package app.task;

/**
 * The placements self ads are served and reported under, and the log tag of self ads.
 */
public class AdPlacement {
    public static final String TAG = "SelfAd";
    public static final String NATIVE = "native";
    public static final String BANNER = "banner";
}
