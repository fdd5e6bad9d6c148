/*
 * Runs once per process start: it wires the shared AppContext fields, tracks which activity is in
 * front, starts Adjust and fetches app data on a background thread. The order in onCreate matters.
 * The store is initialised before AppContext reads its instance, and the main handler, the
 * Constants host and the statistics params are all set before loadAppData uses them. The fetch
 * thread ends by posting TaskManager.initTaskData to the main thread, so the task data is always
 * built there, after the stored app data has been updated or kept.
 */
package com.dorvalia.one;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;

import app.task.AdFixedConfigStore;
import app.task.AdLoader;
import app.task.AppContext;
import app.task.AppUtils;
import app.task.Constants;
import app.task.DebugLog;
import app.task.HttpHelper;
import app.task.StatRequestParams;
import app.task.TaskManager;

/**
 * The SDK's start: sets up what it reads at run time (AppContext, the store, the settings), keeps
 * the activity in front, and loads the server's app data into the task data.
 */
public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AdFixedConfigStore.init(this);
        AppContext.context = this;
        // The one store instance serves as store, cache and config.
        AppContext.store = AdFixedConfigStore.instance;
        AppContext.cache = AdFixedConfigStore.instance;
        AppContext.config = AdFixedConfigStore.instance;
        AppContext.mainHandler = new Handler(Looper.getMainLooper());
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Set at creation as well as on resume, so code that runs during an activity's
                // onCreate already sees that activity.
                AppContext.currentActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                AppContext.currentActivity = activity;
                Adjust.onResume();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Adjust.onPause();
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Cleared only when the destroyed activity is still the current one; when another
                // activity has already resumed, it stays current.
                if (AppContext.currentActivity == activity) {
                    AppContext.currentActivity = null;
                }
            }
        });
        Constants.init(this);
        StatRequestParams.init();
        // Adjust tracks the game's events (PubAdjust); its app token and environment are manifest settings.
        Adjust.onCreate(new AdjustConfig(this, AppUtils.getMetaData("ADJUST_APP_TOKEN"),
                AppUtils.getMetaData("ADJUST_ENVIRONMENT")));
        AppContext.sdk = this;
        loadAppData(this);
    }

    /**
     * Fetches the server's app data in the background and stores it as "last_app_data"; a failed
     * fetch or an empty answer keeps the stored data. The self ads are fetched with it. Then the task data is initialised from it on the main thread.
     *
     * @return the started fetch thread, for a caller that waits for it
     */
    public static Thread loadAppData(final Context context) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String appData = HttpHelper.getInstance().get("http://" + Constants.host + "/api/appdata");
                // Runs after the app data request whether or not that request succeeded, still on
                // the background thread.
                AdLoader.fetch();
                if (appData != null && !appData.isEmpty()) {
                    AppContext.store.put("last_app_data", appData);
                } else {
                    DebugLog.info("app data not fetched, the stored one is used");
                }
                // Posted even when the fetch failed, so the task data is then built from the last
                // stored app data.
                AppContext.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        TaskManager.getInstance().initTaskData(context);
                    }
                });
            }
        });
        thread.start();
        return thread;
    }
}
