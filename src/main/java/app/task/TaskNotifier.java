/*
 * Shows one notification for the heaviest task whose type matches showLocation, taken from
 * TaskDataManager's filtered tasks. The four TaskNotifier2 calls must run in order: the referrer
 * intent goes into the pending intent, which goes into the builder, which is then shown.
 */
package app.task;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.util.Collections;
import java.util.List;

public class TaskNotifier {

    public static void showTaskNotification(Context context, String showLocation) {
        //获取全部符合条件的任务
        List<Task> taskList = TaskDataManager.getFilteredTasks();
        if (taskList != null && taskList.size() > 0) {
            // showLocation is used here as the task type to filter on.
            List<Task> matchingTasks = TaskDataStore.getInstance().filterByTaskType(taskList, showLocation);
            if (matchingTasks != null && matchingTasks.size() > 0) {
                //按照权重值排序推送
                Collections.sort(matchingTasks, new TaskWeightComparator());
                Task firstTask = matchingTasks.get(0);
                if (firstTask != null) {

                    Intent intent = TaskNotifier2.getInstance().createReferrerIntent(context, showLocation, firstTask);
                    PendingIntent pendingIntent = TaskNotifier2.getInstance().createPendingIntent(context, intent);
                    NotificationCompat.Builder builder = TaskNotifier2.getInstance().buildNotification(context, pendingIntent, firstTask);
                    TaskNotifier2.getInstance().showNotification(context, builder);
                }
            }
        }
    }
}
