/*
 * Routes the two broadcasts TaskReceiver passes on, by action. A package install goes to
 * TaskCheckAppInstallService, and a notification tap finds the task, makes sure it is in the day's
 * list, then opens it through TaskManager. Any other action is ignored.
 */
package app.task;

import android.content.Context;
import android.content.Intent;

import com.dorvalia.one.task.service.TaskCheckAppInstallService;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles what TaskReceiver gets: an installed package starts the install check, and a tapped
 * task notification (TaskNotifier2's "com.android.app.START_REFERRER") opens its task.
 */
public class TaskBroadcastDispatcher {

    private static TaskBroadcastDispatcher instance;
    private final String tag = "TaskBroadcastDispatcher";

    private TaskBroadcastDispatcher() {
    }

    public static TaskBroadcastDispatcher getInstance() {
        // Created lazily on the first call.
        if (instance == null) {
            instance = new TaskBroadcastDispatcher();
        }
        return instance;
    }

    public void dispatch(Context context, Intent intent) {
        // Every exception is caught and printed, so a bad intent never propagates out of the
        // receiver.
        try {
            String action = intent.getAction();
            TaskLog.info(tag + " action:" + action);
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                // The data string is "package:NAME"; the install check compares it in that form.
                Intent serviceIntent = new Intent(context, TaskCheckAppInstallService.class);
                serviceIntent.putExtra("packageNameKey", intent.getDataString());
                context.startService(serviceIntent);
            } else if ("com.android.app.START_REFERRER".equals(action)) {
                // Every app with this SDK gets the broadcast; only the one that sent it opens the task.
                if (!context.getPackageName().equals(intent.getStringExtra("packageNameKey"))) {
                    return;
                }
                // TaskNotifier picks the task from the whole pool, not only from the day's list.
                Task task = TaskDataStore.getInstance().findTaskById(TaskDataManager.getFilteredTasks(), intent.getStringExtra("id"));
                // The single-task page looks the task up in the day's list, which gets it if it lacks it.
                List<Task> currentTasks = TaskDataManager.loadCurrentTasks();
                // Looking the id up in currentTasks keeps the task from being added twice when the
                // day's list already holds it.
                if (task != null && TaskDataStore.getInstance().findTaskById(currentTasks, task.getId()) == null) {
                    // When loadCurrentTasks gave null, a new list is made that holds only this
                    // task before it is saved.
                    currentTasks = currentTasks == null ? new ArrayList<Task>() : currentTasks;
                    currentTasks.add(task);
                    TaskDataManager.saveCurrentTasks(currentTasks);
                }
                // The open is attributed to the location code TaskStatistics maps "oneTask" to.
                TaskManager.getInstance().openTask(context, task, TaskStatistics.mapLocationCode("oneTask"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
