/*
 * Receives a task branch download outcome: either the failed request with its IOException, or the
 * result.
 */
package app.task;

import java.io.IOException;

/**
 * comment:下载请求回调接口
 */

public interface TaskRequestCallback {
    void onTaskRequestFailed(DownloadRequest downloadRequest, IOException e, Task taskBean, TaskBranch taskBranch);

    void onTaskResponse(DownloadResult downloadResult, Task taskBean, TaskBranch taskBranch);
}
