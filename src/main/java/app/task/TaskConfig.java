/*
 * Carries the task limits and ad type codes as a serializable bean with plain stored fields. It
 * also offers static accessors that look up the task screen texts from the app's string resources.
 * Those accessors read AppContext.context, which has to be set before any of them is called.
 */
package app.task;

import java.io.Serializable;
import java.util.Map;

public class TaskConfig implements Serializable {
    /**
     * taskMaxCount and taskMaxDaily are both 0 when never set, and the bean does not check them
     * against each other.
     */
    private int taskMaxCount;//同时可领任务最大数
    private int taskMaxDaily;//每日可领任务最大数
    private long taskDelayTime;//广告后时间
    /**
     * Public as well as reachable through its getter and setter, so callers may replace or edit it
     * directly. Writing this object fails if the map held here is not Serializable.
     */
    public Map<String, Integer> taskFollowMaxMap;//跟随任务维度在对应的位置
    private int interstitialTaskType;//插屏广告类型
    private int bannerTaskType;//横幅广告类型
    private int nativeTaskType;//原生广告类型

    public int getTaskMaxCount() {
        return taskMaxCount;
    }

    public void setTaskMaxCount(int taskMaxCount) {
        this.taskMaxCount = taskMaxCount;
    }

    public int getTaskMaxDaily() {
        return taskMaxDaily;
    }

    public void setTaskMaxDaily(int taskMaxDaily) {
        this.taskMaxDaily = taskMaxDaily;
    }

    public long getTaskDelayTime() {
        return taskDelayTime;
    }

    public void setTaskDelayTime(long taskDelayTime) {
        this.taskDelayTime = taskDelayTime;
    }

    public Map<String, Integer> getTaskFollowMaxMap() {
        return taskFollowMaxMap;
    }

    public void setTaskFollowMaxMap(Map<String, Integer> taskFollowMaxMap) {
        this.taskFollowMaxMap = taskFollowMaxMap;
    }

    public int getInterstitialTaskType() {
        return interstitialTaskType;
    }

    public void setInterstitialTaskType(int interstitialTaskType) {
        this.interstitialTaskType = interstitialTaskType;
    }

    public int getBannerTaskType() {
        return bannerTaskType;
    }

    public void setBannerTaskType(int bannerTaskType) {
        this.bannerTaskType = bannerTaskType;
    }

    public int getNativeTaskType() {
        return nativeTaskType;
    }

    public void setNativeTaskType(int nativeTaskType) {
        this.nativeTaskType = nativeTaskType;
    }

    @Override
    public String toString() {
        // The printed label is TaskControlBean rather than the class name, so log searches need
        // that prefix.
        return "TaskControlBean{" +
                "taskMaxCount=" + taskMaxCount +
                ", taskMaxDaily=" + taskMaxDaily +
                ", taskDelayTime=" + taskDelayTime +
                ", taskFollowMaxMap=" + taskFollowMaxMap +
                ", interstitialTaskType=" + interstitialTaskType +
                ", bannerTaskType=" + bannerTaskType +
                ", nativeTaskType=" + nativeTaskType +
                '}';
    }

    /*
     * The texts the task pages and messages show, from the string resources.
     */
    public static String getEarnRewards() {
        // Each call looks the string up again; nothing is cached in this class.
        return AppContext.context.getString(com.dorvalia.one.R.string.gameone_earn_rewards);
    }

    public static String getEarnRewardsText() {
        // Returns the same text as getEarnRewards, because it only delegates to it.
        return getEarnRewards();
    }

    public static String getRunningStateText() {
        return AppContext.context.getString(com.dorvalia.one.R.string.gameone_task_running);
    }

    public static String getCompletedStateText() {
        return AppContext.context.getString(com.dorvalia.one.R.string.gameone_task_completed);
    }

    public static String getTaskDescTips() {
        return AppContext.context.getString(com.dorvalia.one.R.string.gameone_task_desc_tips);
    }

    public static String getTaskPicDescTips() {
        return AppContext.context.getString(com.dorvalia.one.R.string.gameone_task_pic_desc_tips);
    }

    public static String getCopyTipMsg() {
        return AppContext.context.getString(com.dorvalia.one.R.string.gameone_copy_tip);
    }

    public static String getHeadTitle() {
        return AppContext.context.getString(com.dorvalia.one.R.string.gameone_head_title);
    }

    public static String getCopyButtonText() {
        return AppContext.context.getString(com.dorvalia.one.R.string.gameone_copy_button);
    }

    public static String getHeadDetailText() {
        return AppContext.context.getString(com.dorvalia.one.R.string.gameone_head_detail);
    }
}
