/*
 * Builds one app process record from three readings under /proc/PID. The command line gives the
 * name, and the constructor throws unless the part before the first colon is a package name. Only
 * then are Status read for the user id and Stat for the scheduling policy. A failed read or check
 * throws out of the constructor, so a built object always has all four fields set.
 */
package com.dorvalia.one.task.util.processutil;

import java.io.IOException;

import app.task.AppUtils;

/**
 * A running app's process, read from /proc/PID: its name from cmdline (the package name, with
 * ":suffix" for an app's further processes), its user id from status, and whether it runs in the
 * foreground from stat.
 */
public class AndroidAppProcess {

    public final int pid;
    public final String name;
    public final int uid;
    public final boolean foreground;

    /**
     * IOException if the process's files cannot be read (it has ended, or is not ours to read);
     * InvalidProcessException if its name is no package name (a kernel thread, a native program).
     */
    public AndroidAppProcess(int pid) throws IOException, InvalidProcessException {
        this.pid = pid;
        String cmdline = ProcFile.read("/proc/" + pid + "/cmdline");
        // cmdline separates arguments with NUL bytes, so the name is everything before the first
        // one, or the whole trimmed text when there is none.
        int end = cmdline.indexOf('\0');
        name = end < 0 ? cmdline.trim() : cmdline.substring(0, end);
        if (!AppUtils.isPackageName(getPackageName())) {
            throw new InvalidProcessException(pid);
        }
        uid = Status.get(pid).getUid();
        // Policy 0 counts as foreground; any other policy counts as background.
        foreground = Stat.get(pid).policy() == 0;
    }

    public String getPackageName() {
        // For "com.example.game:remote" this gives "com.example.game"; a name without a colon
        // comes back whole.
        return name.split(":")[0];
    }

    public static class InvalidProcessException extends Exception {
        public InvalidProcessException(int pid) {
            super("not an app process: " + pid);
        }
    }
}
