/*
 * Holds the state of one cloud photo or video download and carries it between Android components
 * through Parcel. getMediaType infers a file type from the URL's ending and stores it.
 * getVideoFlag reads the stored type, or checks the URL when none is set, and getSignType passes
 * that flag to CosDMConfig. equals and hashCode identify a download by its key plus its URL
 * compared ignoring case. copyFrom, toCloudImageInfo and toImageInfo move fields into other
 * records, and writeToParcel and the Parcel constructor have to keep the same field order.
 */
package com.tencent.gallerymanager.transmitcore.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.model.CosDMConfig;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;

/**
 * 下载信息
 */
public class DownloadPhotoInfo implements Parcelable {

    // 照片类型
    public int photoType = 1;

    // 下载URL
    public String downloadUrl = "";

    // 本地的路径
    public String localPath = "";// 	本地的路径

    // 文件md5
    public String md5 = "";

    // cos 路径
    public String cosPath = "";

    // 应用层表示唯一照片的path
    public String photoId = "";

    public String cloudKey = "";

    // 已下载大小
    public long downloadedSize = 0;

    // 文件总大小
    public long totalSize = 0;// 文件总大小

    // 唯一文件标识
    public String key = "";

    // 文件名
    public String fileName;

    // 文件逻辑路径
    public String cloudPath = "";

    public int downloadState = 0;

    // 创建时间
    public long createTime = 0;

    // 修改时间
    public long modifyTime = 0;

    // 照片的时间
    public long dateTime = 0;

    // 错误码
    public int errorCode;

    // 状态
    public int state;

    // 文件大小
    public long fileSize = 0;

    // 备注
    public String remark = "";

    // 附加信息
    public byte[] extraData = new byte[0];

    // 媒体类型
    public int mediaType = -1;

    // cos 类型，参与签名类型计算
    public int cosType = 0;

    // 是否是经过加密的图片,默认不加密
    public boolean encrypted = false;
    // 相册与归属（由云端照片信息带入）
    public String albumName;
    /**
     * The album and ownership fields are not parcelled and not copied by copyFrom, so they are
     * lost when the object goes through a Parcel.
     */
    public int albumId;
    public int ownerId;
    public int spaceId;

    // 获取当前下载进度 0~1
    public float getProgress() {
        // Casting totalSize to float avoids integer division; for example, 512 of 2048 bytes gives
        // 0.25.
        return (downloadedSize / (float) totalSize);
    }

    public int getVideoFlag() {
        int flag = 0;
        // The mediaType field is read directly rather than through getMediaType(). If no type has
        // been stored yet, ImageInfoUtils checks the URL instead.
        if (this.mediaType != -1) {
            flag = ImageInfoUtils.isVideoFileType(this.mediaType) ? 1 : 0;
            return flag;
        }

        flag = ImageInfoUtils.isVideoPath(this.downloadUrl) ? 1 : 0;
        return flag;
    }

    public int getMediaType() {
        if (mediaType == -1 && !TextUtils.isEmpty(downloadUrl)) {
            final String upperCaseUrl = downloadUrl.toUpperCase();
            if (upperCaseUrl.endsWith("MP4")) {
                mediaType = 16;
            } else if (upperCaseUrl.endsWith("3GP")) {
                mediaType = 17;
            } else if (upperCaseUrl.endsWith("MOV")) {
                mediaType = 18;
            } else if (upperCaseUrl.endsWith("JPG") || upperCaseUrl.endsWith("JPEG")) {
                mediaType = 0;
            } else if (upperCaseUrl.endsWith("PNG")) {
                mediaType = 1;
            } else if (upperCaseUrl.endsWith("GIF")) {
                mediaType = 2;
            } else if (upperCaseUrl.endsWith("HEIC")) {
                mediaType = 3;
            } else if (upperCaseUrl.endsWith("HEIF")) {
                mediaType = 4;
            } else if (upperCaseUrl.endsWith("WEBP")) {
                mediaType = 5;
            }
        }
        return mediaType;
    }

    public String getKey() {
        return key;
    }

    public String getSignType() {
        // The result depends on the video flag, cosType and encrypted, so all three should be set
        // before this is called.
        return CosDMConfig.getSignType(getVideoFlag(), cosType, encrypted);
    }

    // 相等比较规则
    @Override
    public boolean equals(Object object) {
        if (object == null)
            return false;

        if (object instanceof DownloadPhotoInfo) {
            DownloadPhotoInfo thiz = (DownloadPhotoInfo) object;
            // key must be non-null here. Two infos are equal only when their keys are exactly
            // equal and their URLs are equal ignoring case.
            if (key.equals(thiz.key)) {
                if (downloadUrl != null) {
                    if (downloadUrl.equalsIgnoreCase(thiz.downloadUrl))
                        return true;
                }
            }
        }

        return false;
    }

    public void copyFrom(DownloadPhotoInfo info) {
        if (info == null)
            return;

        // Copies only the download and identity fields. remark, extraData, mediaType, cosType,
        // encrypted and the album fields of this object stay as they were.
        photoType = info.photoType;

        totalSize = info.totalSize;
        downloadedSize = info.downloadedSize;

        fileName = info.fileName;
        photoId = info.photoId;
        cloudKey = info.cloudKey;
        downloadUrl = info.downloadUrl;
        md5 = info.md5;
        cosPath = info.cosPath;
        key = info.key;

        cloudPath = info.cloudPath;

        downloadState = info.downloadState;
        createTime = info.createTime;
        modifyTime = info.modifyTime;
        fileSize = info.fileSize;
        errorCode = info.errorCode;
        state = info.state;

        localPath = info.localPath;
        dateTime = info.dateTime;
    }

    // 转换成展示层需要的云相册照片信息
    public CloudImageInfo toCloudImageInfo() {
        CloudImageInfo cloudImageInfo = new CloudImageInfo();
        cloudImageInfo.path = this.photoId;

        cloudImageInfo.thumbnailUrl = this.downloadUrl;

        cloudImageInfo.originalUrl = this.md5;

        cloudImageInfo.previewUrl = this.cosPath;
        cloudImageInfo.createTime = this.dateTime;
        cloudImageInfo.displayName = this.key;
        cloudImageInfo.displayName2 = this.cloudPath;
        cloudImageInfo.size = this.totalSize;
        cloudImageInfo.signFlag = this.cosType;
        cloudImageInfo.encrypted = this.encrypted;
        cloudImageInfo.cloudFileType = this.getVideoFlag();
        // The raw field is copied, so it is -1 unless a type was set or getMediaType() has already
        // run.
        cloudImageInfo.mediaType = this.mediaType;

        return cloudImageInfo;
    }

    // 转换成展示层需要的照片信息
    public ImageInfo toImageInfo() {
        // Path, name and size are set before loadMetadata is called, and that method receives this
        // partly filled ImageInfo. The cos fields and createTime are set after it.
        ImageInfo imageInfo = new ImageInfo();

        // path
        imageInfo.path = this.photoId;
        imageInfo.displayName = this.key;
        imageInfo.size = this.totalSize;

        // 获取图片属性信息
        ImageInfoUtils.loadMetadata(imageInfo, false);
        // cos 信息
        imageInfo.signFlag = this.cosType;
        imageInfo.encrypted = this.encrypted;

        // 是否是视频
        imageInfo.cloudFileType = this.getVideoFlag();
        imageInfo.createTime = this.dateTime;

        // 若照片的创建时间没有取得，设置为修改时间
        if (imageInfo.createTime <= 0) {
            // A createTime of 0 or less falls back to whatever modifyTime the ImageInfo holds
            // after loadMetadata.
            imageInfo.createTime = imageInfo.modifyTime;
        }

        return imageInfo;
    }

    // 哈希规则，与 equals 一致
    @Override
    public int hashCode() {
        // The key is concatenated with the case-folded URL, and a null part becomes "null".
        String tag = key + foldCase(downloadUrl);
        // Example: key "k1" with URL "A.JPG" gives the tag "k1a.jpg", and the same key with
        // "a.jpg" gives the same tag, which keeps equal objects at equal hashes.
        int code = tag.hashCode();

        return 31 * code;
    }

    private static String foldCase(String s) {
        if (s == null)
            return null;
        // Passing each character through upper case and then lower case follows the per-character
        // rule of equalsIgnoreCase, so URLs that equals treats as the same fold to the same
        // string.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = Character.toLowerCase(Character.toUpperCase(chars[i]));
        }
        return new String(chars);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor, field for field; a
        // new field has to be added at the same position in both.
        dest.writeInt(this.photoType);
        dest.writeString(this.downloadUrl);
        dest.writeString(this.localPath);
        dest.writeString(this.md5);
        dest.writeString(this.cosPath);
        dest.writeString(this.fileName);
        dest.writeString(this.photoId);
        dest.writeString(this.cloudKey);
        dest.writeLong(this.downloadedSize);
        dest.writeLong(this.totalSize);
        dest.writeString(this.key);
        dest.writeString(this.cloudPath);
        dest.writeInt(this.downloadState);
        dest.writeLong(this.createTime);
        dest.writeLong(this.modifyTime);
        dest.writeLong(this.dateTime);
        dest.writeInt(this.errorCode);
        dest.writeInt(this.state);
        dest.writeLong(this.fileSize);
        dest.writeString(this.remark);
        dest.writeByteArray(this.extraData);
        dest.writeInt(this.mediaType);
        dest.writeInt(this.cosType);
        dest.writeByte(this.encrypted ? (byte) 1 : (byte) 0);
    }

    public DownloadPhotoInfo() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them. encrypted is read back from a byte,
     * and any nonzero value means true.
     */
    protected DownloadPhotoInfo(Parcel in) {
        this.photoType = in.readInt();
        this.downloadUrl = in.readString();
        this.localPath = in.readString();
        this.md5 = in.readString();
        this.cosPath = in.readString();
        this.fileName = in.readString();
        this.photoId = in.readString();
        this.cloudKey = in.readString();
        this.downloadedSize = in.readLong();
        this.totalSize = in.readLong();
        this.key = in.readString();
        this.cloudPath = in.readString();
        this.downloadState = in.readInt();
        this.createTime = in.readLong();
        this.modifyTime = in.readLong();
        this.dateTime = in.readLong();
        this.errorCode = in.readInt();
        this.state = in.readInt();
        this.fileSize = in.readLong();
        this.remark = in.readString();
        this.extraData = in.createByteArray();
        this.mediaType = in.readInt();
        this.cosType = in.readInt();
        this.encrypted = in.readByte() != 0;
    }

    /**
     * Android's Parcelable mechanism uses this static CREATOR to rebuild instances and arrays from
     * a Parcel.
     */
    public static final Creator<DownloadPhotoInfo> CREATOR = new Creator<DownloadPhotoInfo>() {
        @Override
        public DownloadPhotoInfo createFromParcel(Parcel source) {
            return new DownloadPhotoInfo(source);
        }

        @Override
        public DownloadPhotoInfo[] newArray(int size) {
            return new DownloadPhotoInfo[size];
        }
    };
}
