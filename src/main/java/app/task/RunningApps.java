/*
 * Builds a list of app processes by scanning /proc for numeric directories and wrapping each pid
 * in an AndroidAppProcess. It keeps only processes that pass a filter on the foreground flag, the
 * uid range, the process name, and whether the package manager has a launch intent for the
 * package. Processes that fail to load are skipped, so the result may be empty, and its order
 * follows the directory listing.
 */
package app.task;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import com.dorvalia.one.task.util.processutil.AndroidAppProcess;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RunningApps {
    public static List<AndroidAppProcess> listRunningApps(Context context) {
        List<AndroidAppProcess> processes = new ArrayList();

        File[] files = new File("/proc").listFiles();
        PackageManager pm = context.getPackageManager();
        for (File file : files) {
            if (file.isDirectory()) {
                int pid;
                try {
                    // Entries under /proc whose names are not numbers are not pids, so they are
                    // skipped.
                    pid = Integer.parseInt(file.getName());
                } catch (NumberFormatException e) {
                    continue;
                }

                try {
                    // If building the process throws InvalidProcessException or IOException, the
                    // empty catch below drops this pid and the scan goes on.
                    AndroidAppProcess process = new AndroidAppProcess(pid);
                    // keep launchable, non-system main processes (no ":" sub-process suffix)
                    if (process.foreground && (process.uid < Process.SYSTEM_UID || process.uid > 3163)
                            && !process.name.contains(":")
                            && pm.getLaunchIntentForPackage(process.getPackageName()) != null) {
                        processes.add(process);
                    }

                } catch (AndroidAppProcess.InvalidProcessException | IOException e) {
                }
            }
        }

        return processes;
    }
}
