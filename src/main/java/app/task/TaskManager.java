/*
 * Turns the cached app data JSON into Task objects and a TaskConfig, and drives how tasks reach
 * the user: dialogs, banner and native views, the task list page and notifications. getTaskList
 * reads the cached string and walks it through parseTasks, parseTask, parseContent, parseBranches
 * and the reward parsers. loadConfig then stores a TaskConfig in TaskDataStore, which
 * getTaskTypeByLocation later reads to map a placement to a task type. The singleton holds the
 * current dialog and the ids already shown in it; tryMarkShown and resetDialog manage that set.
 * Task state moves through setTaskRunning, startTaskCheck, finishTask and completeTask, which
 * persist through TaskDataManager.updateTaskState.
 */
package app.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.dorvalia.one.task.TaskViewListener;
import com.dorvalia.one.task.service.TaskCheckAppInstallService;
import com.dorvalia.one.task.service.TaskCheckService;
import com.dorvalia.one.task.ui.TaskShowMsg;
import com.dorvalia.one.task.ui.WebActivity;
import com.dorvalia.one.task.ui.webview.TaskBannerWebView;
import com.dorvalia.one.task.ui.webview.TaskInterstitialWebView;
import com.dorvalia.one.task.ui.webview.TaskNativeWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * TaskManager 单例相关
 */
public class TaskManager {

    /**
     * Log prefix joined to the DebugLog messages of this class.
     */
    static String TAG = "TaskManager";
    /**
     * Created lazily by getInstance on first call; the rest of the class reaches itself through
     * it.
     */
    private static TaskManager instance = null;
    /**
     * Ids marked by tryMarkShown since the last resetDialog. Null means nothing is marked, and a
     * repeated id blocks another dialog for that task.
     */
    private List<String> shownTaskIds;
    /**
     * Dialog last built by buildDialog. closeDialog dismisses it and resetDialog drops the
     * reference.
     */
    private Dialog taskDialog;


    /**
     * Private so callers go through getInstance.
     */
    private TaskManager() {
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    /**
     * 获取任务列表
     */
    public List<Task> getTaskList() {
        // Returned empty when no cached data exists or the JSON fails to parse; parseTasks appends
        // into this same list.
        List<Task> taskBeans = new ArrayList<>();
        try {
            // Only reads the last app data string from the shared cache; nothing here fetches or
            // refreshes it.
            String appData = AppContext.cache.getString("last_app_data");
            if (TextUtils.isEmpty(appData)) {
                DebugLog.info(TAG + " task data is null");
                return taskBeans;
            }

            // A malformed string throws JSONException here, caught below, so neither tasks nor
            // config are loaded.
            JSONObject taskJson = new JSONObject(appData);
            taskBeans = parseTasks(taskJson, taskBeans);
            // If parseTasks throws anything other than NPE, this line is skipped and the list is
            // returned with the tasks added so far.
            loadConfig(taskJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return taskBeans;
    }

    /**
     * Builds a TaskConfig from the cfg object and hands it to TaskDataStore. With no cfg,
     * setTaskControl is not called at all, so whatever control was stored before stays.
     */
    private void loadConfig(JSONObject taskJson) {
        try {
            JSONObject cfg = taskJson.optJSONObject("cfg");
            if (cfg == null) {
                DebugLog.info(TAG + " task ctf msg is null");
                return;
            }
            // Placement task types are read first so they are stored even when adtype_ctrl is
            // missing.
            TaskConfig taskConfig = parseAppTaskTypes(new TaskConfig(), cfg);

            JSONObject adTypeCtrl = cfg.optJSONObject("adtype_ctrl");
            if (adTypeCtrl == null) {
                DebugLog.info(TAG + " task ad_type_ctrl msg is null");
                // Stores a config holding only the placement types; max counts, daily limit and
                // delay stay at TaskConfig's own defaults.
                TaskDataStore.getInstance().setTaskControl(taskConfig);
                return;
            }

            taskConfig = parseFollowMax(taskConfig, adTypeCtrl);

            // optInt yields 0 for a missing or non-numeric key. An absent task_max_number
            // therefore falls back to AppConfig.maxTaskCount, and so does a negative value.
            int taskMaxCount = adTypeCtrl.optInt("task_max_number");
            if (taskMaxCount > 0) {
                taskConfig.setTaskMaxCount(taskMaxCount);
            } else {
                taskConfig.setTaskMaxCount(AppConfig.maxTaskCount);
            }

            // Same rule as the max count: only a positive value replaces AppConfig.maxTaskDaily.
            int maxTaskDaily = adTypeCtrl.optInt("max_task_daily");
            if (maxTaskDaily > 0) {
                taskConfig.setTaskMaxDaily(maxTaskDaily);
            } else {
                taskConfig.setTaskMaxDaily(AppConfig.maxTaskDaily);
            }

            // Stored without a range check, so a missing key gives a delay of 0.
            int taskDelay = adTypeCtrl.optInt("task_delay");//获取任务列表后用 延时多久再显示任务
            taskConfig.setTaskDelayTime(taskDelay);

            TaskDataStore.getInstance().setTaskControl(taskConfig);
            DebugLog.info(TAG + " taskMaxCount:" + taskMaxCount + " taskDelay:" + taskDelay + " maxTaskDaily:" + maxTaskDaily);


        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the three placement task types from cfg.app. A missing type reads as 0, which
     * getTaskTypeName maps to "allTask". Without an app object, app.optInt throws NPE, which is
     * caught here, and the config comes back unchanged.
     */
    private TaskConfig parseAppTaskTypes(TaskConfig taskConfig, JSONObject json) {
        try {
            JSONObject  app = json.optJSONObject("app");
            int interstitialTaskType = app.optInt("interstitialTaskType");
            taskConfig.setInterstitialTaskType(interstitialTaskType);
            int bannerTaskType = app.optInt("bannerTaskType");
            taskConfig.setBannerTaskType(bannerTaskType);
            // The JSON key here is "nativeadTaskType", unlike the pattern of the other two keys.
            int nativeTaskType = app.optInt("nativeadTaskType");
            taskConfig.setNativeTaskType(nativeTaskType);
            DebugLog.info(TAG + " interstitialTaskType:" + interstitialTaskType +
                    " bannerTaskType:" + bannerTaskType +
                    " nativeTaskType:" + nativeTaskType);
        }catch (NullPointerException e) {
            e.printStackTrace();
        }
        return taskConfig;
    }

    /**
     * Splits task_follow_maxcount with DateUtils.parseList and folds each entry into a map through
     * DateUtils.addToMap. The map is set only when the list has entries, so a missing key leaves
     * the config's own map untouched.
     */
    private TaskConfig parseFollowMax(TaskConfig taskConfig, JSONObject adTypeCtrl) {
        try {
            String followMaxCount = adTypeCtrl.optString("task_follow_maxcount");
            DebugLog.info(TAG + " followMaxCount Msg:" + followMaxCount);
            List<String> strList = DateUtils.parseList(followMaxCount);
            if (strList != null && strList.size() > 0) {

                Map<String, Integer> map = new HashMap<>();
                for (String str : strList) {
                    // addToMap returns the map to keep, so its result is reassigned on each round.
                    map = DateUtils.addToMap(map, str);
                }
                taskConfig.setTaskFollowMaxMap(map);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return taskConfig;
    }

    /**
     * Flattens task groups into taskBeans in JSON order. Non-object entries are skipped, as are
     * tasks that TaskFilterManager reports as installed-app tasks.
     */
    private List<Task> parseTasks(JSONObject appData, List<Task> taskBeans) {
        try {
            JSONArray taskGroups = appData.optJSONArray("task");
            if (taskGroups != null && taskGroups.length() > 0) {
                // Read once per parse and passed down to every branch parse; entries come from
                // saveSingleReward. The cast is unchecked: a cache value of another type throws
                // ClassCastException, which the NPE handler below does not catch, so it reaches
                // getTaskList's catch.
                List<Task> singleRewards = (List<Task>) AppContext.cache.get("singleRewards");//单独奖励做奖励字段替换用
                for (int i = 0; i < taskGroups.length(); i++) {
                    JSONObject group = taskGroups.optJSONObject(i);
                    if (group != null) {
                        JSONArray groupTasks = group.optJSONArray("tasks");
                        if (groupTasks != null && groupTasks.length() > 0) {
                            Task taskBean;
                            for (int j = 0; j < groupTasks.length(); j++) {
                                JSONObject taskJson = groupTasks.optJSONObject(j);
                                if (taskJson != null) {
                                    taskBean = parseTask(singleRewards, taskJson);
                                    // Tasks reported as installed are dropped before they reach
                                    // the list.
                                    if (taskBean != null && !TaskFilterManager.getInstance().isInstalledAppTask(taskBean)) {
                                        taskBeans.add(taskBean);
                                    }
                                }
                            }

                        }
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return taskBeans;
    }

    /**
     * @Description:获取一个task所有的信息
     */
    private Task parseTask(List<Task> singleRewards, JSONObject nodeContent) {
        // Missing keys take org.json's opt defaults (empty string, 0, false). An exception partway
        // leaves the later fields unset, but the task is still returned, so this method returns a
        // non-null Task.
        Task task = new Task();
        if (nodeContent != null) {
            try {
                task.setId(nodeContent.optString("id"));
                task.setName(nodeContent.optString("name"));
                task.setVersion(nodeContent.optInt("version"));
                task.setTaskSaveTime(nodeContent.optLong("taskSaveTime"));
                task.setTopTask(nodeContent.optBoolean("isTopTask"));
                task.setPerfectTask(nodeContent.optBoolean("isPerfectTask"));
                task.setWeight(nodeContent.optInt("weight"));
                task.setReliveTimes(nodeContent.optInt("reliveTimes"));
                task.setReliveInterval(nodeContent.optInt("reliveInterval"));
                task.setHolidaySale(nodeContent.optBoolean("isHolidaySale"));
                task.setMarketingTime(nodeContent.optString("marketingTime"));
                task.setExpireTime(nodeContent.optString("expireTime"));
                task.setShowLocation(nodeContent.optString("show_location"));
                // Content is parsed after the id is set, because parseBranches uses task.getId()
                // for reward lookup; lang_str selects the localized variant.
                task.setTaskContentBean(parseContent(singleRewards, task, nodeContent, nodeContent.optString("lang_str")));
                task.setTaskStrategyBean(parseTactics(nodeContent));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return task;
    }

    /**
     * user_strategy holds a JSON object encoded as a string, which is parsed a second time here.
     * An empty or missing value yields a strategy with no fields set. Malformed text is caught,
     * and the fields set before the failure are kept.
     */
    private TaskStrategyBean parseTactics(JSONObject nodeContent) {
        TaskStrategyBean strategy = new TaskStrategyBean();
        try {
            String userStr = nodeContent.optString("user_strategy");
            if (!TextUtils.isEmpty(userStr)) {
                JSONObject json = new JSONObject(userStr);
                strategy.setCondition(json.optString("condition"));
                strategy.setAge(json.optString("age"));
                strategy.setSex(json.optString("sex"));
                strategy.setTags(json.optString("tags"));
                // The JSON key "keyword" feeds setKey_words.
                strategy.setKey_words(json.optString("keyword"));
                strategy.setBan_tags(json.optString("ban_tags"));
                strategy.setExist_tags(json.optString("exist_tags"));
                strategy.setCategory(json.optString("category"));
                strategy.setPkgname_in(json.optString("pkgname_in"));
                strategy.setPkgname_out(json.optString("pkgname_out"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strategy;
    }

    /**
     * Localizes task_content through TaskTextUtils.getLocalizedJson, copies its fields and starts
     * image prefetches. A null localized object throws NPE at the first optString; it is caught
     * and leaves an empty content with no branches.
     */
    private TaskContent parseContent(List<Task> singleRewards, Task task, JSONObject nodeContent, String lang) {
        TaskContent content = new TaskContent();
        try {
            JSONObject taskContentJson = TaskTextUtils.getLocalizedJson(nodeContent.optString("task_content"), lang);
            content.setIcon(taskContentJson.optString("icon"));
            // Each image URL goes to ImageCache right after it is set, so prefetching begins
            // during parsing; a missing key passes an empty string.
            ImageCache.getInstance().prefetch(content.getIcon());
            content.setIcon_tips(taskContentJson.optString("icon_tips"));
            ImageCache.getInstance().prefetch(content.getIcon_tips());
            content.setPromote_img(taskContentJson.optString("promote_img"));
            ImageCache.getInstance().prefetch(content.getPromote_img());
            content.setTarget_icon(taskContentJson.optString("target_icon"));
            ImageCache.getInstance().prefetch(content.getTarget_icon());
            content.setTitle(taskContentJson.optString("title"));
            content.setPromote(taskContentJson.optString("promote"));
            content.setPromote_video(taskContentJson.optString("promote_video"));
            content.setSdesc(taskContentJson.optString("sdesc"));
            content.setTasktype(taskContentJson.optString("tasktype"));
            content.setTarget_feature(taskContentJson.optString("target_feature"));
            content.setTarget_pkgname(taskContentJson.optString("target_pkgname"));
            content.setTarget_id(taskContentJson.optString("target_id"));
            content.setUri(taskContentJson.optString("uri"));
            content.setWebUrl(taskContentJson.optString("webUrl"));
            content.setBrowser(taskContentJson.optString("browser"));
            content.setAppstore(taskContentJson.optString("appstore"));
            content.setRunByWebView(taskContentJson.optBoolean("isRunByWebView"));
            content.setAppstore_uri(taskContentJson.optString("appstore_uri"));
            content.setAppstoreName(taskContentJson.optString("appstoreName"));
            // Branches are parsed last, so an exception in any earlier line of this block skips
            // them.
            content.setTaskBranchBeans(parseBranches(singleRewards, task, taskContentJson, lang));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    private List<TaskBranch> parseBranches(List<Task> singleRewards, Task task, JSONObject taskContentJson, String lang) {
        List<TaskBranch> branches = new ArrayList<>();
        try {
            String todoStr = taskContentJson.optString("todo");
            JSONObject todoJson = new JSONObject(todoStr);
            // Branch order in the result follows the key order returned by DateUtils.getKeys.
            List<String> keys = DateUtils.getKeys(todoJson);
            TaskBranch branch;
            JSONObject branchJson;
            String detailGuideImg;
            String detailDescribeImg;
            String detailTemplet;

            for (String key : keys) {
                branchJson = TaskTextUtils.getLocalizedJson(todoJson.optString(key), lang);
                if (branchJson != null) {
                    // Reward fields are resolved before any other branch field.
                    branch = parseBranch(singleRewards, new TaskBranch(), branchJson, task.getId());
                    // Prefetching runs even for branches that the startTime rule later skips.
                    ImageCache.getInstance().prefetch(branch.getRewards_icon());//奖励图标
                    detailGuideImg = branchJson.optString("detail_guide_img");//验证任务操作引导图
                    branch.setDetail_guide_img(detailGuideImg);
                    // The guide and describe images go through prefetchAll, unlike the single
                    // images prefetched elsewhere.
                    ImageCache.getInstance().prefetchAll(detailGuideImg);
                    detailDescribeImg = branchJson.optString("detail_describe_img");//验证任务详情图
                    branch.setDetail_describe_img(detailDescribeImg);
                    ImageCache.getInstance().prefetchAll(detailDescribeImg);

                    branch.setStartTime(branchJson.optLong("startTime"));
                    branch.setAction_name(branchJson.optString("action_name"));
                    branch.setRule(branchJson.optString("rule"));
                    branch.setExprienceTime(branchJson.optLong("exprienceTime"));
                    branch.setDetail_copy(branchJson.optString("detail_copy"));
                    branch.setShowDetail(branchJson.optBoolean("isShowDetail"));
                    branch.setDetail_describe_title(branchJson.optString("detail_describe_title"));
                    branch.setDetail_describe(branchJson.optString("detail_describe"));
                    branch.setShowRule(branchJson.optBoolean("isShowRule"));
                    branch.setVerificationByApp(branchJson.optBoolean("isVerificationByApp"));
                    detailTemplet = branchJson.optString("detail_templet");//任务详情模板
                    branch.setDetail_templet(detailTemplet);
                    // A branch with no detail template gets setDownTemplate(true); a non-empty
                    // template leaves that flag as TaskBranch initialises it.
                    if (TextUtils.isEmpty(detailTemplet)) {
                        branch.setDownTemplate(true);
                    }
                    branch.setVerification(branchJson.optString("verification"));
                    branch.setVerificationByWeb(branchJson.optBoolean("isVerificationByWeb"));
                    branch.setAppstore_webUrl(branchJson.optString("appstore_webUrl"));
                    // Example: key "1" with startTime 0 hits continue and is dropped, while key
                    // "1" with startTime 5 becomes INDEX2.
                    if ("0".equals(key)) {
                        branch.setIndex(TaskBranch.IndexType.INDEX1);
                    } else if ("1".equals(key)) {
                        //没有开始时间的分支不加入
                        if (branch.getStartTime() <= 0) {
                            continue;
                        }
                        branch.setIndex(TaskBranch.IndexType.INDEX2);
                    } else if ("2".equals(key)) {
                        if (branch.getStartTime() <= 0) {
                            continue;
                        }
                        branch.setIndex(TaskBranch.IndexType.INDEX3);
                    }
                    branches.add(branch);
                }
            }

        } catch (Exception e) {
            // Logs the task id so a failing branch block can be traced; branches added before the
            // failure are still returned.
            DebugLog.info(TAG + " branch task id:" + task.getId());
            e.printStackTrace();
        }
        return branches;
    }

    /**
     * When AppConfig.branchRewardEnabled is false, only the name is set, to
     * DateUtils.getDefaultName(), and count, rate and icon keep TaskBranch defaults. Otherwise a
     * non-empty singleRewards list goes through resolveBranchReward, and an empty one goes through
     * parseReward.
     */
    private TaskBranch parseBranch(List<Task> singleRewards, TaskBranch branch, JSONObject branchJson, String taskId) {
        if (!AppConfig.branchRewardEnabled) {//分支奖励字段是否使用
            branch.setRewards_name(DateUtils.getDefaultName());
            return branch;
        }
        if (singleRewards != null && singleRewards.size() > 0) {
            branch = resolveBranchReward(singleRewards, branch, branchJson, taskId);
        } else {
            branch = parseReward(branch, branchJson);
        }
        return branch;
    }

    /**
     * Takes reward values from a saved single-reward task whose id equals taskId, and falls back
     * to parseReward when none matches. The override path does not apply the AppConfig reward
     * overrides that parseReward uses.
     */
    private TaskBranch resolveBranchReward(List<Task> singleRewards, TaskBranch branch, JSONObject branchJson, String taskId) {
        boolean hasSingleReward = false;
        if (singleRewards != null && singleRewards.size() > 0) {
            // The id list is checked first, so findTaskInList runs only for an id known to be
            // present.
            List<String> taskIds = TaskDataStore.getInstance().getTaskIds(singleRewards);
            if (taskIds != null && taskIds.size() > 0) {
                if (taskIds.contains(taskId)) {
                    Task taskBean = TaskDataStore.getInstance().findTaskInList(singleRewards, taskId);
                    // Rechecks the id against the found task, so an empty taskId never takes the
                    // override.
                    if (taskBean != null && !TextUtils.isEmpty(taskId) && taskId.equals(taskBean.getId())) {
                        // Entries built by saveSingleReward hold one INDEX1 branch with BRANCH1
                        // set as current, and this reads that task's current branch.
                        TaskBranch taskBranch = taskBean.getCurTaskBranch();
                        int count = taskBranch.getRewards_count();
                        double rate = taskBranch.getRewards_rate();
                        String icon = taskBranch.getRewards_icon();
                        String name = taskBranch.getRewards_name();
                        branch = applyRewardOverride(branch, count, rate, icon, name);
                        hasSingleReward = true;
                    }
                }
            }
        }
        if (!hasSingleReward) {
            branch = parseReward(branch, branchJson);
        }
        return branch;
    }

    /**
     * Each of the four reward fields uses its AppConfig override when one is set (a positive
     * number or a non-empty string), and the JSON value otherwise. optDouble gives NaN for a
     * missing rewards_rate.
     */
    private TaskBranch parseReward(TaskBranch branch, JSONObject branchJson) {
        int count = branchJson.optInt("rewards_count");
        double rate = branchJson.optDouble("rewards_rate");
        String icon = branchJson.optString("rewards_icon");
        String name = branchJson.optString("rewards_name");
        if (AppConfig.rewardsCountOverride > 0) {
            branch.setRewards_count(AppConfig.rewardsCountOverride);
        } else {
            branch.setRewards_count(count);
        }
        if (!TextUtils.isEmpty(AppConfig.rewardsIconOverride)) {
            branch.setRewards_icon(AppConfig.rewardsIconOverride);
        } else {
            branch.setRewards_icon(icon);
        }
        if (AppConfig.rewardsRateOverride > 0) {
            branch.setRewards_rate(AppConfig.rewardsRateOverride);
        } else {
            branch.setRewards_rate(rate);
        }
        if (!TextUtils.isEmpty(AppConfig.rewardsNameOverride)) {
            branch.setRewards_name(AppConfig.rewardsNameOverride);
        } else {
            branch.setRewards_name(name);
        }
        // Tests the JSON count, not the stored one. With rewards_count 0 and rewardsCountOverride
        // 50, count 50 is stored but the name is still replaced by the default reward name.
        if (count <= 0) {
            branch.setRewards_name(TaskTextUtils.getDefaultRewardName());
        }
        return branch;
    }

    /**
     * Stores count divided by rate, truncated to int: count 100 at rate 3.0 gives 33.33, stored as
     * 33. A count of 0 or less only sets the default reward name and leaves count, rate and icon
     * untouched.
     */
    private TaskBranch applyRewardOverride(TaskBranch branch, int count, double rate, String icon, String name) {
        if (count <= 0) {
            branch.setRewards_name(TaskTextUtils.getDefaultRewardName());
        } else {
            branch.setRewards_count((int) (count / rate));
            branch.setRewards_name(name);
            branch.setRewards_rate(rate);
            branch.setRewards_icon(icon);
        }
        return branch;
    }

    /**
     * Maps 0 through 6 to type keys; any other value, including a negative one, keeps "allTask",
     * so the result is never empty.
     */
    public String getTaskTypeName(int adType) {
        String adTypeKey = "allTask";
        switch (adType) {
            case 0:
                adTypeKey = "allTask";
                break;
            case 1:
                adTypeKey = "app";
                break;
            case 2:
                adTypeKey = "web";
                break;
            case 3:
                adTypeKey = "read";
                break;
            case 4:
                adTypeKey = "shop";
                break;
            case 5:
                adTypeKey = "share";
                break;
            case 6:
                adTypeKey = "follow";
        }
        return adTypeKey;
    }

    /**
     * Starts TaskCheckService with an explicit intent; an exception thrown by startService is
     * printed and logged with its message, and not rethrown.
     */
    public void startCheckService(Context context) {
        try {
            Intent service = new Intent(context, TaskCheckService.class);
            context.startService(service);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG + " start TaskCheckService is error: " + e.getMessage());
        }
    }

    /**
     * Stops TaskCheckAppInstallService; errors are printed and otherwise ignored.
     */
    public void stopAppInstallService(Context context) {
        try {
            Intent service = new Intent(context, TaskCheckAppInstallService.class);
            context.stopService(service);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Finds the current task for the type mapped from adType at locationType, marks its id shown,
     * makes it the pending task and opens the rule or description dialog. A task already marked
     * since the last resetDialog opens nothing. Any exception calls resetDialog, clearing the
     * shown ids so a later call can try again.
     */
    public void showTaskByDialog(Activity context, int adType, String enterType, String locationType) {
        try {
            // getInstance() here resolves to this same object.
            Task task = TaskDataManager.findCurrentTask(getInstance().getTaskTypeName(adType), locationType);
            if (task != null) {
                if (tryMarkShown(task.getId())) {
                    // A null current branch throws NPE here, and the catch below then calls
                    // resetDialog.
                    boolean isrule = task.getCurTaskBranch().isShowRule();
                    DebugLog.info(TAG + " showTaskByDialog , enterType:" + enterType + " locationType:" + locationType + " isRule:" + isrule);
                    // Stores the mapped location code, which buildDialog later reads back through
                    // getEnterType.
                    task.setEnterType(TaskStatistics.mapLocationCode(enterType));
                    // The pending task is set before the dialog opens; isHomeInterstitial and
                    // createBannerView read it through TaskDataManager.
                    TaskDataManager.setPendingTask(task);
                    if (isrule) {
                        showDialog(context, task, null,"dialogRule");
                    } else {
                        showDialog(context, task, null,"dialogDesc");
                    }
                }
            } else {
                DebugLog.info(TAG + " task is null ,don't show task!");
            }

        } catch (Exception e) {
            e.printStackTrace();
            resetDialog();
        }
    }


    /**
     * Uses the task for the "sdk_inter" placement and needs a current activity. The
     * interstitialPage value is stored on the task; isHomeInterstitial compares it with "home".
     */
    public void showInterstitialTask(TaskViewListener viewListener, String interstitialPage) {
        try {
            // The placement key picks the task type through getTaskTypeByLocation, which reads the
            // stored TaskConfig.
            Task task = getPlaceTask("sdk_inter");
            Activity context = AppContext.currentActivity;
            if (task == null || context == null) {
                DebugLog.info(TAG + " showTaskInterstitial task is null");
                return;
            }
            String taskId = task.getId();
            // Returns when this task was already shown since the last resetDialog; its id stays
            // marked.
            if (!tryMarkShown(taskId)) return;
            DebugLog.info(TAG + " showTaskInterstitial task :" + taskId);
            TaskBranch tb = task.getCurTaskBranch();
            // With no current branch the id stays marked but no dialog opens, so later calls for
            // the same task stop at tryMarkShown until resetDialog runs.
            if (tb != null) {
                boolean isrule = tb.isShowRule();
                task.setEnterType(TaskStatistics.mapLocationCode("sdk_interstitial"));
                task.setInterstitialPage(interstitialPage);
                TaskDataManager.setPendingTask(task);
                DebugLog.info(TAG + " showTaskInterstitial 1 " + taskId);
                if (isrule) {
                    showDialog(context, task, viewListener, "interstitialVerRule");
                } else {
                    showDialog(context, task, viewListener, "interstitialDesc");
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the dialog directly on the main thread. From any other thread it posts a
     * TaskViewRunnable carrying the same arguments to AppContext.mainHandler and returns at once,
     * so the dialog is created later.
     */
    public void showDialog(final Activity context, final Task task, final TaskViewListener viewListener, final String op) {
        try {
            boolean isMain = DateUtils.isMainThread();
            DebugLog.info(TAG + " start load dialog,mainThread:" + isMain + " main:" + Thread.currentThread().getName());
            if (isMain) {
                buildDialog(context, task, viewListener, op);
            } else {
                AppContext.mainHandler.post(new TaskViewRunnable(this, context, task, viewListener, op));
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call replaces taskDialog with a new TaskInterstitialWebView, so closeDialog acts only
     * on the latest dialog. The dismiss listener is attached before show, so closing this dialog
     * reaches TaskDialogDismissListener.
     */
    private void buildDialog(final Activity context, final Task task, final TaskViewListener viewListener, final String op) {
        try {
            // DateUtils.randomIndex(2) supplies the value passed as the view's second constructor
            // argument.
            int type = DateUtils.randomIndex(2);
            // The click callback carries the enterType that the show methods stored on the task
            // earlier.
            TaskDialogListener dialogListener = createDialogCallback(context, task.getEnterType());
            taskDialog = null;
            taskDialog = new TaskInterstitialWebView(context, type, task, dialogListener, viewListener, op);
            setDismissListener(context, taskDialog, task);
            showDialogWithStat(context, taskDialog, task, task.getEnterType());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null dialog throws NPE here, which is caught and printed.
     */
    private void setDismissListener(Activity context, Dialog dialog, Task task) {
        try {
            dialog.setOnDismissListener(new TaskDialogDismissListener(this, context, task));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * When the activity is finishing, both the show and the report are skipped. Statistics are
     * reported only after show() returns, so a show that throws reports nothing.
     */
    private void showDialogWithStat(Activity context, Dialog dialog, Task task, String enterType) {
        try {
            if (!context.isFinishing()) {
                dialog.show();
                DebugLog.info(TAG + " statistical dialog or interstitial show,taskId:" + task.getId());
                TaskStatistics.showSingleTask(task, enterType);
                DebugLog.info(TAG + " showTaskByDialog taskId:" + task.getId() + " enterType:" + enterType);
            }
        } catch (Exception e) {
            DebugLog.error(TAG + " showTaskDialog error");
        }
    }


    /**
     * Wraps this manager, the activity and enterType in a TaskDialogClickListener.
     */
    private TaskDialogListener createDialogCallback(Activity context, String enterType) {
        return new TaskDialogClickListener(this, context, enterType);
    }

    /**
     * The dismiss listener is cleared first, so TaskDialogDismissListener does not run for this
     * programmatic close. resetDialog then clears the shown ids, but it nulls taskDialog only when
     * shownTaskIds is non-null.
     */
    public void closeDialog() {
        try {
            DebugLog.info(TAG + " close dialog");
            if (taskDialog != null) {
                taskDialog.setOnDismissListener(null);
                taskDialog.dismiss();
                resetDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens the task page in WebActivity, unless the verification check before it marks the task
     * running: a task this app verifies itself opens no page.
     */
    public void openTask(Context context, Task task, String enterType) {
        if (task == null) return;
        // A task already in RUNNING state makes checkVerificationByApp return false, so its page
        // opens.
        if (checkVerificationByApp(context, task)) {
            DebugLog.info(TAG + " isVerificationByApp , so come back!");
            return;
        }
        openWebActivity(context, task, enterType);
    }

    /**
     * Opens WebActivity in single-task mode keyed by the task id. The detail flag comes from the
     * current branch, and a null branch throws NPE, a RuntimeException caught below.
     */
    private void openWebActivity(Context context, Task task, String enterType) {
        try {
            // The rule wins over the detail page (TaskOfferManager.handleTaskClick), so a rule
            // task's page closes when the player comes back.
            boolean isDetail = task.getCurTaskBranch().isShowDetail() && !task.getCurTaskBranch().isShowRule();
            DebugLog.info(TAG + " Open webActivity by single taskId:" + task.getId());
            Intent intent = new Intent(context, WebActivity.class);
            // NEW_TASK is needed because context may be a non-Activity context, from which
            // startActivity requires this flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("singleTask", true);
            intent.putExtra("showDetailTask", isDetail);
            intent.putExtra("enterType", enterType);
            intent.putExtra("id", task.getId());
            // ActivityNotFoundException is a RuntimeException, so a missing activity is caught
            // below.
            context.startActivity(intent);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return true 做了判断处理
     */
    private boolean checkVerificationByApp(Context context, Task task) {
        // Returns true only when the current branch is verified by the app, the task is not yet
        // RUNNING, and target_id equals this app's package name; in that case the task is set
        // RUNNING and persisted. Example: target_id "com.example.game" in the app
        // "com.example.game" with state COMPLETED gives true.
        boolean isVerification = false;
        try {
            if (task.getCurTaskBranch().isVerificationByApp()) {
                Task.TaskState state = task.getTaskState();
                if (Task.TaskState.RUNNING.equals(state)) return isVerification;
                String target_id = task.getTaskContentBean().getTarget_id();
                String currentPn = context.getPackageName();
                if (!TextUtils.isEmpty(target_id) && target_id.equals(currentPn)) {
                    setTaskRunning(task);
                    isVerification = true;
                }
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return isVerification;
    }

    /**
     * Reports a close for the last shown banner task, then clears that record, but only when the
     * store still has the task and it is neither closed nor completed. Finished or missing tasks
     * leave the record in place.
     */
    public void checkLastBannerClose() {
        Task task = TaskDataManager.getBannerLastShowTask();
        if (task != null) {
            Task lastTask = TaskDataStore.getInstance().getTaskById(task.getId());
            // isTaskFinished(null) catches its NPE and returns false, so a missing stored task
            // reaches the null check below without throwing.
            boolean isFinished = getInstance().isTaskFinished(lastTask);
            if (lastTask != null && !isFinished) {
                DebugLog.info(TAG + " statistical last banner close:" + task.getId());
                TaskStatistics.reportClose(task);
                TaskDataManager.setBannerLastShowTask(null);
            }
        }

    }

    /**
     * Rewrites the cached backgroudimg entry of headAttribute to include AppInfo.iconName once,
     * writes the map back to the cache, and starts loading the image by its key. Does nothing when
     * iconName is empty or the map is absent or empty.
     */
    public void updateBackgroundImage() {
        String iconName = AppInfo.iconName;
        if(TextUtils.isEmpty(iconName)){
            return;
        }
        Map<String, String> map = (Map) AppContext.cache.get("headAttribute");
        if (map != null && map.size() > 0) {
            Set<String> keys=map.keySet();
            for(String key:keys){
                if ("backgroudimg".equals(key)) {
                    String backImg = map.get(key);
                    if (!TextUtils.isEmpty(backImg)) {
                        // The contains check stops the icon name from being inserted again on
                        // later calls.
                        if(!backImg.contains(iconName)){
                            // The insert position is the first underscore; with no underscore,
                            // indexOf returns -1 and that value goes to DateUtils.insertAt as is.
                            int index=backImg.indexOf("_");
                            backImg=DateUtils.insertAt(backImg, "_" + iconName, index);
                            map.put(key, backImg);
                            AppContext.cache.put("headAttribute", map);
                        }
                    } else {
                        backImg = "";
                    }
                    if(!TextUtils.isEmpty(backImg)){
                        backImg = DateUtils.getImageKey(backImg);
                        DebugLog.info(TAG + " backImg:" + backImg + " icon:" + AppInfo.iconName);
                        DateUtils.getInstance().loadImage(backImg);
                    }
                    // Only the backgroudimg key is handled, so the loop stops once it has been
                    // processed.
                    break;
                }
            }
        }
    }

    /**
     * Replaces the cached headAttribute map with a new one. An empty title falls back to
     * TaskTextUtils.getDefaultHeadTitle() and an empty colour to "#DC2625". backImg is stored
     * either way, but its key is loaded only when both backImg and iconName are non-empty.
     */
    public void saveHeadAttribute(String title, String backColor, String backImg) {
        try {
            Map<String, String> map = new HashMap<String, String>();
            String iconName = AppInfo.iconName;
            if(!TextUtils.isEmpty(iconName)&&!TextUtils.isEmpty(backImg)){
                // Same underscore insertion as updateBackgroundImage, whose contains check later
                // skips inserting the name a second time.
                int index=backImg.indexOf("_");
                backImg=DateUtils.insertAt(backImg, "_" + iconName, index);
            }
            map.put("backgroudimg", backImg);
            if (!TextUtils.isEmpty(backImg)) {
                String key = DateUtils.getImageKey(backImg);
                if(!TextUtils.isEmpty(iconName)){
                    DateUtils.getInstance().loadImage(key);
                }
            }
            if (!TextUtils.isEmpty(title)) {
                map.put("headTitle", title);
            } else {
                map.put("headTitle", TaskTextUtils.getDefaultHeadTitle());
            }
            if (!TextUtils.isEmpty(backColor)) {
                map.put("backgroudColor", backColor);
            } else {
                map.put("backgroudColor", "#DC2625");
            }
            AppContext.cache.put("headAttribute", map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存单独奖励数据，之后替换lastappdata对应任务的奖励
     */
    public void saveSingleReward(String taskId, String name, String rewardIcon, int rewardCount, float rate) {
        // Appends a one-branch Task carrying the reward fields to the cached singleRewards list,
        // which parseTasks reads on the next getTaskList. A repeated taskId adds another entry
        // instead of replacing the existing one.
        try {
            List<Task> singleRewards = (List<Task>) AppContext.cache.get("singleRewards");
            Task task = new Task();
            TaskContent content = new TaskContent();
            TaskBranch branch = new TaskBranch();
            branch.setRewards_icon(rewardIcon);
            branch.setRewards_rate(rate);
            branch.setRewards_count(rewardCount);
            branch.setRewards_name(name);
            branch.setIndex(TaskBranch.IndexType.INDEX1);
            List<TaskBranch> branches = new ArrayList<>();
            branches.add(branch);
            content.setTaskBranchBeans(branches);
            task.setId(taskId);
            // BRANCH1 is set as current to match the single INDEX1 branch; resolveBranchReward
            // reads the reward through this task's getCurTaskBranch.
            task.setNowTaskBranch(Task.TaskBranchType.BRANCH1);
            task.setTaskContentBean(content);
            if (singleRewards == null) {
                singleRewards = new ArrayList<>();
            }
            singleRewards.add(task);
            DebugLog.info(TAG + " rewards taskId：" + taskId + " rate:" + rate);
            // The list is put back into the cache after every append, including when it was
            // already there.
            AppContext.cache.put("singleRewards", singleRewards);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param entrance 对应{@link TaskStatistics#mapLocationCode(String)}入口
     */
    public void showTaskList(Context context, int adType, String entrance) {
        // Opens the task list only when ConditionEvaluator.matches reports false for
        // AppConfig.showCondition; the start-task flag is cleared before launch.
        try {
            DebugLog.info(TAG + " showTaskList");
            if (!ConditionEvaluator.matches(AppConfig.showCondition, null, null)) {
                String adTypeKey = getInstance().getTaskTypeName(adType);
                DebugLog.info(TAG + " showTaskList adType：" + adType + " " + adTypeKey + " enterType:" + entrance);
                if (!TextUtils.isEmpty(adTypeKey)) {
                    TaskDataManager.setStartTaskFlag(false);
                    Intent mIntent = new Intent(context, WebActivity.class);
                    mIntent.putExtra("adTypeKey", adTypeKey);
                    // The entrance string is passed on as its mapped location code.
                    mIntent.putExtra("enterType", TaskStatistics.mapLocationCode(entrance));//入口
                    context.startActivity(mIntent);
                }
            }
        } catch (Exception e) {
            DebugLog.error(TAG + " start WebActivity error!" + e.getMessage());
        }
    }

    /**
     * Maps adType to a type key and hands it to TaskNotifier; errors are logged with their message
     * only.
     */
    public void pushTask(Context context, int adType) {
        try {
            String adTypeKey = getInstance().getTaskTypeName(adType);
            if (!TextUtils.isEmpty(adTypeKey)) {
                TaskNotifier.showTaskNotification(context, adTypeKey);
            }
        } catch (Exception e) {
            DebugLog.error(TAG + " pushTask is error:" + e.getMessage());
        }
    }

    /**
     * Records the first init time, or resets it when the clock moved back. Example: lastInitTime
     * 5000 and now 3000 give elapsed -2000, so 3000 is stored; now 9000 keeps 5000. Then it
     * refreshes the background image, starts the check service and restores the last app data, in
     * that order. A null context skips everything.
     */
    public void initTaskData(Context context) {
        try {
            if (context != null) {
                DebugLog.info(TAG + " init task data");
                long currentTime = System.currentTimeMillis();
                if (AppConfig.lastInitTime <= 0) {
                    AppConfig.lastInitTime = currentTime;
                } else {
                    long elapsed = currentTime - AppConfig.lastInitTime;
                    if (elapsed < 0) {
                        AppConfig.lastInitTime = currentTime;
                    }
                }
                updateBackgroundImage();
                startCheckService(context);
                TaskDataManager.restoreLastAppData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the placement key to a type key through the stored TaskConfig, then asks
     * TaskDataManager for the current task of that type at that place; any exception gives null.
     */
    public Task getPlaceTask(String key) {
        Task task = null;
        try {
            String adTypeKey = getInstance().getTaskTypeByLocation(key);
            DebugLog.info(TAG+" AdPlaceTask: taskType:"+adTypeKey+" locationType:"+key);
            task = TaskDataManager.findCurrentTask(adTypeKey, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return task;
    }

    /**
     * Acts only when shownTaskIds exists: it empties and drops the list and drops taskDialog
     * without dismissing it. When shownTaskIds is already null, taskDialog keeps its reference.
     */
    final void resetDialog() {
        if (shownTaskIds != null) {
            shownTaskIds.clear();
            shownTaskIds = null;
            if (taskDialog != null) {
                taskDialog = null;
            }
        }
    }

    /**
     * Records taskId and returns true when it has not been recorded since the last resetDialog,
     * and returns false for a repeat. Example: "a" gives true, a second "a" gives false, "b" gives
     * true, and after resetDialog "a" gives true again. A null id is recorded like any other.
     */
    private boolean tryMarkShown(String taskId) {
        boolean result = true;
        if (shownTaskIds == null) {
            shownTaskIds = new ArrayList<String>();
            shownTaskIds.add(taskId);
        } else if (shownTaskIds.contains(taskId)) {
            DebugLog.info(TAG + " is exist:" + taskId);
            result = false;
        } else {
            shownTaskIds.add(taskId);
        }
        return result;
    }

    /**
     * @return true 列表为空、含"all"、含value或仅为"null"
     */
    public boolean isTaskAllowed(String allowedList, String value) {
        // Matching against value is exact, but the lone "null" entry is compared lower-cased, so
        // "NULL" also passes. Example: the list ["shop","web"] with value "app" gives false. A
        // null single entry throws NPE at toLowerCase, which is caught, giving false.
        boolean allowed = false;
        try {
            List<String> list = DateUtils.parseList(allowedList);
            if (list != null && list.size() > 0) {
                if (list.contains("all")) {
                    allowed = true;
                } else if (list.contains(value)) {
                    allowed = true;
                }
                if (!allowed && list.size() == 1) {
                    allowed = list.get(0).toLowerCase().equals("null") ? true : allowed;
                }
            } else {
                allowed = true;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return allowed;
    }


    /**
     * Picks the configured type for "sdk_inter", "sdk_banner" or "sdk_native"; any other key, or
     * no stored TaskConfig, uses 0, which maps to "allTask". A null key makes the string switch
     * throw NPE, which is caught and also gives "allTask".
     */
    public String getTaskTypeByLocation(String key) {
        String adTypeKey = "allTask";
        try {
            int adType = 0;
            TaskConfig taskConfig = TaskDataStore.getInstance().getTaskControl();
            if (taskConfig != null) {
                switch (key) {
                    case "sdk_inter":
                        adType = taskConfig.getInterstitialTaskType();
                        break;
                    case "sdk_banner":
                        adType = taskConfig.getBannerTaskType();
                        break;
                    case "sdk_native":
                        adType = taskConfig.getNativeTaskType();
                        break;
                }
            }
            adTypeKey = getInstance().getTaskTypeName(adType);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return adTypeKey;
    }

    /**
     * Requires both stored task data for the mapped type and TaskDataStore.canShowTaskAt for this
     * place; the second check runs only when the first passes.
     */
    public boolean hasTaskData(String key) {
        boolean hasTask;
        String adTypeKey = getTaskTypeByLocation(key);
        int adType = TaskStatistics.mapTaskTypeIndex(adTypeKey);
        hasTask = TaskDataStore.getInstance().hasTaskData(adType, adTypeKey, false);
        if (hasTask) {
            hasTask = TaskDataStore.getInstance().canShowTaskAt(key, adTypeKey);
        }
        DebugLog.info(TAG + " hasTaskData taskType:" + adTypeKey + " hasTask:" + hasTask);
        return hasTask;
    }

    /**
     * 判断task任务是否已完成
     *
     * @return true 已完成
     */
    public boolean isTaskFinished(Task task) {
        // CLOSE and COMPLETED count as finished. A null state gives false, and a null task throws
        // NPE, which is caught and also gives false.
        boolean isFinished = false;
        try {
            Task.TaskState state = task.getTaskState();
            if (Task.TaskState.CLOSE.equals(state) || Task.TaskState.COMPLETED.equals(state)) {
                isFinished = true;
                DebugLog.info(TAG + " task is " + state);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return isFinished;
    }

    /**
     * Writes and persists only on a change to RUNNING, so repeat calls do not call updateTaskState
     * again.
     */
    public void setTaskRunning(final Task task) {
        try {
            Task.TaskState state = task.getTaskState();
            if (!Task.TaskState.RUNNING.equals(state)) {
                task.setTaskState(Task.TaskState.RUNNING);
                TaskDataManager.updateTaskState(task);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stamps the start time in seconds (milliseconds divided by 1000), persists it, then queues
     * the task with TaskCheckService. A null task stops at the first line through the NPE catch.
     */
    public void startTaskCheck(Context context, Task task) {
        try {
            task.setTaskStartTime(System.currentTimeMillis() / 1000);
            TaskDataManager.updateTaskState(task);
            TaskCheckService.addCheckTask(context, task);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the task or its content is null.
     */
    public String getTaskType(Task task) {
        String taskType = null;
        try {
            taskType = task.getTaskContentBean().getTasktype();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return taskType;
    }

    /**
     * Returns null when AppContext.sdk is null, no native task exists, or its branch is null.
     * Otherwise it makes the task pending and builds a rule or description view on
     * AppContext.currentActivity. No tryMarkShown check is made here.
     */
    public View createNativeView() {
        TaskNativeWebView nativeView = null;
        if (AppContext.sdk != null) {
            Task task = getPlaceTask("sdk_native");
            if (task == null) return nativeView;
            TaskBranch taskBranch = task.getCurTaskBranch();
            if (taskBranch != null) {
                boolean isrule = taskBranch.isShowRule();
                task.setEnterType(TaskStatistics.mapLocationCode("sdk_native"));
                TaskDataManager.setPendingTask(task);
                if (isrule) {
                    DebugLog.info(TAG + " show native rule task:" + task.getId());
                    nativeView = new TaskNativeWebView(AppContext.currentActivity, task, "nativeRule");
                } else {
                    DebugLog.info(TAG + " show native desc task:" + task.getId());
                    nativeView = new TaskNativeWebView(AppContext.currentActivity, task, "nativeDesc");
                }

            }
        }
        return nativeView;
    }

    /**
     * Sets the banner rule flag once and persists it, then stores the enterType. The task is made
     * pending unless the pending task is a home interstitial, which keeps that interstitial
     * pending while the banner is built.
     */
    public View createBannerView(int position, TaskViewListener viewListener) {
        try {
            if (AppContext.sdk != null) {
                Task task = getInstance().getPlaceTask("sdk_banner");
                if(task==null) return null;
                if (!task.isShowBannerRule()) {
                    task.setShowBannerRule(true);
                    TaskDataManager.updateTaskState(task);
                }
                task.setEnterType(TaskStatistics.mapLocationCode("sdk_banner"));
                if(!getInstance().isHomeInterstitial()){
                    TaskDataManager.setPendingTask(task);
                }
                return new TaskBannerWebView(AppContext.currentActivity, task, position, viewListener);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True only when a pending task exists whose interstitialPage equals "home", the value
     * showInterstitialTask stores.
     */
    public boolean isHomeInterstitial(){
        boolean isHome=false;
        Task pendingTask=TaskDataManager.getPendingTask();
        if(pendingTask!=null&&"home".equals(pendingTask.getInterstitialPage())){
            isHome=true;
        }
        return isHome;
    }

    /**
     * Completes the task only when it is RUNNING, its current branch is verified by the app, and
     * target_id equals the current activity's package. Most failed checks log and return, while no
     * current activity or a package mismatch returns silently. An unknown id gives a null task,
     * whose NPE is caught.
     */
    public void finishTask(String taskId, boolean isFinish) {
        DebugLog.info(TAG + " finish taskId:" + taskId+" isFinish");
        if (TextUtils.isEmpty(taskId) || !isFinish) {
            DebugLog.info(TAG + " taskId is null or isFinish is false");
            return;
        }
        try {
            Task task = TaskDataStore.getInstance().getTaskById(taskId);
            Task.TaskState state = task.getTaskState();
            if (!Task.TaskState.RUNNING.equals(state)) {
                DebugLog.info(TAG + " !TaskBean.TaskSTATE.RUNNING");
                return;
            }
            if (!task.getCurTaskBranch().isVerificationByApp()) {
                DebugLog.info(TAG + " isVerificationByApp is false");
                return;
            }
            String target_id = task.getTaskContentBean().getTarget_id();
            if (!TextUtils.isEmpty(target_id)) {
                Activity context = AppContext.currentActivity;
                if (context != null) {
                    String currentPn = context.getPackageName();
                    if (target_id.equals(currentPn)) {
                        getInstance().completeTask(context, task);
                    }
                }
            } else {
                DebugLog.info(TAG + " targetId is empty");
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
            DebugLog.error(TAG + " setTaskFinished NullPointerException:");
        }
    }

    /**
     * 完成任务统计并提示
     *
     * @param act    null非必传
     */
    public void completeTask(Context act, Task taskBean) {
        // Runs in order: mark COMPLETED, persist, add to the completed list, report, then show the
        // reward callback; a throw in an early step skips the later ones. A null act falls back to
        // AppContext.currentActivity.
        try {
            taskBean.setTaskState(Task.TaskState.COMPLETED);
            TaskDataManager.updateTaskState(taskBean);
            TaskDataManager.addCompleteTask(taskBean);
            TaskStatistics.reportComplete(taskBean);
            if (act == null) {
                act = AppContext.currentActivity;
            }
            TaskShowMsg.callbackRewards(act, taskBean);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

}
