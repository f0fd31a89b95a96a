/*
 * Holds the metadata shared by every image variant: file path, size, timestamps, dimensions, GPS,
 * rotation, grouping, album ids and upload state. Subclasses supply the display paths and the
 * Glide cache key. The int sourceType drives isLocal, isCloud and isBackedUp, and picks which
 * field getUpperKey reads. Parcel writing and reading use one fixed field order. Each subclass
 * writes its sourceType before these fields, so the shared CREATOR can read that int first, pick
 * the subclass, and let its Parcel constructor read the rest.
 */
package com.tencent.gallerymanager.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bumptech.glide.load.Key;
import com.tencent.sync.upload.model.UploadStatus;

import java.util.ArrayList;

/**
 * 图像的基础信息抽象类，封装一些必要的图像属性和方法
 */

public abstract class AbsImageInfo implements Parcelable {

    /**
     * 图像的分组标记唯一的key
     */
    public String groupKey;

    /**
     * 图像的分组名称
     */
    public String groupName;

    /**
     * 图像属于的分组父路径
     */
    public String groupPath;

    public boolean checked = false;

    /**
     * 图像的来源类型，云端或者本地（0 本地，1 云端）
     */
    protected int sourceType;

    /**
     * 图像被那些相册组包含
     */
    public ArrayList<Integer> extraIds;

    /**
     * 图像的文件绝对路径
     */
    public String path;

    /**
     * 图像的本地创建日期，单位是毫秒
     */
    public long dateTaken;

    /**
     * 文件大小
     */
    public long fileSize;

    /**
     * 图像的修改日期，单位是毫秒
     */
    public long dateModified;

    /**
     * 图片宽度
     */
    public int width;

    /**
     * 图片高度
     */
    public int height;

    /**
     * 图像的GPS经度信息
     */
    public float longitude;

    /**
     * 图像的GPS纬度信息
     */
    public float latitude;

    /**
     * 图像的旋转角度
     */
    public int rotation;

    /**
     * 图像的本地唯一的标识
     */
    public String uniqueKey = "";

    /**
     * 图像云端图集序号
     */
    public int serverIndex = -1;

    /**
     * 图像在云端图集中的相对位置
     */
    public int sortIndex;

    /**
     * 图像删除标志
     */
    public boolean deleted;

    /**
     * Starts at the NOT_UPLOAD value; the is* methods compare this int against UploadStatus values
     * rather than holding the enum.
     */
    public int uploadState = UploadStatus.NOT_UPLOAD.getValue();

    /**
     * Starts extraIds as an empty list, so callers can add ids without a null check; the Parcel
     * constructor instead takes whatever list the parcel holds.
     */
    public AbsImageInfo(int sourceType) {
        this.sourceType = sourceType;
        extraIds = new ArrayList<>();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A field added to one side must
     * go in the same place on the other, or every later read shifts. sourceType is not read here.
     */
    protected AbsImageInfo(Parcel in) {
        path = in.readString();
        fileSize = in.readLong();
        width = in.readInt();
        height = in.readInt();
        dateTaken = in.readLong();
        dateModified = in.readLong();
        latitude = in.readFloat();
        longitude = in.readFloat();
        rotation = in.readInt();
        uniqueKey = in.readString();
        serverIndex = in.readInt();
        sortIndex = in.readInt();
        // Paired with writeList on the write side; the Integer class loader lets the list's boxed
        // ids be rebuilt.
        extraIds = in.readArrayList(Integer.class.getClassLoader());
        groupKey = in.readString();
        groupName = in.readString();
        groupPath = in.readString();
        uploadState = in.readInt();
        // deleted travels as an int, and only 1 maps back to true, matching the deleted ? 1 : 0
        // write.
        deleted = in.readInt() == 1;
    }


    protected void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }


    /**
     * 获取图像的UniqueKey的大写格式的编码，空呢就为null
     */
    public String getUpperKey() {
        // Starts as null, so the result is also null for a sourceType other than 0, 1 or 2, or
        // when the chosen field is empty. For example, a local image at /sdcard/a.jpg gives
        // /SDCARD/A.JPG.
        String key = null;
        if (sourceType == 0) {
            if (!TextUtils.isEmpty(path)) {
                key = path.toUpperCase();
            }
        } else if (sourceType == 1 || sourceType == 2) {
            if (!TextUtils.isEmpty(uniqueKey)) {
                key = uniqueKey.toUpperCase();
            }
        }
        return key;
    }

    /**
     * 当前图像是否是云端图像
     */
    public boolean isCloud() {
        return sourceType == 1;
    }

    /**
     * 当前图像是否是本地图像
     */
    public boolean isLocal() {
        return sourceType == 0;
    }

    public boolean isUploading() {
        return uploadState == UploadStatus.UPLOADING.getValue();
    }

    /**
     * Waiting, failed and paused states all count as still to be uploaded; an upload in progress
     * is reported by isUploading instead.
     */
    public boolean isUploadPending() {
        return uploadState == UploadStatus.WAITING.getValue() || uploadState == UploadStatus.UPLOAD_FAIL.getValue() || uploadState == UploadStatus.UPLOAD_PAUSE.getValue();
    }

    public boolean isUploaded() {
        return uploadState == UploadStatus.UPLOADED.getValue();
    }

    public boolean isBackedUp() {
        // A cloud image counts as backed up whatever its upload state. A local one counts as soon
        // as its state has left NOT_UPLOAD, so waiting, failed and in-progress states also return
        // true.
        return sourceType == 1 || (sourceType == 0 && uploadState != UploadStatus.NOT_UPLOAD.getValue());
    }

    /**
     * 获图像的缩率图的显示地址
     */
    public abstract String getThumbPath();

    /**
     * 获取图像的预析的显示地址
     */
    public abstract String getPreviewPath();

    /**
     * 获取图像的缓存键值，用于缓存管理
     */
    public abstract Key getCacheKey();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields only; subclasses write their sourceType int before calling this and append
        // their own fields after it.
        dest.writeString(path);
        dest.writeLong(fileSize);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(dateTaken);
        dest.writeLong(dateModified);
        dest.writeFloat(latitude);
        dest.writeFloat(longitude);
        dest.writeInt(rotation);
        dest.writeString(uniqueKey);
        dest.writeInt(serverIndex);
        dest.writeInt(sortIndex);
        dest.writeList(extraIds);
        dest.writeString(groupKey);
        dest.writeString(groupName);
        dest.writeString(groupPath);
        dest.writeInt(uploadState);
        dest.writeInt(deleted ? 1 : 0);
    }

    public static final Creator<AbsImageInfo> CREATOR = new Creator<AbsImageInfo>() {
        @Override
        public AbsImageInfo createFromParcel(Parcel source) {
            AbsImageInfo createInfo = null;
            // 子类在写入父类数据前先写入来源类型
            int primaryType = source.readInt();
            // Type 0 builds ImageInfo, 1 CloudImageInfo and 2 PrivacyImageInfo. Any other value
            // returns null after the type int has already been consumed.
            if (primaryType == 0) {
                createInfo = new ImageInfo(source);
            } else if (primaryType == 1) {
                createInfo = new CloudImageInfo(source);
            } else if (primaryType == 2) {
                createInfo = new PrivacyImageInfo(source);
            }
            return createInfo;
        }

        @Override
        public AbsImageInfo[] newArray(int size) {
            return new AbsImageInfo[size];
        }
    };
}
