package app.task;

import android.app.Dialog;

/**
 * comment:

interface to notice dialog status
 */

public interface TaskDialogListener {
    /**
     * Receives the clicked dialog and the task it shows; confirmed is passed through from the caller.
     */
    void onClick (Dialog dialog, Task taskBean, boolean confirmed);
}
