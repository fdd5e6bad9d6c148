/*
 * One shared holder of a Facebook NativeAd, set from outside through the public field; hasAd only
 * checks it for null, and nothing here clears it.
 */
package app.task;

import com.facebook.ads.NativeAd;

/**
 * Holds the Facebook native ad that the ad preloader loaded for custom ads.
 */
public class FacebookAdManager {

    private static final FacebookAdManager INSTANCE = new FacebookAdManager();

    public NativeAd nativeAd;

    public static FacebookAdManager getInstance() {
        return INSTANCE;
    }

    public boolean hasAd() {
        return nativeAd != null;
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }
}
