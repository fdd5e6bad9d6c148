/*
 * Builds a user persona from recorded ad show, click and close counts plus reward counts, and
 * decides whether a task may be shown to that persona. isTaskVisible runs its filters in a fixed
 * order and stops at the first one that fails, logging the reason. The order is the task's
 * condition, then category, age, tags, required tags, banned tags, keywords, and last the app's
 * package name. One shared instance is created on the first call to getInstance.
 */
package app.task;

import android.text.TextUtils;

import java.util.Map;

public class TaskPersonaManager {
    private static String TAG = "TaskPersona";
    /**
     * Created on the first getInstance call and kept from then on; the private constructor makes
     * getInstance the only way to get it.
     */
    private static TaskPersonaManager instance;

    private TaskPersonaManager() {
    }

    public static TaskPersonaManager getInstance() {
        if (instance == null) {
            instance = new TaskPersonaManager();
        }
        return instance;
    }

    public UserPersona buildPersona() {
        UserPersona userPersona = new UserPersona();
        try {
            PersonaManager personaManager = PersonaManager.getInstance();
            // Starts from a new persona map and folds in show, click and close records, each under
            // its own key, by passing each result into the next addPersonaCounts call. The three
            // maps are then taken back out by those same keys.
            Map<String, Map<String, Integer>> personaCounts = personaManager.addPersonaCounts(
                    personaManager.addPersonaCounts(
                            personaManager.addPersonaCounts(personaManager.createPersonaMap(),
                                    AdConstants.SHOW_RECORDS, AppConfig.PersonaKey.PERSONA_SHOW_MAX),
                            AdConstants.CLICK_RECORDS, AppConfig.PersonaKey.PERSONA_CLICK_MAX),
                    AdConstants.CLOSE_RECORDS, AppConfig.PersonaKey.PERSONA_CLOSE_MAX);
            userPersona.setName(AdConstants.PERSONA_NAME);
            userPersona.setShowCounts(personaCounts.get(AppConfig.PersonaKey.PERSONA_SHOW_MAX));
            userPersona.setClickCounts(personaCounts.get(AppConfig.PersonaKey.PERSONA_CLICK_MAX));
            userPersona.setCloseCounts(personaCounts.get(AppConfig.PersonaKey.PERSONA_CLOSE_MAX));
            userPersona.setRewardCounts(DateUtils.loadRewardCounts(AppContext.context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userPersona;
    }

    public boolean isTaskVisible(Task task, UserPersona userPersona) {
        if (task != null) {
            TaskStrategyBean taskTacticsBean = task.getTaskStrategyBean();
            if (taskTacticsBean == null) {
                return false;
            }
            String condition = taskTacticsBean.getCondition();
            if (!TextUtils.isEmpty(condition)) {
                // Evaluated with no extra arguments. An empty or null condition skips this check,
                // while a non-empty one that does not match hides the task.
                boolean matches = ConditionEvaluator.evaluate(condition, null, null, null);//不满足则不投放任务
                if (!matches) {
                    DebugLog.print(TAG + "condition fitter task taskId:" + task.getId());
                    return false;
                }
            }
            // With no persona, every later filter is skipped and the task is shown, but only after
            // the condition check above has passed.
            if (userPersona == null) {
                DebugLog.print(TAG + "任务画像为null, 默认投放 任务ID:" + task.getId());
                return true;
            }
            Map<String, Integer> clickCounts = userPersona.getClickCounts();
            // Category is matched against the click counts here, and age is matched against the
            // close counts below.
            boolean result = PersonaManager.getInstance().matchAnyPersona(clickCounts, taskTacticsBean.getCategory());
            if (!result) {
                DebugLog.print(TAG + "任务不显示, 原因: 分类过滤, 任务ID:" + task.getId());
                return false;
            }

            Map<String, Integer> closeCounts = userPersona.getCloseCounts();
            result = PersonaManager.getInstance().matchAnyPersona(closeCounts, taskTacticsBean.getAge());
            if (!result) {
                DebugLog.print(TAG + "任务不显示, 原因: 年龄过滤, 任务ID:" + task.getId());
                return false;
            }

            Map<String, Integer> showCounts = userPersona.getShowCounts();
            boolean emptyPersonaTags = showCounts == null || showCounts.size() <= 0;//标签维度数据为空
            // With no show counts, a task that names any tags is rejected here directly instead of
            // relying on matchAnyPersona with an empty map.
            if (emptyPersonaTags && !TextUtils.isEmpty(taskTacticsBean.getTags())) {//任务标签不为空
                DebugLog.print(TAG + "任务不显示, 原因: 标签过滤, 任务ID:" + task.getId());
                return false;
            }
            result = PersonaManager.getInstance().matchAnyPersona(showCounts, taskTacticsBean.getTags());
            if (!result) {
                DebugLog.print(TAG + "任务不显示, 原因: 标签过滤, 任务ID:" + task.getId());
                return false;
            }
            // Tags, required tags and banned tags are all checked against the same show counts,
            // using matchAnyPersona, matchAllPersonas and matchNonePersona in turn.
            result = PersonaManager.getInstance().matchAllPersonas(showCounts, taskTacticsBean.getExist_tags());
            if (!result) {
                DebugLog.print(TAG + "任务不显示, 原因: 必含标签过滤, 任务ID:" + task.getId());
                return false;
            }
            result = PersonaManager.getInstance().matchNonePersona(showCounts, taskTacticsBean.getBan_tags());
            if (!result) {
                DebugLog.print(TAG + "任务不显示, 原因: 排除标签过滤, 任务ID:" + task.getId());
                return false;
            }

            Map<String, Integer> rewardCounts = userPersona.getRewardCounts();
            // Keywords are the only filter matched against the reward counts that buildPersona
            // loads separately.
            result = PersonaManager.getInstance().matchAnyPersona(rewardCounts, taskTacticsBean.getKey_words());
            if (!result) {
                DebugLog.print(TAG + "任务不显示, 原因: 关键字过滤, 任务ID:" + task.getId());
                return false;
            }
            // An empty package name skips both package filters. An exception while checking them
            // is printed and ignored, so the method then returns true.
            try {
                String myPkgName = AppContext.context.getPackageName();
                if (!TextUtils.isEmpty(myPkgName)) {
                    result = PersonaManager.getInstance().matchesPkgIn(myPkgName, taskTacticsBean);
                    if (!result) {
                        DebugLog.print(TAG + "don't show task,because pkgName_in is false;" + task.getId());
                        return false;
                    }
                    result = PersonaManager.getInstance().matchesPkgOut(myPkgName, taskTacticsBean);
                    if (!result) {
                        DebugLog.print(TAG + "don't show task,because pkgName_out is false;" + task.getId());
                        return false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }
}
