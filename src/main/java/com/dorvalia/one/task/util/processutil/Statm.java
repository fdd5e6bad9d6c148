/*
 * Reads /proc/PID/statm once through ProcFile and keeps its text. get builds the path from the
 * pid, and the Parcel constructor restores a reading. No field is parsed here, so callers split
 * content themselves.
 */
package com.dorvalia.one.task.util.processutil;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import app.task.StatmCreator;

/**
 * /proc/PID/statm: the process's memory use in pages (size, resident, shared, text, lib, data,
 * dirty).
 */
public final class Statm extends ProcFile {

    public static final Parcelable.Creator CREATOR = new StatmCreator();

    private Statm(String path) throws IOException {
        super(path);
    }

    /**
     * The loader is not needed: a reading holds only text.
     */
    public Statm(Parcel in, ClassLoader loader) {
        super(in);
    }

    public static Statm get(int pid) throws IOException {
        return new Statm("/proc/" + pid + "/statm");
    }
}
