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
import java.util.Set;

import org.json.JSONObject;

/**
 * JS bridge module registered as "offer". Each static method gets the hosting WebActivity and the
 * page's string argument. Failures are caught and logged, not thrown back to the bridge.
 */
public class OfferModule implements JsModule {

    private final static String TAG = "Task_OfferModule";
    /**
     * Static, so shared by all pages. It is set when a detail page is opened and read by
     * getTaskDetailData only for the load-time log.
     */
    private static long startTime;

    @Override
    public String getModuleName() {
        return "offer";
    }

    /**
     * 任务列表js接口
     */
    public static String getOfferDatas(final WebActivity mAc, String msg) {
        TaskLog.info(TAG + " Fantasy 1");
        // The page gets an empty string when the list is null or building it fails.
        String json = "";
        try {
            JSONObject jsonObject = TaskOfferManager.getInstance()
                    .getTaskList(mAc);

            if (jsonObject != null)
                json = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public static void gotoMarket(final WebActivity mAc, String msg) {
        TaskLog.info(TAG + " Fantasy 2");
    }

    public static void exit(final WebActivity mAc, String msg) {
        try {
            TaskLog.info(TAG + " Fantasy 3");
            mAc.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开任务详情页js接口
     */
    public static void gotoTaskDetial(WebActivity mAc, String taskId) {
        TaskLog.info(TAG + " Fantasy 4");
        if (mAc != null && !TextUtils.isEmpty(taskId)) {
            // The timestamp is taken before handleTaskClick, so the logged load time includes
            // opening the detail page.
            startTime = System.currentTimeMillis();
            TaskOfferManager.getInstance().handleTaskClick(mAc, taskId);
        }
    }

    /**
     * 获取任务详情接口
     */
    public static String getTaskDetailData(WebActivity mAc, String msg) {
        TaskLog.info(
                TAG + " Fantasy 5, js loading time :"
                        + (System.currentTimeMillis() - startTime) + " ms");
        // Only NullPointerException is caught. A missing detail object gives null to the page, not
        // an empty string.
        String json = null;
        try {
            json = TaskOfferManager.getInstance().getTaskDetailJson(mAc)
                    .toString();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static void gotoFollow(final WebActivity mAc, String msg) {
        TaskLog.info(TAG + " Fantasy 6");
    }

    /**
     * 开启关注js接口
     */
    public static void startAction(final WebActivity mAc, final String taskId) {
        try {
            TaskLog.info(TAG + " Fantasy 7");
            if (mAc != null && !TextUtils.isEmpty(taskId)) {
                TaskOfferManager.getInstance().startTaskFromWeb(mAc, taskId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void gotoOffer(WebActivity mAc, String taskId) {
        try {
            TaskLog.info(TAG + " Fantasy 8:" + taskId);
            TaskOfferManager.getInstance().closeTaskDetail(mAc);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void identifyingCode(final WebActivity mAc, final String me) {
        try {
            TaskLog.info(TAG + "验证码:" + me);
            // Dialogs may only be built and touched on the UI thread, so the whole dialog setup is
            // posted there.
            mAc.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final AlertDialog mAlertDialog;
                    mAlertDialog = new AlertDialog.Builder(mAc).create();
                    // show() must come first. AlertDialog installs its own content while showing,
                    // which would replace a layout set on the window earlier.
                    mAlertDialog.show();
                    Window window = mAlertDialog.getWindow();
                    window.setContentView(R.layout.gameone_easytask_identifying_code);
                    TextView number = (TextView) window.findViewById(R.id.number);
                    number.setText(me);
                    window.findViewById(R.id.tv_complete).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mAlertDialog.cancel();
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
    public static void showRuleDetailCallBack(WebActivity mAc, String msg) {
        if (mAc != null) {
            // This only sets a flag; the activity decides when to show the rule dialog.
            mAc.isShowRuleDialog = true;
        }
    }

    /**
     * 复制数据到粘贴板
     */
    public static void copyToClipboard(WebActivity mAc, String taskId) {

        try {
            if (!TextUtils.isEmpty(taskId)) {
                // A missing task or branch throws into the catch below. Then nothing is copied, no
                // message is shown and no copy is reported.
                Task task = TaskDataStore.getInstance().getTaskById(taskId);
                TaskBranch taskBranch = task.getCurTaskBranch();
                String copyData = taskBranch.getDetail_copy();
                TaskLog.info(TAG + " Fantasy copy");
                AppUtils.copyToClipboard(mAc, copyData);
                String msg = TaskConfig.getCopyTipMsg();
                new TaskShowMsg().showMsg(mAc, msg);
                TaskStatistics.reportHasCopyData(mAc, task);
            }

        } catch (Exception e) {
            TaskLog.info(TAG + "复制内容出错!");
            e.printStackTrace();
        }
    }

    public static String getHeadAttribute(WebActivity mAc, String msg) {
        String str = "";
        try {
            Map<String, Object> map = (Map<String, Object>) AdFixedConfigStore.instance
                    .get("headAttribute");
            JSONObject json = new JSONObject();
            // With no configured head attributes, the page gets the configured title and a fixed
            // red background colour.
            if (map == null) {
                json.put("headTitle", TaskConfig.getHeadTitle());
                json.put("backgroudColor", "#DC2625");
            } else {
                Set<String> sets = map.keySet();
                for (String key : sets) {
                    // Only the "backgroudimg" key, spelled as it is, is resolved to an image path.
                    // Every other value is copied unchanged.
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
            // These three keys are written after the config map, so they overwrite any same-named
            // entries from it.
            json.put("earnRewards", TaskConfig.getEarnRewardsText());
            json.put("copyButton", TaskConfig.getCopyButtonText());
            json.put("headDetail", TaskConfig.getHeadDetailText());
            str = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return str;
    }

    public static String getShowLocationTaskData(Activity activity,
                                                 String message) {
        String str = "";
        try {
            Task mTask = TaskDataManager.getPendingTask();
            if (mTask == null) {
                TaskLog.info(TAG + " getShowLocationTaskData, task is null");
            } else {
                TaskLog.info(TAG + " getShowLocationTaskData, page:" + mTask.getInterstitialPage() + " enterType:"
                        + mTask.getEnterType());
                // Tasks with enter type "102" get a refresh scheduled before their JSON is
                // returned.
                if ("102".equals(mTask.getEnterType())) {
                    TaskOfferManager.getInstance().scheduleRefresh(mTask);
                }
                JSONObject jsonObject = mTask.getTaskJson();
                if (jsonObject != null) {
                    str = jsonObject.toString();
                }
                TaskLog.info(TAG + " getShowLocationTaskData taskId:"
                        + mTask.getId() + " data:" + str + " page:" + mTask.getInterstitialPage());

            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return str;
    }

    public static void startExcuteTask(Activity activity, String msg) {
        try {
            if (!TextUtils.isEmpty(msg)) {
                TaskLog.info(TAG + " startExcuteTask showLocation msg:" + msg);
                Task task = TaskOfferManager.getInstance().parseTaskMessage(msg);
                if (task == null) {
                    TaskLog.info(TAG + " task is null");
                } else {
                    TaskLog.info(TAG + " task is null,taskId:" + task.getId());
                }
                // Interstitial handling and closing the dialog run before the finished check, so
                // they also happen for finished tasks.
                TaskOfferManager.getInstance().handleInterstitial(task);

                TaskManager.getInstance().closeDialog();
                if (TaskManager.getInstance().isTaskFinished(task)) {
                    TaskLog.info(TAG + " is complete or close task");
                } else {
                    // 如果声明了弹出banner弹框，那么该banner弹框优先级最高
                    boolean needShowBannerRuleDialog = TaskOfferManager.getInstance()
                            .showBannerRuleIfNeeded(activity, task);
                    // A banner rule dialog takes priority. When it is shown, the task is not
                    // opened from here.
                    if (needShowBannerRuleDialog) {
                        return;
                    }
                    if (task.getTaskContentBean().isRunByWebView()) {
                        TaskLog.info(TAG + " execute rule task by web");
                        // The task is marked single-show before it is handed to the web view
                        // runner.
                        task.setSingleShow(true);
                        TaskActionManager taskActionManager = new TaskActionManager();
                        taskActionManager.openWebViewTask(activity, task);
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
