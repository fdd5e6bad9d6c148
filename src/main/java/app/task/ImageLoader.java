package app.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
     * The image as a bitmap, fetched into the cache first if it is missing; null if it cannot be
     * had. Blocks while fetching.
     */
    public Bitmap loadBitmap(String url) {
        File file = ImageCache.getInstance().fetch(url);
        return file == null ? null : BitmapFactory.decodeFile(file.getPath());
    }

    /**
     * Loads the image in the background and sets it on the view on the main thread; the view
     * keeps what it shows if the image cannot be had.
     */
    public void display(final String url, final ImageView view) {
        new Thread(() -> {
            final Bitmap bitmap = loadBitmap(url);
            if (bitmap != null) {
                AppContext.mainHandler.post(() -> view.setImageBitmap(bitmap));
            }
        }).start();
    }
}
