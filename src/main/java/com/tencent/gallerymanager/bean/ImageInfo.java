/*
 * Represents an image from the device's local media store, adding media-store fields such as
 * mediaId, bucket and mime type to the base metadata. Both display paths are just the file path,
 * and the Glide cache key combines path, size and rotation. isSameImage matches this image's
 * uniqueKey against another image's path or keys. filterImages extracts local images from a mixed
 * list.
 */
package com.tencent.gallerymanager.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bumptech.glide.signature.ObjectKey;
import com.bumptech.glide.load.Key;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地图像
 * 封装有关本地图的必要信息和方法
 */

public class ImageInfo extends AbsImageInfo {
    public int mediaId = -1;
    // 图像的加入到本地图库的时间
    public long timestamp;
    // 图像的mime信息
    public String mimeType;
    // 图像的朝向
    public int orientation;

    // 图像图集的id
    public int bucketId;

    // 图像所属的图集名称
    public String bucketName;

    /**
     * Sets sourceType to 0, marking the image local.
     */
    public ImageInfo() {
        super(0);
    }

    /**
     * After super, reads timestamp, mimeType, orientation, mediaId, bucketId and bucketName in the
     * order writeToParcel writes them.
     */
    protected ImageInfo(Parcel in) {
        super(in);
        timestamp = in.readLong();
        mimeType = in.readString();
        orientation = in.readInt();
        mediaId = in.readInt();
        bucketId = in.readInt();
        bucketName = in.readString();
    }

    /**
     * 判断两个图像是否是一个图像，
     * 用本图的唯一标识与目标图的路径（本地图）或唯一标识、备用标识（云端图）比较
     */
    public boolean isSameImage(AbsImageInfo target) {
        boolean result = false;
        // An image without a uniqueKey matches nothing.
        if (TextUtils.isEmpty(this.uniqueKey)) {
            return result;
        }

        if (target == null) {
            return result;
        }

        // A local target's path is compared with this uniqueKey, ignoring case. For a cloud
        // target, a match on either uniqueKey or alternateKey counts. A target that is neither
        // local nor cloud never matches.
        if (target.isLocal()) {
            if (!TextUtils.isEmpty(target.path)) {
                result = this.uniqueKey.equalsIgnoreCase(target.path);
            }
        } else if (target.isCloud()) {
            CloudImageInfo cloudInfo = (CloudImageInfo) target;
            if ((!TextUtils.isEmpty(cloudInfo.uniqueKey) && this.uniqueKey.equalsIgnoreCase(cloudInfo.uniqueKey))
                    || (!TextUtils.isEmpty(cloudInfo.alternateKey) && this.uniqueKey.equalsIgnoreCase(cloudInfo.alternateKey))) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public String getThumbPath() {
        return path;
    }

    @Override
    public String getPreviewPath() {
        return path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public Key getCacheKey() {
        // Concatenated as text: path /a.jpg, size 2048 and rotation 90 give /a.jpg204890. A file
        // whose size or rotation changes therefore gets a fresh cache entry.
        return new ObjectKey(path + fileSize + rotation);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type int goes first for AbsImageInfo.CREATOR, and the local fields follow the base
        // ones.
        dest.writeInt(sourceType);
        super.writeToParcel(dest, flags);
        dest.writeLong(timestamp);
        dest.writeString(mimeType);
        dest.writeInt(orientation);
        dest.writeInt(mediaId);
        dest.writeInt(bucketId);
        dest.writeString(bucketName);
    }

    public static final Parcelable.Creator<ImageInfo> CREATOR = new Parcelable.Creator<ImageInfo>() {
        @Override
        public ImageInfo createFromParcel(Parcel source) {
            return new ImageInfo(source);
        }

        @Override
        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };

    /**
     * Keeps only ImageInfo instances, in list order; a null list gives an empty result. Cloud
     * entries are dropped because CloudImageInfo does not extend ImageInfo.
     */
    public static ArrayList<ImageInfo> filterImages(List<AbsImageInfo> list) {
        ArrayList<ImageInfo> infos = new ArrayList<>();
        if (list == null)
            return infos;
        for (AbsImageInfo info : list) {
            if (info instanceof ImageInfo) {
                infos.add((ImageInfo) info);
            }
        }
        return infos;
    }
}
