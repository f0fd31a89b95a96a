/*
 * Holds the settings of one moment item, such as ids, media paths, language, selection, sort
 * order, type and time range, and carries them between components as a Parcelable. writeToParcel
 * and the Parcel constructor must stay in step field by field, and CREATOR rebuilds instances
 * through that constructor. Equality and hashing rest only on momentId, coverPath and musicPath.
 */
package com.tencent.gallerymanager.ui.main.moment.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.gallerymanager.model.AbsImageInfo;

import java.util.ArrayList;

public class MomentConfigItem implements Parcelable{

    /**
     * Uses the raw Creator type, so createFromParcel and newArray return Object and Object[]; both
     * forward to the typed helpers.
     */
    public static final Creator<MomentConfigItem> CREATOR = new Creator() {
        public MomentConfigItem createItem(Parcel parcel) {
            MomentConfigItem configItem = new MomentConfigItem(parcel);
            return configItem;
        }

        public MomentConfigItem[] createItemArray(int size) {
            return new MomentConfigItem[size];
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return this.createItem(source);
        }

        @Override
        public Object[] newArray(int size) {
            return this.createItemArray(size);
        }
    };

    public static short TYPE_1 = 1;
    public static short TYPE_2 = 2;
    public static short TYPE_3 = 3;
    public static short TYPE_4 = 4;
    public static short TYPE_5 = 5;
    
    public int momentId;
    /**
     * Defaults to -1 when no position has been assigned.
     */
    public int position = -1;
    public String title;
    public AbsImageInfo mediaInfo;
    public String coverPath;
    public String musicPath;
    public String previewPath;
    public String thumbPath;
    public String videoPath;
    public ArrayList<Integer> selectedImageIds = new ArrayList<>();
    public String language = "en";
    public boolean selected;
    public int sortOrder;
    public short type = TYPE_1;
    public long startTime;
    public long endTime;

    public MomentConfigItem() {
    }

    /**
     * Reads in exactly the order writeToParcel writes, including thumbPath before videoPath before
     * previewPath, which differs from declaration order. Fields not read here keep their
     * initializer values.
     */
    protected MomentConfigItem(Parcel in) {
        momentId = in.readInt();
        position = in.readInt();
        title = in.readString();
        coverPath = in.readString();
        musicPath = in.readString();
        thumbPath = in.readString();
        videoPath = in.readString();
        previewPath = in.readString();
        language = in.readString();
        selected = in.readByte() != 0;
        sortOrder = in.readInt();
        // type travels as an int and is narrowed back to short; values such as TYPE_1 to TYPE_5
        // round-trip unchanged.
        type = (short) in.readInt();
        startTime = in.readLong();
        endTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(momentId);
        dest.writeInt(position);
        dest.writeString(title);
        dest.writeString(coverPath);
        dest.writeString(musicPath);
        dest.writeString(thumbPath);
        dest.writeString(videoPath);
        dest.writeString(previewPath);
        dest.writeString(language);
        // Stored as one byte, 1 for true and 0 for false; the reader treats any non-zero byte as
        // true.
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeInt(sortOrder);
        dest.writeInt((int) type);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MomentConfigItem)) return false;

        MomentConfigItem lhs = (MomentConfigItem) o;

        if (momentId != lhs.momentId) return false;
        // Null-aware comparison: two null cover paths count as equal, but null against non-null
        // does not.
        if (coverPath != null ? !coverPath.equals(lhs.coverPath) : lhs.coverPath != null)return false;
        return musicPath != null ? musicPath.equals(lhs.musicPath) : lhs.musicPath == null;

    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal items hash alike; for example, momentId 2
        // with both paths null gives 31 * (31 * 2 + 0) + 0 = 1922.
        int result = momentId;
        result = 31 * result + (coverPath != null ? coverPath.hashCode() : 0);
        result = 31 * result + (musicPath != null ? musicPath.hashCode() : 0);
        return result;
    }
}
