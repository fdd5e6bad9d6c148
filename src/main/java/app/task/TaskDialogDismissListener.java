/*
 * Dismiss handler that holds the task of the dialog it watches, so the close report names that
 * task.
 */
package app.task;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Runs when the user dismisses a task dialog (TaskManager.closeDialog removes it first): reports
 * the close and lets the next dialog show.
 */
class TaskDialogDismissListener implements DialogInterface.OnDismissListener {
    final TaskManager manager;
    final Activity context;
    final Task task;

    TaskDialogDismissListener(TaskManager manager, Activity context, Task task) {
        this.manager = manager;
        this.context = context;
        this.task = task;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        DebugLog.info(TaskManager.TAG + " task dialog dismissed:" + task.getId());
        TaskStatistics.reportClose(task);
        // The close is reported before resetDialog, so it is recorded before another dialog may
        // show.
        manager.resetDialog();
    }
}
