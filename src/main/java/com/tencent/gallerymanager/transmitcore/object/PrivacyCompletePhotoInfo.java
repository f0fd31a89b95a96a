/*
 * Holds one photo record that has a privacy type, and makes it Parcelable. clone makes a copy
 * through a Parcel round trip, so it relies on writeToParcel and the Parcel constructor using the
 * same field order. equals compares file paths ignoring case and also requires equal privacy types
 * when either side's type is positive. toImageInfo copies the record into an ImageInfo.
 */
package com.tencent.gallerymanager.transmitcore.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.gallerymanager.model.ImageInfo;

/**
 * 照片信息
 */
public class PrivacyCompletePhotoInfo implements Parcelable {
    // 名称
    public String displayName = "";// 名称

    // 文件路径
    public String filePath = "";

    // 私密类型
    public int privacyType;

    // 文件大小
    public long size;// 大小

    // 文件添加时间
    public long dateTime;

    public int flags;

    public int rotation;

    // 通过 Parcel 序列化复制一份
    @Override
    public PrivacyCompletePhotoInfo clone() {
        // A new Parcel is filled, rewound to position 0 so that CREATOR reads from the start, and
        // recycled once the copy has been built from it.
        Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        PrivacyCompletePhotoInfo info = CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return info;
    }

    public ImageInfo toImageInfo() {
        ImageInfo info = new ImageInfo();
        info.displayName = this.displayName;
        info.path = this.filePath;
        info.size = this.size;
        info.createTime = this.dateTime;
        // rotation is stored in ImageInfo.status, while flags and privacyType are not carried
        // over.
        info.status = this.rotation;
        return info;
    }

    @Override

    public boolean equals(Object object) {
        if (object == null)
            return false;

        if (object instanceof PrivacyCompletePhotoInfo) {
            PrivacyCompletePhotoInfo photoInfo = (PrivacyCompletePhotoInfo) object;
            // When either object has a privacy type greater than 0, the types must match as well as
            // the paths. Otherwise only the path is compared, ignoring case. filePath must not be
            // null.
            if (privacyType > 0 || photoInfo.privacyType > 0) {
                return privacyType == photoInfo.privacyType && filePath.equalsIgnoreCase(photoInfo.filePath);
            } else {
                return filePath.equalsIgnoreCase(photoInfo.filePath);
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        // filePath is hashed ignoring case, as in equals, and 0 is returned when it is null.
        // privacyType is added.
        if (this.filePath != null) {
            // Example: path "A" with privacyType 2 folds to 'a' (97), so h is 97 and the result is
            // 97 * 31 + 2 = 3009.
            int h = 0;
            for (int i = 0; i < this.filePath.length(); i++) {
                h = 31 * h + Character.toLowerCase(Character.toUpperCase(this.filePath.charAt(i)));
            }
            return h * 31 + privacyType;
        }

        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the reads in the Parcel constructor below.
        dest.writeString(this.displayName);
        dest.writeString(this.filePath);
        dest.writeInt(this.privacyType);
        dest.writeLong(this.size);
        dest.writeLong(this.dateTime);
        dest.writeInt(this.flags);
        dest.writeInt(this.rotation);
    }

    public PrivacyCompletePhotoInfo() {
    }

    protected PrivacyCompletePhotoInfo(Parcel in) {
        this.displayName = in.readString();
        this.filePath = in.readString();
        this.privacyType = in.readInt();
        this.size = in.readLong();
        this.dateTime = in.readLong();
        this.flags = in.readInt();
        this.rotation = in.readInt();
    }

    public static final Creator<PrivacyCompletePhotoInfo> CREATOR = new Creator<PrivacyCompletePhotoInfo>() {
        @Override
        public PrivacyCompletePhotoInfo createFromParcel(Parcel source) {
            return new PrivacyCompletePhotoInfo(source);
        }

        @Override
        public PrivacyCompletePhotoInfo[] newArray(int size) {
            return new PrivacyCompletePhotoInfo[size];
        }
    };
}
