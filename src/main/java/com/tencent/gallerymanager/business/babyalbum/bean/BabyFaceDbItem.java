/*
 * Describes one face entry of a baby: where it came from, its image key, path and SHA hash,
 * rectangle index, album and feature vector. The ClusterItem constructor sets itemType 0. The
 * image-based constructors set itemType 1 with sourceType -1 and compute imageHash with
 * BabyFaceUtils.computeFileSha1. equals treats two entries as the same face by image key, path,
 * source, item type and album. Parcelling carries every field, features included, in one fixed
 * order.
 */
package com.tencent.gallerymanager.business.babyalbum.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.tencent.gallerymanager.babyalbum.data.feed.BabyFaceUtils;
import com.tencent.gallerymanager.business.facecluster.ClusterItem;
import com.tencent.gallerymanager.model.AbsImageInfo;

import java.io.File;

public class BabyFaceDbItem implements Parcelable {
    /**
     * Starts at -1; no constructor here changes it, and only the Parcel constructor sets it.
     */
    public int faceId = -1;

    public int sourceType;

    public int clusterId;

    public int albumId;

    public float[] features;

    public String extraPath;

    public String imageHash = "";

    //相同图片人脸索引值
    public int faceIndex;

    public boolean isImage;

    public int rectIndex;

    public boolean isValid;

    public int itemType;

    // imagekey
    public String imageKey = "";

    public String imagePath = "";

    public long createTime;

    public long modifyTime;

    public BabyFaceDbItem() {

    }

    /**
     * itemId is stored as sourceType and type as clusterId. imagePath is set only when the cover
     * file exists on disk, otherwise it is "". A null item leaves every field at its default.
     */
    public BabyFaceDbItem(ClusterItem item) {
        if (item != null) {
            this.sourceType = item.itemId;
            this.clusterId = item.type;
            this.itemType = 0;//0, 标识人脸来源于cluster item
            this.albumId = -1;//itemType为0时，-1;
            this.isImage = false;//itemType为0时，false;
            this.rectIndex = -1;//itemType为0时，-1;
            if (item.coverPath != null && new File(item.coverPath).exists()) {
                this.imagePath = item.coverPath;
            } else {
                this.imagePath = "";
            }
            this.imageKey = item.path;
            // The SHA is computed only for a negative sourceType; otherwise imageHash stays "".
            if (sourceType < 0) {
                this.imageHash = BabyFaceUtils.computeFileSha1(this.imageKey);
            }
            this.createTime = System.currentTimeMillis();
            this.modifyTime = System.currentTimeMillis();
        }
    }

    /**
     * The display path serves as both the key and the source of the SHA. imagePath is left as "".
     */
    public BabyFaceDbItem(AbsImageInfo info) {
        if (info != null) {
            this.sourceType = -1;
            this.itemType = 1;//1，标识人脸来源于图片(本地图片)
            this.albumId = -1;
            this.isImage = true;
            this.rectIndex = 0;
            this.imageKey = info.getDisplayPath();
            this.imageHash = BabyFaceUtils.computeFileSha1(info.getDisplayPath());
            this.createTime = System.currentTimeMillis();
            this.modifyTime = System.currentTimeMillis();
        }
    }

    /**
     * An empty key leaves every field at its default, including itemType 0, which is the value
     * used for cluster-based entries.
     */
    public BabyFaceDbItem(String key, String imagePath, int albumId) {
        if (!TextUtils.isEmpty(key)) {
            this.sourceType = -1;
            this.itemType = 1;
            this.albumId = albumId;
            this.isImage = true;
            this.rectIndex = 0;
            this.imageKey = key;
            this.imageHash = BabyFaceUtils.computeFileSha1(key);
            this.imagePath = imagePath;
            this.createTime = System.currentTimeMillis();
            this.modifyTime = System.currentTimeMillis();
        }
    }

    /**
     * Like the albumId variant, but albumId is fixed at -1 and rectKey is kept in extraPath.
     */
    public BabyFaceDbItem(String key, String imagePath, String rectKey) {
        if (!TextUtils.isEmpty(key)) {
            this.sourceType = -1;
            this.itemType = 1;
            this.albumId = -1;
            this.extraPath = rectKey;
            this.isImage = true;
            this.rectIndex = 0;
            this.imageKey = key;
            this.imagePath = imagePath;
            this.imageHash = BabyFaceUtils.computeFileSha1(key);
            this.createTime = System.currentTimeMillis();
            this.modifyTime = System.currentTimeMillis();
        }
    }

    /**
     * Entries are equal when imageKey and imagePath match ignoring case and sourceType, itemType
     * and albumId are the same. faceId, imageHash and features are not compared. For example, keys
     * "A.JPG" and "a.jpg" with otherwise equal fields are equal. When these fields differ, the
     * result falls back to Object identity.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj != null && obj instanceof BabyFaceDbItem) {
            BabyFaceDbItem item = (BabyFaceDbItem) obj;
            if (item == this) {
                return true;
            }
            if (this.imageKey.equalsIgnoreCase(item.imageKey) &&
                    this.sourceType == item.sourceType &&
                    this.itemType == item.itemType &&
                    this.imagePath.equalsIgnoreCase(item.imagePath) &&
                    albumId == item.albumId) {
                return true;
            }
        }

        return super.equals(obj);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor. Booleans are written as one byte each, and
        // features goes last through writeFloatArray, which accepts null.
        dest.writeInt(this.faceId);
        dest.writeInt(this.sourceType);
        dest.writeInt(this.clusterId);
        dest.writeInt(this.albumId);
        dest.writeString(this.extraPath);
        dest.writeString(this.imageHash);
        dest.writeInt(this.faceIndex);
        dest.writeByte(this.isImage ? (byte) 1 : (byte) 0);
        dest.writeInt(this.rectIndex);
        dest.writeByte(this.isValid ? (byte) 1 : (byte) 0);
        dest.writeInt(this.itemType);
        dest.writeString(this.imageKey);
        dest.writeString(this.imagePath);
        dest.writeLong(this.createTime);
        dest.writeLong(this.modifyTime);
        dest.writeFloatArray(this.features);
    }

    protected BabyFaceDbItem(Parcel in) {
        this.faceId = in.readInt();
        this.sourceType = in.readInt();
        this.clusterId = in.readInt();
        this.albumId = in.readInt();
        this.extraPath = in.readString();
        this.imageHash = in.readString();
        this.faceIndex = in.readInt();
        // Any non-zero byte reads back as true.
        this.isImage = in.readByte() != 0;
        this.rectIndex = in.readInt();
        this.isValid = in.readByte() != 0;
        this.itemType = in.readInt();
        this.imageKey = in.readString();
        this.imagePath = in.readString();
        this.createTime = in.readLong();
        this.modifyTime = in.readLong();
        // A null array that was written comes back as null.
        this.features = in.createFloatArray();
    }

    public static final Creator<BabyFaceDbItem> CREATOR = new Creator<BabyFaceDbItem>() {
        @Override
        public BabyFaceDbItem createFromParcel(Parcel source) {
            return new BabyFaceDbItem(source);
        }

        @Override
        public BabyFaceDbItem[] newArray(int size) {
            return new BabyFaceDbItem[size];
        }
    };
}
