/*
 * Listens for system dialogs closing and acts only when the reason extra is "homekey": it logs
 * under the service's tag and sets the service's retry count back to 0.
 */
package app.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorvalia.one.task.service.TaskCheckAppInstallService;

/**
 * Registered by TaskCheckAppInstallService for ACTION_CLOSE_SYSTEM_DIALOGS. When the user goes to
 * the home screen (reason "homekey"), most likely to open the app just installed, the install
 * check's polling starts its count again.
 */
public class CloseDialogReceiver extends BroadcastReceiver {

    final TaskCheckAppInstallService service;

    public CloseDialogReceiver(TaskCheckAppInstallService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other reason, or none, is ignored; calling equals on the literal keeps a missing
        // extra from throwing.
        if ("homekey".equals(intent.getStringExtra("reason"))) {
            TaskLog.info(TaskCheckAppInstallService.getTag(service) + " home key, check again");
            TaskCheckAppInstallService.setRetryCount(service, 0);
        }
    }
}
