/*
 * Turns cached image files into bitmaps: loadBitmap reads only what ImageCache already holds,
 * while display may download first on its own thread and then hands the bitmap to the main thread.
 */
package app.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;

/**
 * Loads images into bitmaps through the disk cache of ImageCache.
 */
public class ImageLoader {

    private static ImageLoader instance = new ImageLoader();

    public static ImageLoader getInstance() {
        return instance;
    }

    /**
     * The cached image as a bitmap; null while it is not cached. The app data's images are fetched
     * into the cache when the tasks are parsed, so this never waits for the network.
     */
    public Bitmap loadBitmap(String url) {
        File file = TextUtils.isEmpty(url) ? null : ImageCache.getInstance().getFile(url);
        // BitmapFactory.decodeFile returns null for a file it cannot decode, so a corrupt cache
        // file also gives null.
        return file != null && file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    /**
     * Loads the image in the background and sets it on the view on the main thread; the view
     * keeps what it shows if the image cannot be had.
     */
    public void display(final String url, final ImageView view) {
        new Thread(() -> {
            File file = ImageCache.getInstance().fetch(url);
            final Bitmap bitmap = file == null ? null : BitmapFactory.decodeFile(file.getPath());
            if (bitmap != null) {
                // Views may only be changed on the main thread, so the bitmap decoded on this
                // worker thread is posted through the main handler.
                AppContext.mainHandler.post(() -> view.setImageBitmap(bitmap));
            }
        }).start();
    }
}
