package app.task;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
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
        final DownloadRequest request = new DownloadRequest(TaskTemplateManager.getInstance().getTemplateUrl(taskBranch));
        final TaskCallback callback = new TaskCallbackWrapper(task, taskBranch, TaskTemplateManager.getInstance());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                DownloadResult result;
                try {
                    result = new DownloadResult(fetch(request.url));
                } catch (IOException e) {
                    TaskLog.error(tag + " download failed:" + request.url + " " + e.getMessage());
                    callback.onError(request, e);
                    return;
                }
                callback.onResponse(result);
            }
        });
    }

    /**
     * The whole body of a 200 answer; any other status is an IOException.
     */
    private byte[] fetch(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            InputStream in = conn.getInputStream();
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, length);
            }
            in.close();
            return bytes.toByteArray();
        } finally {
            conn.disconnect();
        }
    }
}
