/*
 * Keeps WebActivity's web page logic in one shared object, so the activity only forwards its
 * lifecycle and UI events here. The only state it holds is the chrome client of the front ad page:
 * bindChromeClient stores it, onActivityResult forwards file chooser results to it, and reset
 * drops it. The single-task flow is split over two resume hooks that read WebActivity's
 * isSingleTask and isComeBack flags. checkTask starts the task while the page has not come back,
 * and onActivityResume closes the page once it has. The list mode reloads its template in
 * resumeWebView when TaskDataManager's start flag is set, and clears the flag first.
 */
package app.task;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvalia.one.R;
import com.dorvalia.one.task.ui.WebActivity;
import com.dorvalia.one.task.ui.webview.TaskWebChromeClient;
import com.dorvalia.one.task.ui.webview.TaskWebView;

/**
 * What WebActivity does with its web view in its three modes. The list mode loads the list
 * template; the single-task mode opens its task on the first resume (a detail page in the web
 * view, or the task's action) and, without a detail page, closes when the user comes back from
 * the task; the ad mode loads the ad URL with a progress bar, a title bar and full-screen video.
 */
public class TaskWebManager {
    /**
     * Created on the first getInstance call and returned to every later caller.
     */
    private static TaskWebManager instance;
    /**
     * Prefix of this class's debug log lines.
     */
    private static final String TAG = "TaskWebManager";
    /**
     * The chrome client of the ad page in front, which gets the file chooser results.
     */
    private TaskWebChromeClient chromeClient;

    private TaskWebManager() {
    }

    public static TaskWebManager getInstance() {
        if (instance == null) {
            instance = new TaskWebManager();
        }
        return instance;
    }

    /**
     * Forgets the chrome client of an earlier page.
     */
    public void reset() {
        chromeClient = null;
    }

    /**
     * Makes the web page's activity the current one at once; the lifecycle callbacks set it only
     * when it resumes.
     */
    public void bindActivity(Activity activity) {
        AppContext.currentActivity = activity;
    }

    /**
     * Only the newest client is kept, so a later bind replaces the earlier page's client as the
     * receiver of file chooser results.
     */
    public void bindChromeClient(Activity activity, TaskWebChromeClient chromeClient) {
        this.chromeClient = chromeClient;
    }

    public TaskWebChromeClient createChromeClient(WebActivity activity, ProgressBar progressBar, TextView titleView,
                                                  TaskWebView webView, View loadingView, ViewGroup videoLayout,
                                                  ViewGroup nonVideoLayout) {
        // Each call makes a new client for the given views; routing file chooser results to it is
        // a separate step through bindChromeClient.
        return new TaskWebChromeClient(activity, progressBar, titleView, loadingView, videoLayout, nonVideoLayout);
    }

    /**
     * The progress bar, when there is one, shows while a page loads.
     */
    public WebViewClient createWebViewClient(ProgressBar progressBar) {
        // Every finished page goes to the TaskWebViewManager singleton for its banner check. No
        // error image is given, so a failed load shows no error view, and a null progress bar is
        // skipped by the client's visibility helper.
        return new TaskWebViewClient2(TaskWebViewManager.getInstance(), progressBar, null);
    }

    /**
     * Settings for outside ad pages, on top of TaskWebView's own.
     */
    public void initWebSettings(Activity activity, WebView webView) {
        WebSettings settings = webView.getSettings();
        // Wide viewport together with overview mode lays the page out at its own viewport width
        // and then zooms it out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Lets the page start audio and video without a user tap.
        settings.setMediaPlaybackRequiresUserGesture(false);
    }

    /**
     * In the list mode (an ad type is given) loads the list template; the other modes load their
     * page later.
     */
    public TaskWebView setupWebView(TaskWebView webView, String adType, String webTaskType) {
        DebugLog.debug(TAG + " setupWebView adType:" + adType + " webTaskType:" + webTaskType);
        // TextUtils.isEmpty treats null and "" alike, so neither loads anything here.
        if (!TextUtils.isEmpty(adType)) {
            webView.loadUrl(DateUtils.getTemplatePath(null, false));
        }
        return webView;
    }

    /**
     * @return false: the ad page always gets the bridge set up afresh
     */
    public boolean loadAdUrl(String adUrl, TaskWebView webView) {
        webView.loadUrl(adUrl);
        return false;
    }

    /**
     * Runs the task pipeline again, so a task finished from a single-task page leaves the pool.
     */
    public void refreshTasks() {
        TaskDataManager.initTaskData();
    }

    /**
     * A single-task page without a detail page closes when the user comes back from its task.
     */
    public void onActivityResume(Activity activity) {
        if (activity instanceof WebActivity) {
            WebActivity webActivity = (WebActivity) activity;
            // A page that shows a detail page stays open after the user returns, so the detail
            // stays visible.
            if (webActivity.isSingleTask && webActivity.isComeBack && !webActivity.isShowDetailTask()) {
                webActivity.finish();
            }
        }
    }

    /**
     * On the first resume of a single-task page, opens its task as a click in the list would.
     */
    public void checkTask(Activity activity, String taskId) {
        if (activity instanceof WebActivity && !TextUtils.isEmpty(taskId)) {
            WebActivity webActivity = (WebActivity) activity;
            // A false isComeBack marks the first resume; isFinishing keeps a page that is already
            // closing from starting the task.
            if (webActivity.isSingleTask && !webActivity.isComeBack && !webActivity.isFinishing()) {
                TaskOfferManager.getInstance().handleTaskClick(webActivity, taskId);
            }
        }
    }

    /**
     * After a task was started from the list, loads the list again so it shows the new states.
     */
    public void resumeWebView(Activity activity, TaskWebView webView) {
        // A resume before the web view exists does nothing, not even the web view's own onResume.
        if (webView == null) {
            return;
        }
        // Runs in every mode, so a paused page resumes even when no reload follows.
        webView.onResume();
        if (activity instanceof WebActivity && !TextUtils.isEmpty(((WebActivity) activity).adType)
                && TaskDataManager.getStartTaskFlag()) {
            // Cleared before the reload, so the list reloads once per started task and not on
            // every later resume.
            TaskDataManager.setStartTaskFlag(false);
            webView.loadUrl(DateUtils.getTemplatePath(null, false));
        }
    }

    /**
     * The ad page goes back in its history, or closes.
     */
    public void handleBackPressed(Activity activity, TaskWebView webView) {
        // Without a web view, or with no history left, back closes the activity.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            activity.finish();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive with no bound client, or after reset, are dropped.
        if (chromeClient != null) {
            chromeClient.onFileChooserResult(requestCode, resultCode, data);
        }
    }

    /**
     * The ad page's title bar: a title view (id gameone_task_actionbar_title) the page title goes
     * to.
     */
    public ActionBar createActionBar(Activity activity) {
        ActionBar actionBar = activity.getActionBar();
        TextView title = new TextView(activity);
        // The id is how initActionBar finds this view again under getCustomView.
        title.setId(R.id.gameone_task_actionbar_title);
        // setDisplayOptions replaces all display options, so only the custom title view shows,
        // without the app title or home icon.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(title);
        return actionBar;
    }

    /**
     * Shows the task's title until the page has its own.
     */
    public void initActionBar(Activity activity, ActionBar actionBar, String taskId) {
        Task task = TaskDataStore.getInstance().getTaskById(taskId);
        // An unknown task id, or a task without content, leaves the title empty until the page's
        // own title arrives through the chrome client.
        if (task != null && task.getTaskContentBean() != null) {
            TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.gameone_task_actionbar_title);
            title.setText(task.getTaskContentBean().getTitle());
        }
    }
}
