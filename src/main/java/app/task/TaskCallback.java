/*
 * Exactly one of these methods is called per download, on TaskDownManager's worker thread.
 */
package app.task;

import java.io.IOException;

/**
 * Receives the outcome of one background download started by TaskDownManager.
 */
public interface TaskCallback {
    void onError(DownloadRequest request, IOException e);

    void onResponse(DownloadResult result);
}
