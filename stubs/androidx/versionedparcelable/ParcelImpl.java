/*
 * Stand-in for androidx.versionedparcelable.ParcelImpl: the served library builds it from a Parcel
 * only inside its own package, and ParcelImplCreator builds it from outside. This one carries the
 * bytes of a versioned parcelable: it reads them as one byte array and writes them back the same
 * way.
 */
package androidx.versionedparcelable;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelImpl implements Parcelable {
    public final byte[] data;

    public ParcelImpl(Parcel parcel) {
        this.data = parcel.createByteArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(this.data);
    }
}
