/*
 * Parcelable creator for Statm. Both interface methods hand off to typed helpers: one builds a
 * Statm from the Parcel through its two-argument constructor with null, and one allocates arrays.
 */
package app.task;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvalia.one.task.util.processutil.Statm;

public final class StatmCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel source) {
        return readStatm(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newStatmArray(size);
    }

    public Statm readStatm(Parcel source) {
        return new Statm(source, null);
    }

    public Statm[] newStatmArray(int size) {
        return new Statm[size];
    }
}
