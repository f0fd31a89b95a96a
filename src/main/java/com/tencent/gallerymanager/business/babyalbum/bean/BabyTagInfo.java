/*
 * Represents a baby album tag with a name, an integer value, a type and an optional set of tag
 * ids. equals matches tags on name and value only, ignoring type and ids. Parcelling carries name,
 * value and type but not tagIds, so a tag rebuilt from a Parcel has tagIds null.
 */
package com.tencent.gallerymanager.business.babyalbum.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

/**
 * BabyAlbum标签
 */

public class BabyTagInfo implements Parcelable {
    //标签名称
    public String tagName = "";
    //标签值
    public int tagValue;
    //标签类型
    public int tagType;
    public int[] tagIds;

    public BabyTagInfo() {

    }

    public BabyTagInfo(String name, int value, int type) {
        this.tagName = name;
        this.tagValue = value;
        this.tagType = type;
    }

    /**
     * Keeps the array reference itself rather than a copy. Calling with no arguments stores an
     * empty array, not null.
     */
    public void setTagIds(int... ids) {
        this.tagIds = ids;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // tagType and tagIds do not affect equality. For example, tags ("first step", 1, 0) and
        // ("first step", 1, 5) are equal. Mismatches fall back to Object identity.
        if (obj != null && obj instanceof BabyTagInfo) {
            BabyTagInfo tagInfo = (BabyTagInfo) obj;
            if (this.tagName.equals(tagInfo.tagName) && this.tagValue == tagInfo.tagValue) {
                return true;
            }
        }
        return super.equals(obj);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * tagIds is not written, so it is null after unparcelling.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.tagName);
        dest.writeInt(this.tagValue);
        dest.writeInt(this.tagType);
    }

    protected BabyTagInfo(Parcel in) {
        this.tagName = in.readString();
        this.tagValue = in.readInt();
        this.tagType = in.readInt();
    }

    public static final Creator<BabyTagInfo> CREATOR = new Creator<BabyTagInfo>() {
        @Override
        public BabyTagInfo createFromParcel(Parcel source) {
            return new BabyTagInfo(source);
        }

        @Override
        public BabyTagInfo[] newArray(int size) {
            return new BabyTagInfo[size];
        }
    };
}
