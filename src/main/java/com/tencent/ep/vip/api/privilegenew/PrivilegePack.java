/*
 * Holds one privilege pack (id, title, platform and type codes, three text fields, a list of
 * PrivilegeSet entries and a product id) and carries it across Android Parcels. writeToParcel and
 * the Parcel constructor must handle the fields in the same order, because a Parcel stores values
 * by position, not by name.
 */
package com.tencent.ep.vip.api.privilegenew;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PrivilegePack implements Parcelable {

    /**
     * Lets the framework rebuild packs, and arrays of packs, from a Parcel by calling the
     * protected Parcel constructor.
     */
    public static final Creator<PrivilegePack> CREATOR = new Creator<PrivilegePack>() {
        @Override
        public PrivilegePack createFromParcel(Parcel in) {
            return new PrivilegePack(in);
        }

        @Override
        public PrivilegePack[] newArray(int size) {
            return new PrivilegePack[size];
        }
    };
    public int id;
    public String title;
    public int platforms;
    public int type;
    public String comment;
    public String desc;
    /**
     * Starts as an empty list for packs built with the no-argument constructor, so callers can add
     * sets without a null check.
     */
    public List<PrivilegeSet> sets = new ArrayList<>();
    public int productId;

    public PrivilegePack() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: int, string, int, int, string, string,
     * typed list, int; changing one side alone shifts every later field.
     */
    protected PrivilegePack(Parcel in) {
        id = in.readInt();
        title = in.readString();
        platforms = in.readInt();
        type = in.readInt();
        comment = in.readString();
        desc = in.readString();
        // Replaces the default list with one built by PrivilegeSet.CREATOR; if sets was null when
        // written, the standard Parcel typed-list calls give null back here.
        sets = in.createTypedArrayList(PrivilegeSet.CREATOR);
        productId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "PrivilegePack{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", platforms=" + platforms +
                ", type=" + type +
                ", comment='" + comment + '\'' +
                ", desc='" + desc + '\'' +
                ", sets=" + sets +
                ", productId=" + +productId +
                '}';
    }

    /**
     * Writes in the same order the Parcel constructor reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeInt(platforms);
        dest.writeInt(type);
        dest.writeString(comment);
        dest.writeString(desc);
        dest.writeTypedList(sets);
        dest.writeInt(productId);
    }
}
