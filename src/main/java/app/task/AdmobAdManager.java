/*
 * A single shared instance, created when the class loads, holds at most one app-install ad and one
 * content ad in public fields the preloader assigns directly. hasAd is true when either is set and
 * hasInstallAd only for the first. The getters return the fields as they stand, null when nothing
 * is loaded.
 */
package app.task;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

/**
 * Holds the AdMob native ads (app install and content) that the ad preloader loaded for custom
 * ads.
 */
public class AdmobAdManager {

    private static final AdmobAdManager INSTANCE = new AdmobAdManager();

    public NativeAppInstallAd installAd;
    public NativeContentAd contentAd;

    public static AdmobAdManager getInstance() {
        return INSTANCE;
    }

    public boolean hasAd() {
        return installAd != null || contentAd != null;
    }

    public boolean hasInstallAd() {
        return installAd != null;
    }

    public NativeAppInstallAd getInstallAd() {
        return installAd;
    }

    public NativeContentAd getContentAd() {
        return contentAd;
    }
}
