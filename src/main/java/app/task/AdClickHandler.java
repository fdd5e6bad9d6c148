/*
 * Opens the app of a clicked self ad by trying three routes in turn and stops at the first that
 * works. Any exception is logged and swallowed, so a click never throws to the caller.
 */
package app.task;

import android.content.Context;
import android.content.Intent;

import com.dorvalia.one.adboost.model.SelfAdData;

/**
 * Opens a clicked self ad's app (pkgname) as TaskActionManager opens an app task's target: the app
 * itself when installed, else its page in the Google Play app, else that page in any browser.
 */
public class AdClickHandler {

    private static final String GOOGLE_PLAY = "com.android.vending";

    public static void handleClick(Context context, SelfAdData adData, String placement) {
        try {
            DebugLog.info(AdPlacement.TAG, placement, "open", adData.pkgname);
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(adData.pkgname);
            // A non-null launch intent means the package is installed; NEW_TASK is added because
            // the context may not be an activity.
            if (launch != null) {
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launch);
                return;
            }
            TaskActionManager manager = new TaskActionManager();
            // view returning false means the Play app could not take the market URL, so the web
            // page goes to any browser instead.
            if (!manager.view(context, "market://details?id=" + adData.pkgname, GOOGLE_PLAY)) {
                manager.view(context, "https://play.google.com/store/apps/details?id=" + adData.pkgname, null);
            }
        } catch (Exception e) {
            DebugLog.error("open ad error", e);
        }
    }
}
