/*
 * Carries the arguments of one showDialog call so that it can be posted and replayed on the main
 * thread; it adds no logic of its own.
 */
package app.task;

import android.app.Activity;

import com.dorvalia.one.task.TaskViewListener;

/**
 * Shows a task dialog from the main thread, for TaskManager.showDialog called from another one.
 */
class TaskViewRunnable implements Runnable {
    final TaskManager manager;
    final Activity context;
    final Task task;
    final TaskViewListener viewListener;
    final String op;

    TaskViewRunnable(TaskManager manager, Activity context, Task task, TaskViewListener viewListener, String op) {
        this.manager = manager;
        this.context = context;
        this.task = task;
        this.viewListener = viewListener;
        this.op = op;
    }

    @Override
    public void run() {
        // The op string is passed through unchanged along with the other arguments.
        manager.showDialog(context, task, viewListener, op);
    }
}
