/*
 * Sets itself up through TaskWebViewManager and loads its page in the constructor, so it starts
 * loading as soon as it is created. addBannerView is the step that makes the banner count as
 * shown, and the view keeps its task and listener for that call.
 */
package com.dorvalia.one.task.ui.webview;

import android.app.Activity;

import com.dorvalia.one.task.TaskViewListener;

import app.task.DateUtils;
import app.task.Task;
import app.task.TaskDataManager;
import app.task.TaskStatistics;
import app.task.TaskWebViewManager;

/**
 * The banner task view (TaskManager.createBannerView): the list template's page "banner" for the
 * pending task, with the game's position handed to the page. Once its page has loaded
 * (TaskWebViewClient2) the banner counts as shown.
 */
public class TaskBannerWebView extends TaskWebView {

    private final Task task;
    private final TaskViewListener viewListener;

    public TaskBannerWebView(Activity context, Task task, int position, TaskViewListener viewListener) {
        super(context);
        this.task = task;
        this.viewListener = viewListener;
        TaskWebViewManager.getInstance().initWebView(context, this, null, null);
        // Example: position 2 loads the template path followed by "?page=banner&position=2".
        loadUrl(DateUtils.getTemplatePath(null, false) + "?page=banner&position=" + position);
    }

    /**
     * Records the banner as shown: kept as the last shown banner (TaskManager.checkLastBannerClose
     * reports its close) and reported, and the game is told.
     */
    public void addBannerView() {
        TaskDataManager.setBannerLastShowTask(task);
        TaskStatistics.showSingleTask(task, task.getEnterType());
        if (viewListener != null) {
            // The game's listener is optional; without one the show is still recorded and
            // reported.
            viewListener.onShow();
        }
    }
}
