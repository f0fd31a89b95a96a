/*
 * Represents a photo or video stored in the cloud, adding media, hash, link and album fields to
 * AbsImageInfo. The path getters prefer an existing local file and otherwise fall back to the
 * thumbnail, preview or original URL. Equality and hashing treat two items as the same when their
 * album types match and their display names match, ignoring case. It parcels its own fields after
 * the superclass ones, and its CREATOR skips a leading value before reading them.
 */
package com.tencent.gallerymanager.clouddata.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bumptech.glide.load.Key;
import com.tencent.gallerymanager.glide.StringKeySignature;
import com.tencent.gallerymanager.model.AbsImageInfo;

import java.io.File;

public class CloudImageInfo extends AbsImageInfo implements Parcelable {
  public int mediaType; // 媒体类型
  public int albumType;
  public String displayName2 = ""; // 文件名
  public String fileHash; // 文件hash
  public String fileSha1; //文件sha1
  public String thumbnailUrl; // 缩略图链接
  public String previewUrl; // 预览图链接
  public String originalUrl; // 原图链接
  public String extraInfo;
  public long createTime3;
  public int status3;
  // Album, owner, original size and relate sha (remark) of a cloud item, copied onto its upload
  // or download task.
  public String albumName;
  public String remark;
  public long originalSize;
  public int ownerId;
  public int spaceId;
  // Cloud album the photo is stored in (source album of a copy).
  public int albumId;

  /**
   * Passes type 1 to AbsImageInfo; the Parcel path sets the same type after reading.
   */
  public CloudImageInfo() {
    super(1);
  }

  /**
   * Checks the file system on every call, so a deleted local copy switches the result to the
   * thumbnail URL, and a null path goes straight to the URL.
   */
  @Override
  public String getDisplayPath() {
    //本地文件不存在则去取云URl
    if (path != null && new File(path).exists()) {
      return path;
    } else {
      return thumbnailUrl;
    }
  }

  @Override
  public String getLocalPath() {
    //本地文件不存在则去取云URl
    if (path != null && new File(path).exists()) {
      return path;
    } else {
      return previewUrl;
    }
  }

  /**
   * Prefers displayName2 and falls back to the inherited displayName when displayName2 is null or
   * empty.
   */
  @Override
  public String getDisplayName() {
    if (!TextUtils.isEmpty(displayName2)) {
      return displayName2;
    }
    return displayName;
  }

  /**
   * The cache key uses the inherited displayName, not the value getDisplayName returns.
   */
  @Override
  public Key getGlideKey() {
    return new StringKeySignature(displayName);
  }

  @Override
  public String getSourcePath() {
    //本地文件不存在则去取云URl
    if (path != null && new File(path).exists()) {
      return path;
    } else {
      return originalUrl;
    }
  }

  /**
   * Items with a null display name on either side never compare equal, not even to themselves.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if (obj instanceof CloudImageInfo) {
      CloudImageInfo cloudImageInfo = (CloudImageInfo) obj;
      return (cloudImageInfo.albumType == this.albumType
          && cloudImageInfo.displayName != null
          && this.displayName != null
          && cloudImageInfo.displayName.equalsIgnoreCase(this.displayName));
    }
    return false;
  }

  /**
   * Folds case the same way equalsIgnoreCase does, so "IMG.JPG" and "img.jpg" with album type 2
   * hash the same, as equals requires. The path fallback only applies to items that equals never
   * matches.
   */
  @Override
  public int hashCode() {
    if (displayName != null) {
      return caseInsensitiveHash(displayName) * 31 + albumType;
    }
    if (path != null) {
      return path.hashCode();
    }
    return 0;
  }

  private static int caseInsensitiveHash(String s) {
    int h = 0;
    for (int i = 0; i < s.length(); i++) {
      // Upper-casing and then lower-casing each character mirrors equalsIgnoreCase's comparison,
      // which also matches letters that only agree after both conversions.
      h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
    }
    return h;
  }

  /**
   * The field order here must match the Parcel constructor and follows the superclass data.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeInt(this.mediaType);
    dest.writeInt(this.albumType);
    dest.writeString(this.displayName2);
    dest.writeString(this.fileHash);
    dest.writeString(this.fileSha1);
    dest.writeString(this.thumbnailUrl);
    dest.writeString(this.previewUrl);
    dest.writeString(this.originalUrl);
    dest.writeString(this.extraInfo);
    dest.writeLong(this.createTime3);
    dest.writeInt(this.status3);
    dest.writeString(this.albumName);
    dest.writeString(this.remark);
    dest.writeLong(this.originalSize);
    dest.writeInt(this.ownerId);
    dest.writeInt(this.spaceId);
    dest.writeInt(this.albumId);
  }

  public CloudImageInfo(Parcel in) {
    super(in);
    this.mediaType = in.readInt();
    this.albumType = in.readInt();
    this.displayName2 = in.readString();
    this.fileHash = in.readString();
    this.fileSha1 = in.readString();
    this.thumbnailUrl = in.readString();
    this.previewUrl = in.readString();
    this.originalUrl = in.readString();
    this.extraInfo = in.readString();
    this.createTime3 = in.readLong();
    this.status3 = in.readInt();
    this.albumName = in.readString();
    this.remark = in.readString();
    this.originalSize = in.readLong();
    this.ownerId = in.readInt();
    this.spaceId = in.readInt();
    this.albumId = in.readInt();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Parcelable.Creator<CloudImageInfo> CREATOR = new Parcelable.Creator<CloudImageInfo>() {
    @Override
    public CloudImageInfo createFromParcel(Parcel source) {
      // skip the leading type value
      source.readInt();
      CloudImageInfo cloudImageInfo = new CloudImageInfo(source);
      cloudImageInfo.setType(1);
      return cloudImageInfo;
    }

    @Override
    public CloudImageInfo[] newArray(int size) {
      return new CloudImageInfo[size];
    }
  };
}
