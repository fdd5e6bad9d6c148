package app.task;

import android.app.Activity;

import com.dorvalia.one.task.TaskViewListener;

/**
 * Shows a task dialog from the main thread, for TaskManager.showDialog called from another one.
 */
class TaskViewRunnable implements Runnable {
    final TaskManager outer;
    final Activity context;
    final Task task;
    final TaskViewListener taskView;
    final String op;

    TaskViewRunnable(TaskManager outer, Activity context, Task task, TaskViewListener taskView, String op) {
        this.outer = outer;
        this.context = context;
        this.task = task;
        this.taskView = taskView;
        this.op = op;
    }

    @Override
    public void run() {
        outer.showDialog(context, task, taskView, op);
    }
}
