/*
 * Extends the cloud image type with privacyType, encryptedName and originalPath. Because the
 * no-argument constructor runs CloudImageInfo's, sourceType is 1 and isCloud is true. Static
 * builders create instances from a local ImageInfo, an existing CloudImageInfo, and the upload
 * model's pending and uploaded records, largely repeating the CloudImageInfo converters field for
 * field. toImageInfo restores a local image at originalPath, and parcel output appends the three
 * extra fields after everything CloudImageInfo writes.
 */
package com.tencent.gallerymanager.bean;

import android.media.ExifInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bumptech.glide.signature.ObjectKey;
import com.bumptech.glide.load.Key;
import com.tencent.sync.upload.model.UploadPhotoInfo;
import com.tencent.sync.upload.model.UploadStatus;
import com.tencent.sync.upload.model.UploadedPhotoInfo;

import java.io.File;
import java.util.ArrayList;

public class PrivacyImageInfo extends CloudImageInfo implements Parcelable {
    public int privacyType;
    public String encryptedName;
    /**
     * Read by toImageInfo as the file path of the restored local image; none of the static
     * builders here set it.
     */
    public String originalPath;

    public PrivacyImageInfo() {
    }

    @Override
    public Key getCacheKey() {
        // Same rule as the parent: keyed by uniqueKey alone.
        return new ObjectKey(uniqueKey);
    }

    @Override
    public String getThumbPath() {
        String path = null;
        // Checks the disk on each call: an existing local file wins, otherwise thumbUrl.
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
        // Same check as getThumbPath, falling back to originalUrl.
        if (!TextUtils.isEmpty(this.path) && new File(this.path).exists()) {
            path = this.path;
        } else {
            path = originalUrl;
        }
        return path;
    }


    @Override
    public String getRemotePath() {
        return remotePath;
    }

    /**
     * Returns null for null input. privacyType, encryptedName and originalPath stay unset, and
     * cloudId, URLs and upload state keep their defaults.
     */
    public static PrivacyImageInfo fromImageInfo2(ImageInfo localImage) {
        PrivacyImageInfo cloudImageInfo = null;
        if (localImage == null) {
            return cloudImageInfo;
        }

        cloudImageInfo = new PrivacyImageInfo();
        cloudImageInfo.path = localImage.path;
        cloudImageInfo.width = localImage.width;
        cloudImageInfo.height = localImage.height;
        cloudImageInfo.latitude = localImage.latitude;
        cloudImageInfo.longitude = localImage.longitude;
        cloudImageInfo.rotation = localImage.rotation;
        cloudImageInfo.fileSize = localImage.fileSize;
        // A dateTaken of zero or less falls back to dateModified: dateTaken 0 with dateModified
        // 1600000000000 gives dateTaken 1600000000000.
        if (localImage.dateTaken > 0) {
            cloudImageInfo.dateTaken = localImage.dateTaken;
        } else {
            cloudImageInfo.dateTaken = localImage.dateModified;
        }
        // Reads the source's own dateTaken, so in that fallback case uploadTime stays 0.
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

    /**
     * Returns null for null input. Latitude and longitude are not copied and stay 0, and the three
     * privacy fields stay unset.
     */
    public static PrivacyImageInfo fromCloudImageInfo(CloudImageInfo localImage) {
        PrivacyImageInfo cloudImageInfo = null;
        if (localImage == null) {
            return cloudImageInfo;
        }

        cloudImageInfo = new PrivacyImageInfo();
        cloudImageInfo.remotePath = localImage.remotePath;
        cloudImageInfo.thumbUrl = localImage.thumbUrl;
        cloudImageInfo.originalUrl = localImage.originalUrl;

        cloudImageInfo.cloudId = localImage.cloudId;
        cloudImageInfo.width = localImage.width;
        cloudImageInfo.height = localImage.height;

        cloudImageInfo.rotation = localImage.rotation;

        cloudImageInfo.fileSize = localImage.fileSize;
        cloudImageInfo.dateTaken = localImage.dateTaken;
        cloudImageInfo.uploadTime = localImage.uploadTime;
        cloudImageInfo.dateModified = localImage.dateModified;
        // The list is assigned, not copied: both objects share one extraIds list, and a change
        // through either is seen by both.
        cloudImageInfo.extraIds = localImage.extraIds;
        cloudImageInfo.groupKey = localImage.groupKey;
        cloudImageInfo.groupName = localImage.groupName;
        cloudImageInfo.groupPath = localImage.groupPath;

        cloudImageInfo.path = localImage.path;
        cloudImageInfo.path = localImage.path;
        cloudImageInfo.uniqueKey = localImage.uniqueKey;
        cloudImageInfo.alternateKey = localImage.alternateKey;
        cloudImageInfo.progress = localImage.progress;
        cloudImageInfo.uploadState = localImage.uploadState;
        cloudImageInfo.syncStatus = localImage.syncStatus;

        return cloudImageInfo;
    }

    /**
     * Same field mapping as CloudImageInfo.fromUploadInfo, but builds a PrivacyImageInfo; returns
     * null for a null record, and status must be non-null.
     */
    public static PrivacyImageInfo fromUploadInfo2(UploadPhotoInfo uploadInfo) {
        PrivacyImageInfo cloudImageInfo = null;
        if (uploadInfo == null) {
            return cloudImageInfo;
        }

        cloudImageInfo = new PrivacyImageInfo();
        cloudImageInfo.cloudId = uploadInfo.cloudId;
        cloudImageInfo.width = uploadInfo.width;
        cloudImageInfo.height = uploadInfo.height;
        // GPS is copied only when flagged and present; otherwise both coordinates stay 0.
        if (uploadInfo.hasGps && uploadInfo.gps != null) {
            cloudImageInfo.latitude = uploadInfo.gps.latitude;
            cloudImageInfo.longitude = uploadInfo.gps.longitude;
        }

        // EXIF orientation back to degrees; unknown values become 0.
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
        // Seconds to milliseconds, with dateModified reusing the taken time.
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

        // Undoes the key swap made when sending: a non-empty secondaryKey becomes uniqueKey and
        // the record's key becomes alternateKey.
        if (!TextUtils.isEmpty(uploadInfo.secondaryKey)) {
            cloudImageInfo.uniqueKey = uploadInfo.secondaryKey;
            cloudImageInfo.alternateKey = uploadInfo.key;
        } else {
            cloudImageInfo.uniqueKey = uploadInfo.key;
            cloudImageInfo.alternateKey = "";
        }

        cloudImageInfo.progress = uploadInfo.progress;
        cloudImageInfo.uploadState = uploadInfo.status.getValue();
        cloudImageInfo.syncStatus = uploadInfo.synced ? 1 : 0;

        return cloudImageInfo;
    }

    @Override
    public ImageInfo toImageInfo() {
        ImageInfo newInfo = new ImageInfo();
        // Unlike the parent, the restored image points at originalPath rather than path, so a null
        // originalPath leaves the result without a path.
        newInfo.path = originalPath;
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

    /**
     * Mirrors CloudImageInfo.fromUploadedInfo: upload state is forced to UPLOADED, progress to
     * 100, and rotation is copied as degrees.
     */
    public static PrivacyImageInfo fromUploadedInfo2(UploadedPhotoInfo uploadedInfo) {
        PrivacyImageInfo uploadedCloudInfo = null;
        if (uploadedInfo == null) {
            return uploadedCloudInfo;
        }

        uploadedCloudInfo = new PrivacyImageInfo();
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // super writes the type int, the base fields and the cloud fields; the privacy fields must
        // follow in the order the Parcel constructor reads them.
        super.writeToParcel(dest, flags);
        dest.writeInt(privacyType);
        dest.writeString(encryptedName);
        dest.writeString(originalPath);
    }

    /**
     * Reads the base and cloud fields through super, then the three privacy fields in write order.
     */
    protected PrivacyImageInfo(Parcel in) {
        super(in);
        privacyType = in.readInt();
        encryptedName = in.readString();
        originalPath = in.readString();
    }

    public static final Creator<PrivacyImageInfo> CREATOR = new Creator<PrivacyImageInfo>() {
        @Override
        public PrivacyImageInfo createFromParcel(Parcel in) {
            return new PrivacyImageInfo(in);
        }

        @Override
        public PrivacyImageInfo[] newArray(int size) {
            return new PrivacyImageInfo[size];
        }
    };
}
