/*
 * Holds one branch of a task as a serializable bean: its display and detail texts, images,
 * verification switches, timing and reward values, all filled through setters and read back
 * through getters. The reward getter does not return the stored count as is. It scales the count
 * by rewards_rate, and the rate's setter replaces NaN with 1. isMarketTime reads nothing from this
 * object and decides only from the Task passed to it whether a holiday sale covers today.
 */
package app.task;

import android.text.TextUtils;

import java.io.Serializable;

public class TaskBranch implements Serializable {
    //基础信息
    private IndexType index;
    private long startTime;
    /**
     * Starts at 0, so a branch that is never given a value reports zero.
     */
    private long exprienceTime = 0;
    private String action_name;//任务名称
    private String rule;//规则
    private String rewards_name;//奖励名称
    private String rewards_icon;//奖励图标
    private int rewards_count;//奖励多少
    /**
     * Defaults to 1, so getRewards_count returns the raw count until a rate is set.
     */
    private double rewards_rate = 1;//奖励的倍数
    private boolean isShowDetail;
    private boolean isShowRule;

    public String getAppstore_webUrl() {
        return appstore_webUrl;
    }

    public void setAppstore_webUrl(String appstore_webUrl) {
        this.appstore_webUrl = appstore_webUrl;
    }

    private String appstore_webUrl;

    private String detail_describe_title;
    private String detail_describe;
    private String detail_describe_img;
    private String detail_guide_img;
    private String detail_templet;

    /**
     * 验证规则
     */
    private String verification;
    private boolean isVerificationByWeb;
    private boolean isVerificationByApp;
    private String detail_copy;
    private boolean isDownTemplate = false;


    public boolean isVerificationByApp() {
        return isVerificationByApp;
    }

    public void setVerificationByApp(boolean verificationByApp) {
        isVerificationByApp = verificationByApp;
    }
    public boolean isShowRule() {
        return isShowRule;
    }

    public void setShowRule(boolean showRule) {
        isShowRule = showRule;
    }

    public String getDetail_copy() {
        return detail_copy;
    }

    public void setDetail_copy(String detail_copy) {
        this.detail_copy = detail_copy;
    }

    public boolean isDownTemplate() {
        return isDownTemplate;
    }

    public void setDownTemplate(boolean downTemplate) {
        isDownTemplate = downTemplate;
    }

    public IndexType getIndex() {
        return index;
    }

    public void setIndex(IndexType index) {
        this.index = index;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getAction_name() {
        return action_name;
    }

    public void setAction_name(String action_name) {
        this.action_name = action_name;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public long getExprienceTime() {
        return exprienceTime;
    }

    public void setExprienceTime(long exprienceTime) {
        this.exprienceTime = exprienceTime;
    }

    public String getRewards_name() {
        return rewards_name;
    }

    public void setRewards_name(String rewards_name) {
        this.rewards_name = rewards_name;
    }

    public int getRewards_count() {
        // Multiplies the base count by the rate, narrows the product to float, then drops the
        // fraction in the int cast. Count 10 at rate 1.5 gives 15, and count 3 at rate 0.5 gives
        // 1.5, which returns 1. A negative rate gives a negative result, and the stored count is
        // never changed.
        return (int) (float) (rewards_count * rewards_rate);
    }

    public void setRewards_count(int rewards_count) {
        this.rewards_count = rewards_count;
    }

    /**
     * Returns true only when the task is a holiday sale and its marketing time splits on '-' into
     * exactly two parts whose parsed bounds are both non-zero and enclose today. Every other case
     * returns false, including an empty string or a value that splits into three pieces. taskBean
     * must not be null.
     */
    public boolean isMarketTime(Task taskBean) {
        if (taskBean.isHolidaySale()) {
            String marketTime = taskBean.getMarketingTime();
            DebugLog.print("Task_marketTime:" + marketTime);
            if (!TextUtils.isEmpty(marketTime)) {
                String[] dates = marketTime.split("-");
                if (dates != null && dates.length > 0) {
                    if (dates.length == 2) {
                        long startTime = DateUtils.parseTime(dates[0]);
                        long endTime = DateUtils.parseTime(dates[1]);
                        long todayTime = DateUtils.getCurrentTime(AppConfig.TimeFormat.DATE);
                        // A bound that parses to 0 makes the method fall through to false. Both
                        // ends are inclusive, so today equal to the start or the end counts as
                        // inside.
                        if (startTime != 0 && endTime != 0 && todayTime >=startTime&& todayTime <=endTime) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public static enum IndexType {
        INDEX1, INDEX2, INDEX3;
    }

    public double getRewards_rate() {
        return rewards_rate;
    }

    public void setRewards_rate(double rewards_rate) {
        // NaN would turn every scaled count into 0 after the int cast, so it is reset to 1.
        // Infinities and negative rates are stored unchanged.
        if (Double.isNaN(rewards_rate)) {
            rewards_rate = 1;
        }
        this.rewards_rate = rewards_rate;
    }

    public String getRewards_icon() {
        return rewards_icon;
    }

    public void setRewards_icon(String rewards_icon) {
        this.rewards_icon = rewards_icon;
    }

    public boolean isShowDetail() {
        return isShowDetail;
    }

    public void setShowDetail(boolean showDetail) {
        isShowDetail = showDetail;
    }

    public String getDetail_describe_title() {
        return detail_describe_title;
    }

    public void setDetail_describe_title(String detail_describe_title) {
        this.detail_describe_title = detail_describe_title;
    }

    public String getDetail_describe() {
        return detail_describe;
    }

    public void setDetail_describe(String detail_describe) {
        this.detail_describe = detail_describe;
    }

    public String getDetail_describe_img() {
        return detail_describe_img;
    }

    public void setDetail_describe_img(String detail_describe_img) {
        this.detail_describe_img = detail_describe_img;
    }

    public String getDetail_guide_img() {
        return detail_guide_img;
    }

    public void setDetail_guide_img(String detail_guide_img) {
        this.detail_guide_img = detail_guide_img;
    }

    public String getDetail_templet() {
        return detail_templet;
    }

    public void setDetail_templet(String detail_templet) {
        this.detail_templet = detail_templet;
    }

    public String getVerification() {
        return verification;
    }

    public void setVerification(String verification) {
        this.verification = verification;
    }

    public boolean isVerificationByWeb() {
        return isVerificationByWeb;
    }

    public void setVerificationByWeb(boolean verificationByWeb) {
        isVerificationByWeb = verificationByWeb;
    }
}
