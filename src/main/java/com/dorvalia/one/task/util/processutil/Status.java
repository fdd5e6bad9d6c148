/*
 * Reads /proc/PID/status once and parses the real user id from the saved text. get builds the
 * path, and the Parcel constructor restores a reading.
 */
package com.dorvalia.one.task.util.processutil;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import app.task.StatusCreator;

/**
 * /proc/PID/status: the process's "Key:\tvalue" lines.
 */
public final class Status extends ProcFile {

    public static final Parcelable.Creator CREATOR = new StatusCreator();

    private Status(String path) throws IOException {
        super(path);
    }

    /**
     * The loader is not needed: a reading holds only text.
     */
    public Status(Parcel in, ClassLoader loader) {
        super(in);
    }

    public static Status get(int pid) throws IOException {
        return new Status("/proc/" + pid + "/status");
    }

    /**
     * The real user id: the first number of the "Uid:" line.
     */
    public int getUid() {
        // Takes the text after the first "Uid:" and splits it on whitespace. The line lists real,
        // effective, saved and filesystem ids in that order, so index 0 is the real one.
        String line = content.substring(content.indexOf("Uid:") + 4).trim();
        return Integer.parseInt(line.split("\\s+")[0]);
    }
}
