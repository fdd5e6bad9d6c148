/*
 * Holds one promotional task's configuration and runtime state, and turns it into the JSON object
 * used to display it. The branch texts live in the TaskContent branch list, and the nowTaskBranch
 * field chooses which entry getCurTaskBranch returns. getTaskJson combines that branch with the
 * task flags and TaskConfig texts. setWeight clamps the weight according to the top and perfect
 * flags, so those flags must be set before the weight. getShareImgPath gives a local file path for
 * an image only once AppUtils reports the image cached.
 */
package app.task;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Java serialization of a Task also writes its TaskContent and TaskStrategyBean fields, so those
 * types must be Serializable or writing an instance with them set throws NotSerializableException.
 */
public class Task implements Serializable {

    /**
     * Names the step a task is on; getCurTaskBranch pairs BRANCH1, BRANCH2 and BRANCH3 with the
     * TaskBranch indexes INDEX1, INDEX2 and INDEX3.
     */
    public enum TaskBranchType {
        BRANCH1,
        BRANCH2,
        BRANCH3
    }

    /**
     * getTaskJson treats CLOSE and COMPLETED alike as done, shows the running text only for
     * RUNNING, and leaves the state text out for INACTIVITY and ACTIVITY.
     */
    public enum TaskState {
        INACTIVITY,     // 未激活
        ACTIVITY,       // 激活
        RUNNING,        // 运行中
        COMPLETED,      // 已完成
        CLOSE           // 已关闭
    }

    private String id;
    private String name;
    private String realBrowser;
    private String enterType;
    private String showLocation;
    private String marketingTime;

    private long taskSaveTime;

    /**
     * Public, so a direct write skips the clamping that setWeight applies.
     */
    public int weight = 0;                              // 权重 优先级的整合值
    private boolean isTopTask = false;                  // 是否置顶优先级，置顶rank为表格rank+1000
    private boolean isPerfectTask = false;              // 是否是完美任务，完美任务rank为表格rank+100
    private int reliveTimes = 0;
    private int reliveInterval = 24;                    // 任务复活小时数配置
    private int version = 0;                            // 任务版本号
    private String interstitialPage;
    private boolean showBannerRule = true;
    private boolean isSingleShow = false;
    private boolean isDefaultTask = false;

    private String expireTime;
    private boolean isHolidaySale;
    private int reLiveCount;

    /**
     * Supplies the display texts and the branch list that getBranchCount, getCurTaskBranch and
     * getTaskBranch search; while it is null those return 0 or null, and getTaskJson returns an
     * empty object.
     */
    private TaskContent taskContentBean;
    private TaskStrategyBean taskTacticsBean;

    private long taskStartTime;
    private long taskCloseTime;

    /**
     * A new task starts inactive and on its first branch.
     */
    private TaskState taskState = TaskState.INACTIVITY;
    private TaskBranchType nowTaskBranch = TaskBranchType.BRANCH1;

    public String getInterstitialPage() {
        return interstitialPage;
    }

    public void setInterstitialPage(String interstitialPage) {
        this.interstitialPage = interstitialPage;
    }

    public boolean isShowBannerRule() {
        return showBannerRule;
    }

    public void setShowBannerRule(boolean showBannerRule) {
        this.showBannerRule = showBannerRule;
    }

    public String getShowLocation() {
        return showLocation;
    }

    public void setShowLocation(String showLocation) {
        this.showLocation = showLocation;
    }

    public boolean isSingleShow() {
        return isSingleShow;
    }

    public void setSingleShow(boolean singleShow) {
        isSingleShow = singleShow;
    }

    public boolean isDefaultTask() {
        return isDefaultTask;
    }

    public void setDefaultTask(boolean defaultTask) {
        isDefaultTask = defaultTask;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public boolean isHolidaySale() {
        return isHolidaySale;
    }

    public void setHolidaySale(boolean holidaySale) {
        isHolidaySale = holidaySale;
    }

    public String getMarketingTime() {
        return marketingTime;
    }

    public void setMarketingTime(String marketingTime) {
        this.marketingTime = marketingTime;
    }

    public int getReLiveCount() {
        return reLiveCount;
    }

    public void setReLiveCount(int reLiveCount) {
        this.reLiveCount = reLiveCount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEnterType() {
        return enterType;
    }

    public void setEnterType(String enterType) {
        this.enterType = enterType;
    }

    /**
     * Boxes the int field, so comparing two results with == compares Integer objects, not values.
     */
    public Integer getWeight() {
        return weight;
    }

    /**
     * Clamps the raw weight using the flags as they stand at the call: zero or negative gives 0,
     * and the input is capped at 1000. A top task then adds 1000, a perfect task adds 100 and caps
     * at 200, and any other task caps at 100. For example, an input of 300 yields 1300 for a top
     * task, 200 for a perfect one and 100 otherwise, while 50 yields 1050, 150 and 50. Changing a
     * flag later does not recompute the weight.
     */
    public void setWeight(int weight) {
        if (weight <= 0) {
            this.weight = 0;
        } else {
            if (weight > 1000) {
                weight = 1000;
            }
            // The top flag wins when both flags are set, so the perfect cap of 200 does not apply
            // to a top task.
            if (isTopTask) {
                this.weight = weight + 1000;
            } else if (isPerfectTask) {
                this.weight = weight + 100;
                if (this.weight > 200) {
                    this.weight = 200;
                } else if (this.weight < 100) {
                    this.weight = 100;
                }
            } else {
                this.weight = weight;
                if (this.weight > 100) {
                    this.weight = 100;
                }
            }
        }
    }

    public boolean isTopTask() {
        return isTopTask;
    }

    public void setTopTask(boolean topTask) {
        isTopTask = topTask;
    }

    public boolean isPerfectTask() {
        return isPerfectTask;
    }

    public void setPerfectTask(boolean perfectTask) {
        isPerfectTask = perfectTask;
    }

    public int getReliveTimes() {
        return reliveTimes;
    }

    public void setReliveTimes(int reliveTimes) {
        this.reliveTimes = reliveTimes;
    }

    public int getReliveInterval() {
        return reliveInterval;
    }

    public void setReliveInterval(int reliveInterval) {
        this.reliveInterval = reliveInterval;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public long getTaskSaveTime() {
        return taskSaveTime;
    }

    public void setTaskSaveTime(long taskSaveTime) {
        this.taskSaveTime = taskSaveTime;
    }

    public TaskContent getTaskContentBean() {
        return taskContentBean;
    }

    public void setTaskContentBean(TaskContent taskContentBean) {
        this.taskContentBean = taskContentBean;
    }

    public TaskStrategyBean getTaskStrategyBean() {
        return taskTacticsBean;
    }

    public void setTaskStrategyBean(TaskStrategyBean taskTacticsBean) {
        this.taskTacticsBean = taskTacticsBean;
    }

    public String getRealBrowser() {
        return realBrowser;
    }

    public void setRealBrowser(String realBrowser) {
        this.realBrowser = realBrowser;
    }

    public long getTaskStartTime() {
        return taskStartTime;
    }

    public void setTaskStartTime(long taskStartTime) {
        this.taskStartTime = taskStartTime;
    }

    public long getTaskCloseTime() {
        return taskCloseTime;
    }

    public void setTaskCloseTime(long taskCloseTime) {
        this.taskCloseTime = taskCloseTime;
    }

    public TaskState getTaskState() {
        return taskState;
    }

    public void setTaskState(TaskState taskState) {
        this.taskState = taskState;
    }

    public TaskBranchType getNowTaskBranch() {
        return nowTaskBranch;
    }

    public void setNowTaskBranch(TaskBranchType nowTaskBranch) {
        this.nowTaskBranch = nowTaskBranch;
    }

    /**
     * putOpt skips null values, so any field that is absent becomes a missing key. Without a
     * TaskContent the result is an empty object, and a JSONException partway through returns
     * whatever had been added before it.
     */
    public JSONObject getTaskJson() {
        JSONObject taskJson = new JSONObject();

        try {
            TaskContent taskContentBean = this.getTaskContentBean();
            if (taskContentBean != null) {
                taskJson.putOpt("id", this.getId());
                taskJson.putOpt("isTopTask", this.isTopTask());
                taskJson.putOpt("isPerfectTask", this.isPerfectTask());
                taskJson.putOpt("isHolidaySale", this.isHolidaySale());
                taskJson.putOpt("marketingTime", this.getMarketingTime());
                taskJson.putOpt("enterType", this.getEnterType());
                // The rewards value comes from TaskConfig, so every task carries the same value.
                taskJson.putOpt("earnRewards", TaskConfig.getEarnRewards());
                taskJson.putOpt("icon", AppUtils.resolveImageUrl(taskContentBean.getIcon()));
                taskJson.putOpt("title", taskContentBean.getTitle());
                taskJson.putOpt("icon_tips", AppUtils.resolveImageUrl(taskContentBean.getIcon_tips()));
                taskJson.putOpt("promote", taskContentBean.getPromote());
                taskJson.putOpt("promote_img", AppUtils.resolveImageUrl(taskContentBean.getPromote_img()));
                taskJson.putOpt("promote_video", taskContentBean.getPromote_video());
                taskJson.putOpt("sdesc", taskContentBean.getSdesc());
                taskJson.putOpt("tasktype", taskContentBean.getTasktype());
                taskJson.putOpt("target_feature", taskContentBean.getTarget_feature());
                taskJson.putOpt("target_pkgname", taskContentBean.getTarget_pkgname());
                taskJson.putOpt("target_icon", AppUtils.resolveImageUrl(taskContentBean.getTarget_icon()));
                taskJson.putOpt("target_id", taskContentBean.getTarget_id());
                taskJson.putOpt("webUrl", taskContentBean.getWebUrl());

                taskJson.putOpt("appstore", taskContentBean.getAppstore());

                // The branch-specific keys below are added only when the content list holds a
                // branch matching nowTaskBranch.
                TaskBranch taskBranch = this.getCurTaskBranch();

                TaskLog.debug("task show task: id: " + this.getId() + " sate: " + this.getTaskState()
                        + " weight:" + this.getWeight() + " version:" + this.getVersion() + " locationType:" + this.getShowLocation());

                if (taskBranch != null) {
                    taskJson.putOpt("action_name", taskBranch.getAction_name());
                    taskJson.putOpt("rule", taskBranch.getRule());
                    taskJson.putOpt("exprienceTime", taskBranch.getExprienceTime());
                    taskJson.putOpt("rewards_name", taskBranch.getRewards_name());
                    taskJson.putOpt("rewards_icon", AppUtils.resolveImageUrl(taskBranch.getRewards_icon()));
                    taskJson.put("isShowRule", taskBranch.isShowRule());
                    taskJson.putOpt("detail_describe_title", taskBranch.getDetail_describe_title());
                    taskJson.putOpt("detail_describe", taskBranch.getDetail_describe());


                    // Each entry from splitToList is resolved to a full image URL and the results
                    // are joined with commas; an absent or empty list leaves the empty string,
                    // which is still written.
                    List<String> descImgList = AppUtils.splitToList(taskBranch.getDetail_describe_img());
                    String descImgString = "";
                    if (descImgList != null && descImgList.size() > 0) {
                        for (String img : descImgList) {
                            // Checking the accumulated string instead of the loop position means
                            // an entry that resolves to empty while nothing has been collected yet
                            // adds no leading comma.
                            if (TextUtils.isEmpty(descImgString)) {
                                descImgString = AppUtils.resolveImageUrl(img);
                            } else {
                                descImgString = descImgString + "," + AppUtils.resolveImageUrl(img);
                            }
                        }
                    }

                    taskJson.putOpt("detail_describe_img", descImgString);
                    taskJson.putOpt("detail_guide_img", AppUtils.resolveImageUrl(taskBranch.getDetail_guide_img()));
                    taskJson.putOpt("detail_copy", taskBranch.getDetail_copy());

                    // 双倍活动期间奖励数量翻倍
                    int rewards_count = taskBranch.getRewards_count();
                    // During a holiday sale inside the branch's marketing time the count is
                    // doubled, so 5 becomes 10; otherwise it is sent unchanged.
                    if (this.isHolidaySale() && taskBranch.isMarketTime(this)) {
                        rewards_count = rewards_count * 2;
                        taskJson.putOpt("rewards_count", rewards_count);
                    } else {
                        taskJson.putOpt("rewards_count", rewards_count);
                    }

                    // 增加任务状态
                    TaskState taskState = this.getTaskState();
                    if (TaskState.RUNNING.equals(taskState)) {
                        taskJson.put("taskStateLanguage", TaskConfig.getRunningStateText());
                    } else if (TaskState.CLOSE.equals(taskState) || TaskState.COMPLETED.equals(taskState)) {
                        // The done key is only ever written as true; for other states it is absent
                        // rather than false.
                        taskJson.put(Constants.TASK_DONE_KEY, true);
                        taskJson.put("taskStateLanguage", TaskConfig.getCompletedStateText());
                    } else {
                        // In org.json, put with a null value removes the key, so for inactive and
                        // active tasks the state text is left out entirely.
                        taskJson.put("taskStateLanguage", null);
                    }
                    taskJson.put("TaskDescTips", TaskConfig.getTaskDescTips());
                    taskJson.put("TaskPicDescTips", TaskConfig.getTaskPicDescTips());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return taskJson;
    }

    /**
     * Returns 0 when the content or its branch list is null.
     */
    public int getBranchCount() {
        int size = 0;
        TaskContent taskContentBean = this.getTaskContentBean();
        if (taskContentBean != null) {
            List<TaskBranch> branchList = taskContentBean.getTaskBranchBeans();
            if (branchList != null) {
                size = branchList.size();
            }
        }

        return size;
    }

    /**
     * Maps the branch count to a branch type: 1, 2 and 3 give BRANCH1, BRANCH2 and BRANCH3, while
     * 0 or more than 3 fall back to BRANCH1.
     */
    public TaskBranchType getLastBranch() {
        TaskBranchType lastBranch = TaskBranchType.BRANCH1;

        int size = this.getBranchCount();

        if (size == 1) {
            lastBranch = TaskBranchType.BRANCH1;
        } else if (size == 2) {
            lastBranch = TaskBranchType.BRANCH2;
        } else if (size == 3) {
            lastBranch = TaskBranchType.BRANCH3;
        }

        return lastBranch;
    }

    /**
     * Returns the first branch whose index matches nowTaskBranch, or null when there is no
     * content, the list is empty or nothing matches.
     */
    public TaskBranch getCurTaskBranch() {
        TaskBranch branch = null;
        TaskContent taskContentBean = this.getTaskContentBean();
        if (taskContentBean != null) {
            List<TaskBranch> listBranchBean = taskContentBean.getTaskBranchBeans();
            if (listBranchBean != null && listBranchBean.size() > 0) {
                TaskBranch.IndexType branchIndex = null;
                TaskBranchType nowBranch = this.getNowTaskBranch();

                for (Iterator<TaskBranch> iter = listBranchBean.iterator(); iter.hasNext(); ) {
                    branch = iter.next();
                    branchIndex = branch.getIndex();

                    if (TaskBranchType.BRANCH1.equals(nowBranch) && TaskBranch.IndexType.INDEX1.equals(branchIndex)) {
                        break;
                    } else if (TaskBranchType.BRANCH2.equals(nowBranch) && TaskBranch.IndexType.INDEX2.equals(branchIndex)) {
                        break;
                    } else if (TaskBranchType.BRANCH3.equals(nowBranch) && TaskBranch.IndexType.INDEX3.equals(branchIndex)) {
                        break;
                    }
                    // Clearing the candidate after each non-match makes a scan that finds no match
                    // return null instead of the last branch visited.
                    branch = null;
                }
            }
        }

        return branch;
    }

    /**
     * Uses the same scan as getCurTaskBranch but matches a given index; indexType must be non-null
     * once the list has entries, because equals is called on it.
     */
    public TaskBranch getTaskBranch(TaskBranch.IndexType indexType) {
        TaskBranch branch = null;
        TaskContent taskContentBean = this.getTaskContentBean();
        if (taskContentBean != null) {
            List<TaskBranch> listBranchBean = taskContentBean.getTaskBranchBeans();
            if (listBranchBean != null && listBranchBean.size() > 0) {
                TaskBranch.IndexType branchIndex = null;
                for (Iterator<TaskBranch> iter = listBranchBean.iterator(); iter.hasNext(); ) {
                    branch = iter.next();
                    branchIndex = branch.getIndex();

                    if (indexType.equals(branchIndex)) {
                        break;
                    }
                    branch = null;
                }
            }
        }

        return branch;
    }

    /**
     * Returns null when the URL is empty or not yet cached.
     */
    public String getShareImgPath(String imageUrl) {
        String sharePath = null;
        if (!TextUtils.isEmpty(imageUrl) && AppUtils.getInstance().isCached(imageUrl)) {
            String fileName = imageUrl;
            // Keeps the text after the last slash: for "a/b/pic.png" the index 3 becomes 4 and the
            // name is "pic.png"; a string with no slash is used whole from index 0.
            int index = fileName.lastIndexOf("/");

            if (index == -1) {
                index = 0;
            } else {
                index++;
            }
            // 取最后一个"/"之后的文件名
            fileName = fileName.substring(index);
            // The extracted name goes through FileNameUtil before being appended to the share
            // directory constant, so the final path depends on that conversion.
            fileName = FileNameUtil.toFileName(fileName);
            sharePath = Constants.SHARE_IMG_DIR + fileName;
        }
        return sharePath;
    }
}
