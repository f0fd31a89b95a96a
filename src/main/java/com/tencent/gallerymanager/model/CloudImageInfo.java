/*
 * Describes one image that may live locally, in the cloud, or both, and converts it to and from
 * the upload and remote records. Each path getter checks the local file on disk first and falls
 * back to a stored address, so results change when the file is deleted. Identity is the owner id
 * plus the file name compared without case, and hashCode is kept in step through
 * caseInsensitiveHash. Parceling writes the parent's fields first, then this class's fields in a
 * fixed order that the parcel constructor mirrors.
 */
package com.tencent.gallerymanager.model;

import android.media.ExifInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tencent.gallerymanager.glide.StringKeySignature;
import com.tencent.gallerymanager.photobackup.sdk.object.LocationInfo;
import com.tencent.gallerymanager.photobackup.sdk.object.RemoteImageInfo;
import com.tencent.gallerymanager.photobackup.sdk.object.UploadImageInfo;
import com.tencent.gallerymanager.photobackup.sdk.object.UploadState;

import java.io.File;
import java.util.ArrayList;

public class CloudImageInfo extends AbsImageInfo implements Parcelable {

    /**
     * Part of identity: equals, hashCode and getUniqueKey all combine it with the file name.
     */
    public int ownerId;
    /**
     * Set from the remote record's local path in fromRemoteInfo; none of the path getters read it.
     */
    public String originalPath;
    /**
     * 显示名称
     */
    public String customName = "";
    /**
     * 缩略图网络地址
     */
    public String thumbnailPath;
    /**
     * 预览图网络地址
     */
    public String previewPath;

    /**
     * 扩展信息
     */
    public String extraInfo;

    /**
     * 小图地址
     */
    public String smallPath;
    /**
     * 增加时间
     */
    public long dateAdded;

    /**
     * 是否上锁
     */
    public boolean locked = false;

    /**
     * 质量
     */
    public int quality;

    /**
     * 标志是否是收藏
     */
    public int favorite = -1;

    /**
     * Carried through the parcel, but not copied by copyFrom or set by any of the conversions.
     */
    public int retryCount = 0;

    /**
     * 文件名
     */
    public String fileName;
    /**
     * 所在目录
     */
    public String folder;
    /**
     * 文件类型
     */
    public String mimeType;
    /**
     * 图片标签列表
     */
    public ArrayList<Integer> tags;
    /**
     * 是否私密
     */
    public boolean isSecret;
    /**
     * 私密等级
     */
    public int secretLevel;
    /**
     * 设备类型
     */
    public int deviceType;
    /**
     * 上传状态
     */
    public int uploadState = UploadState.NOT_UPLOAD.getValue();
    /**
     * 原图网络地址
     */
    public String remoteUrl;
    /**
     * remoteHash and remoteKey come from the remote record and are kept by copyFrom; remoteUrl is
     * not copied there.
     */
    public String remoteHash;
    public String remoteKey;

    /**
     * Records built without a parcel pass 1 to the parent, while the parcel constructor lets the
     * parent read its own state.
     */
    public CloudImageInfo() {
        super(1);
    }

    /**
     * super(in) must come first because writeToParcel writes the parent's fields first; the reads
     * below then follow writeToParcel's order one for one. The -1 initializer of compressMode runs
     * before this body, so the parcelled value replaces it.
     */
    protected CloudImageInfo(Parcel in) {
        super(in);
        this.customName = in.readString();
        this.originalPath = in.readString();
        this.thumbnailPath = in.readString();
        this.previewPath = in.readString();
        this.smallPath = in.readString();
        this.extraInfo = in.readString();
        this.ownerId = in.readInt();
        this.dateAdded = in.readLong();
        this.quality = in.readInt();
        this.favorite = in.readInt();
        this.locked = in.readByte() != 0;
        this.retryCount = in.readInt();
        this.fileName = in.readString();
        this.folder = in.readString();
        this.mimeType = in.readString();
        // The list is created before readList fills it, so tags is never null after unparcelling;
        // the class loader resolves the boxed Integer entries.
        this.tags = new ArrayList<>();
        in.readList(this.tags, getClass().getClassLoader());
        this.isSecret = in.readByte() != 0;
        this.secretLevel = in.readInt();
        this.deviceType = in.readInt();
        this.uploadState = in.readInt();
        this.remoteUrl = in.readString();
        this.remoteHash = in.readString();
        this.remoteKey = in.readString();
        this.albumId = in.readInt();
        this.compressMode = in.readInt();
        this.failReported = in.readInt();
    }

    /**
     * A non-empty custom name wins over the file name: customName "Trip" with fileName "IMG_1.jpg"
     * gives "Trip", while customName "" gives "IMG_1.jpg".
     */
    @Override
    public String getDisplayName() {
        if (!TextUtils.isEmpty(customName)) {
            return customName;
        }
        return fileName;
    }

    /**
     * Joins the owner id and the display name as text, so owner 7 and name "a.jpg" give "7a.jpg".
     * Unlike equals, it keeps case and uses the custom name.
     */
    public String getUniqueKey() {
        return ownerId + getDisplayName();
    }

    /**
     * Each of these getters touches the file system on every call. The local file wins only while
     * it exists; otherwise the stored network address is returned, and that may be null.
     */
    public String getPreviewPath() {
        if (this.path != null && new File(path).exists()) {
            return path;
        }
        return previewPath;
    }

    public String getSmallPath() {
        if (this.path != null && new File(path).exists()) {
            return path;
        }
        return smallPath;
    }

    public String getThumbnailPath() {
        if (this.path != null && new File(path).exists()) {
            return path;
        }
        return thumbnailPath;
    }

    /**
     * Follows the thumbnail rule: the local file if present, else thumbnailPath.
     */
    @Override
    public String getDisplayPath() {
        return getThumbnailPath();
    }

    /**
     * Despite the name, this falls back to previewPath, a network address, when the local file is
     * missing.
     */
    @Override
    public String getLocalPath() {
        return getPreviewPath();
    }

    /**
     * The original image: the local file when it exists, else its remote address.
     */
    @Override
    public String getSourcePath() {
        if (this.path != null && new File(path).exists()) {
            return path;
        }
        return remoteUrl;
    }

    /**
     * The key is built from fileName alone, not customName, so changing the display name keeps the
     * cached image.
     */
    @Override
    public com.bumptech.glide.load.Key getGlideKey() {
        return new StringKeySignature(fileName);
    }

    /**
     * Builds the upload request. Coordinates of exactly 0,0 count as no location. A size of zero
     * or less is replaced by the file's length on disk, which needs a non-null path and gives 0
     * for a missing file. Times are divided by 1000.
     */
    public UploadImageInfo toUploadInfo() {
        UploadImageInfo uploadInfo = new UploadImageInfo();
        uploadInfo.ownerId = ownerId;
        uploadInfo.path = path;
        uploadInfo.folder = folder;
        uploadInfo.mimeType = mimeType;
        if (latitude == 0 && longitude == 0) {
            uploadInfo.hasLocation = false;
        } else {
            uploadInfo.hasLocation = true;
            uploadInfo.location = new LocationInfo();
            uploadInfo.location.latitude = latitude;
            uploadInfo.location.longitude = longitude;
        }
        uploadInfo.tags = new ArrayList<>();
        if (tags != null && tags.size() > 0) {
            uploadInfo.tags.addAll(tags);
        }
        uploadInfo.isSecret = isSecret;
        uploadInfo.secretLevel = secretLevel;
        uploadInfo.deviceType = deviceType;
        // Degrees become EXIF orientation constants; any value other than 90, 180 or 270,
        // including 0, maps to ORIENTATION_NORMAL.
        switch (orientation) {
            case 90:
                uploadInfo.orientation = ExifInterface.ORIENTATION_ROTATE_90;
                break;
            case 180:
                uploadInfo.orientation = ExifInterface.ORIENTATION_ROTATE_180;
                break;
            case 270:
                uploadInfo.orientation = ExifInterface.ORIENTATION_ROTATE_270;
                break;
            default:
                uploadInfo.orientation = ExifInterface.ORIENTATION_NORMAL;
                break;
        }
        uploadInfo.fileSize = size;
        if (uploadInfo.fileSize <= 0) {
            uploadInfo.fileSize = new File(path).length();
        }
        uploadInfo.imageTime = ImageInfoUtils.getImageTime(this) / 1000;
        uploadInfo.dateAdded = dateAdded / 1000;
        // A renamed image sends its custom name as displayName and the real file name as
        // originalName. Otherwise displayName is the file name and originalName is empty, and
        // fromUploadInfo uses a non-empty originalName to undo this split.
        if (!TextUtils.isEmpty(customName)) {
            uploadInfo.displayName = customName;
            uploadInfo.originalName = fileName;
        } else {
            uploadInfo.displayName = fileName;
            uploadInfo.originalName = "";
        }
        uploadInfo.albumId = albumId;
        return uploadInfo;
    }

    /**
     * Reverses toUploadInfo for a record that comes back from the upload side, and gives null for
     * null. Location stays 0,0 unless hasLocation is set and a location object is present.
     */
    public static CloudImageInfo fromUploadInfo(UploadImageInfo info) {
        if (info == null) {
            return null;
        }
        CloudImageInfo imageInfo = new CloudImageInfo();
        imageInfo.ownerId = info.ownerId;
        imageInfo.folder = info.folder;
        imageInfo.mimeType = info.mimeType;
        if (info.hasLocation && info.location != null) {
            imageInfo.latitude = info.location.latitude;
            imageInfo.longitude = info.location.longitude;
        }
        // EXIF constants go back to degrees, and unknown constants become 0.
        switch (info.orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                imageInfo.orientation = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                imageInfo.orientation = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                imageInfo.orientation = 270;
                break;
            default:
                imageInfo.orientation = 0;
                break;
        }
        imageInfo.size = info.fileSize;
        // The 1000L literal makes the product a long, so a large seconds value cannot wrap an int.
        // modifyTime has no source of its own and takes the creation time.
        imageInfo.createTime = info.imageTime * 1000L;
        imageInfo.dateAdded = info.dateAdded * 1000L;
        imageInfo.modifyTime = imageInfo.createTime;
        imageInfo.tags = new ArrayList<>();
        if (info.tags != null && info.tags.size() > 0) {
            imageInfo.tags.addAll(info.tags);
        }
        imageInfo.isSecret = info.isSecret;
        imageInfo.secretLevel = info.secretLevel;
        imageInfo.deviceType = info.deviceType;

        // A non-empty localPath is preferred over path.
        if (!TextUtils.isEmpty(info.localPath)) {
            imageInfo.path = info.localPath;
        } else {
            imageInfo.path = info.path;
        }
        if (!TextUtils.isEmpty(info.originalName)) {
            imageInfo.fileName = info.originalName;
            imageInfo.customName = info.displayName;
        } else {
            imageInfo.fileName = info.displayName;
            imageInfo.customName = "";
        }
        imageInfo.uploadState = info.uploadState.getValue();
        imageInfo.quality = info.quality;
        imageInfo.albumId = info.albumId;

        // The boolean favourite maps to 1 or 0, so records built here never keep the field's -1
        // default.
        imageInfo.favorite = info.favorite ? 1 : 0;

        return imageInfo;
    }

    /**
     * Builds a record for an image already on the server, so uploadState is always UPLOADED and
     * quality is 100. path and originalPath both take the local path, orientation is copied as is
     * without the EXIF mapping used for upload records, and albumId is not set.
     */
    public static CloudImageInfo fromRemoteInfo(RemoteImageInfo info) {
        if (info == null) {
            return null;
        }
        CloudImageInfo imageInfo = new CloudImageInfo();
        imageInfo.ownerId = info.ownerId;
        imageInfo.path = info.localPath;
        imageInfo.folder = info.folder;
        imageInfo.mimeType = info.mimeType;
        imageInfo.thumbnailPath = info.thumbnailPath;
        imageInfo.extraInfo = info.extraInfo;
        imageInfo.smallPath = info.smallPath;
        imageInfo.previewPath = info.previewPath;

        imageInfo.orientation = info.orientation;
        imageInfo.originalPath = info.localPath;
        imageInfo.size = info.fileSize;
        imageInfo.createTime = info.dateTaken * 1000L;
        imageInfo.dateAdded = info.dateAdded * 1000L;
        imageInfo.modifyTime = imageInfo.createTime;
        // tags is always a fresh list, empty when the source has none, so later edits here do not
        // touch the remote record.
        if (info.tags != null && info.tags.size() > 0) {
            imageInfo.tags = new ArrayList<>(info.tags.size());
            imageInfo.tags.addAll(info.tags);
        } else {
            imageInfo.tags = new ArrayList<>();
        }
        imageInfo.isSecret = info.isSecret;
        imageInfo.secretLevel = info.secretLevel;

        imageInfo.deviceType = info.deviceType;

        imageInfo.latitude = info.latitude;
        imageInfo.longitude = info.longitude;
        // A non-empty fileName leads, and displayName then becomes the custom name. Otherwise
        // displayName serves as the file name and there is no custom name.
        if (!TextUtils.isEmpty(info.fileName)) {
            imageInfo.fileName = info.fileName;
            imageInfo.customName = info.displayName;
        } else {
            imageInfo.fileName = info.displayName;
            imageInfo.customName = "";
        }
        imageInfo.uploadState = UploadState.UPLOADED.getValue();
        imageInfo.quality = 100;
        imageInfo.remoteUrl = info.remoteUrl;
        imageInfo.remoteHash = info.remoteHash;
        imageInfo.remoteKey = info.remoteKey;

        return imageInfo;
    }

    /**
     * Overwrites this record's metadata with that of src; null or the same object does nothing.
     * path, remoteUrl, favorite, locked, retryCount, albumId, compressMode and failReported are
     * left as they are.
     */
    public void copyFrom(CloudImageInfo src) {
        if (src == null || src == this) {
            return;
        }
        ownerId = src.ownerId;
        folder = src.folder;
        mimeType = src.mimeType;
        latitude = src.latitude;
        longitude = src.longitude;
        orientation = src.orientation;
        size = src.size;
        createTime = src.createTime;
        dateAdded = src.dateAdded;
        modifyTime = src.modifyTime;
        thumbnailPath = src.thumbnailPath;
        smallPath = src.smallPath;
        previewPath = src.previewPath;
        fileName = src.fileName;
        customName = src.customName;
        uploadState = src.uploadState;
        quality = src.quality;
        originalPath = src.originalPath;
        extraInfo = src.extraInfo;
        /**
         * 图片标签列表
         */
        if (tags == null) {
            // The existing list object is kept and refilled with the entries of src, so the two
            // records never share a list and any holder of this list sees the new tags.
            tags = new ArrayList<>();
        }
        tags.clear();
        if (src.tags != null && src.tags.size() > 0) {
            tags.addAll(src.tags);
        }
        deviceType = src.deviceType;
        isSecret = src.isSecret;
        secretLevel = src.secretLevel;
        remoteHash = src.remoteHash;
        remoteKey = src.remoteKey;
    }

    /**
     * Equal when the owners match and both file names are non-null and equal ignoring case;
     * customName and the paths play no part.
     */
    @Override
    public boolean equals(Object obj) {
        boolean equals = false;
        if (obj == null) {
            return false;
        }
        if (obj instanceof CloudImageInfo) {
            CloudImageInfo info = (CloudImageInfo) obj;
            equals = (info.ownerId == this.ownerId) && info.fileName != null && this.fileName != null
                    && info.fileName.equalsIgnoreCase(this.fileName);
        }
        return equals;
    }

    @Override
    public int hashCode() {
        if (fileName != null) {
            // 31 times the case-insensitive name hash plus the owner id, matching equals. Falls
            // back to the path hash, then to 0.
            return 31 * caseInsensitiveHash(fileName) + ownerId;
        } else if (path != null) {
            return path.hashCode();
        } else {
            return 0;
        }
    }

    /** Agrees with equalsIgnoreCase; 0 for null. The model items that compare so share it. */
    static int caseInsensitiveHash(String s) {
        if (s == null) {
            return 0;
        }
        int h = 0;
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            // Folding each code point up and then down maps both cases of a letter to one value,
            // so "Ab" and "aB" both give 31*97+98 = 3105, and names that are equal ignoring case
            // hash alike.
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(cp));
            i += Character.charCount(cp);
        }
        return h;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order below is the wire format read by the parcel constructor; PrivacyImageInfo appends
     * its own fields after calling this.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.customName);
        dest.writeString(this.originalPath);
        dest.writeString(this.thumbnailPath);
        dest.writeString(this.previewPath);
        dest.writeString(this.smallPath);
        dest.writeString(this.extraInfo);
        dest.writeInt(this.ownerId);
        dest.writeLong(this.dateAdded);
        dest.writeInt(this.quality);
        dest.writeInt(this.favorite);
        dest.writeByte(this.locked ? (byte) 1 : (byte) 0);
        dest.writeInt(this.retryCount);
        dest.writeString(this.fileName);
        dest.writeString(this.folder);
        dest.writeString(this.mimeType);
        dest.writeList(this.tags);
        dest.writeByte(this.isSecret ? (byte) 1 : (byte) 0);
        dest.writeInt(this.secretLevel);
        dest.writeInt(this.deviceType);
        dest.writeInt(this.uploadState);
        dest.writeString(this.remoteUrl);
        dest.writeString(this.remoteHash);
        dest.writeString(this.remoteKey);
        dest.writeInt(this.albumId);
        dest.writeInt(this.compressMode);
        dest.writeInt(this.failReported);
    }

    /**
     * Creates plain CloudImageInfo objects. PrivacyImageInfo declares its own CREATOR, and that
     * one must be used to read its longer parcel.
     */
    public static final Creator<CloudImageInfo> CREATOR = new Creator<CloudImageInfo>() {
        @Override
        public CloudImageInfo createFromParcel(Parcel in) {
            return new CloudImageInfo(in);
        }

        @Override
        public CloudImageInfo[] newArray(int size) {
            return new CloudImageInfo[size];
        }
    };

    /** 所属备份相册id */
    public int albumId;
    /** 压缩方式：1 压缩，0 原图，其他跟随设置 */
    public int compressMode = -1;
    /** 上传失败是否已上报 */
    public int failReported;

    /**
     * True only for the UPLOADED state; waiting, uploading and paused records give false.
     */
    public boolean isUploaded() {
        return uploadState == UploadState.UPLOADED.getValue();
    }
}
