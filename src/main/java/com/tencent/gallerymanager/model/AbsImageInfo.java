/*
 * Shared base for gallery media records, where type 0 marks a local file and type 1 a cloud item.
 * getKey supplies the identity that equals and hashCode use: the upper-cased path for local items
 * or the upper-cased display name for cloud items, cached once computed. Subclasses supply the
 * Glide key and the paths, and the status field drives the ready, shown, pending and success
 * checks. writeToParcel writes the type first so the shared CREATOR can pick the subclass, and
 * each subclass then reads the common fields back through the protected Parcel constructor in the
 * same order.
 */
package com.tencent.gallerymanager.model;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bumptech.glide.load.Key;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;

import java.util.ArrayList;

public abstract class AbsImageInfo implements Parcelable {
    public String path;
    public long size;
    public int width;
    public int height;
    public int orientation;
    public String displayName = "";
    public int type;
    public long modifyTime;
    public long createTime;
    public long sortTime;
    /**
     * -1 means not set, the same sentinel used by status, signFlag and cloudFileType.
     */
    public int fileType = -1;
    /**
     * -1 means not yet known; isReady treats a local item as ready only after this leaves -1,
     * while isShown reads 0, 3 or 4, isPending reads 2 and isSuccess reads 1.
     */
    public int status = -1;
    public boolean favorite;
    public int signFlag = -1;
    public int cloudFileType = -1;
    public boolean encrypted;
    public int extra;
    public long cloudId;

    public ArrayList<Integer> tagIds;
    public int sourceId;
    //地址
    public String locationName;
    public String city;
    public String district;
    public float longitude;
    public float latitude;

    public RectF rect;
    /**
     * Memoized result of getKey; once non-empty it is returned as is, so a changed path or
     * displayName needs refreshKey before hashing or comparing again.
     */
    private String cacheKey;

    public AbsImageInfo(int type) {
        this.type = type;
        tagIds = new ArrayList<>();
    }

    public abstract Key getGlideKey();

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof AbsImageInfo)) {
            return false;
        }

        AbsImageInfo info = (AbsImageInfo) obj;
        // Items match when their keys match, so a local item and a cloud item compare equal if the
        // upper-cased path equals the upper-cased display name.
        return this.getKey().equals(info.getKey());
    }

    public abstract String getDisplayPath();

    public abstract String getLocalPath();

    public abstract String getSourcePath();

    public abstract String getDisplayName();

    @Override
    public int hashCode() {
        return getKey().hashCode();
    }

    /**
     * An empty path or name returns null without caching, so a later call retries once the field
     * is filled; for a type other than 0 or 1 whatever is cached is returned. Example: local path
     * "/dcim/a.jpg" gives "/DCIM/A.JPG".
     */
    public String getKey() {
        if (!TextUtils.isEmpty(cacheKey)) {
            return cacheKey;
        }
        if (type == 0) {
            if (!TextUtils.isEmpty(path)) {
                cacheKey = path.toUpperCase();
            } else {
                return null;
            }
        } else if (type == 1) {
            if (!TextUtils.isEmpty(displayName)) {
                cacheKey = displayName.toUpperCase();
            } else {
                return null;
            }
        }

        return cacheKey;
    }

    public boolean isCloud() {
        return type == 1;
    }

    public boolean isLocal() {
        return type == 0;
    }

    /**
     * Cloud items count as ready at once; local ones only after status has been assigned.
     */
    public boolean isReady() {
        if (type == 1) {
            return true;
        } else if (type == 0 && status != -1) {
            return true;
        }
        return false;
    }

    public boolean isShown() {
        return status == 0
                || status == 3
                || status == 4;
    }


    public boolean isPending() {
        return status == 2;
    }

    public boolean isSuccess() {
        return status == 1;
    }

    /** Backed up to the cloud: the backup status reached success. */
    public boolean isBackedUp() {
        return isSuccess();
    }


    public int describeContents() {
        return 0;
    }

    protected void setType(int type) {
        this.type = type;
    }


    /**
     * Recomputes the cached key from the current path or display name; when that source is empty
     * the old key is kept.
     */
    public void refreshKey() {
        if (this.type == 0) {
            if (!TextUtils.isEmpty(path)) {
                cacheKey = path.toUpperCase();
            } else {
                return;
            }
        } else if (this.type == 1) {
            if (!TextUtils.isEmpty(displayName)) {
                cacheKey = displayName.toUpperCase();
            } else {
                return;
            }
        }
    }


    /**
     * Expects the leading type int to be consumed already by the caller (see CREATOR); reads must
     * follow the exact order of writeToParcel, and sortTime and rect are not restored, while extra
     * is left to subclasses.
     */
    protected AbsImageInfo(Parcel in) {
        path = in.readString();
        size = in.readLong();
        width = in.readInt();
        height = in.readInt();
        createTime = in.readLong();
        modifyTime = in.readLong();
        latitude = in.readFloat();
        longitude = in.readFloat();
        orientation = in.readInt();
        displayName = in.readString();
        fileType = in.readInt();
        sourceId = in.readInt();
        tagIds = new ArrayList<>();
        in.readList(tagIds, getClass().getClassLoader());
        locationName = in.readString();
        city = in.readString();
        district = in.readString();
        status = in.readInt();
        favorite = (in.readInt() == 1) ? true : false;
        cacheKey = in.readString();
        cloudId = in.readLong();
        signFlag = in.readInt();
        encrypted = in.readByte() != 0;
        cloudFileType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(type);
        out.writeString(path);
        out.writeLong(size);
        out.writeInt(width);
        out.writeInt(height);
        out.writeLong(createTime);
        out.writeLong(modifyTime);
        out.writeFloat(latitude);
        out.writeFloat(longitude);
        out.writeInt(orientation);
        out.writeString(displayName);
        out.writeInt(fileType);
        out.writeInt(sourceId);
        // Replaces a null list on this object itself, so writeList always receives a list and the
        // reader gets one back.
        if (tagIds == null) {
            tagIds = new ArrayList<>();
        }
        out.writeList(tagIds);
        out.writeString(locationName);
        out.writeString(city);
        out.writeString(district);
        out.writeInt(status);
        out.writeInt((favorite ? 1 : 0));
        // The cached key travels with the object, so the copy does not recompute it.
        out.writeString(cacheKey);
        out.writeLong(cloudId);
        out.writeInt(signFlag);
        out.writeByte((byte) (encrypted ? 1 : 0));
        out.writeInt(cloudFileType);
    }

    public static final Creator<AbsImageInfo> CREATOR = new Creator<AbsImageInfo>() {
        public AbsImageInfo createFromParcel(Parcel in) {
            // Reads the type written first and dispatches on it; 1 and any value other than 0 both
            // build a cloud record.
            int type = in.readInt();
            new StringBuilder().append("------------type=").append(type);

            switch (type) {
                case 0:
                    return new ImageInfo(in);
                case 1:
                    return new CloudImageInfo(in);

            }
            return new CloudImageInfo(in);
        }

        public AbsImageInfo[] newArray(int size) {
            return new AbsImageInfo[size];
        }
    };
}
