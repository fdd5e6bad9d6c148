/*
 * Opens a task's target with an Intent, then reports the open through TaskStatistics and starts
 * the time check. Most openers go through view, which builds an ACTION_VIEW intent, and then
 * through opened, which reports and calls startCheck. Because opened always returns true, a chain
 * like view(...) && opened(...) is true exactly when view started something. startCheck skips
 * tasks of type "app", but openAppTask calls TaskManager.startTaskCheck directly, because its
 * target is already installed.
 */
package app.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dorvalia.one.task.ui.WebActivity;

/**
 * The openers TaskAction tries in turn for each task type. Each returns false when it cannot open
 * the task (no link, or the app it needs is not installed), so the next one is tried. An opened
 * target is reported and handed to the time check (TaskCheckService) from now, except for app
 * tasks sent to a store or browser: their check starts when the target is installed.
 */
public class TaskActionManager {

    private final String tag = "TaskActionManager";

    /**
     * Launches the app task's target (target_id) when it is already installed.
     */
    public boolean openAppTask(Activity activity, Task task) {
        String targetId = task.getTaskContentBean().getTarget_id();
        // A null or empty target id skips the package lookup; getLaunchIntentForPackage returns
        // null for a package that is not installed or has no launch activity, and either case
        // returns false.
        Intent intent = TextUtils.isEmpty(targetId) ? null
                : activity.getPackageManager().getLaunchIntentForPackage(targetId);
        if (intent == null) {
            return false;
        }
        activity.startActivity(intent);
        TaskStatistics.reportRunning(task);
        // Called directly rather than through startCheck, so the check starts whatever the task's
        // type is.
        TaskManager.getInstance().startTaskCheck(activity, task);
        return true;
    }

    /**
     * Opens appstore_uri in the task's store app (appstore). TaskAction passes its own manager,
     * which this one does not need.
     */
    public boolean openAppStoreTask(Activity activity, Task task, TaskActionManager manager) {
        TaskContent content = task.getTaskContentBean();
        // view fails on an empty appstore_uri or when the appstore package is not installed; a
        // null appstore lets any app handle the link.
        return view(activity, content.getAppstore_uri(), content.getAppstore()) && opened(activity, task);
    }

    /**
     * Opens the branch's appstore_webUrl in whatever app handles it.
     */
    public boolean openSpareAppStoreTask(Activity activity, Task task) {
        return view(activity, task.getCurTaskBranch().getAppstore_webUrl(), null) && opened(activity, task);
    }

    /**
     * Opens webUrl in the task's browser when it is installed (kept as the task's real browser),
     * else in the system's.
     */
    public void openBrowser(Activity activity, Task task, TaskContent content) {
        String browser = content.getBrowser();
        // The browser is used only when it is both named and installed; otherwise view gets null,
        // and any app that handles the link opens it.
        boolean hasBrowser = !TextUtils.isEmpty(browser) && AppUtils.isAppInstalled(activity, browser);
        // Unlike the boolean openers, a failure here is only logged, and the caller is told
        // nothing.
        if (!view(activity, content.getWebUrl(), hasBrowser ? browser : null)) {
            DebugLog.info(tag + " no web url, task " + task.getId());
            return;
        }
        // The branch taken picks the report, and only a named, installed browser is stored on the
        // task.
        if (hasBrowser) {
            task.setRealBrowser(browser);
            TaskStatistics.reportOpenBrowser(task);
        } else {
            TaskStatistics.reportOpenSystemBrowser(task);
        }
        startCheck(activity, task);
    }

    /**
     * Opens webUrl in WebActivity's web view mode.
     */
    public boolean openWebViewTask(Activity activity, Task task) {
        TaskContent content = task.getTaskContentBean();
        // Checked here because the link goes to WebActivity rather than through view.
        if (TextUtils.isEmpty(content.getWebUrl())) {
            return false;
        }
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("adUrl", content.getWebUrl());
        intent.putExtra("singleTaskType", content.getTasktype());
        intent.putExtra("id", task.getId());
        activity.startActivity(intent);
        TaskStatistics.reportOpenWebUrl(task);
        startCheck(activity, task);
        return true;
    }

    public boolean openReadTask(Activity activity, Task task) {
        return openTargetTask(activity, task);
    }

    public boolean openShopTask(Activity activity, Task task) {
        return openTargetTask(activity, task);
    }

    /**
     * A "facebook" follow: the page (webUrl) in the Facebook app (target_pkgname).
     */
    public boolean openFacebookTask(Activity activity, Task task) {
        TaskContent content = task.getTaskContentBean();
        // The feature check comes first, so a task of another feature returns false without
        // opening anything; the page link is appended after href= to form the link opened in the
        // app named by target_pkgname.
        return "facebook".equals(content.getTarget_feature())
                && view(activity, "fb://facewebmodal/f?href=" + content.getWebUrl(), content.getTarget_pkgname())
                && opened(activity, task);
    }

    /**
     * A "wechat" follow: starts WeChat (target_pkgname), where the account is followed.
     */
    public boolean openWeChatTask(Activity activity, Task task) {
        TaskContent content = task.getTaskContentBean();
        // No link is viewed here: the app is only launched, and a missing target_pkgname returns
        // false before the lookup.
        if (!"wechat".equals(content.getTarget_feature()) || TextUtils.isEmpty(content.getTarget_pkgname())) {
            return false;
        }
        // Null when the package is not installed or has no launch activity, which returns false so
        // the next opener is tried.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(content.getTarget_pkgname());
        if (intent == null) {
            return false;
        }
        activity.startActivity(intent);
        return opened(activity, task);
    }

    /**
     * A "youtube" follow: the channel (webUrl) in the YouTube app (target_pkgname).
     */
    public boolean openYoutubeTask(Activity activity, Task task) {
        TaskContent content = task.getTaskContentBean();
        // The feature check comes first; webUrl then goes straight to the app named by
        // target_pkgname.
        return "youtube".equals(content.getTarget_feature())
                && view(activity, content.getWebUrl(), content.getTarget_pkgname())
                && opened(activity, task);
    }

    /**
     * The task's uri in its target app (target_pkgname).
     */
    public boolean openTargetTask(Activity activity, Task task) {
        TaskContent content = task.getTaskContentBean();
        // Shared by openReadTask and openShopTask, which differ only in name.
        return view(activity, content.getUri(), content.getTarget_pkgname()) && opened(activity, task);
    }

    /**
     * Views the link, in the named app when pkg is not null. False without a link or when that
     * app is not installed.
     */
    boolean view(Context context, String link, String pkg) {
        if (TextUtils.isEmpty(link) || (pkg != null && !AppUtils.isAppInstalled(context, pkg))) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // setPackage(null) leaves the choice of handler open; otherwise only the named package may
        // receive the intent.
        intent.setPackage(pkg);
        // Needed because context may be a Context that is not an Activity, and such a context
        // cannot start an activity outside a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        DebugLog.info(tag + " open " + link + " in " + pkg);
        return true;
    }

    private boolean opened(Activity activity, Task task) {
        TaskStatistics.reportOpenTarget(task);
        startCheck(activity, task);
        // Always true, so it can close a && chain without changing the chain's result.
        return true;
    }

    private void startCheck(Activity activity, Task task) {
        // The comparison is made on the content's tasktype, so a null type is not "app" and does
        // start the check.
        if (!"app".equals(task.getTaskContentBean().getTasktype())) {
            TaskManager.getInstance().startTaskCheck(activity, task);
        }
    }
}
