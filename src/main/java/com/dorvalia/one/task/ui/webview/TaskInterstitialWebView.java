/*
 * Builds the whole dialog in its constructor: a task web view loading the requested page, with a
 * close label at its top end corner, in a frame sized to fill the window. The close label goes
 * through the caller's TaskDialogListener rather than dismissing the dialog itself. The game's
 * TaskViewListener hears onShow and onClose from the dialog's start and stop.
 */
package com.dorvalia.one.task.ui.webview;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorvalia.one.R;
import com.dorvalia.one.task.TaskViewListener;

import app.task.DateUtils;
import app.task.Task;
import app.task.TaskDialogListener;
import app.task.TaskWebViewManager;

/**
 * The task dialog (TaskManager.showTaskByDialog / showInterstitialTask): the list template's page
 * op ("dialogRule", "dialogDesc", "interstitialVerRule", "interstitialDesc") full screen over the
 * game, with a close button. The page shows the pending task from offer/getShowLocationTaskData
 * and starts it with offer/startExcuteTask, which closes the dialog.
 */
public class TaskInterstitialWebView extends Dialog {

    private final TaskViewListener viewListener;

    /**
     * @param type the page's layout variant, 0 or 1, handed to the page as "type"
     */
    public TaskInterstitialWebView(Activity context, int type, final Task task, final TaskDialogListener listener,
                                   TaskViewListener viewListener, String op) {
        super(context, R.style.taskDialog);
        this.viewListener = viewListener;
        TaskWebView webView = new TaskWebView(context);
        TaskWebViewManager.getInstance().initWebView(context, webView, null, null);
        // Example: op "dialogRule" with type 1 loads the template path followed by
        // "?page=dialogRule&type=1".
        webView.loadUrl(DateUtils.getTemplatePath(null, false) + "?page=" + op + "&type=" + type);
        TextView close = new TextView(context);
        close.setText(R.string.gameone_close);
        close.setPadding(24, 24, 24, 24);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes false as the listener's third argument; the dialog does not dismiss
                // itself here, so that is left to the listener.
                listener.onClick(TaskInterstitialWebView.this, task, false);
            }
        });
        FrameLayout root = new FrameLayout(context);
        root.addView(webView);
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);
        // Makes the dialog window fill the screen rather than wrap its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (viewListener != null) {
            viewListener.onShow();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (viewListener != null) {
            // Runs on every stop of the dialog, so any dismissal reports onClose, not only the
            // close label.
            viewListener.onClose();
        }
    }
}
