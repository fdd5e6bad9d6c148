/*
 * Loads its page at construction and reports the show from onAttachedToWindow, so nothing is
 * counted until the game places the view in a window.
 */
package com.dorvalia.one.task.ui.webview;

import android.app.Activity;

import app.task.DateUtils;
import app.task.Task;
import app.task.TaskStatistics;
import app.task.TaskWebViewManager;

/**
 * The native task view (TaskManager.createNativeView): the list template's page op ("nativeRule"
 * or "nativeDesc") for the pending task, reported as shown once the game adds it to a window.
 */
public class TaskNativeWebView extends TaskWebView {

    private final Task task;

    public TaskNativeWebView(Activity context, Task task, String op) {
        super(context);
        this.task = task;
        TaskWebViewManager.getInstance().initWebView(context, this, null, null);
        loadUrl(DateUtils.getTemplatePath(null, false) + "?page=" + op);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on each attach, so a view that is removed and added again is reported again.
        TaskStatistics.showSingleTask(task, task.getEnterType());
    }
}
