/*
 * Exposes static bridge methods under the module key "offer", which web pages in a WebActivity
 * call to read task lists, task details and header settings as JSON strings, and to open, start,
 * copy or close tasks. Most calls delegate to the TaskOfferManager singleton, and several catch
 * failures and print them, so the page gets an empty or null string instead of an exception. The
 * static startTime links two calls: gotoTaskDetial stamps it, and getTaskDetailData logs the time
 * elapsed since then. startExcuteTask parses a message into a task, closes any open TaskManager
 * dialog, and opens the task through a banner rule, a web view or TaskManager.
 */
package com.dorvalia.one.task.jsmodule;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dorvalia.one.R;
import com.dorvalia.one.base.utils.jsbridge.JsModule;
import com.dorvalia.one.task.ui.TaskShowMsg;
import com.dorvalia.one.task.ui.WebActivity;

import app.task.AdFixedConfigStore;
import app.task.AppUtils;
import app.task.Task;
import app.task.TaskActionManager;
import app.task.TaskBranch;
import app.task.TaskConfig;
import app.task.TaskLog;
import app.task.TaskManager;
import app.task.TaskOfferManager;
import app.task.TaskDataManager;
import app.task.TaskDataStore;
import app.task.TaskStatistics;

import java.util.Map;

import org.json.JSONObject;

public class OfferModule implements JsModule {

    private final static String TAG = "Task_OfferModule";
    /**
     * Milliseconds of the latest gotoTaskDetial call that had a usable activity and id; it stays 0
     * until then, so a detail request made earlier logs the whole epoch time as its loading time.
     */
    private static long startTime;

    @Override
    public String getModuleName() {
        return "offer";
    }

    /**
     * 任务列表js接口
     */
    public static String getOfferDatas(final WebActivity activity, String msg) {
        TaskLog.info(TAG + " Fantasy 1");
        // The result is an empty string, not null, both when the manager returns null and when it
        // throws.
        String json = "";
        try {
            JSONObject jsonObject = TaskOfferManager.getInstance()
                    .getTaskList(activity);

            if (jsonObject != null)
                json = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public static void gotoMarket(final WebActivity activity, String msg) {
        TaskLog.info(TAG + " Fantasy 2");
    }

    public static void exit(final WebActivity activity, String msg) {
        try {
            TaskLog.info(TAG + " Fantasy 3");
            // A null activity throws here and is caught below, so the call then does nothing
            // beyond the log line.
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开任务详情页js接口
     */
    public static void gotoTaskDetial(WebActivity activity, String taskId) {
        TaskLog.info(TAG + " Fantasy 4");
        // A null activity or an empty id skips both the timestamp and the click, so startTime
        // keeps its earlier value.
        if (activity != null && !TextUtils.isEmpty(taskId)) {
            startTime = System.currentTimeMillis();
            TaskOfferManager.getInstance().handleTaskClick(activity, taskId);
        }
    }

    /**
     * 获取任务详情接口
     */
    public static String getTaskDetailData(WebActivity activity, String msg) {
        TaskLog.info(
                TAG + " Fantasy 5, js loading time :"
                        + (System.currentTimeMillis() - startTime) + " ms");
        // If getTaskDetailJson returns null, toString throws a NullPointerException that is
        // caught, and the page receives null; any other exception type reaches the bridge caller.
        String json = null;
        try {
            json = TaskOfferManager.getInstance().getTaskDetailJson(activity)
                    .toString();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static void gotoFollow(final WebActivity activity, String msg) {
        TaskLog.info(TAG + " Fantasy 6");
    }

    /**
     * 开启关注js接口
     */
    public static void startAction(final WebActivity activity, final String taskId) {
        try {
            TaskLog.info(TAG + " Fantasy 7");
            // Guarded like gotoTaskDetial, so an empty id neither starts anything nor reaches the
            // manager.
            if (activity != null && !TextUtils.isEmpty(taskId)) {
                TaskOfferManager.getInstance().startTaskFromWeb(activity, taskId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void gotoOffer(WebActivity activity, String taskId) {
        try {
            TaskLog.info(TAG + " Fantasy 8:" + taskId);
            // The task id is only logged; closing the detail view does not depend on it.
            TaskOfferManager.getInstance().closeTaskDetail(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void identifyingCode(final WebActivity activity, final String code) {
        try {
            TaskLog.info(TAG + "验证码:" + code);
            // The dialog is built inside runOnUiThread because Android views must be created and
            // shown on the main thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final AlertDialog dialog = new AlertDialog.Builder(activity).create();
                    // show() comes before the window content is replaced, because an AlertDialog
                    // installs its own content view when first shown and would overwrite a layout
                    // set earlier.
                    dialog.show();
                    Window window = dialog.getWindow();
                    window.setContentView(R.layout.gameone_easytask_identifying_code);
                    TextView number = (TextView) window.findViewById(R.id.number);
                    number.setText(code);
                    window.findViewById(R.id.tv_complete).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 显示任务规则详情弹框
     */
    public static void showRuleDetailCallBack(WebActivity activity, String msg) {
        if (activity != null) {
            // Only sets the activity's isShowRuleDialog flag; nothing is displayed here.
            activity.isShowRuleDialog = true;
        }
    }

    /**
     * 复制数据到粘贴板
     */
    public static void copyToClipboard(WebActivity activity, String taskId) {

        try {
            if (!TextUtils.isEmpty(taskId)) {
                // An id with no stored task, or a task without a current branch, throws a
                // NullPointerException here; the catch logs it, so nothing is copied, shown or
                // reported.
                Task task = TaskDataStore.getInstance().getTaskById(taskId);
                TaskBranch taskBranch = task.getCurTaskBranch();
                String copyData = taskBranch.getDetail_copy();
                TaskLog.info(TAG + " Fantasy copy");
                // The text is copied first, then the tip is shown, and only then is the copy
                // reported for the task.
                AppUtils.copyToClipboard(activity, copyData);
                new TaskShowMsg().showMsg(activity, TaskConfig.getCopyTipMsg());
                TaskStatistics.reportHasCopyData(activity, task);
            }

        } catch (Exception e) {
            TaskLog.info(TAG + "复制内容出错!");
            e.printStackTrace();
        }
    }

    public static String getHeadAttribute(WebActivity activity, String msg) {
        String headJson = "";
        try {
            // A value under "headAttribute" that is not a map throws ClassCastException, which the
            // catch absorbs, and the page receives an empty string.
            Map<String, Object> map = (Map<String, Object>) AdFixedConfigStore.instance
                    .get("headAttribute");
            JSONObject json = new JSONObject();
            // Without a configured map, the defaults are the TaskConfig title and the colour
            // #DC2625 under the key spelled backgroudColor.
            if (map == null) {
                json.put("headTitle", TaskConfig.getHeadTitle());
                json.put("backgroudColor", "#DC2625");
            } else {
                for (String key : map.keySet()) {
                    // Only the "backgroudimg" entry is passed through resolveImagePath before
                    // being stored; every other entry is copied unchanged.
                    if (key.equals("backgroudimg")) {
                        String taskTitleBackgroundImgs = AppUtils.resolveImagePath((String) map.get(key));
                        json.put(key, taskTitleBackgroundImgs);
                        TaskLog.info(TAG + " task title bg img:"
                                + taskTitleBackgroundImgs);
                    } else {
                        json.put(key, map.get(key));
                    }
                }
            }
            // These three text keys are written after the map copy, so they overwrite any map
            // entries with the same names.
            json.put("earnRewards", TaskConfig.getEarnRewardsText());
            json.put("copyButton", TaskConfig.getCopyButtonText());
            json.put("headDetail", TaskConfig.getHeadDetailText());
            headJson = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return headJson;
    }

    public static String getShowLocationTaskData(Activity activity,
                                                 String message) {
        String taskJson = "";
        try {
            Task task = TaskDataManager.getPendingTask();
            if (task == null) {
                TaskLog.info(TAG + " getShowLocationTaskData, task is null");
            } else {
                TaskLog.info(TAG + " getShowLocationTaskData, page:" + task.getInterstitialPage() + " enterType:"
                        + task.getEnterType());
                // Only an enter type equal to "102" schedules a refresh for the task, and it does
                // so before the task JSON is read.
                if ("102".equals(task.getEnterType())) {
                    TaskOfferManager.getInstance().scheduleRefresh(task);
                }
                JSONObject jsonObject = task.getTaskJson();
                if (jsonObject != null) {
                    taskJson = jsonObject.toString();
                }
                TaskLog.info(TAG + " getShowLocationTaskData taskId:"
                        + task.getId() + " data:" + taskJson + " page:" + task.getInterstitialPage());

            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return taskJson;
    }

    /**
     * An empty msg does nothing. Otherwise the parsed task goes through handleInterstitial and a
     * dialog close before the code decides whether to open it.
     */
    public static void startExcuteTask(Activity activity, String msg) {
        try {
            if (!TextUtils.isEmpty(msg)) {
                TaskLog.info(TAG + " startExcuteTask showLocation msg:" + msg);
                // A null result is only logged. It is still passed to the calls below, and a
                // NullPointerException later in this method is caught at the end.
                Task task = TaskOfferManager.getInstance().parseTaskMessage(msg);
                if (task == null) {
                    TaskLog.info(TAG + " task is null");
                } else {
                    TaskLog.info(TAG + " task is null,taskId:" + task.getId());
                }
                TaskOfferManager.getInstance().handleInterstitial(task);

                // Any TaskManager dialog is closed before the finished check, so it is closed even
                // when the task is not opened.
                TaskManager.getInstance().closeDialog();
                if (TaskManager.getInstance().isTaskFinished(task)) {
                    TaskLog.info(TAG + " is complete or close task");
                } else {
                    // 如果声明了弹出banner弹框，那么该banner弹框优先级最高
                    boolean needShowBannerRuleDialog = TaskOfferManager.getInstance()
                            .showBannerRuleIfNeeded(activity, task);
                    if (needShowBannerRuleDialog) {
                        // When the banner rule dialog is shown, the task is not opened here.
                        return;
                    }
                    if (task.getTaskContentBean().isRunByWebView()) {
                        TaskLog.info(TAG + " execute rule task by web");
                        // For web-run tasks, single-show is set before a new TaskActionManager
                        // opens the web view; other tasks open through TaskManager with their own
                        // enter type.
                        task.setSingleShow(true);
                        new TaskActionManager().openWebViewTask(activity, task);
                    } else {
                        TaskManager.getInstance().openTask(activity, task, task.getEnterType());
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
