/*
 * Immutable holder of one URL string, set once in the constructor.
 */
package app.task;

/**
 * One file to fetch: the address it is downloaded from.
 */
public class DownloadRequest {
    public final String url;

    public DownloadRequest(String url) {
        this.url = url;
    }
}
