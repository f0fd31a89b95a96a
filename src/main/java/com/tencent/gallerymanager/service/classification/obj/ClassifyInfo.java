/*
 * Pairs one ClassifyEntry with its list of ClassifyUnit objects for transfer in a Parcel.
 * Instances are built only from a parcel, since the sole constructor reads one.
 */
package com.tencent.gallerymanager.service.classification.obj;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ClassifyInfo implements Parcelable {

    public ClassifyEntry    entry;
    public List<ClassifyUnit> units;

    protected ClassifyInfo(Parcel in) {
        entry = in.readParcelable(ClassifyEntry.class.getClassLoader());
        units = new ArrayList<>();
        // readList fills the fresh list in place, so a units list written as null arrives empty
        // rather than null. The order entry then units must match writeToParcel.
        in.readList(units, ClassifyUnit.class.getClassLoader());
    }

    public static final Creator<ClassifyInfo> CREATOR = new Creator<ClassifyInfo>() {
        @Override
        public ClassifyInfo createFromParcel(Parcel in) {
            return new ClassifyInfo(in);
        }

        @Override
        public ClassifyInfo[] newArray(int size) {
            return new ClassifyInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(entry, flags);
        dest.writeList(units);
    }
}
