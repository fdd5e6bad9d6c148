/*
 * Maps an image name to its cache file and downloads missing images over HTTP through HttpHelper.
 * getFile only names the file, fetch blocks while it downloads into that file, and prefetch runs
 * fetch on a new thread for each missing image, so a caller on the main thread never waits.
 */
package app.task;

import android.text.TextUtils;

import java.io.File;

/**
 * The images of the tasks and ads, kept on disk in Constants.SHARE_IMG_DIR under
 * FileNameUtil.toFileName of the last part of their URL, where Task.getShareImgPath looks for them.
 * An image named without a scheme, such as "img/icon.png", is fetched from the SDK server:
 * "http://" + Constants.host + "/img/icon.png".
 */
public class ImageCache {

    private static ImageCache instance = new ImageCache();

    public static ImageCache getInstance() {
        return instance;
    }

    /**
     * The cache file of the image, whether or not it is there yet.
     */
    public File getFile(String url) {
        // Only the text after the last '/' names the file, so two URLs that end in the same name
        // share one file; with no '/' at all, lastIndexOf gives -1 and the whole string is used.
        return new File(Constants.SHARE_IMG_DIR + FileNameUtil.toFileName(url.substring(url.lastIndexOf('/') + 1)));
    }

    /**
     * Where the image is fetched from.
     */
    static String toUrl(String url) {
        return url.contains("://") ? url : "http://" + Constants.host + "/" + url;
    }

    /**
     * The cache file of the image, fetched now (blocking) if it is missing; null if it cannot be
     * had.
     */
    public File fetch(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        File file = getFile(url);
        // exists() short-circuits, so a cached file is returned without any download; the download
        // goes to the resolved URL but writes into the file named from the original name.
        if (file.exists() || HttpHelper.getInstance().download(toUrl(url), file)) {
            return file;
        }
        return null;
    }

    /**
     * Has a task image from the app data fetched into the cache in the background, unless it is
     * there already. An empty name is left alone.
     */
    public void prefetch(final String url) {
        if (!TextUtils.isEmpty(url) && !getFile(url).exists()) {
            new Thread(() -> fetch(url)).start();
        }
    }

    /**
     * prefetch for each name of a comma-separated list.
     */
    public void prefetchAll(String urls) {
        for (String url : AppUtils.splitToList(urls)) {
            prefetch(url);
        }
    }
}
