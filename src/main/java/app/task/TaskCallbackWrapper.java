/*
 * Adapts a TaskCallback to a TaskRequestCallback by holding the task and branch given at
 * construction and passing them along with each download error or result.
 */
package app.task;

import java.io.IOException;

public class TaskCallbackWrapper implements TaskCallback {

    private TaskRequestCallback handler;
    private Task task;
    private TaskBranch branch;

    public TaskCallbackWrapper(Task task, TaskBranch branch, TaskRequestCallback handler) {
        this.task = task;
        this.branch = branch;
        this.handler = handler;
    }

    @Override
    public void onError(DownloadRequest request, IOException e) {
        handler.onTaskRequestFailed(request, e, task, branch);
    }

    @Override
    public void onResponse(DownloadResult result) {
        handler.onTaskResponse(result, task, branch);
    }
}
