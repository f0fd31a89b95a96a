/*
 * Describes one permission group (name, description and PermDescItem entries) as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the three fields in the same order. The
 * item list is passed through PermDescItem.CREATOR, so a null list stays null after reading.
 */
package com.tencent.gallerymanager.monitor.albumlock.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PermDescInfo implements Parcelable {
    public String groupName;
    public String groupDesc;
    public List<PermDescItem> items;

    public PermDescInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupName);
        dest.writeString(groupDesc);
        dest.writeTypedList(items);
    }

    protected PermDescInfo(Parcel in) {
        groupName = in.readString();
        groupDesc = in.readString();
        items = in.createTypedArrayList(PermDescItem.CREATOR);
    }

    public static final Parcelable.Creator<PermDescInfo> CREATOR = new Parcelable.Creator<PermDescInfo>() {
        @Override
        public PermDescInfo createFromParcel(Parcel source) {
            return new PermDescInfo(source);
        }

        @Override
        public PermDescInfo[] newArray(int size) {
            return new PermDescInfo[size];
        }
    };
}
