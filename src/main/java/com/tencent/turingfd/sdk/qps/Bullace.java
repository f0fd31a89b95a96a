/*
 * Carries an int type, a byte payload and an int flags value across Android Parcels in one fixed
 * field order.
 */
package com.tencent.turingfd.sdk.qps;

import android.os.Parcel;
import android.os.Parcelable;

public class Bullace implements Parcelable {

    public static final Parcelable.Creator<Bullace> CREATOR = new Parcelable.Creator() {

        @Override
        public Object createFromParcel(Parcel parcel) {
            return new Bullace(parcel);
        }

        @Override
        public Object[] newArray(int size) {
            return new Bullace[size];
        }
    };

    public int type;
    public byte[] payload;
    public int flags;

    /**
     * Reads must follow writeToParcel's order exactly, because a Parcel is consumed sequentially.
     */
    public Bullace(Parcel parcel) {
        type = parcel.readInt();
        payload = parcel.createByteArray();
        flags = parcel.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(
            Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeByteArray(payload);
        // this.flags writes the field, which the unused flags parameter shadows.
        dest.writeInt(this.flags);
    }
}
