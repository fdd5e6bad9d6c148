/*
 * Queues template downloads on one worker thread and passes each outcome to a TaskCallbackWrapper
 * bound to the task and branch. With a single-thread executor, downloads run strictly in the order
 * downTemplate was called, and the callbacks run on that thread.
 */
package app.task;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads template zips one at a time on a background thread. Each result goes through a
 * TaskCallbackWrapper to TaskTemplateManager, which saves and unzips it.
 */
public class TaskDownManager {
    private static String tag = "TaskDownManager";
    private static TaskDownManager instance = new TaskDownManager();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static TaskDownManager getInstance() {
        return instance;
    }

    /**
     * Fetches the branch's template from the server; the task and branch come back with the result.
     */
    public void downTemplate(Task task, TaskBranch taskBranch) {
        // The URL is worked out on the caller's thread when the download is queued, not when it
        // runs.
        final DownloadRequest request = new DownloadRequest(TaskTemplateManager.getInstance().getTemplateUrl(taskBranch));
        final TaskCallback callback = new TaskCallbackWrapper(task, taskBranch, TaskTemplateManager.getInstance());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                byte[] data = HttpHelper.getInstance().getBytes(request.url);
                // getBytes gives null on failure, which becomes an IOException for onError;
                // onResponse is then not called.
                if (data == null) {
                    TaskLog.error(tag + " download failed:" + request.url);
                    callback.onError(request, new IOException("download failed: " + request.url));
                    return;
                }
                callback.onResponse(new DownloadResult(data));
            }
        });
    }
}
