/*
 * Each call opens a fresh HttpURLConnection through open, moves the body with copy and disconnects
 * in finally, so no connection is reused or left open. get, getBytes and post all go through
 * request, which uses POST only when a body is given; text then decodes the bytes as UTF-8.
 * download streams straight to a file instead of memory.
 */
package app.task;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Plain blocking HTTP calls with 5 s timeouts; callers run them off the main thread. A failure
 * (no connection, or an answer other than 200) gives null or false, never an exception.
 */
public class HttpHelper {

    /**
     * Applies to connecting and to each read separately, so a slow but steady answer can take
     * longer than 5 s in total.
     */
    private static final int TIMEOUT = 5000;
    private static HttpHelper instance = new HttpHelper();

    public static HttpHelper getInstance() {
        return instance;
    }

    /**
     * The body of a GET, or null.
     */
    public String get(String url) {
        return text(request(url, null));
    }

    /**
     * The body of a GET as bytes, or null.
     */
    public byte[] getBytes(String url) {
        return request(url, null);
    }

    /**
     * POSTs body as JSON and returns the answer's body, or null.
     */
    public String post(String url, String body) {
        return text(request(url, body));
    }

    private static String text(byte[] body) {
        return body == null ? null : new String(body, StandardCharsets.UTF_8);
    }

    /**
     * Saves the body of a GET in target (its folder is made). On failure no partial file stays.
     */
    public boolean download(String url, File target) {
        HttpURLConnection conn = null;
        try {
            conn = open(url);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // The folder is made only after a 200 answer, so a failed request creates nothing.
            target.getParentFile().mkdirs();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                copy(in, out);
            }
            return true;
        } catch (IOException e) {
            DebugLog.warn("HttpHelper download failed: " + url + " " + e);
            // Removes whatever was written before the failure; a non-200 answer returns before the
            // file is opened, so an older file at that path stays.
            target.delete();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private byte[] request(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = open(url);
            // Without a body, the connection keeps HttpURLConnection's default method, GET.
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    // The body is sent as UTF-8, matching the charset in the header.
                    out.write(body.getBytes("UTF-8"));
                }
            }
            // Only 200 counts as success, so even 201 or 204 give null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                copy(in, bytes);
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            DebugLog.warn("HttpHelper request failed: " + url + " " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        return conn;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int length;
        // Copies in 8 KB chunks until read returns -1 at the end of the stream.
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
    }
}
