/*
 * Keeps the given array itself, not a copy.
 */
package app.task;

/**
 * A downloaded file, held in memory as the bytes the server sent.
 */
public class DownloadResult {
    public final byte[] data;

    public DownloadResult(byte[] data) {
        this.data = data;
    }
}
