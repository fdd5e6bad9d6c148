/*
 * One shared holder whose public nativeAd field is filled from outside; hasAd only tests that
 * field for null, and nothing here ever clears it.
 */
package app.task;

import com.mnt.Ad;

/**
 * Holds the Batmobi native ad that the ad preloader loaded for custom ads.
 */
public class BatmobiAdManager {

    private static final BatmobiAdManager INSTANCE = new BatmobiAdManager();

    public Ad nativeAd;

    public static BatmobiAdManager getInstance() {
        return INSTANCE;
    }

    public boolean hasAd() {
        return nativeAd != null;
    }

    public Ad getNativeAd() {
        return nativeAd;
    }
}
