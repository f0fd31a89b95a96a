package com.tencent.ep.vip.api.privilegenew;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One VIP right of a {@link PrivilegeSet}. Rights travel to the detail page in an Intent and are
 * matched there by id, so two copies of one right are equal.
 */
public class PrivilegeRight implements Parcelable {

    public static final Creator<PrivilegeRight> CREATOR = new Creator<PrivilegeRight>() {
        @Override
        public PrivilegeRight createFromParcel(Parcel in) {
            return new PrivilegeRight(in);
        }

        @Override
        public PrivilegeRight[] newArray(int size) {
            return new PrivilegeRight[size];
        }
    };

    public int id;
    public int rightId;
    public int code;
    public String name;
    public String title;
    public String subtitle;
    public String iconUrl;
    public String imageUrl;

    public PrivilegeRight() {
    }

    protected PrivilegeRight(Parcel in) {
        id = in.readInt();
        rightId = in.readInt();
        code = in.readInt();
        name = in.readString();
        title = in.readString();
        subtitle = in.readString();
        iconUrl = in.readString();
        imageUrl = in.readString();
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof PrivilegeRight && ((PrivilegeRight) o).id == id);
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(rightId);
        dest.writeInt(code);
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(iconUrl);
        dest.writeString(imageUrl);
    }

    @Override
    public String toString() {
        return "PrivilegeRight{id=" + id + ", title='" + title + "'}";
    }
}
