/*
 * Static readers that answer from the Context, Build, Settings and the default locale and time
 * zone at call time. Only two ids are kept: the advertising id stays in memory after a background
 * fetch, and the install id is saved in AdFixedConfigStore so it stays the same across launches.
 */
package app.task;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The app's, the system's and the device's facts that the statistics send.
 */
public class DeviceInfo {

    /**
     * The advertising id once its fetch has run; "" while it runs or when Google Play services
     * are missing.
     */
    private static String gid;

    public static String getAppName(Context context) {
        // Gives the label the package manager shows for the app, resolving it from resources when
        // the manifest uses a resource label.
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }

    public static String getAppPackage(Context context) {
        return context.getPackageName();
    }

    /**
     * The manifest's versionName, or "" if it cannot be read.
     */
    public static String getAppVersion(Context context) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The Google advertising id. The first call starts its fetch in the background (Play
     * services answer only off the main thread, and only if the app bundles them) and gives "";
     * later calls give what the fetch found.
     */
    public static synchronized String getGid(final Context context) {
        // Only the first call starts a thread: setting gid to "" at once stops later calls,
        // including those made while the fetch runs, from starting another.
        if (gid == null) {
            gid = "";
            new Thread(() -> {
                try {
                    // Reflection lets the SDK build without Play services; if the class is absent,
                    // the Throwable catch logs the error and gid stays "".
                    Object info = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
                            .getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
                    gid = (String) info.getClass().getMethod("getId").invoke(info);
                } catch (Throwable e) {
                    DebugLog.info("DeviceInfo no advertising id: " + e);
                }
            }).start();
        }
        return gid;
    }

    public static String getAndroidId(Context context) {
        // Read from secure settings on every call; this value is not stored here.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The install's own id: made once at random and kept in the store; "" before the store is
     * set up.
     */
    public static synchronized String getTid() {
        AdFixedConfigStore store = AdFixedConfigStore.instance;
        // Nothing is created while the store is missing, so a call made after the store is set up
        // still creates and saves the id.
        if (store == null) {
            return "";
        }
        String tid = store.getString("_tid", "");
        if (tid.isEmpty()) {
            tid = UUID.randomUUID().toString();
            store.putValue("_tid", tid);
        }
        return tid;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The country of the default locale, such as "US".
     */
    public static String getRegion() {
        return Locale.getDefault().getCountry();
    }

    public static String getTimezone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * Screen width x height in pixels, such as "1080x1920".
     */
    public static String getResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width comes first in the current orientation, so a rotated screen gives, for example,
        // "1920x1080".
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }
}
