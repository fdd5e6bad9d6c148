/*
 * Filters task lists before display and answers a few yes/no questions about the task pool. The
 * filters check persona visibility, expiry and weight, and per-feature caps on follow tasks; the
 * questions are whether a task is an installed-app task, whether the startup delay has passed and
 * whether active tasks of a type exist for a location. Each filter returns a fresh list and never
 * adds to the one passed in, so a caller can chain them. filterExpired and filterByFollowLimit
 * catch exceptions and return whatever they had collected when the exception hit. The delay check
 * keeps its only state in Constants.taskDelayStartTime: the first call records a start time and
 * later calls measure from it.
 */
package app.task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TaskFilterManager {

    /**
     * Created eagerly when the class loads; getInstance hands out this same object on every call.
     */
    private static TaskFilterManager instance = new TaskFilterManager();

    public static TaskFilterManager getInstance() {
        return instance;
    }

    private String tag = "TaskFilterManager";

    /**
     * When false, filterByFollowLimit keeps every non-null task that passes filterValidTasks and
     * skips all follow-cap counting.
     */
    private boolean enabled = true;

    /**
     * 判断是否是有效的应用任务
     * app类型任务，目标校验通过，且非应用验证
     */
    public boolean isInstalledAppTask(Task task) {
        // Starts false, so a null task, a type other than "app", an invalid target id or any
        // exception while reading the task all give false.
        boolean installTask = false;
        if (task != null) {
            try {
                TaskContent taskContent = task.getTaskContentBean();
                if (taskContent != null
                        && "app".equals(taskContent.getTasktype())) {
                    // Only "app" tasks reach the target check; for any other type installTask
                    // stays false and the branch check below does nothing.
                    installTask = AppUtils.isValidTargetId(taskContent.getTarget_id());
                }
                // A task whose target is installed still gives false when its current branch is
                // verified by the app itself.
                if (installTask) {
                    TaskBranch taskBranch = task.getCurTaskBranch();
                    if (taskBranch != null && taskBranch.isVerificationByApp()) {
                        installTask = false;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return installTask;
    }

    /**
     * Keeps the non-null tasks that TaskPersonaManager reports visible. It builds one persona
     * before the loop, so every task is judged against the same persona. Null or empty input gives
     * an empty list and builds no persona.
     */
    public List<Task> filterByTactics(List<Task> taskList) {
        List<Task> taskListResult = new ArrayList<>();

        if (taskList != null && taskList.size() > 0) {
            TaskLog.debug(tag + " filterTaskByTactics");
            UserPersona persona = TaskPersonaManager.getInstance().buildPersona();

            for (Task task : taskList) {
                if (task != null && TaskPersonaManager.getInstance().isTaskVisible(task, persona)) {
                    taskListResult.add(task);
                }
            }
        }
        return taskListResult;
    }

    public List<Task> filterExpired(List<Task> taskList) {
        List<Task> taskListResult = new ArrayList<>();

        if (taskList != null && taskList.size() > 0) {
            // An exception ends the loop early, and the tasks added before it are still returned.
            try {
                TaskLog.debug(tag + " filterExpireTask");
                for (Task task1 : taskList) {
                    if (task1 != null) {
                        long expireTime = AppUtils.parseTime(task1.getExpireTime());

                        // The current time is read again for each task, so a long list is compared
                        // against a clock that may advance during the loop.
                        long currentTime = AppUtils.getCurrentTime(Constants.DateFormats.MINUTES);

                        // An expire time of 0 means the task never expires. Otherwise the boundary
                        // is inclusive: with expiry 1000 the task is kept at current time 1000 and
                        // dropped at 1001.
                        if (expireTime == 0 || currentTime <= expireTime) {
                            TaskLog.debug(tag + " 权重:" + task1.getWeight() + " taskId:" + task1.getId() + " version:" + task1.getVersion());

                            // A weight of 0 or less drops the task even when it has not expired.
                            if (task1.getWeight() > 0) {
                                taskListResult.add(task1);
                            } else {
                                TaskLog.debug(tag + " the task weight less than 0, not to show, taskId:" + task1.getId());
                            }
                        } else {
                            //已经过期
                            TaskLog.debug(tag + " 任务不显示，已经过期，taskId:" + task1.getId());
                        }
                    }
                }
            } catch (Exception e) {
                TaskLog.error(tag + "filterExpireTask is error:" + e.getMessage());
            }
        }
        return taskListResult;
    }

    /**
     * 过滤相同类型的follow 超过上限的任务
     */
    public List<Task> filterByFollowLimit(List<Task> taskList) {

        // Results keep the order of validTasks. Tasks removed by TaskDataStore.filterValidTasks
        // never reach the cap logic.
        List<Task> taskListResult = new ArrayList<>();
        try {
            final List<Task> validTasks = TaskDataStore.getInstance().filterValidTasks(taskList);
            if (validTasks != null && validTasks.size() > 0) {

                // Counts accepted follow tasks per normalized feature. The map is new on each
                // call, so a cap limits one list and does not carry over between calls.
                Map<String, Integer> followCounts = new HashMap<>();

                // If the "taskControl" config is missing, the call on the next line throws, and
                // the catch returns the still-empty result.
                final TaskConfig taskControlBean = (TaskConfig) AdFixedConfigStore.instance.getConfig("taskControl");
                final Map<String, Integer> taskFollowMax = taskControlBean.getTaskFollowMaxMap();
                TaskLog.debug(tag + " filterCommonTaskType");

                for (Task task : validTasks) {
                    if (task != null) {
                        // Top tasks are kept without counting, and so are all tasks when enabled
                        // is false. Below, tasks that are not follow tasks are also kept without
                        // counting. A task that reaches this point with a null content bean is
                        // dropped.
                        if (enabled && !task.isTopTask()) {
                            TaskContent taskBean = task.getTaskContentBean();
                            if (taskBean != null) {
                                if ("follow".equals(taskBean.getTasktype())) {

                                    // A task without a feature is counted under "".
                                    String feature = taskBean.getTarget_feature() == null ? "" : taskBean.getTarget_feature();

                                    // A feature that contains a family name and exactly matches
                                    // one of that family's listed variants is rewritten to the
                                    // bare family name. The rewrite applies to the task content
                                    // and to the counting key, and the task is saved through
                                    // TaskDataManager, so all variants of one family share one
                                    // cap.
                                    if (feature.contains("facebook")) {
                                        String familyFeatures[] = Constants.FeatureConfig.FACEBOOK_FEATURES;
                                        for (int i = 0; i < familyFeatures.length; i++) {
                                            if (familyFeatures[i].equals(feature) && !feature.equals("facebook")) {
                                                taskBean.setTarget_feature("facebook");
                                                feature = "facebook";

                                                TaskDataManager.updateTaskState(task);
                                            }
                                        }
                                    }

                                    // Each family check runs on the feature as left by the check
                                    // before it.
                                    if (feature.contains("googleplus")) {
                                        String familyFeatures[] = Constants.FeatureConfig.GOOGLEPLUS_FEATURES;
                                        for (int i = 0; i < familyFeatures.length; i++) {
                                            if (familyFeatures[i].equals(feature) && !feature.equals("googleplus")) {
                                                taskBean.setTarget_feature("googleplus");
                                                feature = "googleplus";
                                                TaskDataManager.updateTaskState(task);
                                            }
                                        }
                                    }
                                    if (feature.contains("youtube")) {
                                        String familyFeatures[] = Constants.FeatureConfig.YOUTUBE_FEATURES;
                                        for (int i = 0; i < familyFeatures.length; i++) {
                                            if (familyFeatures[i].equals(feature) && !feature.equals("youtube")) {
                                                taskBean.setTarget_feature("youtube");
                                                feature = "youtube";
                                                TaskDataManager.updateTaskState(task);
                                            }
                                        }
                                    }
                                    // The cap comes from an exact feature key first, then the
                                    // "default" key, then 3; with an empty or null cap map it is
                                    // also 3. Example: with caps {"default":2} and three follow
                                    // tasks of feature "x", counts 0 and 1 keep the first two and
                                    // count 2 drops the third.
                                    int count = 0;

                                    if (followCounts.containsKey(feature)) {
                                        count = followCounts.get(feature);
                                    }

                                    if (taskFollowMax != null && taskFollowMax.size() > 0) {
                                        if (taskFollowMax.containsKey(feature)) {
                                            // A task over its cap is dropped and does not raise
                                            // the count, so later tasks with that feature are
                                            // dropped too.
                                            if (count < taskFollowMax.get(feature)) {
                                                taskListResult.add(task);
                                                followCounts.put(feature, count + 1);
                                            }
                                        } else {
                                            if (taskFollowMax.containsKey("default")) {
                                                if (count < taskFollowMax.get("default")) {
                                                    taskListResult.add(task);
                                                    followCounts.put(feature, count + 1);
                                                }
                                            } else {
                                                if (count < 3) {
                                                    taskListResult.add(task);
                                                    followCounts.put(feature, count + 1);
                                                }
                                            }
                                        }
                                    } else {
                                        if (count < 3) {
                                            taskListResult.add(task);
                                            followCounts.put(feature, count + 1);
                                        }
                                    }

                                } else {
                                    taskListResult.add(task);
                                }
                            }
                        } else {
                            taskListResult.add(task);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return taskListResult;
    }

    /**
     * Reports whether the configured delay, in seconds, has passed since
     * Constants.taskDelayStartTime. Without a "taskControl" config it returns false and leaves the
     * start time unchanged.
     */
    public boolean isDelayElapsed() {
        boolean isElapsed = false;
        try {
            long currentTime = System.currentTimeMillis();
            long startTime = Constants.taskDelayStartTime;

            TaskConfig control = (TaskConfig) AdFixedConfigStore.instance
                    .getConfig("taskControl");
            if (null == control) {
                return isElapsed;
            }

            long delayTime = control.getTaskDelayTime();

            // The first call, with a start time of 0 or less, only records now as the start and
            // returns false, so tasks wait one full delay from that moment.
            if (startTime <= 0) {
                Constants.taskDelayStartTime = currentTime;
                return isElapsed;
            }

            // Integer division turns milliseconds into whole seconds: 61,999 ms gives 61.
            long intervalTime = (currentTime - startTime) / 1000;

            if (intervalTime >= delayTime) {

                isElapsed = true;
            } else if (intervalTime <= 0) {
                Constants.taskDelayStartTime = currentTime;
                TaskLog.debug(tag + " reset time");
            } else {
                TaskLog.debug(tag + " Not arrival delay time, so not to show task! intervalTime:" + intervalTime);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return isElapsed;
    }

    /**
     * Returns true at the first non-null active task of taskType whose show location TaskManager
     * allows for adLocation. A NullPointerException is caught and returns the value reached so
     * far; other exceptions propagate.
     */
    public boolean hasTaskAtLocation(List<Task> taskPoolTasks, String adLocation, String taskType) {
        boolean hasTask = false;
        try {
            //过滤有效的任务
            List<Task> activeTasks = TaskDataStore.getInstance().filterActiveTasks(taskPoolTasks);

            List<Task> tasksOfType = TaskDataStore.getInstance().filterByTaskType(activeTasks, taskType);
            if (tasksOfType != null && tasksOfType.size() > 0) {
                Iterator<Task> iterator = tasksOfType.iterator();
                while (iterator.hasNext()) {
                    Task task = iterator.next();
                    if (task != null) {
                        String showLocation = task.getShowLocation();
                        // Each task overwrites hasTask, and the loop stops as soon as it becomes
                        // true.
                        hasTask = TaskManager.getInstance().isTaskAllowed(showLocation, adLocation);
                        if (hasTask) {
                            break;
                        }
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return hasTask;
    }

    /**
     * Scans the active tasks of taskType and stops with true at the first non-null task whose
     * split show location is empty or has no "none" entry. A list that holds "none" goes through
     * the single-entry check instead. With no tasks of the type, the result is false.
     */
    public boolean isNoneLocation(List<Task> taskPoolTasks, String taskType) {
        boolean isNoneTask = false;
        try {
            //过滤有效的任务
            List<Task> activeTasks = TaskDataStore.getInstance().filterActiveTasks(taskPoolTasks);

            List<Task> tasksOfType = TaskDataStore.getInstance().filterByTaskType(activeTasks, taskType);
            if (tasksOfType != null && tasksOfType.size() > 0) {
                for (Task task : tasksOfType) {
                    if (task != null) {
                        String showLocation = task.getShowLocation();
                        List<String> locations = AppUtils.splitToList(showLocation);
                        if (locations != null && locations.size() > 0) {
                            if (locations.contains("none")) {
                                if (!isNoneTask && locations.size() == 1) {
                                    isNoneTask = locations.get(0).toLowerCase().equals("null") ? true : false;
                                }
                            } else {
                                isNoneTask = true;
                                break;
                            }
                        } else {
                            // A show location that splits into nothing counts the same as one with
                            // no "none" entry.
                            isNoneTask = true;
                            break;
                        }
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return isNoneTask;
    }
}
