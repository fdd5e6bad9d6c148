/*
 * Pays out rewards for completed tasks, shows reward notices for them, and offers two helpers that
 * act on a WebActivity. callbackRewards works out the count for the task's current branch and
 * closes tasks with nothing to pay. Otherwise it hands the task to startRewardsTask, which pays on
 * the main handler once updateVerificationTask passes. showRewardsMsg later reads completed tasks
 * from TaskDataManager and shows one TaskRewardsMsgDialog for each task with a positive count.
 * Both paths read the listeners held in TaskAgent and stop when neither a RewardListener nor a
 * TaskActiveListener is set.
 */
package com.dorvalia.one.task.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.dorvalia.one.R;
import com.dorvalia.one.task.TaskAgent;

import app.task.AppConfig;
import app.task.AppContext;
import app.task.DebugLog;
import app.task.RewardListener;
import app.task.TaskActiveListener;
import app.task.Task;
import app.task.TaskBranch;
import app.task.TaskContent;
import app.task.TaskDataManager;
import app.task.TaskDataStore;
import app.task.TaskDialogListener;
import app.task.TaskManager;
import app.task.TaskProviderManager;
import app.task.TaskStatistics;

import java.util.List;

public class TaskShowMsg {

    /**
     * Prefix on each debug log line from this class.
     */
    static String TAG = "TaskShowMsg";

    /**
     * 下发奖励
     */
    public static void callbackRewards(Context context, Task taskBean) {
        // Any exception thrown here is caught and printed, so the caller never sees a failure.
        try {
            DebugLog.debug(TAG + " start rewards");
            TaskBranch branch = taskBean.getCurTaskBranch();
            int rewardsCount = getRewardsCount(taskBean, branch);
            // A zero or negative count closes the task at once, with no listener call and no
            // statistics report. This includes the 0 returned for a null branch.
            if (rewardsCount <= 0) {
                DebugLog.debug(TAG + "  rewards is <=0 , don't rewards");
                closeCompleteTask(taskBean);// 关闭完成的任务
                return;
            }
            startRewardsTask(context, taskBean, branch, rewardsCount);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The work is posted to AppContext.mainHandler, so this returns before payout. The order is
     * listener check, verify, pay, close, then report: the per-app rewarded flag is stored only
     * when a listener will be paid. If no listener is set or verification fails, the task stays
     * open.
     */
    private static void startRewardsTask(final Context context, final Task taskBean,
                                         final TaskBranch branch, final int rewardCount) {

        try {
            // The listeners are read inside run, not at post time, so a listener set between
            // posting and running is still used.
            AppContext.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        RewardListener rewardsListener = TaskAgent.rewardsListener;
                        TaskActiveListener taskActiveListener = TaskAgent.taskActiveListener;
                        if (rewardsListener == null && taskActiveListener == null) {// 监听为空，不进行上报
                            DebugLog.debug(TAG + " rewardsListener is null, don't rewards");
                            return;
                        }
                        if (!updateVerificationTask(context, taskBean, branch)) {
                            DebugLog.debug(TAG + " not update Verification task, don't rewards");
                            return;
                        }
                        String rewardsName = branch.getRewards_name();
                        DebugLog.debug(TAG + " rewards user : " + rewardCount + " " + rewardsName + " \uff0c" +
                                "taskId:" + taskBean.getId());
                        // A RewardListener takes priority and receives the branch's reward name. A
                        // TaskActiveListener gets only the count.
                        if (rewardsListener != null) {// 有可下发则下发
                            rewardsListener.onReward(context, rewardsName, rewardCount);
                        } else if (taskActiveListener != null) {
                            taskActiveListener.onReward(context, rewardCount);
                        }
                        // The task is closed and reported only after a listener has been paid.
                        closeCompleteTask(taskBean);// 关闭完成的任务
                        TaskStatistics.reportRewards(taskBean);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts from the branch's count and doubles it when the task is a holiday sale and
     * branch.isMarketTime holds for it. A branch worth 5 yields 10 inside that window and 5
     * outside it. A null branch yields 0.
     */
    private static int getRewardsCount(Task taskBean, TaskBranch branch) {
        int rewardsCount = 0;
        if (branch != null) {
            rewardsCount = branch.getRewards_count();
            if(taskBean!=null && taskBean.isHolidaySale()){
                if(branch.isMarketTime(taskBean)){
                    rewardsCount = rewardsCount * 2;// 节日特殊处理
                }
            }
        }
        return rewardsCount;
    }

    /**
     * 用于处理一应用一验证任务的逻辑处理
     */
    static boolean updateVerificationTask(Context context, Task taskBean,
                                          TaskBranch taskBranch) {
        // Missing arguments let the payout go ahead rather than block it.
        if (context == null || taskBean == null || taskBranch == null) return true;
        // Only branches verified per app need this check; all others pass.
        if (taskBranch.isVerificationByApp()) {// 一应用一任务
            TaskContent contentBean = taskBean.getTaskContentBean();
            if (contentBean == null) {
                return false;
            }
            String packageName = AppContext.context.getPackageName();
            String packageId = contentBean.getTarget_id();// 任务中获取包名
            // The check passes only when the task's target id is non-empty and differs from this
            // app's package name. An empty id or this app's own package returns false, which
            // blocks the payout.
            if (!TextUtils.isEmpty(packageId) && !packageId.equals(packageName)) {// 是其他应用任务，进行一应用一验证
                return startRewardsByApp(context, taskBean);
            }
            return false;
        }
        return true;
    }

    /**
     * Stamps the close time with the current wall-clock millis and persists the CLOSE state
     * through TaskDataManager. A null task is ignored.
     */
    static void closeCompleteTask(Task taskBean) {
        if (taskBean != null) {
            taskBean.setTaskCloseTime(System.currentTimeMillis());
            taskBean.setTaskState(Task.TaskState.CLOSE);
            TaskDataManager.updateTaskState(taskBean);
        }
    }

    /**
     * Writes the rewarded flag for the task id through TaskProviderManager, then reads it back.
     * The result is true only if the stored flag reads as rewarded; a NullPointerException yields
     * false.
     */
    private static boolean startRewardsByApp(Context context, Task taskBean) {
        boolean isRewardsByApp = false;
        try {
            TaskProviderManager.getInstance().setRewarded(context, taskBean.getId(), true);
            isRewardsByApp = TaskProviderManager.getInstance().isRewarded(context, taskBean.getId());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return isRewardsByApp;
    }

    public static void showRewardsMsg(final Activity activity) {
        try {
            // Returns silently when the task feature is disabled in AppConfig.
            if (!AppConfig.enabled) return;
            // 没有上报监听则不显示。
            if (TaskAgent.rewardsListener == null
                    && TaskAgent.taskActiveListener == null) {
                DebugLog.debug(TAG + " showRewardsMsg rewardsListener is null");
                return;
            }
            // 如果是单独的任务则不显示奖励信息
            if (activity != null && activity instanceof WebActivity
                    && ((WebActivity) activity).isSingleTask) {
                DebugLog.debug(TAG + " is action dialog task not show rewards msg");
                return;
            }
            List<Task> rewardsTaskBeans = TaskDataManager.loadCompleteTasks();
            if (rewardsTaskBeans != null && rewardsTaskBeans.size() > 0) {
                for (Task rewardsTaskBean : rewardsTaskBeans) {
                    if (rewardsTaskBean != null) {
                        final String taskId = rewardsTaskBean.getId();
                        TaskBranch branch = rewardsTaskBean.getCurTaskBranch();
                        int rewardsCount = branch.getRewards_count();
                        // A task with a non-positive count is removed without a dialog.
                        if (rewardsCount > 0) {// 奖励大于0则显示，否则不显示
                            // Applies the same holiday doubling as getRewardsCount, so a base of 3
                            // becomes 6 and the notice matches that method's result for the same
                            // task.
                            rewardsCount = rewardsTaskBean.isHolidaySale()
                                    && branch.isMarketTime(rewardsTaskBean) ? rewardsCount * 2 :
                                    rewardsCount;
                            // The leading space separates the number from the prefix the dialog
                            // puts in front. A count of 6 with reward name N gives " 6 N".
                            final String msg = " " + rewardsCount + " " + branch.getRewards_name();
                            // The task is removed before the dialog is even posted. A later call,
                            // such as from another onResume, therefore cannot show the same task
                            // twice, even if this dialog never appears.
                            TaskDataManager.removeCompleteTask(taskId);// 提前移除数据。
                            AppContext.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Each task gets its own dialog. The listener dismisses it
                                    // whichever control is pressed and ignores the confirmed flag.
                                    TaskRewardsMsgDialog rewardsMsgDialog = new
                                            TaskRewardsMsgDialog(activity,
                                            R.style.taskDialog, msg, new TaskDialogListener() {
                                        @Override
                                        public void onClick(Dialog dialog, Task task, boolean confirmed) {
                                            DebugLog.debug(TAG + " remind rewards:" + msg +" taskId:" + taskId);
                                            dialog.dismiss();
                                        }
                                    });
                                    rewardsMsgDialog.setOnDismissListener(new DialogInterface
                                            .OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            // Logs only while the activity is still alive.
                                            if (activity != null && !activity.isFinishing()) {
                                                DebugLog.debug(TAG + " dialog onDismiss");
                                            }
                                        }
                                    });
                                    rewardsMsgDialog.show();
                                }
                            });
                        } else {// 不弹窗
                            TaskDataManager.removeCompleteTask(taskId);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 为尚未发放奖励的应用任务发放奖励。
     */
    public static void rewardsCompleteTaskTaskByApp(Context context) {
        if(context == null){
            DebugLog.debug(TAG + " rewardsCompleteTaskTaskByApp context is null");
            return;
        }
        List<Task> taskBeans = TaskProviderManager.getInstance().getTasks(context);
        if (taskBeans != null) {
            for (Task taskBean : taskBeans) {
                // Tasks from the provider whose rewarded flag is still false go through
                // TaskManager.completeTask again. Tasks already flagged are skipped, and so are
                // null entries.
                if((taskBean!=null) && (!TaskProviderManager.getInstance().isRewarded(context, taskBean.getId()))){
                    TaskManager.getInstance().completeTask(context, taskBean);
                }
            }
        }
    }

    public static void finishWebActivity(Activity activity) {
        try {
            if (activity instanceof WebActivity) {
                WebActivity webActivity = (WebActivity) activity;
                // Finishes the activity only when no tasks of its adType remain in TaskDataStore.
                // Activities other than WebActivity are left alone.
                if (TaskDataStore.getInstance().countTasksByType(webActivity.adType) <= 0)
                    webActivity.finish();// 任务都完成后，关闭页面。
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showMsg(final Context context, final String msg) {
        try {
            AppContext.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The thread-name check limits the toast to the thread named main; on any
                    // other thread nothing is shown.
                    if (Thread.currentThread().getName().equals("main")) {
                        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        DebugLog.debug(TAG + " show rewards msg dialog");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
