/*
 * Describes a music track for a moment: type, file path, md5, file URL or online music id, with
 * preview and cover links, beat positions and a start/end range. equals checks the identifiers in
 * the order musicId, md5, legacy type, then fileUrl, and the first one that both sides have
 * decides. If none is shared, equals falls back to object identity. The copy constructor and the
 * Parcel round trip both reproduce every field, and each copy gets its own beat list.
 */
package com.tencent.gallerymanager.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

public class MomentMusicInfo implements Parcelable {
    public int type;
    public String name;
    public String path;
    public String md5;
    public String fileUrl;
    public String previewUrl;           //预览链接
    public long duration;               //时长
    /**
     * May be null until set; the copy constructor keeps a null list null.
     */
    public ArrayList<Integer> beatPoints;   //这些存储在节拍index列表

    public String musicId = "";
    public String title = "";
    public String author = "";
    public String coverUrl = "";
    public int startTime;
    public int endTime;

    public MomentMusicInfo() {
    }

    @Deprecated
    public boolean isLegacy() {
        // True for -1 and for any multiple of 100: 0, 200 and -100 are legacy, while 201 is not.
        return type == -1 || (type % 100 == 0);
    }

    public boolean isOnline() {
        // Type -3 alone is not enough; an online track also needs a music id.
        return type == -3 && !TextUtils.isEmpty(musicId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj instanceof MomentMusicInfo) {
            MomentMusicInfo tempInfo = (MomentMusicInfo) obj;
            // A key is used only when both sides have it: if only one side has a musicId, the md5
            // pair decides next.
            if (!TextUtils.isEmpty(musicId) && !TextUtils.isEmpty(tempInfo.musicId)) {
                return musicId.equals(tempInfo.musicId);
            } else if (!TextUtils.isEmpty(md5) && !TextUtils.isEmpty(tempInfo.md5)) {
                return md5.equals(tempInfo.md5);
            } else if (this.isLegacy() && tempInfo.isLegacy()) {
                return type == tempInfo.type;
            } else if (!TextUtils.isEmpty(fileUrl) && !TextUtils.isEmpty(tempInfo.fileUrl)) {
                return fileUrl.equals(tempInfo.fileUrl);
            }
            // With no shared key, only the same instance is equal.
            return super.equals(obj);
        }

        // Always false here, since obj is not a MomentMusicInfo and so cannot be this object.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // equals may match on any of several keys, so equal infos can differ in every field;
        // only a constant hash stays consistent with it.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(type);
        out.writeString(name);
        out.writeString(path);
        out.writeString(md5);
        out.writeString(fileUrl);
        out.writeString(previewUrl);
        out.writeLong(duration);
        out.writeList(beatPoints);
        out.writeString(musicId);
        out.writeString(title);
        out.writeString(author);
        out.writeString(coverUrl);
        out.writeInt(startTime);
        out.writeInt(endTime);
    }

    public MomentMusicInfo(MomentMusicInfo other) {
        // A null source leaves the defaults: empty strings for musicId, title, author and
        // coverUrl, and zero or null elsewhere.
        if (other == null) {
            return;
        }
        this.type = other.type;
        this.name = other.name;
        this.path = other.path;
        this.md5 = other.md5;
        this.fileUrl = other.fileUrl;
        this.previewUrl = other.previewUrl;
        this.duration = other.duration;
        if (other.beatPoints != null) {
            // Copied into a new list, so edits to one info's beats do not reach the other.
            this.beatPoints = new ArrayList<Integer>(other.beatPoints);
        }

        this.musicId = other.musicId;
        this.title = other.title;
        this.author = other.author;
        this.coverUrl = other.coverUrl;
        this.startTime = other.startTime;
        this.endTime = other.endTime;
    }

    protected MomentMusicInfo(Parcel in) {
        this.type = in.readInt();
        this.name = in.readString();
        this.path = in.readString();
        this.md5 = in.readString();
        this.fileUrl = in.readString();
        this.previewUrl = in.readString();
        this.duration = in.readLong();
        this.beatPoints = new ArrayList<Integer>();
        // Fills a fresh list from the slot writeToParcel used; every read here must follow the
        // write order.
        in.readList(beatPoints, Integer.class.getClassLoader());
        this.musicId = in.readString();
        this.title = in.readString();
        this.author = in.readString();
        this.coverUrl = in.readString();
        this.startTime = in.readInt();
        this.endTime = in.readInt();
    }

    public static final Parcelable.Creator<MomentMusicInfo> CREATOR = new Parcelable.Creator<MomentMusicInfo>() {
        @Override
        public MomentMusicInfo createFromParcel(Parcel source) {
            return new MomentMusicInfo(source);
        }

        @Override
        public MomentMusicInfo[] newArray(int size) {
            return new MomentMusicInfo[size];
        }
    };
}
