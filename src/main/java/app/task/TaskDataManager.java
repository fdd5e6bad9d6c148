/*
 * Static facade over the task state kept in AppContext.store: the filtered new-task list, the
 * current and completed task lists, the pending and last-banner tasks, and several boolean flags.
 * restoreLastAppData reloads saved app data and, when TaskTemplateManager reports no template
 * update for it, runs initTaskData. initTaskData combines the previous new-task list with the
 * server list through TaskDataStore, filters it with TaskFilterManager and saves it back. The web
 * page reads the current-task list through getTaskListJson and findCurrentTask, and state changes
 * are written back with updateTaskState. Most store accessors catch NullPointerException and fall
 * back to null or false, so callers must handle those defaults.
 */
package app.task;

import android.text.TextUtils;

import com.dorvalia.one.task.ui.WebActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 *
 * comment：task control
 */
public class TaskDataManager {
    private static String tag = "TaskPool";

    /**
     * Does nothing when no last_app_data is stored. A JSON parse error is printed and swallowed,
     * so the task data is then not rebuilt.
     */
    public static void restoreLastAppData() {
        try {
            String app_data = AppContext.store.getString("last_app_data");
            if (!TextUtils.isEmpty(app_data)) {
                JSONObject json = new JSONObject(app_data);
                // initTaskData runs only when checkTemplateUpdate returns false for the saved
                // data.
                if (!TaskTemplateManager.getInstance().checkTemplateUpdate(json)) {
                    initTaskData();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the whole task pipeline, and the step order matters. The previous saved list is synced
     * with the current tasks and revived, then merged with the server list. The result is filtered
     * by tactics, then by time, then by the follow limits. Branch templates are downloaded for what
     * is left, and the result is saved. The saved list is what loadNewTasks returns on the next
     * run.
     */
    public static void initTaskData() {
        try {
            DebugLog.debug(tag + " init task data");
            List<Task> serverTaskList = TaskManager.getInstance().getTaskList();
            if (null != serverTaskList) {
                DebugLog.debug(tag + " get new task form server, total " + serverTaskList.size());
            }
            // This is the list saved by the previous run; it must be read here, before
            // saveNewTasks at the end replaces it.
            List<Task> newTaskList = loadNewTasks();
            List<Task> oldTaskList = TaskDataStore.getInstance().syncPoolWithCurrentTasks(newTaskList);

            List<Task> oldTaskCache = TaskDataStore.getInstance().reLiveTasks(oldTaskList);

            // serverTaskList may be null here; it is passed on to mergeTaskLists as it is.
            List<Task> mergedTaskList = TaskDataStore.getInstance().mergeTaskLists(serverTaskList, oldTaskCache);

            // 根据任务投放策略进行过滤
            List<Task> taskListResult = TaskFilterManager.getInstance().filterByTactics(mergedTaskList);
            // 根据任务投放时间策略进行过滤
            List<Task> timedTaskList = TaskFilterManager.getInstance().filterExpired(taskListResult);
            // 根据任务领取、投放、完成个数限制策略进行过滤
            List<Task> limitTaskList = TaskFilterManager.getInstance().filterByFollowLimit(timedTaskList);
            List<Task> finalTaskList = TaskTemplateManager.getInstance().downloadBranchTemplates(limitTaskList);
            if (null != finalTaskList) {
                DebugLog.debug(tag + " filter after , cache size: " + finalTaskList.size());
            }
            // saveNewTasks skips a null or empty list, so when filtering leaves nothing, the
            // previous saved list stays in place and feeds the next run.
            saveNewTasks(finalTaskList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the list JSON for the activity's adType. It uses the stored current tasks when there
     * are any, and otherwise calls loadUpdatedTaskJson with the null or empty list. Returns null
     * if anything throws.
     */
    public static JSONObject getTaskListJson(WebActivity webActivity) {
        JSONObject task_json = null;
        try {
            String currentAdType = webActivity.adType;
            List<Task> currentTasks = loadCurrentTasks();
            if (null != currentTasks && currentTasks.size() > 0) {
                task_json = TaskDataStore.getInstance().buildTaskJsonForType(webActivity, currentTasks, currentAdType);
            } else {
                task_json = TaskDataStore.getInstance().loadUpdatedTaskJson(webActivity, currentTasks, currentAdType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return task_json;
    }

    /**
     * Picks a task of taskType whose show location allows location.
     */
    public static Task findCurrentTask(String taskType, String location) {
        // With no current tasks, the lookup falls back to pickTaskToShow, which receives the same
        // null or empty list.
        List<Task> currentTasks = loadCurrentTasks();
        if (null != currentTasks && currentTasks.size() > 0) {
            return TaskDataStore.getInstance().pickTaskForDialog(currentTasks, taskType, location);
        }
        return TaskDataStore.getInstance().pickTaskToShow(currentTasks, taskType, location);
    }

    public static void updateTaskPool(List<Task> taskBeans) {
        // Null or empty input is ignored, so an empty list never reaches updatePoolTasks.
        if (null != taskBeans && taskBeans.size() > 0) {
            DebugLog.debug(tag + " update total task pool:" + taskBeans.size());
            TaskDataStore.getInstance().updatePoolTasks(taskBeans);
        }

    }

    /**
     * save filtered new tasks
     */
    public static void saveNewTasks(List<Task> list) {
        try {
            if (null != list && list.size() > 0) {
                AppContext.store.putObject(AppConfig.NEW_TASKS_KEY, list);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * get filtered new tasks
     */
    public static List<Task> loadNewTasks() {
        List<Task> list = null;
        try {
            // Null when nothing is stored; the unchecked cast expects the key to hold a
            // List<Task>.
            list = (List<Task>) AppContext.store.getObject(AppConfig.NEW_TASKS_KEY);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * save filtered current tasks
     */
    public static void saveCurrentTasks(List<Task> taskBeans) {
        try {
            // As in saveNewTasks, an empty list leaves the previously stored current tasks
            // untouched.
            if (null != taskBeans && taskBeans.size() > 0) {
                DebugLog.debug(tag + " save current task size:" + taskBeans.size());
                AppContext.store.putObject("currentTask", taskBeans);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * get current tasks
     */
    public static List<Task> loadCurrentTasks() {
        List<Task> taskBeans = null;
        try {
            taskBeans = (List<Task>) AppContext.store.getObject("currentTask");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return taskBeans;
    }

    /**
     * update task state in current tasks
     */
    public static void updateTaskState(Task taskBean) {
        // taskBean must be non-null, because it is dereferenced for the log before the cached copy
        // under currentTask is replaced.
        DebugLog.debug(tag + " update  task state:" + taskBean.getId() + " state：" + taskBean.getTaskState());
        TaskDataStore.getInstance().replaceTaskInCache(taskBean, "currentTask");
    }


    /**
     * get complete tasks
     */
    public static List<Task> loadCompleteTasks() {
        List<Task> taskBeans = null;
        try {
            taskBeans = (List<Task>) AppContext.store.getObject("completeTask");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return taskBeans;
    }

    /**
     * remove one complete tasks
     */
    public static void removeCompleteTask(String id) {
        // Removes the first completed task whose id equals id, and writes the list back even when
        // no task matched.
        try {
            if (!TextUtils.isEmpty(id)) {
                List<Task> taskBeans = loadCompleteTasks();
                if (null != taskBeans && taskBeans.size() > 0) {
                    for (Task taskBean : taskBeans) {
                        String task_id = taskBean.getId();
                        if (id.equals(task_id)) {
                            // The loop has to stop right after remove, because a for-each cannot
                            // go on over a list it has just changed structurally.
                            taskBeans.remove(taskBean);
                            break;
                        }

                    }
                    AppContext.store.putObject("completeTask", taskBeans);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * add complete task when task finished
     */
    public static void addCompleteTask(Task taskBean) {
        if (taskBean != null) {
            try {
                DebugLog.debug(tag + " complete task , taskId :" + taskBean.getId() + " enterType:" + taskBean.getEnterType());
                // A task is recorded only if it is not single-show and
                // AppConfig.recordCompleteTask is on. An id already in the list is not added
                // again, and a null or empty stored list is replaced by a new list holding just
                // this task.
                if (!taskBean.isSingleShow() && AppConfig.recordCompleteTask) {
                    String taskId = taskBean.getId();
                    List<Task> taskList = loadCompleteTasks();
                    if (null != taskList && taskList.size() > 0) {
                        List<String> taskIds = TaskDataStore.getInstance().getTaskIds(taskList);
                        if (null != taskIds && taskIds.size() > 0) {
                            if (!taskIds.contains(taskId)) {
                                taskList.add(taskBean);
                                AppContext.store.putObject("completeTask", taskList);
                            }
                        }
                    } else {
                        List<Task> taskBeans = new ArrayList<>();
                        taskBeans.add(taskBean);
                        AppContext.store.putObject("completeTask", taskBeans);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * get active tasks, filtered
     */
    public static List<Task> getFilteredTasks() {
        // If getActiveTasks throws, the empty list is returned. If filterByDate throws, the
        // unfiltered active list is returned. A null from getActiveTasks is returned as null.
        List<Task> availableTasks = new ArrayList<>();
        try {
            availableTasks = TaskDataStore.getInstance().getActiveTasks();
            if (null != availableTasks && availableTasks.size() > 0) {
                availableTasks = DateUtils.filterByDate(availableTasks);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return availableTasks;
    }


    /**
     * @comment: get current tasks
     */
    public static List<Task> getCurrentTaskList() {
        List<Task> currentTasks = null;
        try {
            // Reads the same currentTask key as loadCurrentTasks.
            currentTasks = (List<Task>) AppContext.store.getObject("currentTask");

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return currentTasks;
    }

    /**
     * @comment: start task tag
     */
    public static boolean getStartTaskFlag() {
        boolean startTaskFlag = false;
        try {
            // Unlike the other flags, this one is read with getBoolean and an explicit default of
            // false.
            startTaskFlag = AppContext.store.getBoolean("startTaskFlag", false);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return startTaskFlag;
    }

    /**
     * @comment: update start task tag
     */
    public static void setStartTaskFlag(boolean startTaskFlag) {
        try {
            DebugLog.debug(tag + " updateStartTaskFlag:" + startTaskFlag);
            AppContext.store.putBoolean("startTaskFlag", startTaskFlag);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * @comment: get pending task
     */
    public static Task getPendingTask() {
        Task task = null;
        try {
            task = (Task) AppContext.store.getObject("");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return task;
    }

    /**
     * @comment: save pending task
     */
    public static void setPendingTask(Task taskBean) {
        try {
            AppContext.store.putObject("", taskBean);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * @comment: set task show flag
     */

    public static void setTaskShowFlag(boolean showFlag) {
        try {
            AppContext.store.putBoolean(AppConfig.TASK_SHOW_FLAG_KEY, showFlag);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * @comment: get task show flag
     */
    public static boolean getTaskShowFlag() {
        boolean showFlag = false;
        try {
            // Paired with setTaskShowFlag through AppConfig.TASK_SHOW_FLAG_KEY; gives false when
            // the store is not available.
            showFlag = AppContext.store.getFlag(AppConfig.TASK_SHOW_FLAG_KEY);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return showFlag;
    }

    /**
     * @comment: set task close flag
     */

    public static void setTaskCloseFlag(boolean closeFlag) {
        try {
            AppContext.store.putBoolean(AppConfig.TASK_CLOSE_FLAG_KEY, closeFlag);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * @comment: get task close flag
     */
    public static boolean getTaskCloseFlag() {
        boolean closeFlag = false;
        try {
            // TaskOfferManager.handleInterstitial reads this flag to decide whether to set the
            // execute flag.
            closeFlag = AppContext.store.getFlag(AppConfig.TASK_CLOSE_FLAG_KEY);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return closeFlag;
    }

    /**
     * @comment: set first show tag
     */
    public static void setFirstShowTask(boolean firstShowTask) {
        try {
            AppContext.store.putBoolean("firstShowTask", firstShowTask);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * @comment: get first show tag
     */
    public static boolean isFirstShowTask() {
        boolean firstShowTask = false;
        try {
            firstShowTask = AppContext.store.getFlag("firstShowTask");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return firstShowTask;
    }

    /**
     * @comment: set banner first display flag
     */
    public static void setBannerFirstShowTask(boolean firstShowTask) {
        try {
            AppContext.store.putBoolean("bannerFirstShowTask", firstShowTask);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * @comment:Whether to display for the first time.
     */
    public static boolean isBannerFirstShowTask() {
        boolean firstShowTask = false;
        try {
            firstShowTask = AppContext.store.getFlag("bannerFirstShowTask");

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return firstShowTask;
    }

    /**
     * @comment: set last show tag
     */
    public static void setBannerLastShowTask(Task taskBean) {
        try {
            // Stores the whole Task under bannerLastShowTask; getBannerLastShowTask returns it, or
            // null when none is stored.
            AppContext.store.putObject("bannerLastShowTask", taskBean);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * @comment: get last show tag
     */
    public static Task getBannerLastShowTask() {
        Task bannerLastShowTask = null;
        try {
            bannerLastShowTask = (Task) AppContext.store.getObject("bannerLastShowTask");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return bannerLastShowTask;
    }

    /**
     * @comment: update execute task tag
     */
    public static void setExecuteFlag(boolean executeFlag) {
        try {
            DebugLog.debug(tag + " updateExecuteTaskFlag :" + executeFlag);
            AppContext.store.putBoolean("executeFlag", executeFlag);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * @comment: get execute task tag
     */
    public static boolean getExecuteFlag() {
        boolean executeFlag = false;
        try {
            // Unlike the other getters, this one checks the store for null first, so an unset
            // store gives false without reaching the catch.
            if (AppContext.store != null) {
                executeFlag = AppContext.store.getFlag("executeFlag");
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return executeFlag;
    }

    /**
     * @comment: update task id
     */
    public static void setTaskCheckId(Task taskBean) {
        try {
            // Stores the whole Task object, not only its id, under taskCheckIdKey.
            AppContext.store.putObject("taskCheckIdKey", taskBean);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * @comment: get task id
     */

    public static Task getTaskCheckId() {
        Task taskBean = null;
        try {
            taskBean = (Task) AppContext.store.getObject("taskCheckIdKey");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return taskBean;
    }


}
