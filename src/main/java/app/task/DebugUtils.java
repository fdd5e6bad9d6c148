/*
 * Debug mode is on only when external storage is mounted and a file named able.debug sits at its
 * root.
 */
package app.task;

import android.os.Environment;

import java.io.File;

public class DebugUtils {
	public static boolean isDebugMode() {
		if (EnvironmentUtils.isExternalStorageMounted()) {
			File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "able.debug");
			return file.exists();
		}

		return false;
	}
}
