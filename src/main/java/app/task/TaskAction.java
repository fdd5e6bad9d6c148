/*
 * Opens a task from a web activity according to its content's task type. Before dispatching,
 * execute validates the task, sets the start flag, marks the task running and reports the start. A
 * task therefore counts as started even when its type is unknown or every opener fails. Each type
 * handler tries type-specific openers in a fixed order and stops at the first that returns true.
 * It falls back to openBrowser when all of them fail or one throws, except that share tasks have
 * no browser fallback.
 */
package app.task;

import com.dorvalia.one.task.ui.WebActivity;

public class TaskAction {

    private final String tag = "TaskAction";

    /**
     * 每个taskBean对应一种任务类型，指定不同方式的打开任务
     * @param taskActivity
     * @param taskBean
     */
    public void execute(final WebActivity taskActivity, final Task taskBean) {
        // Does nothing for a null activity, null task, missing content or type, or a task already
        // finished.
        if (taskActivity == null || taskBean == null) {
            DebugLog.info(tag + " context || task is null");
            return;
        }
        TaskContent taskContent = taskBean.getTaskContentBean();
        if (taskContent == null || taskContent.getTasktype() == null) {
            return;
        }

        // Finished tasks are rejected before any state changes, so no start is recorded for them.
        if (TaskManager.getInstance().isTaskFinished(taskBean)) {
            DebugLog.info("TaskAction is complete or close task");
            return;
        }

        TaskDataManager.setStartTaskFlag(true);

        // The running task is recorded before the start report and the dispatch, and nothing here
        // clears it if opening fails.
        TaskManager.getInstance().setTaskRunning(taskBean);
        TaskStatistics.reportStart(taskActivity, taskBean);

        dispatchTaskType(taskActivity, taskBean, taskContent.getTasktype());
    }

    private void dispatchTaskType(WebActivity taskActivity, Task taskBean, String taskType) {
        // Matching is case-sensitive, and an unknown type opens nothing.
        switch (taskType) {
            case "app":
                openAppTask(taskActivity, taskBean);
                break;
            case "follow":
                openFollowTask(taskActivity, taskBean);
                break;
            case "read":
                openReadTask(taskActivity, taskBean);
                break;
            case "shop":
                openShopTask(taskActivity, taskBean);
                break;
            case "web":
                openWebTask(taskActivity, taskBean);
                break;
            case "share":
                openShareTask(taskActivity, taskBean);
                break;
            default: break;
        }
    }

    /**
     * Tries the three app-specific openers and then openTargetTask, stopping at the first that
     * returns true; only when all return false does it open the browser.
     */
    private void openFollowTask(WebActivity taskActivity, Task taskBean) {
        TaskContent taskContent = taskBean.getTaskContentBean();
        TaskActionManager taskActionManager = new TaskActionManager();
        try {
            boolean openStatus = taskActionManager.openFacebookTask(taskActivity, taskBean);
            if (!openStatus) {
                openStatus = taskActionManager.openWeChatTask(taskActivity, taskBean);
            }
            if (!openStatus) {
                openStatus = taskActionManager.openYoutubeTask(taskActivity, taskBean);
            }
            if (!openStatus) {
                openStatus = taskActionManager.openTargetTask(taskActivity, taskBean);
            }
            if (!openStatus ) {
                DebugLog.info(tag + " Open follow task type target by browser");
                taskActionManager.openBrowser(taskActivity, taskBean, taskContent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If openBrowser itself throws inside this catch, the exception is not caught here and
            // reaches the caller of execute; the same holds for each handler below.
            taskActionManager.openBrowser(taskActivity, taskBean, taskContent);
        }
    }

    /**
     * Tries the app itself, then the app store (which receives this manager), then the spare
     * store, then the browser.
     */
    private void openAppTask(WebActivity taskActivity, Task taskBean) {
        TaskContent taskContent = taskBean.getTaskContentBean();
        TaskActionManager taskActionManager = new TaskActionManager();
        try {
            boolean openStatus = taskActionManager.openAppTask(taskActivity, taskBean);
            if (!openStatus ) {
                openStatus = taskActionManager.openAppStoreTask(taskActivity, taskBean, taskActionManager);
            }
            if (!openStatus ) {
                openStatus = taskActionManager.openSpareAppStoreTask(taskActivity, taskBean);
            }
            if (!openStatus) {
                DebugLog.info(tag + " Open app task type by browser");
                taskActionManager.openBrowser(taskActivity, taskBean, taskContent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            taskActionManager.openBrowser(taskActivity, taskBean, taskContent);
        }
    }

    /**
     * Read tasks have a single opener before the browser fallback.
     */
    private void openReadTask(WebActivity taskActivity, Task taskBean) {
        TaskContent taskContent = taskBean.getTaskContentBean();
        TaskActionManager taskActionManager = new TaskActionManager();
        try {
            boolean openStatus =  taskActionManager.openReadTask(taskActivity, taskBean);
            if (!openStatus ) {
                DebugLog.info(tag + " Open read task type by browser");
                taskActionManager.openBrowser(taskActivity, taskBean, taskContent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            taskActionManager.openBrowser(taskActivity, taskBean, taskContent);
        }
    }

    /**
     * Shop tasks try openWebViewTask before falling back to the browser.
     */
    private void openShopTask(WebActivity taskActivity, Task taskBean) {
        TaskContent taskContent = taskBean.getTaskContentBean();
        TaskActionManager taskActionManager = new TaskActionManager();
        try {
            boolean openStatus =  taskActionManager.openShopTask(taskActivity, taskBean);
            if (!openStatus ) {
                openStatus =  taskActionManager.openWebViewTask(taskActivity, taskBean);
            }
            if (!openStatus ) {
                DebugLog.info(tag + " Open shop task type by browser");
                taskActionManager.openBrowser(taskActivity, taskBean, taskContent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            taskActionManager.openBrowser(taskActivity, taskBean, taskContent);
        }
    }

    /**
     * Web tasks use openWebViewTask, then the browser.
     */
    private void openWebTask(WebActivity taskActivity, Task taskBean) {
        TaskContent taskContent = taskBean.getTaskContentBean();
        TaskActionManager taskActionManager = new TaskActionManager();
        try {
            boolean openStatus = taskActionManager.openWebViewTask(taskActivity, taskBean);
            if (!openStatus) {
                DebugLog.info(tag + " Open web task type by browser");
                taskActionManager.openBrowser(taskActivity, taskBean, taskContent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            taskActionManager.openBrowser(taskActivity, taskBean, taskContent);
        }
    }

    /**
     * Failures are only printed, which leaves the task marked running from execute.
     */
    private void openShareTask(final WebActivity taskActivity, Task taskBean) {
        try {
            DebugLog.info(tag + " Open share task type");
            TaskShare taskShare = new TaskShare();
            taskShare.share(taskActivity, taskBean);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
