/*
 * Parcelable creator for Status. Both interface methods hand off to typed helpers: one builds a
 * Status from the Parcel through its two-argument constructor with null, and one allocates arrays.
 */
package app.task;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvalia.one.task.util.processutil.Status;

public final class StatusCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel source) {
        return readStatus(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newStatusArray(size);
    }

    public Status readStatus(Parcel source) {
        return new Status(source, null);
    }

    public Status[] newStatusArray(int size) {
        return new Status[size];
    }
}
