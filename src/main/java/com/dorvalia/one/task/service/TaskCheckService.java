/*
 * Background service that waits out each task's experience time and then completes, rewards or
 * drops the task. All state is static: a copy-on-write task list, one worker thread started in
 * onCreate, and a weakly held activity used for reward callbacks; runCheckLoop repeats
 * checkAllTasks while the current thread is the registered worker. addCheckTask replaces the list
 * with a single task and wakes the worker, or starts the service when there is no worker, while
 * onStartCommand appends the running app tasks from TaskDataStore. Tasks are routed by type. Above
 * Android M, only the task-date check decides the outcome; older versions also check which package
 * is installed or in the foreground.
 */
package com.dorvalia.one.task.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.dorvalia.one.task.ui.TaskShowMsg;

import app.task.AppContext;
import app.task.AppUtils;
import app.task.CheckServiceRunnable;
import app.task.Task;
import app.task.TaskContent;
import app.task.TaskBranch;
import app.task.TaskLog;
import app.task.TaskManager;
import app.task.TaskDataManager;
import app.task.TaskDataStore;
import app.task.TaskShare;
import app.task.TaskStatistics;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 定时应用任务检查service
 */
public class TaskCheckService extends Service {

    /**
     * Static state shared by every service instance. checkTasks holds the tasks under check,
     * checkThread is the single worker, and activity, held weakly, receives reward callbacks.
     */
    private static CopyOnWriteArrayList<Task> checkTasks;
    public static Thread checkThread;
    private static WeakReference<Activity> activity;

    /**
     * Passes until onDestroy (or a newer worker) takes checkThread from this thread.
     */
    public static void runCheckLoop(TaskCheckService service) {
        while (checkThread == Thread.currentThread()) {
            service.checkAllTasks();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // A non-null checkThread means a worker already exists, so recreating the service does
            // not start a second one.
            if (checkThread == null) {
                TaskLog.info("TaskCheckService start service thread");
                checkThread = new Thread(new CheckServiceRunnable(this));
                checkThread.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 向service添加任务
     *
     * @param context 不带回调
     */
    public static void addCheckTask(Context context, Task task) {
        TaskLog.info("TaskCheckService addCheckTask context");
        try {
            // 1.是否结束分享任务
            TaskShare.stopShareCheck();

            TaskManager.getInstance().stopAppInstallService(context);

            if (TaskManager.getInstance().isTaskFinished(task)) {
                TaskLog.info("TaskCheckService is complete or close task");
                return;
            }
            TaskBranch taskBranch = task.getCurTaskBranch();
            if (taskBranch != null && taskBranch.isVerificationByApp()) {
                TaskLog.info("TaskCheckService isVerificationByApp,so not complete task!");
                return;// 需要由APP校验的任务不需要走以下流程
            }

            // Earlier entries are dropped, so from this path only the new task is checked.
            if (checkTasks != null && checkTasks.size() > 0) {
                TaskLog.info("TaskCheckService clear check taskList");
                checkTasks.clear();
            }

            if (checkTasks == null) {
                checkTasks = new CopyOnWriteArrayList<Task>();
            }

            if (checkThread != null) {
                checkTasks.add(task);

                notifyCheckThread();
            } else {
                // Without a worker, this task is not added; the started service creates the worker
                // in onCreate, and onStartCommand fills the list from stored running app tasks.
                TaskManager.getInstance().startCheckService(context);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 向service添加任务
     *
     * @param context 带回调
     */
    public static void addCheckTask(Activity context, Task task) {
        try {
            TaskLog.info("TaskCheckService addCheckTask activity");
            // 1.是否结束分享任务
            TaskShare.stopShareCheck();

            TaskManager.getInstance().stopAppInstallService(context);

            if (TaskManager.getInstance().isTaskFinished(task)) {
                TaskLog.info("TaskCheckService is complete or close task");
                return;
            }

            TaskBranch taskBranch = task.getCurTaskBranch();
            if (taskBranch != null && taskBranch.isVerificationByApp()) {
                TaskLog.info("TaskCheckService isVerificationByApp,so not complete task!");
                return;// 需要由APP校验的任务不需要走以下流程
            }

            if (checkTasks != null && checkTasks.size() > 0) {
                TaskLog.info("TaskCheckService clear check taskList");
                checkTasks.clear();
            }

            // Only this overload sets the callback activity; the Context overload leaves any
            // earlier reference in place.
            activity = new WeakReference<>(context);

            if (checkTasks == null) {
                checkTasks = new CopyOnWriteArrayList<Task>();
            }

            if (checkThread != null) {
                checkTasks.add(task);

                notifyCheckThread();
            } else {
                TaskManager.getInstance().startCheckService(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One worker pass: each task is checked only after sleeping its experience time. With an
     * empty list the thread waits until notified.
     */
    private void checkAllTasks() {
        try {
            if (checkTasks != null && checkTasks.size() > 0) {
                TaskLog.info("TaskCheckService checkTasks size:"
                        + checkTasks.size());
                // Iteration walks a snapshot of the copy-on-write list, so removals made during
                // checkTask do not disturb the loop; a task removed later in the list is still
                // visited in this pass.
                for (Task task : checkTasks) {
                    if (task != null) {
                        // tasks without execute branch info are not checked
                        TaskBranch branch = task.getCurTaskBranch();

                        if (branch == null) {
                            continue;
                        }
                        // The experience time is in seconds: sleepCheck multiplies it by 1000, so
                        // 30 gives a 30-second pause before the check.
                        long experience = branch.getExprienceTime();
                        TaskLog.info("TaskCheckService checkTask taskId:" + task.getId());
                        // 当前线程延迟指定时间
                        sleepCheck(experience);
                        // 检测任务是否达到完成条件
                        checkTask(task, experience);
                    }
                }
            } else {
                waitCheckThread();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (checkTasks == null) {
                checkTasks = new CopyOnWriteArrayList<Task>();
            }
            List<Task> tasks = TaskDataStore.getInstance()
                    .getRunningAppTasks(getApplicationContext());
            if (tasks != null && tasks.size() > 0) {
                // Unlike addCheckTask, this appends and keeps whatever the list already holds.
                checkTasks.addAll(tasks);
                if (checkThread != null) {
                    // The notify wakes a worker that is waiting on an empty list.
                    notifyCheckThread();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 检测某一个具体的任务
     */
    private void checkTask(final Task task, final long experience) {
        try {
            TaskLog.info("TaskCheckService start to check task....");
            // A task with no content, no type or an unknown type is removed without being
            // completed or rewarded.
            if (task.getTaskContentBean() == null) {
                removeCheckTask(task, false);
                return;
            }

            String taskType = task.getTaskContentBean().getTasktype();
            if (TextUtils.isEmpty(taskType)) {
                // 若任务类型为空,则移除当前任务
                removeCheckTask(task, false);
                return;
            }

            if ("share".equals(taskType)) {// 任务类型为分享
                checkShareTask(task);
            } else if ("web".equals(taskType)) {// 任务类型为web
                checkWebTask(task, experience);
            } else if ("app".equals(taskType)) {  // 任务类型为应用
                checkAppTask(task, experience);
            } else if ("follow".equals(taskType)) { // 任务类型为关注
                checkFollowTask(task, experience);
            } else if ("shop".equals(taskType)) { // 任务类型为电商
                checkShopTask(task, experience);
            } else if ("read".equals(taskType)) { // 任务类型为阅读
                checkReadTask(task, experience);
            } else {  // 其他类型任务
                removeCheckTask(task, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkShareTask(Task task) {
        // Share tasks complete as soon as their sleep ends, on every Android version.
        completeTask(task);
    }

    private void checkFollowTask(final Task task, final long experience) {
        try {
            // Above API 23 (M), foreground detection is not used; checkOnNewAndroid decides by the
            // task date alone.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                checkOnNewAndroid(task, experience);
                return;
            }

            String realBrowser = task.getRealBrowser();
            if (AppUtils.isAppInstalled(getApplication(), realBrowser)) {
                checkPageTask(task, realBrowser, experience);
            } else {
                // If neither the browser nor the target package is installed, the task stays in
                // the list and is checked again on the next pass; shop tasks behave the same way.
                String pkgname = task.getTaskContentBean().getTarget_pkgname();
                if (AppUtils.isAppInstalled(getApplication(), pkgname)) {
                    checkPageTask(task, pkgname, experience);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkReadTask(final Task task, final long experience) {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                checkOnNewAndroid(task, experience);
                return;
            }

            String realBrowser = task.getRealBrowser();
            // Unlike follow and shop tasks, a read task is removed when no usable package is
            // installed.
            if (!TextUtils.isEmpty(realBrowser)) { // SDK标准浏览器
                if (AppUtils.isAppInstalled(getApplication(), realBrowser)) { // 是否安装标准浏览器
                    checkPageTask(task, realBrowser, experience); // 使用标准浏览器进行任务检查
                } else {
                    String pkgname = task.getTaskContentBean().getTarget_pkgname();
                    if (AppUtils.isAppInstalled(getApplication(), pkgname)) {
                        checkPageTask(task, pkgname, experience);
                    } else {
                        removeCheckTask(task, false);
                    }
                }
            } else { // 其他
                String pkgname = task.getTaskContentBean().getTarget_pkgname();
                if (AppUtils.isAppInstalled(getApplication(), pkgname)) {
                    checkPageTask(task, pkgname, experience);
                } else {
                    removeCheckTask(task, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkShopTask(final Task task, final long experience) {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                checkOnNewAndroid(task, experience);
                return;
            }
            String realBrowser = task.getRealBrowser();
            if (AppUtils.isAppInstalled(getApplication(), realBrowser)) {
                checkPageTask(task, realBrowser, experience);
            } else {
                String pkgname = task.getTaskContentBean().getTarget_pkgname();
                if (AppUtils.isAppInstalled(getApplication(), pkgname)) {
                    checkPageTask(task, pkgname, experience);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkAppTask(final Task task, final long experience) {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                checkOnNewAndroid(task, experience);
                return;
            }
            final TaskContent contentBean = task.getTaskContentBean();
            // For app tasks, the target id is the package name that is checked.
            String packageName = contentBean.getTarget_id();
            if (AppUtils.isAppInstalled(getApplication(), packageName)) {
                checkPageTask(task, packageName, experience);
            } else {
                removeCheckTask(task, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkWebTask(final Task task, final long experience) {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                checkOnNewAndroid(task, experience);
                return;
            }
            String realBrowser = task.getRealBrowser();
            if (AppUtils.isAppInstalled(getApplication(), realBrowser)) {
                checkPageTask(task, realBrowser, experience);
            } else {
                // Without the browser, this app's own package is checked for the foreground
                // instead.
                checkPageTask(task, getPackageName(), experience);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkPageTask(final Task task, String packageName, final long experience) {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                checkOnNewAndroid(task, experience);
                return;
            }
            // A foreground package leaves the outcome to the date rule. Otherwise, an experience
            // time of 0 still completes the task, and a positive one such as 20 drops it.
            if (AppUtils.isPackageInForeground(getApplication(), packageName)) {
                checkOnNewAndroid(task, experience);
            } else {
                if (experience == 0) {// 不存在经验时间时直接完成任务
                    completeTask(task);
                } else {
                    TaskLog.info("TaskCheckService current page not task page! "
                            + packageName);
                    removeCheckTask(task, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkOnNewAndroid(Task task, long experience) {
        // With experience 0 or less, the task completes directly; with a positive value, it
        // completes only if isTaskDateReached and is otherwise removed.
        if (experience > 0) {
            if (AppUtils.isTaskDateReached(task)) {
                completeTask(task);
            } else {
                removeCheckTask(task, false);
            }
        } else {
            completeTask(task);
        }
    }

    /**
     * Both callers check checkThread for null first, since synchronizing on a null field throws.
     */
    private static void notifyCheckThread() {
        try {
            // A sleeping or busy worker rereads the list on its next pass; a worker about to wait
            // sees the list under the same lock.
            synchronized (checkThread) {
                TaskLog.info("TaskCheckService notify service thread");
                checkThread.notify();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void waitCheckThread() {
        try {
            if (checkThread == null) return;
            synchronized (checkThread) {
                // The list is rechecked under the same lock that notifyCheckThread takes, so a
                // task added just before the notify is not missed by a thread about to wait.
                if (checkTasks != null && checkTasks.size() > 0) return;
                TaskLog.info("TaskCheckService service thread is waiting");
                checkThread.wait();
            }
        } catch (InterruptedException e) {
            // An interrupt ends the wait and is only printed; runCheckLoop then rereads
            // checkThread to decide whether to continue.
            e.printStackTrace();
        }
    }

    private void sleepCheck(long timeout) {
        // A negative time is treated as 0, and 15 seconds becomes a 15000 ms sleep.
        if (timeout < 0) {
            timeout = 0;
        }
        try {
            // Without a registered worker, the method returns at once without sleeping.
            if (checkThread == null) return;
            TaskLog.info("TaskCheckService service thread is sleeping " + timeout + " second");
            Thread.sleep(timeout * 1000);
        } catch (InterruptedException e) {
            // An interrupt, such as the one onDestroy sends, empties the list and runs one more
            // pass. That pass finds the list empty and goes to waitCheckThread, which returns at
            // once when checkThread is null.
            try {
                TaskLog.info("TaskCheckService interrupted check thread");
                if (checkTasks != null && checkTasks.size() > 0) {
                    for (Task task : checkTasks) {
                        TaskLog.info("TaskCheckService remove check task array");
                        checkTasks.remove(task);
                    }
                    checkAllTasks();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * 从检测任务群移除指定任务
     */
    private void removeCheckTask(final Task task, final boolean isShare) {
        // Entries match by id, not by identity, and only the first match is removed; a task with a
        // null id never matches. isShare, passed as true only from completeTask, skips the wait
        // below.
        boolean isfind = false;
        for (Task t : checkTasks) {
            if (t == null) {
                continue;
            }
            String taskId = task.getId();
            String tId = t.getId();
            if (!TextUtils.isEmpty(tId) && tId.equals(taskId)) {
                isfind = true;
            }
            if (isfind) {
                TaskLog.info("TaskCheckService task:" + task.getName()
                        + " remove the task from check task array");
                checkTasks.remove(t);
                break;
            }

            // 非完成流程且检测集合为空时,检测线程进入等待
            if (!isShare && (checkTasks == null || checkTasks.size() <= 0)) {
                waitCheckThread();
            }
        }
    }

    private void completeTask(Task task) {
        try {
            // The stored state counts: another copy of the task in the list may have completed it.
            Task stored = TaskDataStore.getInstance().getTaskById(task.getId());
            Task.TaskState state = (stored != null ? stored : task).getTaskState();
            // An already completed or closed task is not reported or rewarded again, only taken off
            // the list.
            if (Task.TaskState.COMPLETED.equals(state)
                    || Task.TaskState.CLOSE.equals(state)) {
                removeCheckTask(task, true);
                return;
            }
            // 在运行列表上完成任务
            task.setTaskState(Task.TaskState.COMPLETED);
            TaskDataManager.updateTaskState(task);
            // 添加到完成任务列表中
            TaskDataManager.addCompleteTask(task);

            TaskStatistics.reportComplete(task);
            // A stored activity that has been collected or is finishing counts as missing.
            Activity target = activity != null ? activity.get() : null;
            if (target == null || target.isFinishing()) {
                // Falls back to the current activity when no live activity was stored.
                target = AppContext.currentActivity;
            }
            TaskShowMsg.callbackRewards(target, task);

            if (checkTasks != null && checkTasks.size() > 0)
                removeCheckTask(task, true);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TaskLog.info("destroy checkService!");
        if (checkThread != null) {
            // Clearing the static reference ends the old worker's loop, and the interrupt wakes
            // it from its wait or sleep; the next onCreate starts a new worker.
            Thread oldThread = checkThread;
            checkThread = null;
            oldThread.interrupt();
        }
        if (activity != null) {
            activity = null;
        }
        // The list is cleared and dropped, so the next addCheckTask or onStartCommand creates a
        // fresh one.
        if (checkTasks != null) {
            checkTasks.clear();
            checkTasks = null;
        }
        if (activity != null) {
            activity = null;
        }
    }

}
