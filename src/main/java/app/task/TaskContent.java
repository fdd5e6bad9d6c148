/*
 * Describes one task as a serializable bean: its type, title, icon and banner media, the target it
 * points to, and the addresses for opening it in a web view, a browser or an app store. It also
 * holds offer texts and the list of TaskBranch entries under the task. It has only getters and
 * setters, so every value stays as supplied, null included, and no field is checked against
 * another. Serializing a task also writes its branch list, so that list object must itself be
 * serializable.
 */
package app.task;

import java.io.Serializable;
import java.util.List;

public class TaskContent implements Serializable {
    /**
     * Stored as the raw string; nothing in this class parses or checks it.
     */
    private String tasktype;
    private String title;
    private String icon;
    private String icon_tips;//图标 的 角标
    private String promote;//横幅文字
    private String promote_img;//横幅图片
    private String promote_video;//横幅视频
    private String sdesc;//简短文字
    private String target_id;
    private String target_feature;
    private String target_pkgname;
    private String target_icon;
    private String uri;//资源地址
    /**
     * Starts false, and only setRunByWebView changes it.
     */
    private boolean isRunByWebView = false;

    public String getAppstore_uri() {
        return appstore_uri;
    }

    public void setAppstore_uri(String appstore_uri) {
        this.appstore_uri = appstore_uri;
    }

    /**
     * Kept separate from appstore and webUrl. Each has its own getter and setter, and setting one
     * leaves the others unchanged.
     */
    private String appstore_uri;
    private String webUrl;//网址地址
    private String browser;
    private String appstore;
    private String appstoreName;//应用商店的名字
    private String offer_title;//软件名称
    private String offer_sdesc;//短描述
    private String offer_ldesc;//详细描述
    private String pubaccount;

    public boolean isRunByWebView() {
        return isRunByWebView;
    }

    public void setRunByWebView(boolean runByWebView) {
        isRunByWebView = runByWebView;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIcon_tips() {
        return icon_tips;
    }

    public void setIcon_tips(String icon_tips) {
        this.icon_tips = icon_tips;
    }

    public String getPromote() {
        return promote;
    }

    public void setPromote(String promote) {
        this.promote = promote;
    }

    public String getPromote_img() {
        return promote_img;
    }

    public void setPromote_img(String promote_img) {
        this.promote_img = promote_img;
    }

    public String getPromote_video() {
        return promote_video;
    }

    public void setPromote_video(String promote_video) {
        this.promote_video = promote_video;
    }

    public String getSdesc() {
        return sdesc;
    }

    public void setSdesc(String sdesc) {
        this.sdesc = sdesc;
    }

    public String getTasktype() {
        return tasktype;
    }

    public void setTasktype(String tasktype) {
        this.tasktype = tasktype;
    }

    public String getTarget_feature() {
        return target_feature;
    }

    public void setTarget_feature(String target_feature) {
        this.target_feature = target_feature;
    }

    public String getTarget_pkgname() {
        return target_pkgname;
    }

    public void setTarget_pkgname(String target_pkgname) {
        this.target_pkgname = target_pkgname;
    }

    public String getTarget_icon() {
        return target_icon;
    }

    public void setTarget_icon(String target_icon) {
        this.target_icon = target_icon;
    }

    public String getTarget_id() {
        return target_id;
    }

    public void setTarget_id(String target_id) {
        this.target_id = target_id;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getBrowser() {
        return browser;
    }

    public void setBrowser(String browser) {
        this.browser = browser;
    }

    public String getAppstore() {
        return appstore;
    }

    public void setAppstore(String appstore) {
        this.appstore = appstore;
    }

    public String getAppstoreName() {
        return appstoreName;
    }

    public void setAppstoreName(String appstoreName) {
        this.appstoreName = appstoreName;
    }

    /**
     * Null until setTaskBranchBeans is called, so callers must handle null. The getter hands back
     * the same list object, so a caller that edits it also changes this task's branches.
     */
    private List<TaskBranch> taskBranchBeans;



    public List<TaskBranch> getTaskBranchBeans() {
		return taskBranchBeans;
	}

	/**
	 * Stores the caller's list without copying it, so later edits by the caller show through this
	 * object.
	 */
	public void setTaskBranchBeans(List<TaskBranch> taskBranchBeans) {
		this.taskBranchBeans = taskBranchBeans;
	}

	public String getOffer_title() {
        return offer_title;
    }

    public void setOffer_title(String offer_title) {
        this.offer_title = offer_title;
    }

    public String getOffer_sdesc() {
        return offer_sdesc;
    }

    public void setOffer_sdesc(String offer_sdesc) {
        this.offer_sdesc = offer_sdesc;
    }

    public String getOffer_ldesc() {
        return offer_ldesc;
    }

    public void setOffer_ldesc(String offer_ldesc) {
        this.offer_ldesc = offer_ldesc;
    }

    public String getPubaccount() {
        return pubaccount;
    }

    public void setPubaccount(String pubaccount) {
        this.pubaccount = pubaccount;
    }
}
