/*
 * Parcelable creator that rebuilds ProcFile objects from a Parcel and allocates ProcFile arrays.
 * The untyped interface methods hand off to the typed ones, so callers can use either.
 */
package app.task;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvalia.one.task.util.processutil.ProcFile;

public final class ProcFileCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel source) {
        return readProcFile(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newProcFileArray(size);
    }

    public ProcFile readProcFile(Parcel source) {
        return new ProcFile(source);
    }

    public ProcFile[] newProcFileArray(int size) {
        return new ProcFile[size];
    }
}
