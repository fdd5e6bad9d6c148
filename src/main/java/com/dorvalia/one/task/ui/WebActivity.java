/*
 * Full-screen activity that hosts a TaskWebView in one of three modes, chosen in onCreate from
 * intent extras: a single task opened from a dialog, a direct ad URL, or the task list. Most web
 * setup and lifecycle work goes to the TaskWebManager singleton, which is rebound to this activity
 * on each resume. Public fields such as isSingleTask are read by TaskShowMsg. When the activity is
 * destroyed, cleanCache resets the mode state and destroys the web view.
 */
package com.dorvalia.one.task.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvalia.one.R;
import com.dorvalia.one.base.utils.jsbridge.JSBridge;
import com.dorvalia.one.task.jsmodule.OfferModule;
import com.dorvalia.one.task.ui.webview.TaskWebChromeClient;
import com.dorvalia.one.task.ui.webview.TaskWebView;

import app.task.AppContext;
import app.task.DebugLog;
import app.task.TaskDataManager;
import app.task.TaskStatistics;
import app.task.TaskWebManager;

public class WebActivity extends Activity {

    public ActionBar actionBar;
    public String adType;
    /**
     * When true, back runs the page's closeModule script instead of leaving the activity.
     * onBackPressed and cleanCache reset it to false.
     */
    public boolean isShowRuleDialog;
    /**
     * True in ad-URL mode. It skips the rewards notice on resume and routes back presses to
     * TaskWebManager.
     */
    public boolean isLoadByWebView = false;
    public String taskId;
    public String webTaskType;
    public TaskWebChromeClient webChromeClient;
    private final String TAG = "TaskWebActivity";
    private String enterType;
    private View loadingView;
    private ViewGroup videoLayout;
    private RelativeLayout nonVideoLayout;
    /**
     * The task id as first received in single-task mode. Unlike taskId, cleanCache does not clear
     * it, and it triggers the task refresh on resume.
     */
    private String initTaskId;
    public boolean isSingleTask = false;
    /**
     * Toggled on each resume in single-task or ad-URL mode to tell the first entry apart from a
     * return; see signSingleTaskBackState.
     */
    public boolean isComeBack = false;
    public boolean isShowDetailTask = false;// 是否在列表中显示单独的任务
    private TaskWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.gameone_activity_web);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        DebugLog.debug(TAG + " onCreate");
        Intent intent = getIntent();
        enterType = intent.getStringExtra("enterType");
        adType = intent.getStringExtra("adTypeKey");
        // Modes are tried in order, so a singleTask extra wins over an adUrl extra. The task list
        // is shown only when neither applies.
        if (showDialogTask(intent)) {
            DebugLog.debug(TAG + " showDialogTask");
        } else if (showWebView(intent)) {
            DebugLog.debug(TAG + " showWebView");
        } else {
            showTaskList();
        }
    }

    private boolean showDialogTask(Intent intent) {
        boolean isDialog = intent.getBooleanExtra("singleTask", false);
        if (isDialog) {
            this.isSingleTask = true;
            this.taskId = intent.getStringExtra("id");
            this.initTaskId = intent.getStringExtra("id");
            // The id is stored under the key singleTask in the shared AppContext store only when
            // it is non-empty.
            if (!TextUtils.isEmpty(taskId)) {
                AppContext.store.put("singleTask", taskId);
            }
            // Blanks the id extra so that later reads of this intent get an empty id.
            intent.putExtra("id", "");
            this.isShowDetailTask = intent.getBooleanExtra("showDetailTask", false);// 允许显示后台所有任务列表
            // Without showDetailTask, no web view is set up in this mode.
            if (isShowDetailTask) {
                webView = initWebView(false);
                resetJsBridge(false);
            }
            TaskWebManager.getInstance().reset();
            TaskWebManager.getInstance().bindActivity(this);
        }
        return isDialog;
    }

    private boolean showWebView(Intent intent) {
        boolean isTask = false;
        String adUrl = intent.getStringExtra("adUrl");
        this.webTaskType = intent.getStringExtra("singleTaskType");
        this.taskId = intent.getStringExtra("id");
        if (!TextUtils.isEmpty(adUrl)) {
            isTask = true;
            isLoadByWebView = true;
            initVideoView();
            // URLs containing youtube get no action bar. Other URLs get the toolbar before
            // initWebView, so that initWebView can look up the title view on actionBar.
            if (!adUrl.contains("youtube")) {// youtube特殊处理。
                initToolBar();
            }
            webView = initWebView(true);
            // loadAdUrl's result decides whether the JS bridge keeps its current protocol or is
            // reset to OfferBridge.
            boolean isJsLoaded = TaskWebManager.getInstance().loadAdUrl(adUrl, webView);
            resetJsBridge(isJsLoaded);
        }
        return isTask;
    }

    private void showTaskList() {
        DebugLog.debug(TAG + " showTaskList");
        webView = initWebView(false);
        resetJsBridge(false);
    }

    /**
     * 用予处理JS调用
     */
    private void resetJsBridge(boolean isNoChangeProtocol) {
        // Clearing the shared JSBridge config drops any earlier setup before OfferModule is
        // registered under the OfferBridge protocol.
        if (!isNoChangeProtocol) {
            JSBridge.getConfig().clear();
            JSBridge.getConfig().setProtocol("OfferBridge").registerModule(OfferModule
                    .class);
        }
    }

    private TaskWebView initWebView(boolean isSingleTask) {
        // The view is built once per activity, and later calls return the existing one. The
        // isSingleTask argument therefore only matters on the first call.
        if (webView == null) {
            webView = (TaskWebView) findViewById(R.id.gameone_task_webView);
            DebugLog.debug(TAG + " init webView");
            WebViewClient taskWebViewClient;
            // Single-task setup wires in the progress bar, the action bar title when an action bar
            // exists, the web settings and the chrome client binding. List setup passes nulls
            // instead.
            if (isSingleTask) {
                ProgressBar progressBar = (ProgressBar) findViewById(R.id.gameone_task_progress);
                TextView textView = null;
                if (this.actionBar != null) {
                    textView = (TextView) this.actionBar.getCustomView().findViewById(R.id
                            .gameone_task_actionbar_title);
                }
                this.webChromeClient = TaskWebManager.getInstance().createChromeClient(this, progressBar,
                        textView, this.webView, loadingView,
                        videoLayout, nonVideoLayout);
                TaskWebManager.getInstance().initWebSettings(this, this.webView);
                TaskWebManager.getInstance().bindChromeClient(this, this.webChromeClient);
                taskWebViewClient = TaskWebManager.getInstance().createWebViewClient(progressBar);
            } else {
                this.webChromeClient = TaskWebManager.getInstance().createChromeClient(this, null, null, this.webView, loadingView,
                        videoLayout, nonVideoLayout);
                taskWebViewClient = TaskWebManager.getInstance().createWebViewClient(null);
            }
            this.webView.setWebViewClient(taskWebViewClient);
            // The view returned by setupWebView replaces the field before the chrome client is
            // attached to it.
            webView = TaskWebManager.getInstance().setupWebView(webView, adType, webTaskType);
            webView.setWebChromeClient(webChromeClient);
        }

        return webView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            DebugLog.debug(TAG + " onResume adType:" + adType+" initTaskId:"+initTaskId);
            // The rewards notice and the task refresh run only outside ad-URL mode, and the
            // refresh also needs a single-task id.
            if (!isLoadByWebView) {
                if (!TextUtils.isEmpty(initTaskId)) {
                    TaskWebManager.getInstance().refreshTasks();// 单独界面显示后要刷新数据。
                }
                TaskShowMsg.showRewardsMsg(this);
            }
            TaskWebManager.getInstance().bindActivity(this);
            TaskWebManager.getInstance().onActivityResume(this);
            TaskWebManager.getInstance().checkTask(this, taskId);
            TaskWebManager.getInstance().resumeWebView(this, webView);
            signSingleTaskBackState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void signSingleTaskBackState() {
        // On the first resume this sets isComeBack to true. On the next resume, such as after
        // returning from a third-party page, it sets isComeBack back to false and clears
        // webTaskType, and the cycle repeats.
        if (this.isSingleTask || isLoadByWebView) {// 用于标识三方任务跳转后是否返回。
            if (!this.isComeBack) {
                this.isComeBack = true;// 第一次进入不处理
            } else {
                this.isComeBack = false;
                this.webTaskType = null;
            }
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // When webChromeClient exists and returns false, the activity handles back itself.
            // When the client is null or returns true, the activity closes and TaskWebManager is
            // told.
            if (webChromeClient != null && !webChromeClient.onBackPressed()) {
                if (!isLoadByWebView) {
                    // 有网页加载，进行返回处理
                    if (webView != null && webView.getUrl() != null && !webView.getUrl().contains("offer")
                            && webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        // 弹窗中的页面返回，关闭弹窗，回到任务列表。
                        if (this.isShowRuleDialog && webView != null) {
                            webView.loadUrl("javascript:closeModule()");
                            this.isShowRuleDialog = false;
                        } else {
                            super.onBackPressed();
                        }
                    }
                } else {
                    TaskWebManager.getInstance().handleBackPressed(this, webView);
                }
            } else {
                super.onBackPressed();
                TaskWebManager.getInstance().handleBackPressed(this, webView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        TaskWebManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public String getEnterType() {
        return enterType;
    }

    public TaskWebView getWebView() {
        return webView;
    }

    public boolean isShowDetailTask() {
        return isShowDetailTask;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DebugLog.debug(TAG + " fantasy onDestroy");

        // The list-close report is skipped in single-task mode and when TaskDataManager's close
        // flag is set.
        if (!TaskDataManager.getTaskCloseFlag() && !isSingleTask) {// 单独任务链接不上报关闭
            TaskStatistics.reportTaskListClose(this.enterType, this.adType);
        }
        cleanCache();
    }

    private void initVideoView() {
        try {
            videoLayout = (ViewGroup) findViewById(R.id.gameone_task_videoLayout);
            nonVideoLayout = (RelativeLayout) findViewById(R.id.gameone_task_nonVideoLayout);
            loadingView = getLayoutInflater().inflate(R.layout.gameone_view_loading_video, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initToolBar() {
        try {
            if (actionBar == null) {
                actionBar = TaskWebManager.getInstance().createActionBar(this);
                actionBar.show();
                TaskWebManager.getInstance().initActionBar(this, actionBar, taskId);
            } else {
                actionBar.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the mode flags and ids, detaches both clients from the web view, clears its cache and
     * destroys it, then drops the view references. It keeps initTaskId, adType and enterType.
     */
    public void cleanCache() {
        DebugLog.debug(TAG + " onDestroy");
        this.isComeBack = false;
        this.isShowDetailTask = false;
        this.isLoadByWebView = false;
        if (!TextUtils.isEmpty(this.webTaskType)) {
            webTaskType = null;
        }
        if (this.isShowRuleDialog) {
            this.isShowRuleDialog = false;
        }

        if (!TextUtils.isEmpty(this.taskId)) {
            this.taskId = null;
        }
        if (AppContext.store != null) {
        }

        if (this.webView != null) {
            // Clients are detached before destroy, so the destroyed view holds no callbacks into
            // this activity.
            this.webView.setWebChromeClient(null);
            this.webView.setWebViewClient(null);
            this.webView.clearCache(true);
            this.webView.destroy();
            this.webView = null;
        }

        if (this.loadingView != null) {
            this.loadingView = null;
        }

        if (this.videoLayout != null) {
            this.videoLayout = null;
        }

        if (this.nonVideoLayout != null) {
            this.nonVideoLayout = null;
        }

        if (this.webChromeClient != null) {
            this.webChromeClient = null;
        }

        if (this.actionBar != null) {
            this.actionBar = null;
        }
    }

}
