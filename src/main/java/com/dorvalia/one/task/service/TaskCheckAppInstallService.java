/*
 * Service started with a package name. It finds the running task whose target id matches that
 * package and hands the task to a polling thread. onStartCommand passes the packageNameKey extra
 * to startCheckTask, which stops the service through TaskManager when the name is empty, no
 * running task matches, or the experience time is 0; in the last case it completes the task first.
 * Otherwise it registers a close-system-dialogs receiver and starts a TaskCheckRunnable thread.
 * The static accessors at the end give that runnable access to the shared retryCount, maxRetry,
 * tag and five-second pause.
 */
package com.dorvalia.one.task.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;

import app.task.CloseDialogReceiver;
import app.task.Task;
import app.task.TaskContent;
import app.task.TaskCheckRunnable;
import app.task.TaskLog;
import app.task.TaskManager;
import app.task.TaskDataManager;
import app.task.TaskStatistics;

import java.util.List;

public class TaskCheckAppInstallService extends Service {

    private String tag = "TaskCheckAppInstallService";
    /**
     * Read and changed by the runnable through the static accessors; reset to 0 on each start and
     * raised above maxRetry in onDestroy.
     */
    private int retryCount = 0;
    private int maxRetry = 12;
    private BroadcastReceiver closeDialogReceiver;
    private Thread checkThread;

    @Override
    public void onCreate() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null) {
                String pkgName = intent.getStringExtra("packageNameKey");
                TaskLog.info(tag + " onStartCommand pkgName:" + pkgName);
                startCheckTask(getApplicationContext(), pkgName);
            } else {
                // A null intent, as on a restart by the system, carries no package name, so the
                // service stops itself.
                stopInstallService(getApplicationContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 开启检测安装应用接口
     */
    private void startCheckTask(final Context context, String pkgName) {
        try {
            if (TextUtils.isEmpty(pkgName)) {
                TaskLog.info(tag + " packageName is null");
                stopInstallService(context);
                return;
            }
            // 开始重试记录初始化
            retryCount = 0;
            // 查询指定安装包任务信息:是否存在对应的任务数据,以及任务是否处于运行状态
            Task task = findRunningTask(pkgName);
            if (task == null) {
                TaskLog.info(tag + " task is null");
                stopInstallService(context);
                return;
            }
            TaskContent contentBean = task.getTaskContentBean();
            final String targetId = contentBean.getTarget_id();
            final long experience = task.getCurTaskBranch().getExprienceTime();
            // A zero experience time needs no polling: the task is completed at once and the
            // service is stopped.
            if (experience == 0) {
                TaskLog.info(tag + " experience time is 0");
                TaskManager.getInstance().completeTask(context, task);
                stopInstallService(context);
                return;
            }
            // A new start replaces any earlier polling thread, so only one thread polls per
            // service instance.
            if (checkThread != null) {
                // The earlier polling thread is interrupted, which ends it, and a new one is
                // always created below.
                checkThread.interrupt();
                checkThread = null;
            }
            // 关闭弹窗广播
            if (closeDialogReceiver == null) {
                closeDialogReceiver = createCloseDialogReceiver();
                if (closeDialogReceiver != null) {
                    IntentFilter closeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);// 系统广播
                    registerReceiver(closeDialogReceiver, closeFilter);
                }
            }

            // 执行轮询任务
            if (checkThread == null) {
                // The runnable receives this service instance, which it needs for the static
                // accessors below.
                checkThread = new Thread(new TaskCheckRunnable(this, experience, task, context, targetId, contentBean));
                checkThread.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopInstallService(Context context) {
        TaskManager.getInstance().stopAppInstallService(context);
    }

    /**
     * Returns null if construction throws; startCheckTask then registers nothing and tries again
     * on the next start.
     */
    private BroadcastReceiver createCloseDialogReceiver() {
        BroadcastReceiver closeReceiver = null;
        try {
            closeReceiver = new CloseDialogReceiver(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return closeReceiver;
    }

    private void pauseBriefly() {
        try {
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Kept for the polling loop, which stops on it.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * 检测获取正在运行安装程序的任务
     */
    private Task findRunningTask(String packageName) {
        try {
            List<Task> listAppTask = TaskDataManager.getCurrentTaskList();
            if (listAppTask != null && listAppTask.size() > 0) {
                for (Task task : listAppTask) {
                    String targetId = task.getTaskContentBean().getTarget_id();
                    // When the incoming name has the "package:" prefix, the same prefix is put on
                    // the task's target id so both compare alike, e.g. "package:com.x" against
                    // target "com.x".
                    if (packageName.contains("package:")) {
                        targetId = "package:" + targetId;
                    }
                    if (!packageName.equals(targetId)) { // 当前安装包与任务安装包进行比较
                        continue;
                    }
                    Task.TaskState taskState = task.getTaskState();
                    if (!Task.TaskState.RUNNING.equals(taskState)) {
                        continue;
                    }
                    // Only the first running match is reported as installed and returned;
                    // non-running matches are skipped.
                    TaskStatistics.reportInstall(task);
                    return task;
                }
            }
        } catch (Exception e) {
            TaskLog.error(tag + " " + e.getMessage());
        }
        return null;
    }


    @Override
    public void onDestroy() {
        TaskLog.info(tag + " onDestroy");
        if (checkThread != null) {
            // The count is set to maxRetry + 2, which is 14 with the default of 12, so it is above
            // the limit the runnable reads.
            retryCount = maxRetry + 2;
            if (closeDialogReceiver != null) {
                unregisterReceiver(closeDialogReceiver);
                closeDialogReceiver = null;
            }
            checkThread = null;
        }
        super.onDestroy();
    }

    public static int getRetryCount(TaskCheckAppInstallService service) {
        return service.retryCount;
    }

    public static int setRetryCount(TaskCheckAppInstallService service, int retryCount) {
        service.retryCount = retryCount;
        return retryCount;
    }

    public static void cleanUp(TaskCheckAppInstallService service, Context context) {
        service.stopInstallService(context);
    }

    public static int getMaxRetry(TaskCheckAppInstallService service) {
        return service.maxRetry;
    }

    public static String getTag(TaskCheckAppInstallService service) {
        return service.tag;
    }

    public static void sleepFiveSeconds(TaskCheckAppInstallService service) {
        service.pauseBriefly();
    }

    public static int incrementRetryCount(TaskCheckAppInstallService service) {
        // Post-increment: it returns the count before adding one, e.g. it returns 3 while the
        // field becomes 4.
        return service.retryCount++;
    }
}
