/*
 * Handles task actions coming from the task web page and from push or banner entry points.
 * handleTaskClick either starts TaskAction, sends an app-verified task back to the list page, or
 * loads a branch's detail template. Loading the detail stores currentTaskId, which
 * getTaskDetailJson later reads, so the detail page must be opened through handleTaskClick before
 * its JSON is requested. Task lists and state changes go through TaskDataManager and
 * TaskDataStore, and scheduleRefresh posts a delayed RefreshTaskRunnable on the main handler.
 */
package app.task;

import android.app.Activity;
import android.text.TextUtils;

import com.dorvalia.one.task.ui.WebActivity;
import com.dorvalia.one.task.ui.webview.TaskWebView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务模块管理类
 */

public class TaskOfferManager {
    private static TaskOfferManager instance;
    /**
     * Set only when handleTaskClick opens a detail template, and read by getTaskDetailJson; it
     * stays null until a detail page has been opened.
     */
    private String currentTaskId;
    private String tag = "Task_OfferModuleManager";

    private TaskOfferManager() {
    }

    public static TaskOfferManager getInstance() {
        if (instance == null) {
            instance = new TaskOfferManager();
        }

        return instance;
    }


    /**
     * @comment：get current task list
     */
    public JSONObject getTaskList(WebActivity webActivity) {
        return TaskDataManager.getTaskListJson(webActivity);
    }

    public void handleTaskClick(WebActivity webActivity, String taskId) {
        // set once the click has been handled, otherwise the task action is started below
        boolean isHandled = false;
        // The clicked id is looked up in the stored current tasks. Ids that are not found, or
        // whose task has no branch from getNowTaskBranch, are ignored.
        List<Task> currentTasks = TaskDataManager.loadCurrentTasks();
        Task taskBean = TaskDataStore.getInstance().findTaskById(currentTasks, taskId);
        if (taskBean != null && taskBean.getNowTaskBranch() != null) {
            DebugLog.debug(tag + " current task name:" + taskBean.getName());
            final TaskBranch now_branch = taskBean.getCurTaskBranch();
            boolean isHasDetail = now_branch.isShowDetail();
            boolean isShowRule = now_branch.isShowRule();

            // When the branch shows a rule, the task is started right away. The exception is a
            // branch verified by the app whose task target id equals this app's package name.
            if (isShowRule) {
                if (null != now_branch && now_branch.isVerificationByApp()) {
                    TaskContent taskContent = taskBean.getTaskContentBean();
                    if (null != taskContent) {
                        String targetId = taskContent.getTarget_id();
                        String pkgName = webActivity.getPackageName();
                        DebugLog.debug(tag + " current pkgName:" + pkgName);
                        // In that case the task is marked RUNNING if it is not already, and the
                        // change is saved to the current-task cache. The web view then loads the
                        // no-detail template path, the same one closeTaskDetail uses, instead of
                        // starting TaskAction.
                        if (!TextUtils.isEmpty(targetId) && targetId.equals(pkgName)) {
                            DebugLog.debug(tag + " isVerificationByApp , so come back!");
                            Task.TaskState taskState = taskBean.getTaskState();
                            if (!Task.TaskState.RUNNING.equals(taskState)) {
                                taskBean.setTaskState(Task.TaskState.RUNNING);
                                TaskDataManager.updateTaskState(taskBean);
                            }
                            TaskWebView webView = webActivity.getWebView();
                            if (null != webView) {
                                String result_path = DateUtils.getTemplatePath(null, false);
                                webView.loadUrl(result_path);
                            }
                            return;
                        }
                    }
                }
                DebugLog.debug(tag + " start action");
                // The enter type and single-show mode come from the activity; addCompleteTask
                // later skips tasks marked single-show.
                taskBean.setEnterType(webActivity.getEnterType());
                taskBean.setSingleShow(webActivity.isSingleTask);
                TaskAction taskAction = new TaskAction();
                taskAction.execute(webActivity, taskBean);
                isHandled = true;
            } else if (isHasDetail) {
                // 显示详情
                TaskWebView webView = webActivity.getWebView();
                if (null != webView) {
                    // 跳转到子页面
                    currentTaskId = taskBean.getId();
                    // The branch gives the detail template path, and DateUtils resolves it with
                    // the detail flag set.
                    String detail_path = now_branch.getDetail_templet();
                    String result_path = DateUtils.getTemplatePath(detail_path, true);
                    DebugLog.debug(tag + " template path:" + result_path);
                    webView.loadUrl(result_path);
                    isHandled = true;
                }
            }

            // Reached when the branch shows neither rule nor detail, or shows detail but the
            // activity has no web view; the task is then started directly.
            if (!isHandled) {
                DebugLog.debug(tag + " gotoTaskDetail, start action");
                taskBean.setEnterType(webActivity.getEnterType());
                taskBean.setSingleShow(webActivity.isSingleTask);
                TaskAction taskAction = new TaskAction();
                taskAction.execute(webActivity, taskBean);
            }
        }
    }


    public void startTaskFromWeb(WebActivity webActivity, String taskId) {
        // Starts the task under the same lookup conditions as handleTaskClick, but skips its rule
        // and detail checks.
        List<Task> currentTasks = TaskDataManager.loadCurrentTasks();
        Task taskBean = TaskDataStore.getInstance().findTaskById(currentTasks, taskId);
        if (taskBean != null && taskBean.getNowTaskBranch() != null) {

            taskBean.setEnterType(webActivity.getEnterType());
            taskBean.setSingleShow(webActivity.isSingleTask);
            TaskAction taskAction = new TaskAction();
            taskAction.execute(webActivity, taskBean);
        }
    }

    /**
     * @comment：get current task  detail data
     */
    public JSONObject getTaskDetailJson(WebActivity webActivity) {
        JSONObject task_json = null;
        try {
            // Times are cut to whole seconds before subtracting. A load from 10.9 s to 11.1 s is
            // logged as 1.0 second, and one from 10.1 s to 10.9 s as 0.0.
            long load_start_time = System.currentTimeMillis() / 1000;
            Task taskBean = TaskDataStore.getInstance().getTaskById(currentTaskId);

            // A start is reported only for a non-empty id. If getTaskById returns no task, the
            // call ends in the catch and null is returned.
            if (!TextUtils.isEmpty(taskBean.getId())) {
                // 上报任务开始
                TaskStatistics.reportStart(webActivity, taskBean);
            }
            task_json = taskBean.getTaskJson();
            long current_time = System.currentTimeMillis() / 1000;
            float load_time = current_time - load_start_time;
            DebugLog.debug(tag + " detail template load time :" + load_time + " seconds");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return task_json;
    }

    /**
     * @comment：close current task detail
     */
    public void closeTaskDetail(WebActivity webActivity) {
        // A detail-only activity is finished; otherwise the web view reloads the no-detail
        // template path.
        if (webActivity != null) {
            if (webActivity.isShowDetailTask()) {
                //显示详情任务
                webActivity.finish();
            } else {
                TaskWebView webView = webActivity.getWebView();
                if (null != webView) {
                    String result_path = DateUtils.getTemplatePath(null, false);
                    webView.loadUrl(result_path);
                }
            }
        }
    }


    /**
     * @comment: show rule dialog if needed
     */
    public boolean showBannerRuleIfNeeded(Activity activity, Task bannerTask) {
        boolean show_rule = false;
        // Acts only for enter type "103". For a rule-showing branch, the saved showBannerRule flag
        // alternates: a call that finds it true shows the rule dialog and sets it false, and the
        // next call sets it back to true without showing. The rule therefore appears on every
        // other call, and true is returned only on those calls.
        if ("103".equals(bannerTask.getEnterType())) {
            TaskBranch curBranch = bannerTask.getCurTaskBranch();
            boolean isBannerRuleFirstShow = bannerTask.isShowBannerRule();
            if (curBranch.isShowRule() && isBannerRuleFirstShow) {
                // 显示一下规则弹窗
                show_rule = true;
                bannerTask.setShowBannerRule(false);
                TaskDataManager.updateTaskState(bannerTask);
                // 设置进入类型
                bannerTask.setEnterType(TaskStatistics.mapLocationCode("sdk_banner"));
                // 保存当前任务
                TaskDataManager.setPendingTask(bannerTask);
                DebugLog.debug(tag + "show banner rule:" + bannerTask.getId());
                TaskManager.getInstance().showDialog(activity, bannerTask, null, "dialogRule");
            } else {
                bannerTask.setShowBannerRule(true);
                TaskDataManager.updateTaskState(bannerTask);
            }
        }
        return show_rule;
    }


    /**
     * @comment:parse push message
     */
    public Task parseTaskMessage(String msg) {
        Task taskBean = null;
        try {
            DebugLog.debug(tag + " msg:" + msg);
            // Expects JSON with the task id under AppConfig.TASK_ID_KEY and an enterType field;
            // optString gives an empty string for a missing field. Malformed JSON returns null.
            JSONObject jsonObject = new JSONObject(msg);
            String taskId = jsonObject.optString(AppConfig.TASK_ID_KEY);
            String enterType = jsonObject.optString("enterType");
            taskBean = TaskDataStore.getInstance().getTaskById(taskId);
            taskBean.setEnterType(enterType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return taskBean;
    }

    /**
     * @comment:if the interstitial page is home, save the task as pending and run the delayed refresh
     */
    public void scheduleRefresh(Task taskBean) {
        try {
            if ("home".equals(taskBean.getInterstitialPage())) {
                // Clearing the interstitial page means a second call with this task does not
                // schedule another refresh; the cleared copy is what gets stored as pending.
                taskBean.setInterstitialPage(null);
                TaskDataManager.setPendingTask(taskBean);
                // After 8000 ms, RefreshTaskRunnable closes the task dialog.
                AppContext.mainHandler.postDelayed(new RefreshTaskRunnable(this), 8000);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }


    /**
     * @comment:set execute flag when the interstitial close flag is set
     */
    public void handleInterstitial(Task taskBean) {
        try {
            // Only ever sets the execute flag to true; a false close flag leaves the execute flag
            // as it was. enterType is read only for the log.
            String enterType = taskBean.getEnterType();
            boolean interstitialState = TaskDataManager.getTaskCloseFlag();
            DebugLog.debug(tag + " enterType:" + enterType + " interstitialState:" + interstitialState);
            if (interstitialState) {
                TaskDataManager.setExecuteFlag(true);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }


}
