/*
 * Parcelable creator that rebuilds ParcelImpl objects from a Parcel and allocates ParcelImpl
 * arrays when the framework unparcels collections.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.versionedparcelable.ParcelImpl;

public final class ParcelImplCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        return new ParcelImpl(parcel);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        // Slots start null for the framework to fill.
        return new ParcelImpl[size];
    }
}
