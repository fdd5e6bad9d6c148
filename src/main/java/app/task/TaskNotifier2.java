/*
 * Turns a task into a system notification whose tap sends a broadcast back to the app. Callers
 * chain the methods in order: createReferrerIntent builds the broadcast intent,
 * createPendingIntent wraps it, buildNotification fills a builder from the task's content bean,
 * and showNotification posts it. buildNotification returns null for a task without content, and
 * showNotification does nothing with a null builder, so such a task never reaches the notification
 * manager.
 */
package app.task;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;

public class TaskNotifier2 {

    private static TaskNotifier2 instance = new TaskNotifier2();

    private TaskNotifier2(){}

    public static TaskNotifier2 getInstance(){
        if(instance == null){
            instance = new TaskNotifier2();
        }
        return instance;
    }

    /**
     * The extras carry what the receiver of the click broadcast needs: the ad type, the task id,
     * the branch the task is currently on, and the package of the app that posted the
     * notification.
     */
    public Intent createReferrerIntent(Context context, String adType, Task task){
        Intent intent = new Intent("com.android.app.START_REFERRER");
        String taskId = task.getId();
        String packageName = context.getPackageName();
        Task.TaskBranchType branchType = task.getNowTaskBranch();
        intent.putExtra("adTypeKey",adType);
        intent.putExtra("id",taskId);
        intent.putExtra("patchKey",branchType);
        intent.putExtra("packageNameKey",packageName);
        return intent;
    }

    public PendingIntent createPendingIntent(Context context, Intent intent){
        // The request code comes from the clock. FLAG_UPDATE_CURRENT makes a pending intent that
        // matches an existing one replace that one's extras with this intent's.
        return PendingIntent.getBroadcast(context, (int)System.currentTimeMillis()/1000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    /**
     * When the task has no content bean, null is returned and nothing is shown.
     */
    public NotificationCompat.Builder buildNotification(Context context, PendingIntent pendingIntent, Task task){
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        TaskContent taskContentBean = task.getTaskContentBean();
        if(taskContentBean != null) {
            int smallIconId = android.R.drawable.star_on;
            Bitmap largeIcon = ImageLoader.getInstance().loadBitmap(taskContentBean.getIcon());
            builder.setContentIntent(pendingIntent);
            //set icon
            builder.setLargeIcon(largeIcon);
            builder.setSmallIcon(smallIconId);
            builder.setTicker("");
            builder.setContentTitle(taskContentBean.getTitle());
            builder.setContentText(taskContentBean.getSdesc());
            builder.setAutoCancel(true);
            builder.setPriority(Notification.PRIORITY_MAX);
            //no default sound, vibration or lights
            builder.setDefaults(0);
            builder.setWhen(System.currentTimeMillis());
        }
        return taskContentBean != null ? builder : null;
    }


    public void showNotification(Context context, NotificationCompat.Builder builder) {
        if (context != null && builder != null) {
            Notification notification = builder.build();
            // The id also comes from the clock, and a later notify with an id that is already
            // shown replaces that notification instead of adding a new one.
            int notifyId = (int)System.currentTimeMillis()/1000;
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notifyId, notification);
        }
    }

}
