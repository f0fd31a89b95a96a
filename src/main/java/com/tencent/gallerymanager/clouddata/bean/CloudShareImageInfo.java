/*
 * A shared-album image record that adds a long album id and derives an album key and a
 * ShareAlbumKey from it and the album type.
 */
package com.tencent.gallerymanager.clouddata.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.gallerymanager.feedsalbum.bean.ShareAlbumKey;

/**
 * Cloud的分享图片实体
 */
public class CloudShareImageInfo extends CloudImageInfo implements Parcelable {

    // 相册id
    public long   albumId;
    /**
     * Passes albumId as the owner argument and albumType as the album argument, so an albumId of 0
     * or less gives "0_" followed by the album type.
     */
    public String albumKey() {
        return CloudAlbum.buildAlbumKey(albumId, albumType);
    }

    public ShareAlbumKey toAlbumIdentity() {
        return new ShareAlbumKey(albumId, albumType);
    }

    public CloudShareImageInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.albumId);
    }

    /**
     * Reads back the single long that writeToParcel writes.
     */
    protected CloudShareImageInfo(Parcel in) {
        this.albumId = in.readLong();
    }

    public static final Creator<CloudShareImageInfo> CREATOR = new Creator<CloudShareImageInfo>() {
        @Override
        public CloudShareImageInfo createFromParcel(Parcel source) {
            return new CloudShareImageInfo(source);
        }

        @Override
        public CloudShareImageInfo[] newArray(int size) {
            return new CloudShareImageInfo[size];
        }
    };
}
