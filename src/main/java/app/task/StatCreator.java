/*
 * Parcelable creator for Stat. Both interface methods hand off to typed helpers: one builds a Stat
 * from the Parcel through its two-argument constructor with null, and one allocates arrays.
 */
package app.task;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvalia.one.task.util.processutil.Stat;

public final class StatCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel source) {
        return readStat(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newStatArray(size);
    }

    public Stat readStat(Parcel source) {
        return new Stat(source, null);
    }

    public Stat[] newStatArray(int size) {
        return new Stat[size];
    }
}
