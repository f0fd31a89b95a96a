/*
 * Holds one cloud album's listing data and carries it between screens as a Parcelable. It converts
 * to and from AlbumInfo, scaling times by 1000 in each direction, and to and from CloudAlbum,
 * which keeps only eight fields. copyFrom refreshes an existing instance in place when the same
 * album arrives again and leaves its UI state untouched. The parcel constructor and writeToParcel
 * must read and write the fields in the same order.
 */
package com.tencent.gallerymanager.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.gallerymanager.glide.StringKeySignature;
import com.tencent.gallerymanager.clouddata.bean.CloudAlbum;
import com.tencent.gallerymanager.transfer.photo.model.AlbumInfo;
import com.tencent.gallerymanager.photobackup.sdk.object.UploadState;

import java.util.ArrayList;

/**
 * 云相册
 */
public class AlbumItem implements Parcelable {

    /**
     * Rebuilds items through the parcel constructor, so the parcel must have been written by
     * writeToParcel for the fields to line up.
     */
    public static final Creator<AlbumItem> CREATOR = new Creator<AlbumItem>() {
        @Override
        public AlbumItem createFromParcel(Parcel in) {
            return new AlbumItem(in);
        }

        @Override
        public AlbumItem[] newArray(int size) {
            return new AlbumItem[size];
        }
    };
    /**
     * Identity of the album: copyFrom refuses a source whose albumId differs.
     */
    public int albumId;
    /**
     * 相册标题
     */
    public String title;
    /**
     * 相册图片数量
     */
    public int imageCount;
    /**
     * 相册总大小
     */
    public long totalSize;
    /**
     * 相册最后更新时间
     */
    public long modifyTime;
    /**
     * 相册创建时间
     */
    public long createTime;
    /**
     * 相册封面
     */
    public String coverPath;
    /**
     * 相册封面网络地址
     */
    public String coverUrl;
    /**
     * 相册上传状态
     */
    public int uploadState;
    /**
     * 相册上传来源
     */
    public int sourceType;
    /**
     * 相册图片列表
     */
    public ArrayList<CloudImageInfo> images;
    /**
     * 排序方式
     */
    public int sortMode;
    public int priority;
    public int order;
    /**
     * 相册版本
     */
    public int version;
    /**
     * 相册是否不再展示
     */
    public boolean hidden;
    /**
     * 相册位置
     */
    public int position;
    public boolean selected = false; // 是否被选中
    /** Upload progress of the album's photos, and how many of them are uploaded (BackupService). */
    public int progress;
    public int uploadedCount;
    /** The entry's kind in an album picker: {@link #TYPE_CREATE} is the "new album" entry. */
    public int type;
    /**
     * Items that are not set otherwise keep type 0, which is never equal to this value.
     */
    public static final int TYPE_CREATE = -1;

    public AlbumItem() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. progress, uploadedCount and
     * type are not in the parcel, so they come back as 0, and images comes back null when a null
     * list was written.
     */
    protected AlbumItem(Parcel in) {
        this.albumId = in.readInt();
        this.title = in.readString();
        this.imageCount = in.readInt();
        this.coverPath = in.readString();
        this.coverUrl = in.readString();
        this.uploadState = in.readInt();
        this.sourceType = in.readInt();
        this.priority = in.readInt();
        this.createTime = in.readLong();
        this.modifyTime = in.readLong();
        this.totalSize = in.readLong();
        this.sortMode = in.readInt();
        this.images = in.createTypedArrayList(CloudImageInfo.CREATOR);
        this.version = in.readInt();
        this.hidden = in.readByte() != 0;
        this.position = in.readInt();
        this.selected = in.readByte() != 0;
        this.order = in.readInt();
    }

    /**
     * The image-cache key is built from coverPath alone, so it follows the cover file path rather
     * than the album.
     */
    public com.bumptech.glide.load.Key getCacheKey() {
        return new StringKeySignature(coverPath);
    }

    /**
     * Refreshes this item in place from a newer copy of the same album; a null source or a
     * different albumId leaves it unchanged. images, selected, progress, uploadedCount and type
     * are not copied, so the loaded image list and the UI state survive the refresh.
     */
    public void copyFrom(AlbumItem src) {
        if (src == null || src.albumId != this.albumId) {
            return;
        }
        this.title = src.title;
        this.imageCount = src.imageCount;
        this.coverPath = src.coverPath;
        this.coverUrl = src.coverUrl;
        this.modifyTime = src.modifyTime;
        this.createTime = src.createTime;
        this.sortMode = src.sortMode;
        this.uploadState = src.uploadState;
        this.sourceType = src.sourceType;
        this.priority = src.priority;
        this.totalSize = src.totalSize;
        this.order = src.order;
        this.version = src.version;
        this.hidden = src.hidden;
        this.position = src.position;
    }

    /**
     * True for the waiting, uploading and paused states; every other upload state, including
     * uploaded, gives false.
     */
    public boolean isUploadPending() {
        return (uploadState == UploadState.WAITING.getValue() || uploadState == UploadState.UPLOADING.getValue()
                || uploadState == UploadState.UPLOAD_PAUSE.getValue());
    }

    /**
     * 转换为本地实体，即从AlbumItem中取本地相册的非云端属性
     */
    public AlbumInfo toAlbumInfo() {
        // Only the fields below are set; uploadState, sourceType, priority, images, version,
        // hidden and position are not carried over.
        AlbumInfo albumInfo = new AlbumInfo();
        albumInfo.imageCount = imageCount;
        albumInfo.title = title;
        albumInfo.albumId = albumId;
        // Times are divided by 1000 here and multiplied by 1000 in fromAlbumInfo, so 123456789
        // becomes 123456 and returns as 123456000; the last three digits are lost on a round trip.
        albumInfo.createTime = createTime / 1000;
        albumInfo.modifyTime = modifyTime / 1000;
        albumInfo.coverPath = coverPath;
        albumInfo.coverUrl = coverUrl;
        albumInfo.totalSize = totalSize;
        albumInfo.sortMode = sortMode;
        albumInfo.order = order;
        return albumInfo;
    }

    /**
     * Returns null for a null source. uploadState is turned from its enum into the int this class
     * stores, and the upload progress goes into progress.
     */
    public static AlbumItem fromAlbumInfo(AlbumInfo info) {
        if (info == null) {
            return null;
        }
        AlbumItem albumItem = new AlbumItem();
        albumItem.albumId = info.albumId;
        albumItem.title = info.title;
        albumItem.imageCount = info.imageCount;
        albumItem.coverPath = info.coverPath;
        albumItem.coverUrl = info.coverUrl;
        albumItem.uploadState = info.uploadState.getValue();
        albumItem.sourceType = info.sourceType;
        albumItem.priority = info.priority;
        albumItem.totalSize = info.totalSize;
        albumItem.sortMode = info.sortMode;
        albumItem.order = info.order;
        // images stays null when the source has no list. Each remote entry is converted with
        // CloudImageInfo.fromRemoteInfo, so a null entry becomes a null element.
        if (info.images != null) {
            albumItem.images = new ArrayList<>();
            for (int i = 0; i < info.images.size(); i++) {
                CloudImageInfo cloudImageInfo = CloudImageInfo.fromRemoteInfo(info.images.get(i));
                albumItem.images.add(cloudImageInfo);
            }
        }
        albumItem.createTime = info.createTime * 1000;
        albumItem.modifyTime = info.modifyTime * 1000;
        albumItem.version = info.version;
        albumItem.hidden = info.hidden;
        albumItem.position = info.position;
        albumItem.progress = info.uploadProgress;
        return albumItem;
    }

    /** The album as the cloud album list keeps it (CloudAlbumDatabase). */
    public static AlbumItem fromCloudAlbum(CloudAlbum album) {
        // album must not be null. Only eight fields are filled and the rest keep their defaults;
        // modifyTime is copied without any scaling.
        AlbumItem albumItem = new AlbumItem();
        albumItem.albumId = album.getAlbumId();
        albumItem.title = album.getAlbumName();
        albumItem.imageCount = album.getPhotoCount();
        albumItem.coverPath = album.getCoverPath();
        albumItem.uploadState = album.getUploadState();
        albumItem.sourceType = album.getSourceType();
        albumItem.modifyTime = album.getUpdateTime();
        albumItem.position = album.getPosition();
        return albumItem;
    }

    /** The album as the cloud album screens take it (AlbumDetailActivity). */
    public CloudAlbum toCloudAlbum() {
        // Writes back the same eight fields that fromCloudAlbum reads, so a round trip through
        // CloudAlbum keeps exactly those fields.
        CloudAlbum album = new CloudAlbum();
        album.setAlbumId(albumId);
        album.setAlbumName(title);
        album.setPhotoCount(imageCount);
        album.setCoverPath(coverPath);
        album.setUploadState(uploadState);
        album.setSourceType(sourceType);
        album.setUpdateTime(modifyTime);
        album.setPosition(position);
        return album;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the wire format. Any field that is added, removed or moved must
        // change the parcel constructor the same way, or every later field is read into the wrong
        // member.
        dest.writeInt(this.albumId);
        dest.writeString(this.title);
        dest.writeInt(this.imageCount);
        dest.writeString(this.coverPath);
        dest.writeString(this.coverUrl);
        dest.writeInt(this.uploadState);
        dest.writeInt(this.sourceType);
        dest.writeInt(this.priority);
        dest.writeLong(this.createTime);
        dest.writeLong(this.modifyTime);
        dest.writeLong(this.totalSize);
        dest.writeInt(this.sortMode);
        dest.writeTypedList(this.images);
        dest.writeInt(this.version);
        // Booleans are written as one byte, 1 or 0, and the reader treats any non-zero byte as
        // true.
        dest.writeByte(this.hidden ? (byte) 1 : (byte) 0);
        dest.writeInt(this.position);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeInt(this.order);
    }
}
