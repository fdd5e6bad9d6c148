/*
 * Passes the service it was given to TaskCheckService.runCheckLoop, so the loop runs on whichever
 * thread starts this runnable.
 */
package app.task;

import com.dorvalia.one.task.service.TaskCheckService;

/**
 * The worker thread of TaskCheckService: runs its check loop.
 */
public class CheckServiceRunnable implements Runnable {

    final TaskCheckService service;

    public CheckServiceRunnable(TaskCheckService service) {
        this.service = service;
    }

    @Override
    public void run() {
        TaskCheckService.runCheckLoop(service);
    }
}
