/*
 * Holds one photo or video upload task: file metadata, cloud ids, upload progress and result, plus
 * agent and team credentials, and carries it between components as a Parcelable. fromImageInfo
 * builds a task from a local or cloud image, and toCloudImageInfo, toCloudShareImageInfo and
 * toImageInfo map it back to those models. copyFrom pulls upload results and cloud ids from
 * another task into this one. The media type is derived lazily from the file extension while it is
 * unset, and equality follows the path, plus the album id when that is positive. clone round-trips
 * through a Parcel, so writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.tencent.gallerymanager.transmitcore.object;

import BELVELIA.AgentInfo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tencent.gallerymanager.business.galsavia.bean.TeamToken;
import com.tencent.gallerymanager.clouddata.bean.CloudAlbum;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.clouddata.bean.CloudShareImageInfo;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;

import java.util.ArrayList;
import java.util.Locale;

public class UploadPhotoInfo implements Parcelable {
    private int mediaType; //媒体类型；为了兼容视频类型，第一位判断是视频还是图片，0按图片处理，1按照视频处理，后面第二位起对应类型id
    public boolean isCompressed;
    public boolean isDeleted;//是否已经被删除
    public String path = "";  //路径
    public long size;  // file size in bytes
    public int width; // 图片原始宽度
    public int height; // 图片原始高度
    public int uploadState;
    public int errorCode;
    public long dateTaken; // 拍摄日期
    public long lastModified; // 文件修改时间 (ms): the upload's date when there is no taken date
    public float latitude;  // 纬度
    public float longitude; // 经度
    public int orientation; // 图片旋转
    public String fileId = "";  //fileID
    public String remark = "";  //remark
    public int status;
    public ArrayList<Integer> tagIds; // tagId 列表
    public String thumbPath; // 缩略图路径
    public String originPath;
    public String albumName;  //所属相册名字
    public int cloudAlbumId;
    public long uploadedSize;
    public long addTime;
    public int uploadStatus = 0;
    public int flags;
    public boolean isCloud;  //是否是云端数据
    public String relatePath; //关联路径（压缩后地址）
    public long finishTime; //上传完成时间
    public int sortIndex; //排序
    public byte[] digest;
    public AgentInfo agentInfo;
    public TeamToken teamToken;

    public boolean isBackedUp;//是否已经备份了
    public int extraFlags;
    public int uploadReportFlag; // 上传结果是否已上报
    public int uploadType; // 上传类型：1 备份，2/4/6 相册，3 共享相册，7 团队相册
    public int qualityMode; // 0 原图，1 压缩
    public int compressQuality; // 压缩质量，qualityMode 为 1 时有效
    public boolean isAutoBackup; // 是否自动备份
    public int yabiVideoFlag; // 1 表示压比视频

    public UploadPhotoInfo() {
        mediaType = -1; // -1 表示尚未根据路径判断类型
    }

    /**
     * Copies size, geometry, location and both timestamps from the source; tagIds is always a
     * fresh list holding the source's ids, so later edits to either list stay separate.
     */
    public static UploadPhotoInfo fromImageInfo(AbsImageInfo imageInfo) {
        UploadPhotoInfo uploadPhotoInfo = new UploadPhotoInfo();
        uploadPhotoInfo.path = imageInfo.path;
        uploadPhotoInfo.width = imageInfo.width;
        uploadPhotoInfo.height = imageInfo.height;
        uploadPhotoInfo.latitude = imageInfo.latitude;
        uploadPhotoInfo.longitude = imageInfo.longitude;
        uploadPhotoInfo.orientation = imageInfo.orientation;
        uploadPhotoInfo.size = imageInfo.size;
        uploadPhotoInfo.dateTaken = imageInfo.createTime;
        uploadPhotoInfo.lastModified = imageInfo.modifyTime;
        // A source flagged as cloud but not a CloudImageInfo takes the local branch: fileId comes
        // from sha for an ImageInfo, else it is empty, and the remark is empty.
        if (imageInfo.isCloud() && imageInfo instanceof CloudImageInfo) {
            uploadPhotoInfo.fileId = ((CloudImageInfo) imageInfo).fileSha1;
            String rem = ((CloudImageInfo) imageInfo).remark;
            if (!TextUtils.isEmpty(rem)) {
                uploadPhotoInfo.remark = rem;
            } else {
                uploadPhotoInfo.remark = "";
            }
        } else {
            uploadPhotoInfo.fileId = imageInfo instanceof ImageInfo ? ((ImageInfo) imageInfo).sha : "";
            uploadPhotoInfo.remark = "";
        }

        uploadPhotoInfo.tagIds = new ArrayList<>();
        if (null != imageInfo.tagIds && imageInfo.tagIds.size() > 0) {
            uploadPhotoInfo.tagIds.addAll(imageInfo.tagIds);
        }
        uploadPhotoInfo.albumName = imageInfo instanceof CloudImageInfo ? ((CloudImageInfo) imageInfo).albumName : null;
        uploadPhotoInfo.thumbPath = imageInfo.getDisplayPath();
        uploadPhotoInfo.originPath = imageInfo.getSourcePath();
        // The source's file type is taken as is; if it is -1, getMediaType will later derive it
        // from the path.
        uploadPhotoInfo.mediaType = imageInfo.fileType;

        if (imageInfo.isCloud()) {
            uploadPhotoInfo.isCloud = true;
        } else {
            uploadPhotoInfo.isCloud = false;
        }

        return uploadPhotoInfo;
    }

    @Override
    public UploadPhotoInfo clone() {
        // Deep copy through a Parcel: lists, the digest, agentInfo and teamToken are rebuilt, so
        // the copy shares none of them. A null agentInfo or teamToken comes back as an object
        // holding the defaults writeToParcel uses for null.
        Parcel parcel = Parcel.obtain();
        this.writeToParcel(parcel, 0);
        // Reading must start from the beginning of what was just written.
        parcel.setDataPosition(0);
        UploadPhotoInfo result = UploadPhotoInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return result;
    }

    /**
     * The key pairs the agent's UIN, or 0 when there is no agent, with cloudAlbumId.
     */
    public String buildAlbumKey() {
        if (null != agentInfo)
            return CloudAlbum.buildAlbumKey(agentInfo.agentUIN, cloudAlbumId);
        else
            return CloudAlbum.buildAlbumKey(0L, cloudAlbumId);
    }

    public int getMediaType() {
        // Derived only while unset (-1) and a path exists, and then cached in mediaType. Videos
        // get 16 to 18 and images 0 to 5, matched on the upper-cased ending: "a.Jpeg" becomes
        // "A.JPEG", ends with JPEG and gives 0. An unknown extension leaves -1, so the check
        // repeats on each call.
        if (mediaType == -1 && !TextUtils.isEmpty(path)) {
            String path1 = path.toUpperCase();
            if (path1.endsWith("MP4")) {
                mediaType = 16;
            } else if (path1.endsWith("3GP")) {
                mediaType = 17;
            } else if (path1.endsWith("MOV")) {
                mediaType = 18;
            } else {
                if (path1.endsWith("JPG") || path1.endsWith("JPEG")) {
                    mediaType = 0;
                } else if (path1.endsWith("PNG")) {
                    mediaType = 1;
                } else if (path1.endsWith("GIF")) {
                    mediaType = 2;
                } else if (path1.endsWith("HEIC")) {
                    mediaType = 3;
                } else if (path1.endsWith("HEIF")) {
                    mediaType = 4;
                } else if (path1.endsWith("WEBP")) {
                    mediaType = 5;
                }
            }
        }
        return mediaType;
    }

    public boolean isAgentNeeded() {
        // False when no agentInfo is attached.
        return agentInfo != null && agentInfo.needAgent;
    }

    @Override
    public boolean equals(Object obj) {
        // When this task has a positive album id, the album ids must match as well; otherwise only
        // the paths are compared, ignoring case. Example: album 3 with "/a.JPG" equals album 3
        // with "/A.jpg" but not album 4 with the same path.
        if (obj == null) return false;
        if (obj instanceof UploadPhotoInfo) {
            UploadPhotoInfo back = (UploadPhotoInfo) obj;
            if (cloudAlbumId > 0) {
                return cloudAlbumId == back.cloudAlbumId && path.equalsIgnoreCase(back.path);
            } else {
                return path.equalsIgnoreCase(back.path);
            }
        }
        return false;
    }

    /**
     * Uses the lower-cased path only, so it agrees with equals. Returns 0 when path is null.
     */
    @Override
    public int hashCode() {
        //32位hash值
        if (path != null) {
            // Locale.ROOT keeps the lower-casing the same whatever the device locale, matching the
            // case-insensitive compare in equals.
            return path.toLowerCase(Locale.ROOT).hashCode();
        } else {
            return 0;
        }
    }

    public boolean isVideo() {
        // Tests the three video codes from getMediaType; an unresolved -1 counts as not a video.
        return getMediaType() == 17 || getMediaType() == 16 || getMediaType() == 18;
    }

    /**
     * Copies only cloud ids, sizes, progress, result and backup state; path, dimensions, tags and
     * media type stay as they are. agentInfo becomes the same object as the source's, not a copy,
     * and a null source changes nothing.
     */
    public void copyFrom(UploadPhotoInfo uploadPhotoInfo) {
        if (uploadPhotoInfo != null) {
            this.fileId = uploadPhotoInfo.fileId;
            this.relatePath = uploadPhotoInfo.relatePath;
            this.remark = uploadPhotoInfo.remark;
            this.cloudAlbumId = uploadPhotoInfo.cloudAlbumId;
            this.uploadedSize = uploadPhotoInfo.uploadedSize;
            this.size = uploadPhotoInfo.size;
            this.finishTime = uploadPhotoInfo.finishTime;
            this.uploadState = uploadPhotoInfo.uploadState;
            this.errorCode = uploadPhotoInfo.errorCode;
            this.isBackedUp = uploadPhotoInfo.isBackedUp;
            this.isCloud = uploadPhotoInfo.isCloud;
            this.agentInfo = uploadPhotoInfo.agentInfo;
        }
    }

    /**
     * fileId becomes fileSha1 and cloudAlbumId becomes albumType; tagIds is the same list object,
     * not a copy. mediaType is the raw field, so it is still -1 if it was never set and
     * getMediaType was never called.
     */
    public CloudImageInfo toCloudImageInfo() {
        CloudImageInfo imageInfo = new CloudImageInfo();
        imageInfo.size = size;
        imageInfo.path = path;
        imageInfo.fileSha1 = fileId;
        imageInfo.remark = remark;
        imageInfo.width = width;
        imageInfo.height = height;
        imageInfo.tagIds = tagIds;
        imageInfo.orientation = orientation;
        imageInfo.createTime = dateTaken;
        imageInfo.modifyTime = lastModified;
        imageInfo.latitude = latitude;
        imageInfo.longitude = longitude;
        imageInfo.albumType = cloudAlbumId;
        imageInfo.mediaType = mediaType;
        return imageInfo;
    }

    /**
     * Same mapping as toCloudImageInfo; when an agent is needed, its UIN is also stored as
     * albumId.
     */
    public CloudShareImageInfo toCloudShareImageInfo() {
        CloudShareImageInfo imageInfo = new CloudShareImageInfo();
        imageInfo.size = size;
        imageInfo.path = path;
        imageInfo.fileSha1 = fileId;
        imageInfo.remark = remark;
        imageInfo.width = width;
        imageInfo.height = height;
        imageInfo.tagIds = tagIds;
        imageInfo.orientation = orientation;
        imageInfo.createTime = dateTaken;
        imageInfo.modifyTime = lastModified;
        imageInfo.latitude = latitude;
        imageInfo.longitude = longitude;
        imageInfo.albumType = cloudAlbumId;
        imageInfo.mediaType = mediaType;
        if (agentInfo != null && agentInfo.needAgent) {
            imageInfo.albumId = agentInfo.agentUIN;
        }
        return imageInfo;
    }

    /**
     * sha ends up as remark when remark is non-empty, otherwise as fileId: remark "r1" with fileId
     * "f1" gives "r1", and an empty remark gives "f1".
     */
    public ImageInfo toImageInfo() {
        ImageInfo imageInfo = new ImageInfo();
        imageInfo.size = size;
        imageInfo.path = path;
        imageInfo.sha = fileId;
        if (!TextUtils.isEmpty(this.remark)) {
            imageInfo.sha = this.remark;
        } else {
            imageInfo.sha = this.fileId;
        }
        imageInfo.width = width;
        imageInfo.height = height;
        imageInfo.orientation = orientation;
        imageInfo.dateTaken = dateTaken;
        imageInfo.tagIds = tagIds;
        imageInfo.modifyTime = lastModified;
        imageInfo.fileType = mediaType;
        return imageInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the wire format: the Parcel constructor reads the same fields in the
        // same order and types, so a field added or moved here must be changed there in step.
        dest.writeLong(this.size);
        dest.writeString(this.path);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeLong(this.dateTaken);
        dest.writeLong(this.lastModified);
        dest.writeFloat(this.latitude);
        dest.writeFloat(this.longitude);
        dest.writeInt(this.orientation);
        dest.writeString(this.fileId);
        dest.writeInt(this.status);
        dest.writeList(this.tagIds);
        dest.writeString(this.thumbPath);
        dest.writeString(this.originPath);
        dest.writeString(this.albumName);
        dest.writeString(this.relatePath);
        dest.writeString(this.remark);
        dest.writeInt(this.cloudAlbumId);
        dest.writeLong(this.uploadedSize);
        dest.writeLong(this.finishTime);
        dest.writeLong(this.addTime);
        dest.writeInt(this.sortIndex);
        dest.writeInt(this.flags);
        dest.writeInt(this.uploadState);
        dest.writeInt(this.errorCode);
        dest.writeInt(this.uploadStatus);
        dest.writeByteArray(this.digest);
        dest.writeByte(this.isBackedUp ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isCompressed ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isDeleted ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mediaType);
        dest.writeInt(this.extraFlags);
        dest.writeByte(isCloud ? (byte) 1 : (byte) 0);
        // With no agentInfo, default values are written (no agent, type 1, UIN 0, empty group), so
        // the reader always finds the same four values.
        if (agentInfo != null) {
            dest.writeByte(agentInfo.needAgent ? (byte) 1 : (byte) 0);
            dest.writeInt(agentInfo.gentType);
            dest.writeLong(agentInfo.agentUIN);
            dest.writeString(agentInfo.groupId);
        } else {
            dest.writeByte((byte) 0);
            dest.writeInt(1);
            dest.writeLong(0);
            dest.writeString("");
        }
        // A missing teamToken is written as four empty strings, so after reading it becomes a
        // TeamToken with empty fields.
        if (teamToken != null) {
            dest.writeString(teamToken.teamId);
            dest.writeString(teamToken.loginKey);
            dest.writeString(teamToken.unionId);
            dest.writeString(teamToken.openId);
        } else {
            dest.writeString("");
            dest.writeString("");
            dest.writeString("");
            dest.writeString("");
        }
        dest.writeInt(this.uploadType);
        dest.writeInt(this.qualityMode);
        dest.writeInt(this.compressQuality);
        dest.writeByte(this.isAutoBackup ? (byte) 1 : (byte) 0);
        dest.writeInt(this.yabiVideoFlag);
    }

    protected UploadPhotoInfo(Parcel in) {
        // Defaults are set first; uploadStatus and mediaType are then overwritten by values read
        // from the stream.
        this.uploadStatus = 0;
        this.mediaType = -1;
        this.size = in.readLong();
        this.path = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.dateTaken = in.readLong();
        this.lastModified = in.readLong();
        this.latitude = in.readFloat();
        this.longitude = in.readFloat();
        this.orientation = in.readInt();
        this.fileId = in.readString();
        this.status = in.readInt();
        this.tagIds = new ArrayList();
        // Integer's class loader is enough to rebuild the boxed tag ids written by writeList.
        in.readList(this.tagIds, Integer.class.getClassLoader());
        this.thumbPath = in.readString();
        this.originPath = in.readString();
        this.albumName = in.readString();
        this.relatePath = in.readString();
        this.remark = in.readString();
        this.cloudAlbumId = in.readInt();
        this.uploadedSize = in.readLong();
        this.finishTime = in.readLong();
        this.addTime = in.readLong();
        this.sortIndex = in.readInt();
        this.flags = in.readInt();
        this.uploadState = in.readInt();
        this.errorCode = in.readInt();
        this.uploadStatus = in.readInt();
        // createByteArray returns null when a null digest was written.
        this.digest = in.createByteArray();
        this.isBackedUp = in.readByte() != 0;
        this.isCompressed = in.readByte() != 0;
        this.isDeleted = in.readByte() != 0;
        this.mediaType = in.readInt();
        this.extraFlags = in.readInt();
        this.isCloud = in.readInt() != 0;
        // agentInfo and teamToken are always created here, so a task read from a Parcel never has
        // them null.
        this.agentInfo = new AgentInfo();
        this.agentInfo.needAgent = in.readByte() != 0;
        this.agentInfo.gentType = in.readInt();
        this.agentInfo.agentUIN = in.readLong();
        this.agentInfo.groupId = in.readString();
        this.teamToken = new TeamToken();
        this.teamToken.teamId = in.readString();
        this.teamToken.loginKey = in.readString();
        this.teamToken.unionId = in.readString();
        this.teamToken.openId = in.readString();
        this.uploadType = in.readInt();
        this.qualityMode = in.readInt();
        this.compressQuality = in.readInt();
        this.isAutoBackup = in.readByte() != 0;
        this.yabiVideoFlag = in.readInt();
    }

    /**
     * Used by Parcel readers and by clone to rebuild a task through the Parcel constructor.
     */
    public static final Creator<UploadPhotoInfo> CREATOR = new Creator<UploadPhotoInfo>() {
        @Override
        public UploadPhotoInfo createFromParcel(Parcel source) {
            return new UploadPhotoInfo(source);
        }

        @Override
        public UploadPhotoInfo[] newArray(int size) {
            return new UploadPhotoInfo[size];
        }
    };
}
