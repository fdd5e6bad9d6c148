/*
 * Keeps the task lists that live in AppContext.cache and TaskDataManager in step, moves each Task
 * through its states, and builds the lists and picks shown to the user. A task is shown when it is
 * ACTIVITY or RUNNING. An INACTIVITY task becomes ACTIVITY once its branch templates exist on
 * disk. A CLOSE task first tries its next branch after that branch's start time, then a relive
 * after its relive interval. When the cached "currentDate" differs from today, the current list is
 * rebuilt: open tasks are kept and topped up from the filtered pool to the daily maximum held
 * under "taskControl". The result then feeds either the web list JSON or a random pick for a
 * dialog.
 */
package app.task;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import app.task.Task.TaskBranchType;
import app.task.Task.TaskState;
import app.task.TaskBranch.IndexType;

import com.dorvalia.one.task.ui.TaskShowMsg;
import com.dorvalia.one.task.ui.WebActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务池的数据存储和查询模块。
 * 负责任务的缓存存取、状态更新、过滤查询等数据操作。
 */
public class TaskDataStore {
    /**
     * Lazily created single instance. The class has no other fields, so every method works only on
     * its arguments, AppContext.cache and TaskDataManager.
     */
    private static TaskDataStore instance;

    private TaskDataStore() {}

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static TaskDataStore getInstance() {
        if (instance == null) {
            instance = new TaskDataStore();
        }
        return instance;
    }

    /**
     * Returns {"list": [...]} with open tasks first, in input order, followed by closed and
     * completed ones. Only the open ids are reported to TaskStatistics. Example: A(ACTIVITY),
     * B(CLOSE), C(RUNNING) gives the list A, C, B and the ids "A,C". A JSONException is logged,
     * and the object is returned without "list".
     */
    public JSONObject buildTaskListJson(WebActivity ctx, List<Task> tasks) {
        JSONObject json = new JSONObject();
        JSONArray tasklist = new JSONArray();
        // Comma-joined ids of the open tasks. An empty string means no open task was seen, and
        // then no statistics call is made.
        String joinedIds = "";
        try {
            List<Task> closedTasks = new ArrayList<>();
            // Null entries in the list are skipped by the checks below, so they appear in neither
            // part of the JSON.
            List<Task> allTasks = DateUtils.toSafeList(tasks);
            for (Task t: allTasks) {
                if (t != null) {
                    TaskState state = t.getTaskState();
                    // Any state other than CLOSE and COMPLETED counts as open here, including
                    // INACTIVITY.
                    if (!TaskState.CLOSE.equals(state) && !TaskState.COMPLETED.equals(state)) {
                        if (TextUtils.isEmpty(joinedIds)) {
                            joinedIds = t.getId();
                        } else {
                            joinedIds = joinedIds + "," + t.getId();
                        }
                        tasklist.put(t.getTaskJson());
                    } else {
                        closedTasks.add(t);
                    }
                }
            }
            // 将关闭和已完成的任务附加到列表末尾
            if (closedTasks != null && closedTasks.size() > 0) {
                for (Task t: closedTasks) {
                    if (t != null) {
                        tasklist.put(t.getTaskJson());
                    }
                }
            }
            // Splits the joined ids back into an array for the statistics call. This relies on
            // task ids containing no comma.
            if (!TextUtils.isEmpty(joinedIds)) {
                String[] ids = joinedIds.split(",");
                DebugLog.log("TaskPoolManager taskListShow enterType:" + ctx.getEnterType()
                        + " taskId:" + joinedIds);
                // Runs only when at least one open task exists. ctx is dereferenced here, so a
                // null activity reaches this line only when every task is closed or completed.
                TaskStatistics.showTaskList(ctx, ids);
            }
            json.putOpt("list", tasklist);
        } catch (JSONException e) {
            DebugLog.logError(e);
        }
        return json;
    }

    /**
     * Counts today's current tasks whose content type equals taskType. "allTask" counts the whole
     * list. Any exception leaves the count at 0.
     */
    public int countTasksByType(String taskType) {
        int taskCount = 0;
        try {
            List<Task> tasks = TaskDataManager.getCurrentTaskList();
            List<Task> typedTasks = TaskDataStore.getInstance().filterByTaskType(tasks, taskType);
            if (typedTasks != null) {
                taskCount = typedTasks.size();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return taskCount;
    }

    /**
     * Returns the tasks whose TaskContent type equals taskType exactly. Tasks with no content or
     * an empty type never match. A null or empty input gives a new empty list.
     */
    public List<Task> filterByTaskType(List<Task> tasks, String taskType) {
        List<Task> typedTasks = new ArrayList<>();
        try {
            if (tasks == null || tasks.size() <= 0) {
                return typedTasks;
            }
            // For "allTask" the input list itself is returned, not a copy, so later adds or
            // removes on the result change the caller's list.
            if ("allTask".equals(taskType)) {
                return tasks;
            }
            for (Task t : tasks) {
                if (t != null) {
                    TaskContent content = t.getTaskContentBean();
                    if (content != null) {
                        String contentType = content.getTasktype();
                        if (!TextUtils.isEmpty(contentType) && contentType.equals(taskType)) {
                            typedTasks.add(t);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return typedTasks;
    }

    /**
     * Returns cacheTaskList unchanged. As a side effect it pushes the stored current tasks into
     * the pool, but only when the cache exists, the argument is non-empty, current tasks exist and
     * a "currentDate" has ever been stamped.
     */
    public List<Task> syncPoolWithCurrentTasks(List<Task> cacheTaskList) {
        try {
            if (AppContext.cache != null && cacheTaskList != null && cacheTaskList.size() > 0) {
                List<Task> currentTaskList = TaskDataManager.loadCurrentTasks();
                if (currentTaskList != null && currentTaskList.size() > 0) {
                    // A value of 0 or below means no daily list has been built yet, and then no
                    // pool update is made.
                    long currentDate = AppContext.cache.getLong("currentDate");
                    if (currentDate > 0) {
                        TaskDataManager.updateTaskPool(currentTaskList);
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return cacheTaskList;
    }

    /**
     * Relives every eligible task in place and returns the same list. A task qualifies when it is
     * CLOSE on its last branch, its name is empty or differs from its id, a positive relive
     * interval is set, fewer relives than the maximum have happened, and the interval has passed
     * since closing.
     */
    public List<Task> reLiveTasks(List<Task> tasklist) {
        if (tasklist != null && tasklist.size() > 0) {
            DebugLog.log("TaskPoolManager reLiveTask");
            for (Task t: tasklist) {
                if (t != null) {
                    TaskBranchType nowBranch = t.getNowTaskBranch();
                    TaskBranchType lastBranch = t.getLastBranch();
                    TaskState state = t.getTaskState();
                    // Both getters must return non-null values here: a null branch or state
                    // throws, and this method has no catch.
                    if (nowBranch.equals(lastBranch) && state.equals(TaskState.CLOSE)) {
                        String name = t.getName();
                        // A task whose name equals its id is never relived.
                        if (TextUtils.isEmpty(name) || !name.equals(t.getId())) {
                            // 重新激活逻辑
                            int maxReliveTimes = t.getReliveTimes();
                            int wasReLiveCount = t.getReLiveCount();
                            int intervalTime = t.getReliveInterval();
                            // An interval of 0 or below turns reliving off for this task.
                            if (intervalTime > 0) {
                                long taskCloseTime = t.getTaskCloseTime();
                                long now = System.currentTimeMillis();
                                // Elapsed time in whole seconds since the task closed. Example:
                                // closed 125000 ms ago gives 125, which passes an interval of 120.
                                int differTime = (int) ((now - taskCloseTime) / 1000);
                                // Example: with a relive count of 1, a maximum of 2, 130 s elapsed
                                // and an interval of 120, the task relives and its count becomes
                                // 2. Any later relive is then refused.
                                if (wasReLiveCount < maxReliveTimes && differTime >= intervalTime) {
                                    wasReLiveCount = wasReLiveCount + 1;
                                    t.setReLiveCount(wasReLiveCount);
                                    t.setTaskState(TaskState.ACTIVITY);
                                    // A relived task restarts at BRANCH1. The new state is
                                    // persisted before the list is returned.
                                    t.setNowTaskBranch(TaskBranchType.BRANCH1);
                                    TaskDataManager.updateTaskState(t);
                                    DebugLog.log("TaskPoolManager reLive task wasReLiveCount: "
                                            + wasReLiveCount + " reLiveTime:" + maxReliveTimes
                                            + " differTime:" + differTime + " intervalTime:" + intervalTime
                                            + " times, taskId: " + t.getId());
                                }
                            }
                        }
                    }
                }
            }
        }
        return tasklist;
    }

    /**
     * Single-task form of reLiveTasks, with the same eligibility rules and side effects. It
     * returns the same object, which may have been changed in place.
     */
    public Task reLiveTask(Task task) {
        if (task != null) {
            DebugLog.log("TaskPoolManager reLiveTask");
            TaskBranchType nowBranch = task.getNowTaskBranch();
            TaskBranchType lastBranch = task.getLastBranch();
            TaskState state = task.getTaskState();
            if (nowBranch.equals(lastBranch) && state.equals(TaskState.CLOSE)) {
                String name = task.getName();
                if (TextUtils.isEmpty(name) || !name.equals(task.getId())) {
                    int maxReliveTimes = task.getReliveTimes();
                    int wasReLiveCount = task.getReLiveCount();
                    int intervalTime = task.getReliveInterval();
                    if (intervalTime > 0) {
                        long taskCloseTime = task.getTaskCloseTime();
                        long now = System.currentTimeMillis();
                        int differTime = (int) ((now - taskCloseTime) / 1000);
                        if (wasReLiveCount < maxReliveTimes && differTime >= intervalTime) {
                            wasReLiveCount = wasReLiveCount + 1;
                            task.setReLiveCount(wasReLiveCount);
                            task.setTaskState(TaskState.ACTIVITY);
                            task.setNowTaskBranch(TaskBranchType.BRANCH1);
                            TaskDataManager.updateTaskState(task);
                            DebugLog.log("TaskPoolManager reLive task: "
                                    + wasReLiveCount + " times, taskId: " + task.getId());
                        }
                    }
                }
            }
        }
        return task;
    }

    /**
     * Swaps the cached entry that has the same id for task, within the list stored under key. The
     * replacement is appended at the end, not put at the old position. Nothing changes when no id
     * matches or the task id is empty.
     */
    public void replaceTaskInCache(Task task, String key) {
        if (task != null && !TextUtils.isEmpty(key)) {
            try {
                // Assumes the cached value is a List of Task. A value of another type, or a
                // missing cache, throws, and the exception is caught below.
                List<Task> oldTaskList = (List<Task>) AppContext.cache.get(key);
                if (oldTaskList != null && oldTaskList.size() > 0) {
                    String taskId = task.getId();
                    Iterator<Task> iterator = oldTaskList.iterator();
                    while (iterator.hasNext()) {
                        // A null element in the cached list throws here and ends the whole
                        // replacement in the catch.
                        String tId = iterator.next().getId();
                        if (!TextUtils.isEmpty(taskId) && taskId.equals(tId)) {
                            // The loop breaks right after the list is changed, so the iterator is
                            // never advanced past the add.
                            iterator.remove();
                            oldTaskList.add(task);
                            AppContext.cache.put(key, oldTaskList);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rewrites the stored pool, keeping its order. A pool task whose id appears in newTasks is
     * swapped for the task with that id found by getTaskById. Nothing is saved when either list is
     * empty.
     */
    public void updatePoolTasks(List<Task> newTasks) {
        try {
            List<Task> poolTasks = TaskDataManager.loadNewTasks();
            if (newTasks != null && newTasks.size() > 0) {
                if (poolTasks != null && poolTasks.size() > 0) {
                    List<Task> updatedPool = new ArrayList<>();
                    // newTasks supplies only the ids. The replacement objects come from
                    // getTaskById, which searches loadCurrentTasks.
                    List<String> taskIds = TaskDataStore.getInstance().getTaskIds(newTasks);
                    for (Task task: poolTasks) {
                        if (task != null) {
                            String taskId = task.getId();
                            if (taskIds.contains(taskId)) {
                                updatedPool.add(TaskDataStore.getInstance().getTaskById(taskId));
                            } else {
                                updatedPool.add(task);
                            }
                        }
                    }
                    TaskDataManager.saveNewTasks(updatedPool);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges server and cached lists by id. Ids found only in newList are taken from newList. For
     * shared ids, the new task wins when its save time or version is higher; otherwise the cached
     * task is kept. Ids found only in the cache are appended after all tasks from newList. If
     * either list is empty, the other list is returned as it is.
     */
    public List<Task> mergeTaskLists(List<Task> newList, List<Task> cacheList) {
        List<Task> mergeTasks = new ArrayList<>();
        try {
            // This shortcut returns the argument list itself, which may be null.
            if (cacheList == null || cacheList.size() <= 0) {
                return newList;
            }
            if (newList == null || newList.size() <= 0) {
                return cacheList;
            }
            DebugLog.log("TaskPoolManager filterCommonTask");
            List<String> taskIds = getTaskIds(cacheList);
            for (Task t: newList) {
                String taskId = t.getId();
                // Ids still in taskIds after this loop are the ones whose cached copy is kept.
                if (taskIds.contains(taskId)) {
                    Task cachedTask = findTaskById(cacheList, taskId);
                    // Save time is checked before version. Example: new save time 200 vs cached
                    // 100 takes the new task even when its version is lower.
                    if (isSaveTimeNewer(t, cachedTask)) {
                        DebugLog.log("TaskPoolManager new task save time update task id:" + taskId);
                        mergeTasks.add(t);
                        taskIds.remove(taskId);
                    } else if (isNewerVersion(t, cachedTask)) {
                        DebugLog.log("TaskPoolManager new task version update task id:" + taskId);
                        mergeTasks.add(t);
                        taskIds.remove(taskId);
                    }
                } else {
                    mergeTasks.add(t);
                }
            }
            for (Task task: mergeTasks) {
                DebugLog.log("TaskPoolManager 版本更新的数据id：" + task.getId());
            }
            // The remaining ids fill in the cached tasks. Example: cache {A, B}, new {A (newer),
            // C} gives A(new), C, B(cached).
            if (taskIds != null && taskIds.size() > 0) {
                for (String taskId: taskIds) {
                    DebugLog.log("TaskPoolManager 本地缓存的任务id：" + taskId);
                    Task task = findTaskById(cacheList, taskId);
                    if (task != null) {
                        mergeTasks.add(task);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mergeTasks;
    }

    // 比较新旧任务的版本，用于判断是否需要更新
    private boolean isNewerVersion(Task newTask, Task oldTask) {
        int newVersion = newTask.getVersion();
        int oldVersion = oldTask.getVersion();
        return newVersion > oldVersion;
    }

    /**
     * Returns the first element whose non-empty id equals taskId, or null. An empty list, a null
     * list or no match gives null.
     */
    public Task findTaskById(List<Task> list, String taskId) {
        if (list != null && list.size() > 0) {
            for (Task task: list) {
                if (task != null) {
                    String tId = task.getId();
                    if (!TextUtils.isEmpty(tId) && tId.equals(taskId)) {
                        return task;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Collects the non-empty ids in list order into a new list. Duplicate ids are kept, and a null
     * list gives an empty list.
     */
    public List<String> getTaskIds(List<Task> list) {
        List<String> taskIds = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (Task task: list) {
                if (task != null && !TextUtils.isEmpty(task.getId())) {
                    taskIds.add(task.getId());
                }
            }
        }
        return taskIds;
    }

    /**
     * Only a strictly greater save time counts as newer. Equal times return false.
     */
    private boolean isSaveTimeNewer(Task newTask, Task oldTask) {
        long oldSaveTime = oldTask.getTaskSaveTime();
        long newSaveTime = newTask.getTaskSaveTime();
        return newSaveTime > oldSaveTime;
    }

    /**
     * Loads the pool and returns the tasks that can be shown, promoting and branching tasks in
     * place along the way. If nothing qualifies, it falls back to reliving closed tasks. Returns
     * null when the pool is empty or an exception occurs, and an empty list when nothing can be
     * revived.
     */
    public List<Task> getActiveTasks() {
        try {
            List<Task> tasks = TaskDataManager.loadNewTasks();
            if (tasks != null && tasks.size() > 0) {
                List<Task> activatedTasks = new ArrayList<>();
                for (Task task: tasks) {
                    // COMPLETED tasks are returned alongside ACTIVITY and RUNNING ones, so callers
                    // see them in the list as well.
                    if (TaskState.ACTIVITY.equals(task.getTaskState())) {
                        activatedTasks.add(task);
                    } else if (TaskState.INACTIVITY.equals(task.getTaskState())) {
                        if (isTemplateReady(task)) {
                            task.setTaskState(TaskState.ACTIVITY);
                            TaskDataManager.updateTaskState(task);
                            activatedTasks.add(task);
                        }
                    } else if (TaskState.RUNNING.equals(task.getTaskState())) {
                        activatedTasks.add(task);
                    } else if (TaskState.CLOSE.equals(task.getTaskState())) {
                        // 尝试激活被关闭任务的下一分支
                        Task activeTask = activateNextBranch(task);
                        // activateNextBranch returns the same object, changed in place. It is kept
                        // only if a branch was actually opened.
                        if (TaskState.ACTIVITY.equals(activeTask.getTaskState())) {
                            activatedTasks.add(activeTask);
                        }
                    } else if (TaskState.COMPLETED.equals(task.getTaskState())) {
                        activatedTasks.add(task);
                    }
                }
                // Relive is tried only when the first pass found nothing, so a single active task
                // blocks reliving for the whole pool.
                if (activatedTasks.size() > 0) {
                    return activatedTasks;
                } else {
                    // 任务重新激活
                    List<Task> taskList = reLiveTasks(tasks);
                    // reLiveTasks returns the pool list itself, so this scans the whole pool again
                    // and picks up any task now in ACTIVITY.
                    if (taskList != null && taskList.size() > 0) {
                        for (Task task: taskList) {
                            if (TaskState.ACTIVITY.equals(task.getTaskState())) {
                                activatedTasks.add(task);
                            }
                        }
                    }
                    return activatedTasks;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 过滤出处于激活状态的任务，包含重新激活逻辑
    public List<Task> filterActiveTasks(List<Task> tasks) {
        // Same rules as getActiveTasks, but applied to the given list instead of the stored pool.
        // It returns null for a null or empty list.
        try {
            if (tasks != null && tasks.size() > 0) {
                List<Task> activatedTasks = new ArrayList<>();
                for (Task task: tasks) {
                    if (TaskState.ACTIVITY.equals(task.getTaskState())) {
                        activatedTasks.add(task);
                    } else if (TaskState.INACTIVITY.equals(task.getTaskState())) {
                        if (isTemplateReady(task)) {
                            task.setTaskState(TaskState.ACTIVITY);
                            TaskDataManager.updateTaskState(task);
                            activatedTasks.add(task);
                        }
                    } else if (TaskState.RUNNING.equals(task.getTaskState())) {
                        activatedTasks.add(task);
                    } else if (TaskState.CLOSE.equals(task.getTaskState())) {
                        // 尝试激活被关闭任务的下一分支
                        Task activeTask = activateNextBranch(task);
                        if (TaskState.ACTIVITY.equals(activeTask.getTaskState())) {
                            activatedTasks.add(activeTask);
                        }
                    } else if (TaskState.COMPLETED.equals(task.getTaskState())) {
                        activatedTasks.add(task);
                    }
                }
                if (activatedTasks.size() > 0) {
                    return activatedTasks;
                } else {
                    // 任务重新激活
                    List<Task> taskList = reLiveTasks(tasks);
                    if (taskList != null && taskList.size() > 0) {
                        for (Task task: taskList) {
                            if (TaskState.ACTIVITY.equals(task.getTaskState())) {
                                activatedTasks.add(task);
                            }
                        }
                    }
                    return activatedTasks;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Tells whether a task of this type can be shown. A non-empty cached "currentTask" list
     * answers true without checking types. Otherwise the pool is checked in three passes: active
     * or running, then INACTIVITY tasks whose templates are ready, then relive. The later passes
     * change and persist task state.
     */
    public boolean hasTaskToShow(int taskType) {
        boolean flag = false;
        try {
            // Nothing is shown before the delay set in TaskFilterManager has passed.
            if (!TaskFilterManager.getInstance().isDelayElapsed()) {
                return false;
            }
            String taskTypeStr = TaskManager.getInstance().getTaskTypeName(taskType);
            // Assumes the cached value is a List of Task. A missing cache throws, and the catch
            // returns false.
            List<Task> currentTasks = (List<Task>) AppContext.cache.get("currentTask");
            if (currentTasks == null || currentTasks.size() <= 0) {
                List<Task> allTasks = TaskDataManager.loadNewTasks();
                if (allTasks != null && allTasks.size() > 0) {
                    for (Task task : allTasks) {
                        if (TaskState.ACTIVITY.equals(task.getTaskState())) {
                            if (!matchesTaskType(task, taskTypeStr)) continue;
                            flag = true;
                            break;
                        } else if (TaskState.RUNNING.equals(task.getTaskState())) {
                            if (!matchesTaskType(task, taskTypeStr)) continue;
                            flag = true;
                            break;
                        }
                    }
                    // Every ready INACTIVITY task is promoted and persisted, even one of another
                    // type, until a matching one is found.
                    if (!flag) {
                        for (Task task : allTasks) {
                            if (TaskState.INACTIVITY.equals(task.getTaskState())) {
                                if (isTemplateReady(task)) {
                                    task.setTaskState(TaskState.ACTIVITY);
                                    TaskDataManager.updateTaskState(task);
                                    if (matchesTaskType(task, taskTypeStr)) {
                                        flag = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // reLiveTasks changes every eligible task in the pool, not only those of the
                    // requested type.
                    if (!flag) {
                        List<Task> taskList = reLiveTasks(allTasks);
                        if (taskList != null && taskList.size() > 0) {
                            for (Task task: taskList) {
                                if (TaskState.ACTIVITY.equals(task.getTaskState())) {
                                    if (matchesTaskType(task, taskTypeStr)) {
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    flag = false;
                }
            } else {
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return flag;
        }
        return flag;
    }

    /**
     * Checks whether a task of the given type can be shown, first in today's cached current list
     * and then in the pool. It refreshes the pool when the cached date is stale. Both values of
     * checkAll run the same check on the cached list. checkAll matters only below, where a
     * same-day cache with nothing showable still answers true.
     */
    public boolean hasTaskData(int taskType, String taskTypeStr, boolean checkAll) {
        boolean flag = false;
        try {
            DebugLog.log("TaskPoolManager hasTaskData taskType:" + taskType
                    + " isShowTaskList:" + checkAll);
            if (!TaskFilterManager.getInstance().isDelayElapsed()) {
                return false;
            }
            // Without the default template nothing can be rendered, so this returns false before
            // any list is read.
            if (!DateUtils.isDefaultTemplateReady(null, false)) {
                DebugLog.log("TaskPoolManager default template not exist");
                return false;
            }
            // An explicit type string takes precedence. The numeric type is mapped to a name only
            // when the string is empty.
            if (TextUtils.isEmpty(taskTypeStr)) {
                taskTypeStr = TaskManager.getInstance().getTaskTypeName(taskType);
            }
            List<Task> cacheTaskList = (List<Task>) AppContext.cache.get("currentTask");
            if (cacheTaskList != null && cacheTaskList.size() > 0) {
                // A non-empty cache with no task of this type returns false at once, without
                // falling back to the pool.
                List<Task> tasks = TaskDataStore.getInstance().filterByTaskType(cacheTaskList, taskTypeStr);
                if (tasks != null && tasks.size() > 0) {
                    if (checkAll) {
                        flag = hasShowableTask(tasks, taskTypeStr);
                    } else {
                        flag = hasShowableTask(tasks, taskTypeStr);
                    }
                } else {
                    return false;
                }
            }
            // Reached when the cache is empty or held no showable task of this type.
            if (!flag) {
                if (cacheTaskList != null && cacheTaskList.size() > 0) {
                    long currentDate = DateUtils.formatDate(DateConstants.DateType.DATE);
                    long cacheDate = AppContext.cache.getLong("currentDate");
                    // A date that differs from today triggers a pool refresh from the cached list,
                    // and the pool is then searched.
                    if (cacheDate != currentDate) {
                        TaskDataManager.updateTaskPool(cacheTaskList);
                        flag = hasTaskInPool(checkAll, taskTypeStr);
                    } else {
                        // On the same day, checkAll reports true even though no cached task is
                        // showable.
                        if (checkAll) {
                            flag = true;
                        }
                    }
                } else {
                    flag = hasTaskInPool(checkAll, taskTypeStr);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Asks TaskFilterManager whether a task of this type may appear at location. It uses today's
     * current list when non-empty and otherwise the pool. An empty location always gives false.
     */
    public boolean canShowTaskAt(String location, String taskType) {
        boolean flag = false;
        if (!TextUtils.isEmpty(location)) {
            List<Task> tasks = TaskDataManager.getCurrentTaskList();
            if (tasks != null && tasks.size() > 0) {
                flag = TaskFilterManager.getInstance().hasTaskAtLocation(tasks, location, taskType);
            } else {
                List<Task> totalTasks = TaskDataManager.loadNewTasks();
                flag = TaskFilterManager.getInstance().hasTaskAtLocation(totalTasks, location, taskType);
            }
        }
        return flag;
    }

    /**
     * Unlike canShowTaskAt, location is passed on even when empty. The check uses the current list
     * first and falls back to the pool.
     */
    public boolean canShowTask(String location) {
        boolean flag = false;
        List<Task> tasks = TaskDataManager.getCurrentTaskList();
        if (tasks != null && tasks.size() > 0) {
            flag = TaskFilterManager.getInstance().isNoneLocation(tasks, location);
        } else {
            List<Task> totalTasks = TaskDataManager.loadNewTasks();
            flag = TaskFilterManager.getInstance().isNoneLocation(totalTasks, location);
        }
        return flag;
    }

    /**
     * Runs the showable check on pool tasks of the given type. It returns false when none exist or
     * a NullPointerException occurs.
     */
    private boolean hasTaskInPool(boolean checkAll, String taskTypeStr) {
        boolean flag = false;
        try {
            List<Task> poolTasks = TaskDataManager.loadNewTasks();
            List<Task> tasks = TaskDataStore.getInstance().filterByTaskType(poolTasks, taskTypeStr);
            if (tasks != null && tasks.size() > 0) {
                if (checkAll) {
                    flag = hasShowableTask(tasks, taskTypeStr);
                } else {
                    flag = hasShowableTask(tasks, taskTypeStr);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Three passes over tasks that have already been filtered by type. Each later pass runs only
     * if the earlier ones found nothing. All passes may persist state changes through
     * TaskDataManager. The method has no catch, so a null element throws to the caller.
     */
    private boolean hasShowableTask(List<Task> tasks, String taskTypeStr) {
        boolean flag = false;
        for (Task task : tasks) {
            if (TaskState.ACTIVITY.equals(task.getTaskState())) {
                if (!matchesTaskType(task, taskTypeStr)) continue;
                flag = true;
                break;
            } else if (TaskState.RUNNING.equals(task.getTaskState())) {
                if (!matchesTaskType(task, taskTypeStr)) continue;
                flag = true;
                break;
            }
        }
        // Promotes every ready INACTIVITY task in order until one matches, so some may be promoted
        // without a match.
        if (!flag) {
            for (Task task : tasks) {
                if (TaskState.INACTIVITY.equals(task.getTaskState())) {
                    if (isTemplateReady(task)) {
                        task.setTaskState(TaskState.ACTIVITY);
                        TaskDataManager.updateTaskState(task);
                        if (matchesTaskType(task, taskTypeStr)) {
                            flag = true;
                            break;
                        }
                    }
                }
            }
        }
        // reLiveTasks returns the same list, changed in place, so each element's new state is read
        // below.
        if (!flag) {
            List<Task> taskList = reLiveTasks(tasks);
            if (taskList != null && taskList.size() > 0) {
                for (Task task: taskList) {
                    if (TaskState.ACTIVITY.equals(task.getTaskState())) {
                        if (matchesTaskType(task, taskTypeStr)) {
                            return true;
                        }
                    } else if (TaskState.CLOSE.equals(task.getTaskState())) {
                        // A closed task that could not be relived gets one more try at its next
                        // branch.
                        Task taskBean = TaskDataStore.getInstance().activateNextBranch(task);
                        if (matchesTaskType(taskBean, taskTypeStr)) {
                            if (taskBean != null && (TaskState.ACTIVITY.equals(taskBean.getTaskState())
                                || TaskState.RUNNING.equals(taskBean.getTaskState()))) {
                                return true;
                            }
                            // The scan stops at the first closed task of matching type. It returns
                            // false if that task could not be opened, even when later tasks could
                            // be.
                            return flag;
                        }
                    }
                }
            }
        }
        return flag;
    }

    /**
     * "allTask" matches any task, even one without content. Any other value must exactly equal the
     * task's content type, and an empty value never matches.
     */
    private boolean matchesTaskType(Task task, String taskTypeStr) {
        boolean isSameType = true;
        try {
            // Checked before the content is read, so "allTask" never reaches the dereference
            // below.
            if ("allTask".equals(taskTypeStr)) {
                return isSameType;
            }
            // A null task or null content throws here, and the catch turns that into false.
            String contentType = task.getTaskContentBean().getTasktype();
            if (TextUtils.isEmpty(taskTypeStr) || !taskTypeStr.equals(contentType)) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return isSameType;
    }

    // 检查任务所有模板是否已就绪
    public boolean isTemplateReady(Task task) {
        // Returns false as soon as one branch that needs a template has no template file. Branches
        // flagged by isDownTemplate are skipped. No branches, or an exception while reading, ends
        // in true.
        try {
            TaskContent content = task.getTaskContentBean();
            List<TaskBranch> branches = content.getTaskBranchBeans();
            if (branches != null && branches.size() > 0) {
                for (TaskBranch branch: branches) {
                    // Branches where isDownTemplate is true are not checked for a template file.
                    if (branch.isDownTemplate()) {
                        continue;
                    }
                    String templatePath = TaskTemplateManager.getInstance().getTemplateName(branch);
                    boolean templateExist = TaskTemplateManager.getInstance().isTemplateExists(templatePath);
                    if (!templateExist) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when every checked branch has its template, when there are no branches, or after
        // a caught exception.
        return true;
    }

    // 过滤出当前条件下可见的任务
    public List<Task> filterValidTasks(List<Task> tasks) {
        // Keeps only the non-null tasks that TaskPersonaManager finds visible for the current
        // persona, in input order. An empty input gives an empty list.
        List<Task> validTasks = new ArrayList<>();
        if (tasks != null && tasks.size() > 0) {
            // The persona is built once and reused for every task in the loop.
            UserPersona persona = TaskPersonaManager.getInstance().buildPersona();
            for (Task task : tasks) {
                if (task != null) {
                    if (TaskPersonaManager.getInstance().isTaskVisible(task, persona)) {
                        validTasks.add(task);
                    }
                }
            }
        }
        return validTasks;
    }

    /**
     * For a CLOSE task that is not on its last branch, moves it from BRANCH1 to BRANCH2 or from
     * BRANCH2 to BRANCH3 once that branch's start time has passed since closing. It sets ACTIVITY
     * and persists the change. A BRANCH3 task is left unchanged. The same object is always
     * returned.
     */
    public Task activateNextBranch(Task task) {
        if (task != null) {
            try {
                TaskBranchType lastBranch = task.getLastBranch();
                TaskBranchType nowBranch = task.getNowTaskBranch();
                TaskState state = task.getTaskState();
                DebugLog.log("TaskPoolManager lastPatch:" + lastBranch + " nowPatch:" + nowBranch + " state:" + state);
                if (TaskState.CLOSE.equals(state)) {
                    if (nowBranch.equals(TaskBranchType.BRANCH1)) {
                        // When the current branch is already the last one, no next branch is
                        // opened, and only reliving can reopen the task.
                        if (!nowBranch.equals(lastBranch)) {
                            TaskBranch branch2 = task.getTaskBranch(IndexType.INDEX2);
                            // Example: branch 2 has a start time of 600 s and the task closed 700
                            // s ago, so branch 2 opens.
                            if (isBranchTimeReached(task, branch2)) {
                                DebugLog.log("TaskPoolManager active branch 2");
                                task.setTaskState(TaskState.ACTIVITY);
                                task.setNowTaskBranch(TaskBranchType.BRANCH2);
                                TaskDataManager.updateTaskState(task);
                            }
                        }
                    } else if (nowBranch.equals(TaskBranchType.BRANCH2)) {
                        // Same rule as the BRANCH1 case, one branch further on.
                        if (!nowBranch.equals(lastBranch)) {
                            TaskBranch branch3 = task.getTaskBranch(IndexType.INDEX3);
                            if (isBranchTimeReached(task, branch3)) {
                                DebugLog.log("TaskPoolManager active branch 3");
                                task.setTaskState(TaskState.ACTIVITY);
                                task.setNowTaskBranch(TaskBranchType.BRANCH3);
                                TaskDataManager.updateTaskState(task);
                            }
                        }
                    } else if (nowBranch.equals(TaskBranchType.BRANCH3)) {

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return task;
    }

    // 检查任务关闭至今的时间是否已达某分支的开始时间，用来判断该分支是否应该开始
    public boolean isBranchTimeReached(Task task, TaskBranch branch) {
        // True when the whole seconds since the task closed are at least the branch's start time.
        // Exceptions, such as a null branch, give false.
        boolean flag = false;
        try {
            long taskCloseTime = task.getTaskCloseTime();
            long curTime = System.currentTimeMillis();
            // Example: closed 90500 ms ago gives a pass time of 90.
            long passTime = (curTime - taskCloseTime) / 1000;
            long checkTime = branch.getStartTime();
            DebugLog.log("TaskPoolManager activeTask passTime:" + passTime + " checkTime:" + checkTime);
            if (passTime >= checkTime) {
                flag = true;
            } else {
                // A pass time of 0 or below that is still short of the start time resets the close
                // time to now and persists it, so the countdown runs from this call.
                if (passTime <= 0) {
                    task.setTaskCloseTime(System.currentTimeMillis());
                    TaskDataManager.updateTaskState(task);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Lists today's RUNNING "app" tasks whose target is installed on the device.
     */
    public List<Task> getRunningAppTasks(Context ctx) {
        List<Task> appTaskList = new ArrayList<>();
        List<Task> allTasks = TaskDataManager.loadCurrentTasks();
        if (allTasks != null && allTasks.size() > 0) {
            for (Task task: allTasks) {
                if (task != null && task.getTaskContentBean() != null) {
                    TaskContent content = task.getTaskContentBean();
                    String tasktype = content.getTasktype();
                    if ("app".equals(tasktype)) {
                        TaskBranch branch = task.getCurTaskBranch();
                        // Tasks whose current branch is verified by the app itself are skipped.
                        if (branch != null && branch.isVerificationByApp()) {
                            continue;
                        }
                        TaskState state = task.getTaskState();
                        if (TaskState.RUNNING.equals(state)) {
                            String targetId = content.getTarget_id();
                            // target_id is passed as the identifier for the install check.
                            if (DateUtils.isAppInstalled(ctx, targetId)) {
                                appTaskList.add(task);
                            }
                        }
                    }
                }
            }
        }
        return appTaskList;
    }

    /**
     * Looks up taskId in the stored current tasks. An empty id gives null.
     */
    public Task getTaskById(String taskId) {
        Task task = null;
        try {
            if (!TextUtils.isEmpty(taskId)) {
                List<Task> allTasks = TaskDataManager.loadCurrentTasks();
                task = TaskDataStore.getInstance().findTaskById(allTasks, taskId);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return task;
    }

    /**
     * Same lookup as getTaskById, but in the given list. Returns null for an empty id or an empty
     * or null list.
     */
    public Task findTaskInList(List<Task> tasks, String taskId) {
        Task task = null;
        try {
            if (!TextUtils.isEmpty(taskId) && tasks != null && tasks.size() > 0) {
                task = TaskDataStore.getInstance().findTaskById(tasks, taskId);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return task;
    }

    /**
     * Builds the JSON for one task type on the web screen. If no task of that type exists, the
     * activity is finished and null is returned. On a new day the pool is refreshed and the daily
     * list is rebuilt. On the same day the typed tasks are activated and listed directly.
     */
    public JSONObject buildTaskJsonForType(WebActivity ctx, List<Task> tasks, String taskType) {
        List<Task> currentTasks = null;
        JSONObject json = null;
        // 过滤
        List<Task> typedTasks = TaskDataStore.getInstance().filterByTaskType(tasks, taskType);
        if (typedTasks != null && typedTasks.size() > 0) {
            long currentDate = DateUtils.formatDate(DateConstants.DateType.DATE);
            long cacheDate = AppContext.cache.getLong("currentDate");
            // The stale-day path passes the full tasks list, not only the typed subset, on to
            // loadUpdatedTaskJson.
            if (cacheDate != currentDate) {
                TaskDataManager.updateTaskPool(typedTasks);
                json = loadUpdatedTaskJson(ctx, tasks, taskType);
            } else {
                // dropFinished false keeps closed and completed tasks in the shown list, and
                // isRewards true triggers the reward callback for completed ones.
                currentTasks = activateTasks(ctx, typedTasks, false, true);
                json = TaskDataStore.getInstance().buildTaskListJson(ctx, currentTasks);
            }
        } else {
            // A closing activity is not finished a second time.
            if (ctx != null && !ctx.isFinishing()) {
                ctx.finish();
            }
        }
        return json;
    }

    /**
     * Rebuilds today's current list: open tasks from tasks, topped up from the filtered pool. It
     * saves that list, stamps today's date and returns its JSON. Returns null when the pool is
     * empty, when the result is empty, or after a NullPointerException.
     */
    public JSONObject loadUpdatedTaskJson(WebActivity ctx, List<Task> tasks,
                                           String taskType) {
        JSONObject json = null;
        try {
            List<Task> taskPool = TaskDataManager.getFilteredTasks();
            // The activity is finished only if it exists and is not already finishing.
            if ((taskPool == null || taskPool.size() <= 0) && ctx != null
                    && !ctx.isFinishing()) {
                DebugLog.log("TaskPoolManager task pool is null");
                ctx.finish();
            } else {
                List<Task> currentTasks = null;
                if (tasks != null  && tasks.size() > 0) {
                    // dropFinished true drops closed and completed tasks before the daily fill.
                    currentTasks = activateTasks(ctx, tasks, true, true);
                } else {
                    currentTasks = new ArrayList<>();
                }
                // fillDailyTasks appends to currentTasks in place and returns it.
                List<Task> addTasks = fillDailyTasks(taskPool, currentTasks);
                if (addTasks != null && addTasks.size() > 0) {
                    DebugLog.log("TaskPoolManager load update task.. ");
                    TaskDataManager.saveCurrentTasks(addTasks);
                    // The date is stamped only when something was saved, so an empty result leaves
                    // the next call still on the new-day path.
                    AppContext.cache.putLong("currentDate", DateUtils.formatDate(DateConstants.DateType.DATE));
                    json = TaskDataStore.getInstance().buildTaskListJson(ctx, addTasks);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return json;
    }

    // 每天的任务总量从缓存的任务控制配置中获取，据此补充当前任务
    public List<Task> fillDailyTasks(List<Task> taskPool, List<Task> currentTasks) {
        // The maximum comes from getTaskControl. If no config is cached, the NullPointerException
        // is caught and currentTasks is returned unchanged.
        try {
            // Example: a maximum of 5 with 3 current tasks lets at most 2 pool tasks be added.
            int max = getTaskControl().getTaskMaxDaily();
            List<String> currentTaskIds = TaskDataStore.getInstance().getTaskIds(currentTasks);
            for (Task task: taskPool) {
                String taskId = task.getId();
                // Pool tasks already in the current list, and tasks whose locations include
                // "none", are skipped. A duplicate id within the pool is not checked, because the
                // id list is taken once before the loop.
                if ((currentTaskIds == null || currentTaskIds.size() <= 0
                        || !currentTaskIds.contains(taskId)) && !isHiddenLocation(task)) {
                    if (currentTasks.size() < max) {
                        currentTasks.add(task);
                    } else {
                        // Stops as soon as the list reaches the maximum. A list already at or
                        // above the maximum is returned as it is.
                        return currentTasks;
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return currentTasks;
    }

    /**
     * True when the task's show locations contain "none". A null location string, or a
     * NullPointerException, gives false.
     */
    private boolean isHiddenLocation(Task task) {
        boolean flag = false;
        try {
            String showLocation = task.getShowLocation();
            List<String> locs = DateUtils.splitLocations(showLocation);
            if (locs != null && locs.size() > 0) {
                if (locs.contains("none")) {
                    return true;
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Processes each task in order: open the next branch, then relive if it is still closed, pay
     * rewards for completed tasks, and decide whether to keep it. A null element throws, because
     * there is no catch. The returned list is new, but the tasks in it are the same objects,
     * changed in place.
     */
    private List<Task> activateTasks(Activity ctx, List<Task> tasks, boolean dropFinished, boolean isRewards) {
        List<Task> keptTasks = new ArrayList<>();
        if (tasks != null && tasks.size() > 0) {
            // 先尝试激活已关闭任务的下一分支，再尝试重新激活，最后按条件收集任务
            for (Task task : tasks) {
                TaskState state = task.getTaskState();
                if (TaskState.CLOSE.equals(state)) {// 激活下一分支
                    // activateNextBranch returns the same object, so the reassignment only keeps
                    // the name in step. The state is read again below.
                    task = activateNextBranch(task);
                    state = task.getTaskState();
                    DebugLog.log("TaskPoolManager activatedTask later taskId:" + task.getId() + "state:" + task.getTaskState());
                }
                // Relive is tried only when no next branch opened, because a task that reached
                // ACTIVITY above is no longer CLOSE.
                if (TaskState.CLOSE.equals(state)) {// 重新激活
                    task = reLiveTask(task);
                    state = task.getTaskState();
                    DebugLog.log("TaskPoolManager reLiveTask later taskId:" + task.getId() + "state:" + task.getTaskState());
                }
                // Rewards are paid with ctx. The dialog paths pass null here together with
                // isRewards false, so a null activity never reaches this call.
                if (isRewards) {
                    if (TaskState.COMPLETED.equals(state)) {// 回调任务奖励并显示奖励消息
                        TaskShowMsg.callbackRewards(ctx, task);
                        TaskShowMsg.showRewardsMsg(ctx);
                    }
                }
                // With dropFinished true, closed and completed tasks are dropped, which leaves room
                // for fillDailyTasks to top up. With dropFinished false, every task is kept.
                if (dropFinished) {
                    if (!TaskState.CLOSE.equals(state) && !TaskState.COMPLETED.equals(state)) {
                        keptTasks.add(task);
                    }
                } else {
                    keptTasks.add(task);
                }
            }
        }
        return keptTasks;
    }

    // 激活，重激活，同步，并补充每天的新任务至当前任务
    public Task pickTaskToShow(List<Task> cacheTasks, String taskType, String location) {
        // Rebuilds and saves today's current list from cacheTasks and the pool, then stamps
        // today's date. The task returned is drawn at random from pool tasks of the given type and
        // location, not from the rebuilt list. A NullPointerException gives null.
        Task task = null;
        try {
            List<Task> keptTasks = new ArrayList<>();
            if (cacheTasks != null && cacheTasks.size() > 0) {
                // Closed and completed tasks are dropped so fillDailyTasks can refill the freed
                // slots.
                keptTasks = activateTasks(null, cacheTasks, true, false);
            }
            List<Task> taskPool = TaskDataManager.getFilteredTasks();
            // A null pool throws inside fillDailyTasks, is caught there, and the kept tasks are
            // saved unchanged.
            List<Task> currentTasks = fillDailyTasks(taskPool, keptTasks);
            TaskDataManager.saveCurrentTasks(currentTasks);
            // The pick comes from the filtered pool as a whole, so it may be a task not in today's
            // saved list.
            List<Task> typedPoolTasks = TaskDataStore.getInstance().filterByTaskType(taskPool, taskType);
            task = randomTaskForLocation(typedPoolTasks, location);
            // The date is stamped after saving, so the next call on the same day takes the
            // same-day branch of pickTaskForDialog.
            AppContext.cache.putLong("currentDate", DateUtils.formatDate(DateConstants.DateType.DATE));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return task;
    }

    /**
     * Picks a task of the given type for a dialog at location. On the same day it draws from the
     * activated open tasks. On a new day it refreshes the pool and goes through pickTaskToShow. A
     * missing cache, or no task of the type, gives null.
     */
    public Task pickTaskForDialog(List<Task> tasks, String taskType, String location) {
        Task task = null;
        List<Task> typedTasks = TaskDataStore.getInstance().filterByTaskType(tasks, taskType);
        if (typedTasks != null && AppContext.cache != null && typedTasks.size() > 0) {
            long currentDate = DateUtils.formatDate(DateConstants.DateType.DATE);
            long cacheDate = AppContext.cache.getLong("currentDate");
            // The same-day path changes task states in place but saves no current list.
            if (cacheDate == currentDate) {
                List<Task> currentTasks = activateTasks(null, typedTasks, true, false);
                List<Task> typedCurrentTasks = TaskDataStore.getInstance().filterByTaskType(currentTasks, taskType);
                task = randomTaskForLocation(typedCurrentTasks, location);
            } else {
                // The full tasks list, not only the typed subset, is pushed into the pool and
                // passed on.
                TaskDataManager.updateTaskPool(tasks);
                task = pickTaskToShow(tasks, taskType, location);
            }
        }
        return task;
    }

    /**
     * Draws one task at random from up to six non-completed candidates that are allowed at
     * location. An empty location accepts every non-completed task. Returns null when there are no
     * candidates.
     */
    private static Task randomTaskForLocation(List<Task> currentTasks, String location) {
        Task task = null;
        try {
            if (currentTasks != null && currentTasks.size() > 0) {
                List<Task> candidates = new ArrayList<>();
                for (Task t : DateUtils.toSafeList(currentTasks)) {
                    if (t == null) {
                        continue;
                    }
                    // Collection stops before adding a seventh candidate, so the draw is among at
                    // most six tasks, taken from the front of the list.
                    if (candidates.size() > 5) {// 候选任务超过5个时停止收集
                        break;
                    }
                    TaskState state = t.getTaskState();
                    boolean isShow = false;
                    if (!TaskState.COMPLETED.equals(state)) {
                        // With a location, TaskManager decides whether the task's show locations
                        // allow it.
                        if (!TextUtils.isEmpty(location)) {
                            String showLocation = t.getShowLocation();
                            isShow = TaskManager.getInstance().isTaskAllowed(showLocation, location);
                            if (isShow) {
                                candidates.add(t);
                            }
                        } else {
                            candidates.add(t);
                        }
                    }
                }
                int size = candidates.size();
                if (size > 0) {
                    Random random = new Random();
                    // nextInt(size) gives an index from 0 to size - 1, each equally likely.
                    int i = random.nextInt(size);
                    if (i == size) {
                        i = i - 1;
                    }
                    task = candidates.get(i);
                    DebugLog.log("TaskPoolManager show dialog index:"
                            + i + " size:" + size + " taskId:" + task.getId());
                    return task;
                }
                return null;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return task;
    }

    /**
     * Returns the config cached under "taskControl", or null if it is absent or the cache is null.
     * A stored value of another type throws ClassCastException, which is not caught here.
     */
    public TaskConfig getTaskControl() {
        TaskConfig taskControl = null;
        try {
            taskControl = (TaskConfig) AppContext.cache.get("taskControl");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return taskControl;
    }

    /**
     * Stores the config under "taskControl", where getTaskControl and fillDailyTasks read it back.
     * A null cache is caught and the value is not stored.
     */
    public void setTaskControl(TaskConfig taskControl) {
        try {
            AppContext.cache.put("taskControl", taskControl);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
