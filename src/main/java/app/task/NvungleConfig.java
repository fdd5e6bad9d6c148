/*
 * Static shared state: appId stays null and placementIds stays empty until something fills them.
 */
package app.task;

import java.util.HashMap;
import java.util.Map;

/**
 * The Vungle app id and its placement ids per ad type, taken from the ad strategy's ids.
 */
public class NvungleConfig {

    public static String appId;
    public static Map<String, String> placementIds = new HashMap<>();
}
