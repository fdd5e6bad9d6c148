/*
 * Robolectric tests that read the real /proc of the machine running them. Child processes started
 * with bash's exec -a appear there under package names, and a fake launcher entry makes such a
 * package launchable. Readings of this JVM's own process are sent through a Parcel and compared.
 * The last test toggles DebugUtils' switch file on shadowed external storage.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import com.dorvalia.one.task.util.processutil.AndroidAppProcess;
import com.dorvalia.one.task.util.processutil.ProcFile;
import com.dorvalia.one.task.util.processutil.Stat;
import com.dorvalia.one.task.util.processutil.Statm;
import com.dorvalia.one.task.util.processutil.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * RunningApps lists the launchable apps' main processes from /proc, here processes this
 * test starts under package names; the /proc readings survive a parcel; DebugUtils' switch file.
 */
@RunWith(RobolectricTestRunner.class)
public class RunningAppsTest {

    /**
     * Makes the package an installed app with a launcher activity.
     */
    public static void installLaunchable(Context context, String pkg) {
        // Registering a resolve result for the MAIN/LAUNCHER intent limited to the package makes
        // the shadow package manager report a launcher activity for it.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(launch, info);
    }

    /**
     * A process whose command line starts with the name, as an app's process does.
     */
    public static Process startNamed(String name) throws Exception {
        // exec -a replaces bash with sleep under the given argv[0], so /proc/PID/cmdline starts
        // with the name and the process lives for 30 seconds.
        Process process = new ProcessBuilder("bash", "-c", "exec -a " + name + " sleep 30").start();
        File cmdline = new File("/proc/" + process.pid() + "/cmdline");
        // The new name shows only after bash has exec'd, so this polls cmdline up to 50 times, 100
        // ms apart (about five seconds), and returns either way.
        for (int i = 0; i < 50 && !new String(Files.readAllBytes(cmdline.toPath())).startsWith(name); i++) {
            Thread.sleep(100);
        }
        return process;
    }

    @Test
    public void launchableAppMainProcessIsListed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        installLaunchable(context, "com.example.game");
        Process main = startNamed("com.example.game");
        // A ":remote" process of the same package must not be listed, since only main processes
        // count.
        Process remote = startNamed("com.example.game:remote");
        try {
            List<Long> pids = new ArrayList<>();
            for (AndroidAppProcess process : RunningApps.listRunningApps(context)) {
                pids.add((long) process.pid);
            }
            // Process.pid() returns a long, which is why the pids were widened to long above.
            assertTrue(pids.contains(main.pid()));
            assertFalse(pids.contains(remote.pid()));
            // A running main process makes its package read as in the foreground; a package with
            // no process does not.
            assertTrue(AppUtils.isPackageInForeground(context, "com.example.game"));
            assertFalse(AppUtils.isPackageInForeground(context, "com.example.other"));
        } finally {
            // Destroyed in finally so the sleepers do not outlive a failing test.
            main.destroy();
            remote.destroy();
        }
    }

    @Test
    public void procReadingsSurviveParcel() throws Exception {
        // This JVM's own process, whose /proc files exist and are readable for as long as the test
        // runs.
        int pid = (int) ProcessHandle.current().pid();
        Stat stat = Stat.get(pid);
        Stat statBack = roundTrip(stat);
        assertEquals(stat.content, statBack.content);
        // policy and getUid parse the parcelled text, so equal results show the text came back
        // intact.
        assertEquals(stat.policy(), statBack.policy());
        Status status = Status.get(pid);
        assertEquals(status.getUid(), roundTrip(status).getUid());
        Statm statm = Statm.get(pid);
        assertEquals(statm.getPath(), roundTrip(statm).getPath());
        ProcFile file = new ProcFile("/proc/" + pid + "/cmdline");
        assertEquals(file.content, roundTrip(file).content);
    }

    private static <T extends Parcelable> T roundTrip(T value) {
        Parcel parcel = Parcel.obtain();
        // writeParcelable records the class name, so readParcelable finds that class's own
        // CREATOR. The class check below confirms each subclass came back as itself.
        parcel.writeParcelable(value, 0);
        // The read must start from the beginning of what was just written.
        parcel.setDataPosition(0);
        T back = parcel.readParcelable(value.getClass().getClassLoader());
        parcel.recycle();
        assertEquals(value.getClass(), back.getClass());
        return back;
    }

    @Test
    public void debugModeNeedsMountedStorageWithSwitchFile() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The switch file is able.debug at the root of external storage.
        File switchFile = new File(Environment.getExternalStorageDirectory(), "able.debug");
        // Without the file, debug mode is off even with storage mounted. Creating the file turns
        // it on, and unmounting turns it off again with the file still present.
        assertFalse(DebugUtils.isDebugMode());
        switchFile.getParentFile().mkdirs();
        switchFile.createNewFile();
        assertTrue(DebugUtils.isDebugMode());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertFalse(DebugUtils.isDebugMode());
    }
}
