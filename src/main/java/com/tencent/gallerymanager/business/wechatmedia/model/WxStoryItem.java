/*
 * A story entry that can pass through an Android Parcel, holding media metadata, its items, and
 * its tags both as a list and in serialized form. writeToParcel and the Parcel constructor handle
 * the fields in exactly the same order, and the constructor reads back the sequence that was
 * written. items and selected are not written, so a parceled copy comes back with items null and
 * selected false. getTags deserializes serializedTags only when tags is null, and serializeTags
 * converts the list back to bytes for storage.
 */
package com.tencent.gallerymanager.business.wechatmedia.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.gallerymanager.module.wxmedia.util.ObjectSerializer;

import java.util.ArrayList;

public class WxStoryItem implements Parcelable{
    /**
     * Parcelable needs this public static CREATOR; it rebuilds each item through the protected
     * Parcel constructor.
     */
    public static final Creator<WxStoryItem> CREATOR = new Creator<WxStoryItem>() {
        @Override
        public WxStoryItem createFromParcel(Parcel in) {
            return new WxStoryItem(in);
        }

        @Override
        public WxStoryItem[] newArray(int size) {
            return new WxStoryItem[size];
        }
    };

    /**
     * Starts at -1 until an id is assigned.
     */
    public int mediaId = -1;//这个item的ID
    public int mediaType;
    public String name;
    public ArrayList<WxMediaItem> items;
    public int count;
    public long createTime;
    public long modifyTime;
    public long lastUpdate;
    public String path;
    public int duration;
    public String remark;
    public String location;
    public int position;
    public long fileSize;
    public int sourceType = -1;
    public byte[] serializedTags;
    public ArrayList<String> tags;
    public boolean selected = false;

    /**
     * Wraps the single item in a new list; count is stored as given and is not taken from the list
     * size.
     */
    public WxStoryItem(int type, String title, int count, long createTime, long modifyTime, String path, WxMediaItem item) {
        this.mediaType = type;
        this.name = title;
        this.count = count;
        this.createTime = createTime;
        this.modifyTime = modifyTime;
        this.path = path;
        items = new ArrayList<>();
        items.add(item);
    }

    public WxStoryItem() {
    }

    public ArrayList<String> getTags() {
        if (tags == null) {
            // Deserializes only while tags is null; if deserialize gives back null, the next call
            // tries again.
            tags = (ArrayList<String>) ObjectSerializer.deserialize(serializedTags);
        }
        return tags;
    }

    public byte[] serializeTags() {
        return ObjectSerializer.serialize(tags);
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mediaId);
        dest.writeInt(this.mediaType);
        dest.writeString(this.name);
        dest.writeInt(this.count);
        dest.writeLong(this.createTime);
        dest.writeLong(this.modifyTime);
        dest.writeString(this.path);
        dest.writeInt(this.position);
        dest.writeString(this.remark);
        // writeByteArray accepts null, and createByteArray reads it back as null.
        dest.writeByteArray(this.serializedTags);
        dest.writeInt(this.duration);
        dest.writeString(this.location);
        dest.writeLong(this.fileSize);
        dest.writeInt(this.sourceType);
        // Tags are written both as serializedTags bytes and as this string list, so both forms
        // survive the trip.
        dest.writeStringList(this.tags);
        dest.writeLong(this.lastUpdate);
    }

    /**
     * Reads must follow the order in writeToParcel field for field; adding a field to only one of
     * the two methods shifts every later read.
     */
    protected WxStoryItem(Parcel in) {
        this.mediaId = in.readInt();
        this.mediaType = in.readInt();
        this.name = in.readString();
        this.count = in.readInt();
        this.createTime = in.readLong();
        this.modifyTime = in.readLong();
        this.path = in.readString();
        this.position = in.readInt();
        this.remark = in.readString();
        this.serializedTags = in.createByteArray();
        this.duration = in.readInt();
        this.location = in.readString();
        this.fileSize = in.readLong();
        this.sourceType = in.readInt();
        this.tags = in.createStringArrayList();
        this.lastUpdate = in.readLong();
    }
}
