package com.tencent.ep.vip.api.privilegenew;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of VIP rights inside a {@link PrivilegePack}, drawn by the view its {@link #style}
 * picks (PrivilegeSetViewFactory).
 */
public class PrivilegeSet implements Parcelable {

    public static final Creator<PrivilegeSet> CREATOR = new Creator<PrivilegeSet>() {
        @Override
        public PrivilegeSet createFromParcel(Parcel in) {
            return new PrivilegeSet(in);
        }

        @Override
        public PrivilegeSet[] newArray(int size) {
            return new PrivilegeSet[size];
        }
    };

    public int id;
    public int style;
    public String title;
    public String primaryText;
    public String secondaryText;
    public String backgroundUrl;
    public String imageUrl;
    public String itemImageUrl;
    public String posterUrl;
    public List<PrivilegeRight> rights = new ArrayList<>();

    public PrivilegeSet() {
    }

    protected PrivilegeSet(Parcel in) {
        id = in.readInt();
        style = in.readInt();
        title = in.readString();
        primaryText = in.readString();
        secondaryText = in.readString();
        backgroundUrl = in.readString();
        imageUrl = in.readString();
        itemImageUrl = in.readString();
        posterUrl = in.readString();
        rights = in.createTypedArrayList(PrivilegeRight.CREATOR);
    }

    /** A set the pages can lay out: it carries a rights list (possibly empty). */
    public boolean isValid() {
        return rights != null;
    }

    public boolean hasRights() {
        return rights != null && !rights.isEmpty();
    }

    /** The detail page walks the set's rights, so only a set with rights has one. */
    public boolean hasDetail() {
        return hasRights();
    }

    public boolean canOpenDetail() {
        return hasDetail();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(style);
        dest.writeString(title);
        dest.writeString(primaryText);
        dest.writeString(secondaryText);
        dest.writeString(backgroundUrl);
        dest.writeString(imageUrl);
        dest.writeString(itemImageUrl);
        dest.writeString(posterUrl);
        dest.writeTypedList(rights);
    }

    @Override
    public String toString() {
        return "PrivilegeSet{id=" + id + ", style=" + style + ", title='" + title + "', rights=" + rights + '}';
    }
}
