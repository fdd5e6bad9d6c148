/*
 * True only when the external storage state is exactly MEDIA_MOUNTED, so a read-only mount counts
 * as not mounted.
 */
package app.task;

import android.os.Environment;

/**
 * Questions about the device's storage.
 */
public class EnvironmentUtils {

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
