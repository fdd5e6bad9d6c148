/*
 * Close-button handler that only logs and dismisses, leaving all reporting to the dialog's dismiss
 * listener.
 */
package app.task;

import android.app.Activity;
import android.app.Dialog;

/**
 * The task dialog's close button listener: dismisses the dialog, so its dismiss listener reports
 * the close.
 */
class TaskDialogClickListener implements TaskDialogListener {
    final TaskManager manager;
    final Activity context;
    final String enterType;

    TaskDialogClickListener(TaskManager manager, Activity context, String enterType) {
        this.manager = manager;
        this.context = context;
        this.enterType = enterType;
    }

    @Override
    public void onClick(Dialog dialog, Task taskBean, boolean confirmed) {
        DebugLog.info(TaskManager.TAG + " close task dialog, enterType:" + enterType);
        // Neither taskBean nor confirmed is consulted: every click just dismisses the dialog.
        dialog.dismiss();
    }
}
