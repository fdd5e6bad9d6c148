/*
 * Reports task and window events through DataAgent.trackTaskEvent as string codes: the entry
 * position, the action type and the operation, plus the task ids, a target string and a task type
 * code. The position comes from the WebActivity when one is given and is "0" otherwise.
 * reportStart also stores the position on the task, and the later lifecycle reports read it back
 * in sendStatistics. The target is the web URL for web tasks, the current branch's copy text for
 * share tasks in sendStatistics, and the target id otherwise. Most report methods catch and print
 * exceptions, so a missing part of a task drops that event without failing the caller.
 */
package app.task;

import android.app.Activity;
import android.text.TextUtils;

import com.dorvalia.one.data.DataAgent;
import com.dorvalia.one.task.ui.WebActivity;

public class TaskStatistics {
    public static String TAG = "TaskStatistical";

    /*
     * 任务列表展示
     * */
    public static void showTaskList(WebActivity webActivity, String[] taskIdArray) {
        // Sends two events with the same position: first a marker event whose only id is
        // "list_show", then one carrying every shown task id.
        try {
            TaskLog.debug(TAG + " taskListShow");
            String position = "0";
            // Without an activity the position stays "0", the same code mapLocationCode gives for
            // an unknown location.
            if (webActivity != null) {
                position = webActivity.getEnterType();
            }
            DataAgent.trackTaskEvent(position, "1", "1", new String[]{"list_show"}, null, null);
            DataAgent.trackTaskEvent(position, "1", "1", taskIdArray, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 单个任务展示
     * */
    public static void showSingleTask(Task task, String position) {
        // Sends action "1" with operation "4"; a null task or null content throws inside the try,
        // and the event is dropped.
        try {
            TaskContent taskContentBean = task.getTaskContentBean();
            String taskType = mapTaskTypeCode(taskContentBean.getTasktype());
            String packageName = taskContentBean.getTarget_id();
            // Type code "2" is a web task, so its target is the URL rather than the target id.
            if ("2".equals(taskType)) {
                packageName = taskContentBean.getWebUrl();
            }
            TaskLog.debug(TAG + " SingleTaskShow enterType:" + position + " taskId:" + task.getId() + " taskType:" + taskType);
            DataAgent.trackTaskEvent(position, "1", "4", new String[]{task.getId()}, packageName, taskType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 详情或复制内容展示
     * */
    public static void reportDetailOrCopy(WebActivity webActivity, Task task) {
        // Defaults to action "2" with operation "2"; a non-empty detail copy on the current branch
        // switches this to action "11" with operation "3". When no branch matches nowTaskBranch,
        // getDetail_copy throws and no event is sent.
        try {
            String position = "0";
            if (webActivity != null) {
                position = webActivity.getEnterType();
            }
            String operation = "2";
            String actionType = "2";
            TaskBranch taskBranch = task.getCurTaskBranch();
            String detailCopy = taskBranch.getDetail_copy();
            if (!TextUtils.isEmpty(detailCopy)) {
                operation = "3";
                actionType = "11";
            }
            TaskContent taskContentBean = task.getTaskContentBean();
            String taskType = mapTaskTypeCode(taskContentBean.getTasktype());
            String packageName = taskContentBean.getTarget_id();
            if ("2".equals(taskType)) {
                packageName = taskContentBean.getWebUrl();
            }
            TaskLog.debug(TAG + " detailOrCopy enterType:" + position + " taskId:" + task.getId() + " taskType:" + taskType);
            DataAgent.trackTaskEvent(position, actionType, operation, new String[]{task.getId()}, packageName, taskType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 已有复制内容展示
     * */
    public static void reportHasCopyData(WebActivity webActivity, Task task) {
        // Follows the same target rules as the other reports and is sent with action "4" and
        // operation "3".
        try {
            String position = "0";
            if (webActivity != null) {
                position = webActivity.getEnterType();
            }
            TaskContent taskContentBean = task.getTaskContentBean();
            String taskType = mapTaskTypeCode(taskContentBean.getTasktype());
            String packageName = taskContentBean.getTarget_id();
            if ("2".equals(taskType)) {
                packageName = taskContentBean.getWebUrl();
            }
            TaskLog.debug(TAG + " hasCopyData enterType:" + position + " taskId:" + task.getId() + " taskType:" + taskType);
            DataAgent.trackTaskEvent(position, "4", "3", new String[]{task.getId()}, packageName, taskType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 领取任务点击
     * */
    public static void reportStart(Activity activity, Task task) {
        try {
            // Only a WebActivity supplies a position; any other activity, or a null one, leaves
            // "0".
            String position = "0";
            if (activity != null) {
                if (activity instanceof WebActivity) {
                    position = ((WebActivity) activity).getEnterType();
                }
            }
            // The later sendStatistics reports read this stored value, so reportStart must come
            // first for them to carry the real position.
            task.setEnterType(position);
            TaskContent taskContentBean = task.getTaskContentBean();
            String taskType = mapTaskTypeCode(taskContentBean.getTasktype());
            String packageName = taskContentBean.getTarget_id();
            if ("2".equals(taskType)) {
                packageName = taskContentBean.getWebUrl();
            }
            TaskLog.debug(TAG + " start enterType:" + position + " taskId:" + task.getId() + " taskType:" + taskType);
            DataAgent.trackTaskEvent(position, "3", "0", new String[]{task.getId()}, packageName, taskType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 安装完成
     * */
    public static void reportInstall(Task task) {
        // Each lifecycle report below differs only in the action code it passes to sendStatistics:
        // install "5", running "6", web view "7", target "8", complete "9", rewards "10", built-in
        // browser "12", system browser "13" and close "14".
        TaskLog.debug(TAG + " install ");
        sendStatistics(task, "5");
    }

    /*
     * 运行任务完成
     * */
    public static void reportRunning(Task task) {
        TaskLog.debug(TAG + " Running ");
        sendStatistics(task, "6");
    }

    /*
     * 打开WebView完成
     * */
    public static void reportOpenWebUrl(Task task) {
        TaskLog.debug(TAG + " OpenWebUrl ");
        sendStatistics(task, "7");
    }

    /*
     * 打开内置浏览器
     * */
    public static void reportOpenBrowser(Task task) {
        TaskLog.debug(TAG + " OpenBrowser ");
        sendStatistics(task, "12");
    }

    /*
     * 打开系统浏览器
     * */
    public static void reportOpenSystemBrowser(Task task) {
        TaskLog.debug(TAG + " OpenSystemBrowser ");
        sendStatistics(task, "13");
    }

    /*
     * 打开目标
     * */
    public static void reportOpenTarget(Task task) {
        try {
            TaskLog.debug(TAG + " OpenTarget ");
            sendStatistics(task, "8");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /*
     * 任务完成
     * */
    public static void reportComplete(Task task) {
        TaskLog.debug(TAG + " complete ");
        sendStatistics(task, "9");
    }

    /*
     * 发放奖励
     * */
    public static void reportRewards(Task task) {
        TaskLog.debug(TAG + " rewards ");
        sendStatistics(task, "10");
    }

    /*
     * window事件统计(event: Pre_ShowWindow 展示)(event: Pre_ClickVideo 点击)
     * */
    public static void reportGameWindowEvent(String event) {
        // Unknown or empty event names map to "0". The event goes out with position "0" and a
        // fixed single-id array, and nothing here catches an exception.
        String eventType = mapWindowEventCode(event);
        TaskLog.debug(TAG + " GameWindowEvent:" + event + " eventType:" + eventType);
        DataAgent.trackTaskEvent("0", eventType, "0", new String[]{"11111"}, null, null);
    }

    /*
     * 关闭页面
     * */
    public static void reportClose(Task task) {
        // A null task only skips the log; sendStatistics then fails on it inside its try, so no
        // event is sent.
        if (task != null) {
            TaskLog.debug(TAG + " close enterType:" + task.getEnterType() + " taskId:" + task.getId());
        }
        sendStatistics(task, "14");
    }

    /*
     * 关闭任务列表
     * */
    public static void reportTaskListClose(String position, String taskType) {
        TaskLog.debug(TAG + " taskListClose ");
        // Sends no id array and converts the given type name itself through mapTaskTypeCode.
        DataAgent.trackTaskEvent(position, "14", "0", null, null, mapTaskTypeCode(taskType));
    }

    /**
     * Reads the position stored on the task rather than one from an activity. Any exception,
     * including one from a null task, content or current branch, is printed and the event is
     * skipped.
     */
    private static void sendStatistics(Task task, String actionType) {
        try {
            String position = task.getEnterType();
            TaskContent taskContentBean = task.getTaskContentBean();
            String taskType = mapTaskTypeCode(taskContentBean.getTasktype());
            TaskLog.debug(TAG + " statisticalData enterType:" + position + " taskId:" + task.getId() + " taskType:" + taskType);
            String packageName = taskContentBean.getTarget_id();
            if ("2".equals(taskType)) {
                packageName = taskContentBean.getWebUrl();
            } else if ("5".equals(taskType)) {
                TaskBranch taskBranch = task.getCurTaskBranch();
                packageName = taskBranch.getDetail_copy();
            }
            DataAgent.trackTaskEvent(position, actionType, "0", new String[]{task.getId()}, packageName, taskType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 位置值转换("un_know"-未知 "offer"-推荐墙主页面 "more"-获取更多 "oneTask"-引导任务
     * "skd_icon"-sdk "gameover"-游戏结束 "gamestart"-游戏启动
     */
    public static String mapLocationCode(String location) {
        String positionCode = "0";
        // The emptiness check also keeps a null from reaching the switch, which would throw on it.
        // Each "offer_on_" name shares its code with the plain form, so "offer_on_shop" and "shop"
        // both give "7".
        if (!TextUtils.isEmpty(location)) {
            switch (location) {
                case "un_know":
                    positionCode = "0";
                    break;
                case "offer":
                    positionCode = "1";
                    break;
                case "more":
                    positionCode = "2";
                    break;
                case "offer_on_more":
                    positionCode = "2";
                    break;
                case "oneTask":
                    positionCode = "3";
                    break;
                case "skd_icon":
                    positionCode = "4";
                    break;
                case "gameover":
                    positionCode = "5";
                    break;
                case "offer_on_gameover":
                    positionCode = "5";
                    break;
                case "gamestart":
                    positionCode = "6";
                    break;
                case "offer_on_gamestart":
                    positionCode = "6";
                    break;
                case "shop":
                    positionCode = "7";
                    break;
                case "offer_on_shop":
                    positionCode = "7";
                    break;
                case "sdk_native":
                    positionCode = "101";
                    break;
                case "sdk_banner":
                    positionCode = "103";
                    break;
                case "sdk_interstitial":
                    positionCode = "102";
                    break;
                default:
                    positionCode = "0";
                    break;
            }
        }
        return positionCode;
    }

    /**
     * 取任务类型对应Code码
     */
    private static String mapTaskTypeCode(String taskType) {
        // equals is called on the literals, so a null name falls through to "0" without throwing,
        // as any unlisted name does.
        String taskTypeCode = "0";
        try {
            if ("app".equals(taskType)) {
                taskTypeCode = "1";
            } else if ("web".equals(taskType)) {
                taskTypeCode = "2";
            } else if ("read".equals(taskType)) {
                taskTypeCode = "3";
            } else if ("shop".equals(taskType)) {
                taskTypeCode = "4";
            } else if ("share".equals(taskType)) {
                taskTypeCode = "5";
            } else if ("follow".equals(taskType)) {
                taskTypeCode = "6";
            } else if ("allTask".equals(taskType)) {
                taskTypeCode = "7";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return taskTypeCode;
    }

    /**
     * 取任务类型对应index
     */
    public static int mapTaskTypeIndex(String taskType) {
        // Matches the same names as mapTaskTypeCode, but "allTask" gives 0 here rather than 7, the
        // same as an unknown name.
        int index = 0;
        try {
            if ("app".equals(taskType)) {
                index = 1;
            } else if ("web".equals(taskType)) {
                index = 2;
            } else if ("read".equals(taskType)) {
                index = 3;
            } else if ("shop".equals(taskType)) {
                index = 4;
            } else if ("share".equals(taskType)) {
                index = 5;
            } else if ("follow".equals(taskType)) {
                index = 6;
            } else if ("allTask".equals(taskType)) {
                index = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return index;
    }

    /**
     * 窗口事件对应Code码
     */
    private static String mapWindowEventCode(String event) {
        String eventCode = "0";
        // Null or empty events skip the switch and give "0", as unknown names do.
        if (!TextUtils.isEmpty(event)) {
            switch (event) {
                case "Pre_ClickClose":
                    eventCode = "204";
                    break;
                case "Pre_ClickVideo":
                    eventCode = "202";
                    break;
                case "Pre_ClickOffer":
                    eventCode = "203";
                    break;
                case "Pre_ShowWindow":
                    eventCode = "201";
                    break;
                case "Pre_ShowWindow_NoTask":
                    eventCode = "205";
                    break;
                case "unKnow":
                    eventCode = "0";
                    break;
                default:
                    eventCode = "0";
                    break;
            }
        }
        return eventCode;
    }
}
