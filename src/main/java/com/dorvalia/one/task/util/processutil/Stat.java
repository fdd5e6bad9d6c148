/*
 * Reads /proc/PID/stat through ProcFile and parses the scheduling policy from the saved text. The
 * Parcel constructor rebuilds a reading without touching /proc again.
 */
package com.dorvalia.one.task.util.processutil;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import app.task.StatCreator;

/**
 * /proc/PID/stat: one line of the process's state. Its fields are counted after the name in
 * parentheses, which may itself hold spaces.
 */
public final class Stat extends ProcFile {

    public static final Parcelable.Creator CREATOR = new StatCreator();

    private Stat(String path) throws IOException {
        super(path);
    }

    /**
     * The loader is not needed: a reading holds only text.
     */
    public Stat(Parcel in, ClassLoader loader) {
        super(in);
    }

    public static Stat get(int pid) throws IOException {
        return new Stat("/proc/" + pid + "/stat");
    }

    /**
     * The scheduling policy (field 41): 0 is the normal one; Android runs a background process
     * under another where it has no cgroups.
     */
    public int policy() {
        // Cutting at the last ')' plus two skips the name and the space after it, even when the
        // name holds spaces or parentheses, so the state letter is index 0. Since fields 1 and 2
        // are the pid and the name, field 41 is index 38.
        String[] fields = content.substring(content.lastIndexOf(')') + 2).trim().split(" ");
        return Integer.parseInt(fields[38]);
    }
}
