/*
 * Represents an image held in the cloud, possibly with a local copy on disk. It converts to and
 * from the upload model's UploadPhotoInfo (pending) and UploadedPhotoInfo (uploaded) records, and
 * to and from the local ImageInfo. Display paths prefer an existing local file and fall back to
 * the server URLs. Identity is cloudId plus a case-insensitive uniqueKey; alternateKey is a second
 * key that the converters swap with the record's key and secondaryKey. Times are milliseconds here
 * and seconds in the records, and parcel output goes sourceType, base fields, then cloud fields.
 */
package com.tencent.gallerymanager.bean;

import android.media.ExifInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bumptech.glide.signature.ObjectKey;
import com.bumptech.glide.load.Key;
import com.tencent.sync.upload.model.GpsPoint;
import com.tencent.sync.upload.model.UploadPhotoInfo;
import com.tencent.sync.upload.model.UploadStatus;
import com.tencent.sync.upload.model.UploadedPhotoInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * 云端图像封装类
 */

public class CloudImageInfo extends AbsImageInfo implements Parcelable {

    /**
     * 图像的远程key
     */
    public String remotePath;

    /**
     * 图像的缩率图地址
     */
    public String thumbUrl;

    /**
     * 图像的原图地址
     */
    public String originalUrl;

    /**
     * Part of identity: equals and hashCode combine it with uniqueKey.
     */
    public int cloudId;

    public long uploadTime;

    public int progress;

    /**
     * Empty means the image has a single key. When set, toUploadInfo sends it as the primary key
     * and uniqueKey as the secondary.
     */
    public String alternateKey = "";

    //同步状态
    public int syncStatus = -1;

    public int editState = 0;

    public boolean pendingDelete = false;


    /**
     * Fixes sourceType at 1, so isCloud is true and getUpperKey reads uniqueKey.
     */
    public CloudImageInfo() {
        super(1);
    }

    /**
     * super reads the base fields first, then the cloud fields follow in writeToParcel's order.
     * The leading sourceType int written by writeToParcel is not read here.
     */
    public CloudImageInfo(Parcel in) {
        super(in);
        remotePath = in.readString();
        thumbUrl = in.readString();
        originalUrl = in.readString();
        cloudId = in.readInt();
        uploadTime = in.readLong();
        progress = in.readInt();
        pendingDelete = in.readByte() != 0;
        alternateKey = in.readString();
    }

    @Override
    public String getThumbPath() {
        String path = null;
        // Checks the disk on every call: an existing local file wins; otherwise thumbUrl is
        // returned, which may be null.
        if (!TextUtils.isEmpty(this.path) && new File(this.path).exists()) {
            path = this.path;
        } else {
            path = thumbUrl;
        }
        return path;
    }

    @Override
    public String getPreviewPath() {
        String path = null;
        // Same rule as getThumbPath, but the fallback is the full-size originalUrl.
        if (!TextUtils.isEmpty(this.path) && new File(this.path).exists()) {
            path = this.path;
        } else {
            path = originalUrl;
        }
        return path;
    }


    public String getRemotePath() {
        return remotePath;
    }

    @Override
    public Key getCacheKey() {
        // Keyed by uniqueKey alone, so the cache entry does not depend on which path or URL loaded
        // the image.
        return new ObjectKey(uniqueKey);
    }

    /**
     * Builds the record the upload model sends. It only reads this object's fields and leaves them
     * unchanged.
     */
    public UploadPhotoInfo toUploadInfo() {
        UploadPhotoInfo uploadInfo = new UploadPhotoInfo();
        uploadInfo.cloudId = cloudId;
        uploadInfo.path = path;
        uploadInfo.width = width;
        uploadInfo.height = height;
        // A position of exactly 0,0 counts as no GPS; one nonzero coordinate is enough to send
        // both.
        if (latitude != 0 || longitude != 0) {
            uploadInfo.hasGps = true;
            uploadInfo.gps = new GpsPoint();
            uploadInfo.gps.latitude = latitude;
            uploadInfo.gps.longitude = longitude;
        } else {
            uploadInfo.hasGps = false;
        }

        // Always a fresh list, empty when this image has no ids, so the record neither shares this
        // object's list nor holds null.
        uploadInfo.extraIds = new ArrayList<>();
        if (extraIds != null && extraIds.size() > 0) {
            uploadInfo.extraIds.addAll(extraIds);
        }
        uploadInfo.groupKey = groupKey;
        uploadInfo.groupName = groupName;
        uploadInfo.groupPath = groupPath;

        // Only 90, 180 and 270 map to EXIF rotations; any other angle, including negative ones,
        // goes out as ORIENTATION_NORMAL.
        switch (rotation) {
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

        uploadInfo.fileSize = fileSize;
        // A size of zero or less falls back to the file's length on disk, which File.length
        // reports as 0 when the file is missing.
        if(uploadInfo.fileSize <= 0){
            uploadInfo.fileSize = new File(path).length();
        }

        // Both times are sent in seconds, divided down from milliseconds.
        uploadInfo.takenTime = ImageInfoUtil.getTakenTime(this) / 1000;
        uploadInfo.uploadTime = uploadTime / 1000;

        // With an alternateKey, that key becomes primary and uniqueKey secondary; fromUploadInfo
        // reverses the swap. For example, uniqueKey A with alternateKey B goes out as key B with
        // secondaryKey A, and comes back as uniqueKey A with alternateKey B.
        if (!TextUtils.isEmpty(alternateKey)) {
            uploadInfo.key = alternateKey;
            uploadInfo.secondaryKey = uniqueKey;
        } else {
            uploadInfo.key = uniqueKey;
            uploadInfo.secondaryKey = "";
        }

        return uploadInfo;
    }

    /**
     * Returns null for a null record; status must be non-null, because its value is read directly.
     */
    public static CloudImageInfo fromUploadInfo(UploadPhotoInfo uploadInfo) {
        CloudImageInfo cloudImageInfo = null;
        if (uploadInfo == null) {
            return cloudImageInfo;
        }

        cloudImageInfo = new CloudImageInfo();
        cloudImageInfo.cloudId = uploadInfo.cloudId;
        cloudImageInfo.width = uploadInfo.width;
        cloudImageInfo.height = uploadInfo.height;
        // GPS is copied only when it is both flagged and present; otherwise both coordinates stay
        // 0.
        if (uploadInfo.hasGps && uploadInfo.gps != null) {
            cloudImageInfo.latitude = uploadInfo.gps.latitude;
            cloudImageInfo.longitude = uploadInfo.gps.longitude;
        }

        // Inverse of toUploadInfo's mapping; any other EXIF value becomes 0 degrees.
        switch (uploadInfo.orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                cloudImageInfo.rotation = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                cloudImageInfo.rotation = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                cloudImageInfo.rotation = 270;
                break;
            default:
                cloudImageInfo.rotation = 0;
                break;

        }

        cloudImageInfo.fileSize = uploadInfo.fileSize;
        // Seconds back to milliseconds. dateModified has no separate source and reuses the taken
        // time.
        cloudImageInfo.dateTaken = uploadInfo.takenTime * 1000;
        cloudImageInfo.uploadTime = uploadInfo.uploadTime * 1000;
        cloudImageInfo.dateModified = uploadInfo.takenTime * 1000;
        cloudImageInfo.extraIds = new ArrayList<>();
        if (uploadInfo.extraIds != null && uploadInfo.extraIds.size() > 0) {
            cloudImageInfo.extraIds.addAll(uploadInfo.extraIds);
        }
        cloudImageInfo.groupKey = uploadInfo.groupKey;
        cloudImageInfo.groupName = uploadInfo.groupName;
        cloudImageInfo.groupPath = uploadInfo.groupPath;

        // A non-empty localPath takes precedence over path.
        if (!TextUtils.isEmpty(uploadInfo.localPath)) {
            cloudImageInfo.path = uploadInfo.localPath;
        } else {
            cloudImageInfo.path = uploadInfo.path;
        }

        if (!TextUtils.isEmpty(uploadInfo.secondaryKey)) {
            cloudImageInfo.uniqueKey = uploadInfo.secondaryKey;
            cloudImageInfo.alternateKey = uploadInfo.key;
        } else {
            cloudImageInfo.uniqueKey = uploadInfo.key;
            cloudImageInfo.alternateKey = "";
        }

        cloudImageInfo.progress = uploadInfo.progress;
        cloudImageInfo.uploadState = uploadInfo.status.getValue();
        // synced becomes 1 or 0, replacing the -1 default.
        cloudImageInfo.syncStatus = uploadInfo.synced ? 1 : 0;

        return cloudImageInfo;
    }

    /**
     * Returns null for null input. State is forced to UPLOADED and progress to 100 whatever the
     * record holds. rotation is copied as degrees with no EXIF mapping, and GPS is copied without
     * a presence check.
     */
    public static CloudImageInfo fromUploadedInfo(UploadedPhotoInfo uploadedInfo) {
        CloudImageInfo uploadedCloudInfo = null;
        if (uploadedInfo == null) {
            return uploadedCloudInfo;
        }

        uploadedCloudInfo = new CloudImageInfo();
        uploadedCloudInfo.cloudId = uploadedInfo.cloudId;
        uploadedCloudInfo.path = uploadedInfo.path;
        uploadedCloudInfo.width = uploadedInfo.width;
        uploadedCloudInfo.height = uploadedInfo.height;
        uploadedCloudInfo.remotePath = uploadedInfo.remotePath;
        uploadedCloudInfo.originalUrl = uploadedInfo.originalUrl;
        uploadedCloudInfo.thumbUrl = uploadedInfo.thumbUrl;
        uploadedCloudInfo.rotation = uploadedInfo.rotation;
        uploadedCloudInfo.fileSize = uploadedInfo.fileSize;
        uploadedCloudInfo.dateTaken = uploadedInfo.takenTime * 1000;
        uploadedCloudInfo.uploadTime = uploadedInfo.uploadTime * 1000;
        uploadedCloudInfo.dateModified = uploadedCloudInfo.dateTaken;
        uploadedCloudInfo.extraIds = new ArrayList<>();
        if (uploadedInfo.extraIds != null && uploadedInfo.extraIds.size() > 0) {
            uploadedCloudInfo.extraIds.addAll(uploadedInfo.extraIds);
        }
        uploadedCloudInfo.groupKey = uploadedInfo.groupKey;
        uploadedCloudInfo.groupName = uploadedInfo.groupName;
        uploadedCloudInfo.groupPath = uploadedInfo.groupPath;

        uploadedCloudInfo.latitude = uploadedInfo.latitude;
        uploadedCloudInfo.longitude = uploadedInfo.longitude;

        if (!TextUtils.isEmpty(uploadedInfo.secondaryKey)) {
            uploadedCloudInfo.uniqueKey = uploadedInfo.secondaryKey;
            uploadedCloudInfo.alternateKey = uploadedInfo.key;
        } else {
            uploadedCloudInfo.uniqueKey = uploadedInfo.key;
            uploadedCloudInfo.alternateKey = "";
        }

        uploadedCloudInfo.uploadState = UploadStatus.UPLOADED.getValue();
        uploadedCloudInfo.progress = 100;

        return uploadedCloudInfo;
    }

    /**
     * Returns null for null input. The result has no cloudId, URLs or upload state beyond the
     * defaults. uploadTime takes the local dateTaken, and extraIds is copied into a new list
     * rather than shared.
     */
    public static CloudImageInfo fromImageInfo(ImageInfo localImage) {
        CloudImageInfo cloudImageInfo = null;
        if (localImage == null) {
            return cloudImageInfo;
        }

        cloudImageInfo = new CloudImageInfo();
        cloudImageInfo.path = localImage.path;
        cloudImageInfo.width = localImage.width;
        cloudImageInfo.height = localImage.height;
        cloudImageInfo.latitude = localImage.latitude;
        cloudImageInfo.longitude = localImage.longitude;
        cloudImageInfo.rotation = localImage.rotation;
        cloudImageInfo.fileSize = localImage.fileSize;
        cloudImageInfo.dateTaken = localImage.dateTaken;
        cloudImageInfo.uploadTime = localImage.dateTaken;
        cloudImageInfo.dateModified = localImage.dateModified;
        cloudImageInfo.uniqueKey = localImage.uniqueKey;
        cloudImageInfo.alternateKey = "";
        cloudImageInfo.extraIds = new ArrayList<>();
        if (localImage.extraIds != null && localImage.extraIds.size() > 0) {
            cloudImageInfo.extraIds.addAll(localImage.extraIds);
        }
        cloudImageInfo.groupPath = localImage.groupPath;
        cloudImageInfo.groupKey = localImage.groupKey;
        cloudImageInfo.groupName = localImage.groupName;

        return cloudImageInfo;
    }

    public void copyFrom(CloudImageInfo imageInfo) {
        // The self check matters because extraIds is cleared before it is refilled: copying from
        // itself would empty the list before reading it. path, syncStatus and pendingDelete keep
        // their current values.
        if (imageInfo != null && imageInfo != this) {
            this.cloudId = imageInfo.cloudId;
            this.width = imageInfo.width;
            this.height = imageInfo.height;
            this.latitude = imageInfo.latitude;
            this.longitude = imageInfo.longitude;
            this.rotation = imageInfo.rotation;

            this.fileSize = imageInfo.fileSize;
            this.dateTaken = imageInfo.dateTaken;
            this.uploadTime = imageInfo.uploadTime;
            this.dateModified = imageInfo.dateModified;
            this.remotePath = imageInfo.remotePath;
            this.originalUrl = imageInfo.originalUrl;
            this.thumbUrl = imageInfo.thumbUrl;
            this.uniqueKey = imageInfo.uniqueKey;
            this.alternateKey = imageInfo.alternateKey;
            this.uploadState = imageInfo.uploadState;
            this.progress = imageInfo.progress;
            if (this.extraIds == null) {
                this.extraIds = new ArrayList<>();
            }
            this.extraIds.clear();
            if (imageInfo.extraIds != null && imageInfo.extraIds.size() > 0) {
                this.extraIds.addAll(imageInfo.extraIds);
            }
            this.groupPath = imageInfo.groupPath;
            this.groupKey = imageInfo.groupKey;
            this.groupName = imageInfo.groupName;
        }
    }

    /**
     * Returns a new local image (sourceType 0) with its own copy of extraIds; dateModified and the
     * cloud-only fields are not carried over.
     */
    public ImageInfo toImageInfo() {
        ImageInfo newInfo = new ImageInfo();
        newInfo.path = path;
        newInfo.width = width;
        newInfo.height = height;
        newInfo.latitude = latitude;
        newInfo.longitude = longitude;
        newInfo.rotation = rotation;
        newInfo.fileSize = fileSize;
        newInfo.dateTaken = dateTaken;
        newInfo.uniqueKey = uniqueKey;
        newInfo.extraIds = new ArrayList<>();
        if (extraIds != null && extraIds.size() > 0) {
            newInfo.extraIds.addAll(extraIds);
        }
        newInfo.groupPath = groupPath;
        newInfo.groupKey = groupKey;
        newInfo.groupName = groupName;
        return newInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type int goes first so AbsImageInfo.CREATOR can choose the subclass before the
        // constructor reads the rest.
        dest.writeInt(sourceType);
        super.writeToParcel(dest, flags);
        dest.writeString(remotePath);
        dest.writeString(thumbUrl);
        dest.writeString(originalUrl);
        dest.writeInt(cloudId);
        dest.writeLong(uploadTime);
        dest.writeInt(progress);
        dest.writeByte((byte) (pendingDelete ? 1 : 0));
        dest.writeString(alternateKey);
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj != null && obj instanceof CloudImageInfo) {
            CloudImageInfo info = (CloudImageInfo) obj;
            // Requires the same cloudId and uniqueKeys that match ignoring case; if either
            // uniqueKey is null the result is false.
            if (info.cloudId == cloudId && info.uniqueKey != null && uniqueKey != null) {
                result = info.uniqueKey.equalsIgnoreCase(uniqueKey);
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Folds case the same way equals compares. Objects equal under equals have equal cloudIds
        // and case-insensitively equal uniqueKeys, so they hash alike.
        if (uniqueKey != null) {
            return caseInsensitiveHash(uniqueKey) * 31 + cloudId;
        }

        // Reached only when uniqueKey is null, a case in which equals always returns false.
        if (path != null) {
            return path.hashCode();
        }

        return 0;
    }

    /**
     * Applies the String.hashCode formula to case-folded characters. Upper- then lower-casing each
     * char matches how equalsIgnoreCase compares, so "Ab" and "aB" both give 31*97+98 = 3105.
     */
    private static int caseInsensitiveHash(String s) {
        int h = 0;
        for (int i = 0; i < s.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
        }
        return h;
    }

    public static final Creator<CloudImageInfo> CREATOR = new Creator<CloudImageInfo>() {
        @Override
        public CloudImageInfo createFromParcel(Parcel source) {
            return new CloudImageInfo(source);
        }

        @Override
        public CloudImageInfo[] newArray(int size) {
            return new CloudImageInfo[size];
        }
    };
}
