/*
 * Reads a /proc file's whole text once, at construction, and keeps it in content. Parsing in the
 * subclasses therefore works on that snapshot and not on the live file, which may have changed or
 * vanished since. The Parcel constructor must read in the same order writeToParcel writes: path
 * first, then content.
 */
package com.dorvalia.one.task.util.processutil;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import app.task.ProcFileCreator;

/**
 * A file under /proc with the text it held when it was read. Parcelable with its text, so a
 * reading is handed on as it was taken.
 */
public class ProcFile extends File implements Parcelable {

    public static final Parcelable.Creator CREATOR = new ProcFileCreator();

    public final String content;

    /**
     * Reads the file now; IOException if it cannot be read (the process is gone, or is not ours
     * to read).
     */
    public ProcFile(String path) throws IOException {
        super(path);
        content = read(path);
    }

    public ProcFile(Parcel in) {
        super(in.readString());
        content = in.readString();
    }

    /**
     * Reads 1024-char chunks decoded as UTF-8 until end of stream. Try-with-resources closes the
     * reader even when a read throws, and an empty file gives an empty string.
     */
    static String read(String path) throws IOException {
        StringBuilder text = new StringBuilder();
        try (Reader reader = new InputStreamReader(new FileInputStream(path), "UTF-8")) {
            char[] buffer = new char[1024];
            int length;
            while ((length = reader.read(buffer)) != -1) {
                text.append(buffer, 0, length);
            }
        }
        return text.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getPath());
        dest.writeString(content);
    }
}
