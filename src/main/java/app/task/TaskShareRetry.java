/*
 * Checks on its own thread whether the share target's page is on top and calls
 * TaskShare.completeShare when it is. Between checks it sleeps 5 seconds and raises the static
 * shareRetryCount. It calls run again while the count is below maxShareRetries, which gives at
 * most 12 waits. The static fields in TaskShare are its only shared state.
 */
package app.task;

import android.app.Activity;

class TaskShareRetry implements Runnable {

    final TaskShare share;
    final Activity activity;
    final String targetPackage;
    final Task task;

    TaskShareRetry(TaskShare share, Activity activity, String targetPackage, Task task) {
        this.share = share;
        this.activity = activity;
        this.targetPackage = targetPackage;
        this.task = task;
    }

    @Override
    public void run() {
        TaskLog.debug(share.tag + " hostPkgName:" + activity.getPackageName());
        // A count already at the limit ends the check at once, without resetting the count or the
        // thread field.
        if (TaskShare.shareRetryCount >= TaskShare.maxShareRetries) {
            TaskLog.debug(share.tag + " stop check share task :" + TaskShare.shareRetryCount);
        } else if (AppUtils.isTargetOnTop(activity, targetPackage)) {
            TaskLog.debug(share.tag + " target page：" + targetPackage);

            TaskShare.completeShare(activity, task);
        } else {
            share.sleepBeforeRetry();
            TaskShare.shareRetryCount++;

            TaskLog.debug(share.tag + " task share retry count:" + TaskShare.shareRetryCount);


            // Each retry is a recursive call, so the stack grows by one frame per wait, up to the
            // limit.
            if (TaskShare.shareRetryCount < TaskShare.maxShareRetries) {
                TaskLog.debug(share.tag + " continue to check share ");
                //继续验证
                run();
            } else if (TaskShare.shareRetryCount == TaskShare.maxShareRetries
                    && AppUtils.isTargetOnTop(activity, targetPackage)) {
                // The page is looked at once more after the last wait, unless stopShareCheck
                // pushed the count past the limit.
                TaskShare.completeShare(activity, task);
            } else {
                //不再验证
                TaskShare.shareRetryCount = 0;
                TaskShare.shareThread = null;
            }
        }
    }
}
