/*
 * A cloud image record for private images that adds an encrypted file name, an encrypted path and
 * an encryption state. It is built from a CloudImageInfo or from a remote record, and its parcel
 * appends those three fields after everything the parent writes.
 */
package com.tencent.gallerymanager.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tencent.gallerymanager.glide.StringKeySignature;
import com.tencent.gallerymanager.photobackup.sdk.object.RemoteImageInfo;
import com.tencent.gallerymanager.photobackup.sdk.object.UploadState;

import java.io.Serializable;
import java.util.ArrayList;

public class PrivacyImageInfo extends CloudImageInfo implements Parcelable {
    /**
     * 加密后的文件名
     */
    public String encryptedName;
    /**
     * 加密后的文件路径
     */
    public String encryptedPath;
    /**
     * 加密状态
     */
    public int encryptState;

    /**
     * getValue gives each constant's int: 0, 1 and 2 in declaration order.
     */
    public enum EncryptState implements Serializable {
        encrypt_moving(0), encrypted(1), encrypted_exception(2);

        int value = 0;

        EncryptState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    @Override
    public com.bumptech.glide.load.Key getGlideKey() {
        return new StringKeySignature(fileName);
    }

    /**
     * Copies a cloud record into a private one, and gives null for null. tags is assigned by
     * reference, so both records share one list. Location, albumId, extraInfo, originalPath and
     * the encrypt fields are not copied, so encryptState starts at 0, the value of encrypt_moving.
     */
    public static PrivacyImageInfo fromCloudInfo(CloudImageInfo info) {
        if (info == null) {
            return null;
        }
        PrivacyImageInfo imageInfo = new PrivacyImageInfo();
        imageInfo.thumbnailPath = info.thumbnailPath;
        imageInfo.previewPath = info.previewPath;
        imageInfo.smallPath = info.smallPath;

        imageInfo.ownerId = info.ownerId;
        imageInfo.folder = info.folder;
        imageInfo.mimeType = info.mimeType;

        imageInfo.orientation = info.orientation;
        imageInfo.size = info.size;
        imageInfo.createTime = info.createTime;
        imageInfo.dateAdded = info.dateAdded;
        imageInfo.modifyTime = info.modifyTime;
        imageInfo.tags = info.tags;
        imageInfo.isSecret = info.isSecret;
        imageInfo.secretLevel = info.secretLevel;

        imageInfo.deviceType = info.deviceType;

        imageInfo.path = info.path;
        imageInfo.path = info.path;
        imageInfo.fileName = info.fileName;
        imageInfo.customName = info.customName;
        imageInfo.quality = info.quality;
        imageInfo.uploadState = info.uploadState;
        imageInfo.favorite = info.favorite;
        imageInfo.remoteUrl = info.remoteUrl;
        imageInfo.remoteKey = info.remoteKey;
        imageInfo.remoteHash = info.remoteHash;
        return imageInfo;
    }

    /**
     * Works like CloudImageInfo.fromRemoteInfo but returns this type and leaves extraInfo unset.
     * The record is marked UPLOADED with quality 100 and gets its own tags list.
     */
    public static PrivacyImageInfo fromRemoteInfo2(RemoteImageInfo info) {
        if (info == null) {
            return null;
        }
        PrivacyImageInfo imageInfo = new PrivacyImageInfo();
        imageInfo.ownerId = info.ownerId;
        imageInfo.path = info.localPath;
        imageInfo.folder = info.folder;
        imageInfo.mimeType = info.mimeType;
        imageInfo.thumbnailPath = info.thumbnailPath;
        imageInfo.smallPath = info.smallPath;
        imageInfo.previewPath = info.previewPath;
        imageInfo.orientation = info.orientation;
        imageInfo.originalPath = info.localPath;
        imageInfo.size = info.fileSize;
        imageInfo.createTime = info.dateTaken * 1000L;
        imageInfo.dateAdded = info.dateAdded * 1000L;
        imageInfo.modifyTime = imageInfo.createTime;
        imageInfo.tags = new ArrayList<>();
        if (info.tags != null && info.tags.size() > 0) {
            imageInfo.tags.addAll(info.tags);
        }
        imageInfo.isSecret = info.isSecret;
        imageInfo.secretLevel = info.secretLevel;

        imageInfo.deviceType = info.deviceType;

        imageInfo.latitude = info.latitude;
        imageInfo.longitude = info.longitude;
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

    public PrivacyImageInfo() {
        super();
    }

    /**
     * Writes the parent's fields first, then encryptState, encryptedName and encryptedPath, which
     * the parcel constructor reads in that order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.encryptState);
        dest.writeString(this.encryptedName);
        dest.writeString(this.encryptedPath);
    }

    /**
     * super(in) consumes the parent's fields and leaves the parcel positioned at the three fields
     * appended here.
     */
    protected PrivacyImageInfo(Parcel in) {
        super(in);
        this.encryptState = in.readInt();
        this.encryptedName = in.readString();
        this.encryptedPath = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must be used for parcels written by this class, because the parent's CREATOR stops before
     * the encrypt fields and loses them.
     */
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
