/*
 * Polls which app is in the foreground and hands off to the time check. Its retry counter, sleep
 * and cleanup belong to the owning service and are reached through that service's static
 * accessors.
 */
package app.task;

import android.content.Context;

import com.dorvalia.one.task.service.TaskCheckAppInstallService;

/**
 * The install check's polling, started by TaskCheckAppInstallService once the target of a running
 * app task is installed. Every 5 s, up to the service's retry limit, it looks whether the target
 * is in front; once it is, the task goes to TaskCheckService's time check from that moment. When
 * the tries run out (or onDestroy pushed the count past the limit) the service is stopped. An
 * interrupt (a newer check replaced this one) ends it at once.
 */
public class TaskCheckRunnable implements Runnable {

    final TaskCheckAppInstallService service;
    final long experience;
    final Task task;
    final Context context;
    final String targetId;

    public TaskCheckRunnable(TaskCheckAppInstallService service, long experience, Task task,
                             Context context, String targetId, TaskContent taskBean) {
        this.service = service;
        this.experience = experience;
        this.task = task;
        this.context = context;
        this.targetId = targetId;
    }

    @Override
    public void run() {
        String tag = TaskCheckAppInstallService.getTag(service);
        // The counter is read from the service on every pass, not copied. With a limit of 3
        // starting at 0, the target is looked for at counts 0, 1 and 2, with three 5 s sleeps, and
        // then cleanUp runs.
        while (TaskCheckAppInstallService.getRetryCount(service) < TaskCheckAppInstallService.getMaxRetry(service)) {
            if (AppUtils.isPackageInForeground(context, targetId)) {
                TaskLog.info(tag + " target in front: " + targetId + ", experience " + experience + " s");
                TaskManager.getInstance().startTaskCheck(context, task);
                // Returning here skips cleanUp once the time check has taken over.
                return;
            }
            TaskCheckAppInstallService.sleepFiveSeconds(service);
            // An interrupt also skips cleanUp and ends this loop without another try.
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            TaskLog.debug(tag + " install check retry " + TaskCheckAppInstallService.incrementRetryCount(service));
        }
        TaskCheckAppInstallService.cleanUp(service, context);
    }
}
