/*
 * Describes one album (id, name, counts, cover path, timestamps, upload state) and converts it to
 * and from the upload model's AlbumInfo. Create and modify times are milliseconds here and seconds
 * in AlbumInfo, so toAlbumInfo divides them by 1000 and fromAlbumInfo multiplies them back. When
 * parcelled, only the eleven fields in writeToParcel travel; type, images and selected come back
 * at their defaults.
 */
package com.tencent.gallerymanager.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bumptech.glide.signature.ObjectKey;
import com.bumptech.glide.load.Key;
import com.tencent.sync.upload.model.AlbumInfo;
import com.tencent.sync.upload.model.UploadStatus;

import java.util.ArrayList;

public class AlbumItem implements Parcelable {
    public int albumId;
    public String name;
    public int count;
    public int uploadState;
    public int cloudCount;
    public int localCount;
    public String coverPath;
    public long createTime;
    public long modifyTime;
    public long updateTime;
    public int type;
    public int sortIndex;
    public ArrayList<CloudImageInfo> images;
    public boolean selected = false;
    public AlbumItem() {
    }

    /**
     * Reads the same eleven fields in the same order writeToParcel writes them; changing one side
     * without the other shifts every later field.
     */
    AlbumItem(Parcel in) {
        albumId = in.readInt();
        name = in.readString();
        count = in.readInt();
        coverPath = in.readString();
        uploadState = in.readInt();
        cloudCount = in.readInt();
        localCount = in.readInt();
        createTime = in.readLong();
        modifyTime = in.readLong();
        updateTime = in.readLong();
        sortIndex = in.readInt();
    }

    /**
     * Built from the cover path alone, so albums with the same cover path share one cached cover,
     * and a changed cover path yields a new cache entry.
     */
    public Key getCacheKey() {
        return new ObjectKey(coverPath);
    }

    /**
     * Copies only when the ids match; a null album or a different id leaves this one unchanged.
     * albumId, type, images and selected are never overwritten here.
     */
    public void copyFrom(AlbumItem album) {
        if (album != null) {
            if (album.albumId == albumId) {
                this.name = album.name;
                this.count = album.count;
                this.coverPath = album.coverPath;
                this.uploadState = album.uploadState;
                this.cloudCount = album.cloudCount;
                this.localCount = album.localCount;
                this.createTime = album.createTime;
                this.modifyTime = album.modifyTime;
                this.updateTime = album.updateTime;
                this.sortIndex = album.sortIndex;
            }
        }
    }

    /**
     * Counts waiting, uploading and paused states; a failed upload is not pending here, unlike
     * AbsImageInfo.isUploadPending.
     */
    public boolean isPending() {
        return uploadState == UploadStatus.WAITING.getValue() || uploadState == UploadStatus.UPLOADING.getValue() || uploadState == UploadStatus.UPLOAD_PAUSE.getValue();
    }

    public AlbumInfo toAlbumInfo() {
        AlbumInfo albumInfo = new AlbumInfo();
        albumInfo.count = count;
        albumInfo.name = name;
        albumInfo.albumId = albumId;
        // Integer division turns milliseconds into seconds and drops the remainder: createTime
        // 1500000000999 becomes 1500000000.
        albumInfo.createTime = createTime / 1000;
        albumInfo.modifyTime = modifyTime / 1000;
        albumInfo.coverPath = coverPath;
        // updateTime is passed through as is, with no unit conversion.
        albumInfo.updateTime = updateTime;
        albumInfo.type = type;
        albumInfo.sortIndex = sortIndex;
        return albumInfo;
    }

    /**
     * Returns null for a null album. uploadStatus must be non-null, because its value is read
     * directly.
     */
    public static AlbumItem fromAlbumInfo(AlbumInfo album) {
        AlbumItem createInfo = null;
        if (album == null) {
            return createInfo;
        }
        createInfo = new AlbumItem();
        createInfo.albumId = album.albumId;
        createInfo.name = album.name;
        createInfo.count = album.count;
        createInfo.coverPath = album.coverPath;
        createInfo.uploadState = album.uploadStatus.getValue();
        createInfo.cloudCount = album.cloudCount;
        createInfo.localCount = album.localCount;
        createInfo.updateTime = album.updateTime;
        createInfo.type = album.type;
        createInfo.sortIndex = album.sortIndex;
        // images stays null when the album carries no photo list; otherwise each photo becomes a
        // CloudImageInfo through fromUploadInfo, in list order.
        if (album.photos != null) {
            createInfo.images = new ArrayList<>();
            for (int i = 0; i < album.photos.size(); i++) {
                createInfo.images.add(CloudImageInfo.fromUploadInfo(album.photos.get(i)));
            }
        }
        // Seconds back to milliseconds: 1500000000 becomes 1500000000000.
        createInfo.createTime = album.createTime * 1000;
        createInfo.modifyTime = album.modifyTime * 1000;
        return createInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(albumId);
        dest.writeString(name);
        dest.writeInt(count);
        dest.writeString(coverPath);
        dest.writeInt(uploadState);
        dest.writeInt(cloudCount);
        dest.writeInt(localCount);
        dest.writeLong(createTime);
        dest.writeLong(modifyTime);
        dest.writeLong(updateTime);
        dest.writeInt(sortIndex);
    }

    public static final Creator<AlbumItem> CREATOR = new Creator<AlbumItem>() {
        @Override
        public AlbumItem createFromParcel(Parcel source) {
            return new AlbumItem(source);
        }

        @Override
        public AlbumItem[] newArray(int size) {
            return new AlbumItem[size];
        }
    };
}
