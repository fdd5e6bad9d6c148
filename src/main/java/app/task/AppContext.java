/*
 * Plain static holder with no setup of its own. Every field is null until BaseApplication assigns
 * it, and store, cache and config are meant to point at the one AdFixedConfigStore.
 */
package app.task;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

/**
 * What the SDK reads at run time, set up once by BaseApplication: the app context, the one
 * key-value store (under the names store, cache and config), the main thread's handler, the
 * activity in front, and the started SDK.
 */
public class AppContext {

    public static Context context;
    public static AdFixedConfigStore store;
    public static AdFixedConfigStore cache;
    public static AdFixedConfigStore config;
    public static Handler mainHandler;
    public static Activity currentActivity;
    public static Object sdk;
}
