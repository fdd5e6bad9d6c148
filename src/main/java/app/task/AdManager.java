/*
 * Lazily created singleton that maps each ad type to its layout config; every access is
 * synchronized because AdLoader writes during fetch, off the main thread, while readers may be on
 * other threads.
 */
package app.task;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the layout configs of the ad types, as AdLoader reads them from the server's self-ad data.
 */
public class AdManager {

    private static AdManager instance;

    private final Map<String, AdLayoutConfig> configs = new HashMap<>();

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public synchronized void setConfig(String type, AdLayoutConfig config) {
        // A later config for the same type replaces the earlier one.
        configs.put(type, config);
    }

    /**
     * The config of the type ("native" or "banner"), or null when the server gave none.
     */
    public synchronized AdLayoutConfig getConfig(String type) {
        return configs.get(type);
    }
}
