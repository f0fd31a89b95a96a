/*
 * Holds one cloud album's metadata, cover details, upload counters and display position, and can
 * be passed between Android components as a Parcelable. Its key comes from the owner uin and album
 * id through buildAlbumKey, and the same pair forms its ShareAlbumKey. copyFromAlbum merges a
 * newer copy into an existing instance, keeping the old cover when the new one is incomplete and
 * counting newly added photos. copyFromImageInfo fills the cover fields from a chosen image.
 * writeToParcel and the Parcel constructor must list the fields in the same order.
 */
package com.tencent.gallerymanager.clouddata.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bumptech.glide.load.Key;
import com.tencent.gallerymanager.feedsalbum.bean.ShareAlbumKey;
import com.tencent.gallerymanager.glide.StringKeySignature;

public class CloudAlbum implements Parcelable {
  private int columnId = -1;
  private int albumId;
  private int albumType;
  private String albumName;
  private int photoCount;
  private int uploadState;
  private int uploadingCount;
  private int uploadingFullCount;
  /**
   * Cover path and id start empty rather than null; copyFromAlbum takes a new cover only when both
   * are non-empty.
   */
  private String coverPath = "";
  private String coverId = "";
  private int sourceType;
  private boolean secret;
  private int coverType;
  private long coverImageId;
  private long syncTime;
  private int shareCount;
  private long ownerUin = 0L;
  private String groupId = "";
  /**
   * Counts photos added since the count was last known, and is maintained by copyFromAlbum.
   */
  private int addedCount = 0;
  private long updateTime = 0;
  private int sortOrder = 0;
  /**
   * Starts at -1 until setPosition is called; it travels through the parcel but is not copied by
   * copyFromAlbum.
   */
  private int position = -1;

  /**
   * An owner uin of 0 or less collapses to 0, so (12345, 7) gives "12345_7" and (-1, 7) gives
   * "0_7".
   */
  public static String buildAlbumKey(long ownerUin, int albumId) {
    if (ownerUin > 0) {
      return ownerUin + "_" + albumId;
    }
    return "0_" + albumId;
  }

  public boolean isSpecialAlbumType() {
    return albumType == 6;
  }

  public void setAlbumId(int albumId) {
    this.albumId = albumId;
  }

  public void setAlbumName(String albumName) {
    this.albumName = albumName;
  }

  public void setPhotoCount(int photoCount) {
    this.photoCount = photoCount;
  }

  public void setUpdateTime(long updateTime) {
    this.updateTime = updateTime;
  }

  public void setAlbumType(int albumType) {
    this.albumType = albumType;
  }

  public void setUploadState(int uploadState) {
    this.uploadState = uploadState;
  }

  public void setUploadingCount(int uploadingCount) {
    this.uploadingCount = uploadingCount;
  }

  public void setUploadingFullCount(int uploadingFullCount) {
    this.uploadingFullCount = uploadingFullCount;
  }

  public void setColumnId(int columnId) {
    this.columnId = columnId;
  }

  public void setSourceType(int sourceType) {
    this.sourceType = sourceType;
  }

  public void setSecret(boolean secret) {
    this.secret = secret;
  }

  public void setCoverId(String coverId) {
    this.coverId = coverId;
  }

  public void setCoverType(int coverType) {
    this.coverType = coverType;
  }

  public void setCoverPath(String coverPath) {
    this.coverPath = coverPath;
  }

  public void setCoverImageId(long coverImageId) {
    this.coverImageId = coverImageId;
  }

  public void setPosition(int position) {
    this.position = position;

  }

  public void setGroupId(String groupId) {
    this.groupId = groupId;
  }

  public void setSyncTime(long syncTime) {
    this.syncTime = syncTime;
  }

  public void setAddedCount(int addedCount) {
    this.addedCount = addedCount;
  }

  public void setShareCount(int shareCount) {
    this.shareCount = shareCount;
  }

  public void setSortOrder(int sortOrder) {
    this.sortOrder = sortOrder;
  }

  public void setOwnerUin(long ownerUin) {
    this.ownerUin = ownerUin;
  }

  /**
   * Copies the chosen cover image's fields onto the cover fields: the image's displayName becomes
   * the cover id and its modifyTime becomes the sync time. A null image leaves the album
   * unchanged.
   */
  public void copyFromImageInfo(CloudImageInfo info) {
    if (info == null) {
      return;
    }
    this.setSecret(info.encrypted);
    this.setCoverPath(info.originalUrl);
    this.setCoverType(info.signFlag);
    this.setCoverId(info.displayName);
    this.setSourceType(info.cloudFileType);
    this.setSyncTime(info.modifyTime);
  }

  /**
   * Merges another album's values into this one, and a null album throws NullPointerException.
   * shareCount, sortOrder and position are not copied.
   */
  public void copyFromAlbum(CloudAlbum album) {
    this.columnId = album.getColumnId();
    this.albumId = album.getAlbumId();
    this.albumType = album.getAlbumType();
    this.albumName = album.getAlbumName();
    this.uploadState = album.getUploadState();
    this.uploadingCount = album.getUploadingCount();
    this.uploadingFullCount = album.getUploadingFullCount();
    // The current cover stays unless the incoming one has both a path and an id, so a partial
    // cover does not wipe a complete one.
    if (!TextUtils.isEmpty(album.getCoverPath()) && !TextUtils.isEmpty(album.getCoverId())) {
      this.coverPath = album.getCoverPath();
      this.coverId = album.getCoverId();
      this.sourceType = album.getSourceType();
      this.secret = album.isSecret();
      this.coverType = album.getCoverType();
    }
    this.coverImageId = album.getCoverImageId();
    this.syncTime = album.getSyncTime();
    // An incoming owner uin of 0 or less keeps the current one.
    this.ownerUin = album.getOwnerUin() > 0 ? album.getOwnerUin() : ownerUin;
    this.groupId = album.getGroupId();

    // Growth adds to addedCount only once a count is already known: going from 10 to 13 adds 3,
    // but going from 0 to 13 adds nothing. Any drop, such as 13 to 8, resets it to 0, and equal
    // counts leave it unchanged.
    int countDiff = album.getPhotoCount() - photoCount;
    if (countDiff > 0 && photoCount != 0) {
      addedCount += countDiff;
    } else if (countDiff < 0) {
      addedCount = 0;
    }

    // This must run after the difference above, which compares against the old count.
    this.photoCount = album.getPhotoCount();
    this.updateTime = album.updateTime;
  }

  public int getAlbumId() {
    return albumId;
  }

  public String getAlbumName() {
    return albumName;
  }

  public int getPhotoCount() {
    return photoCount;
  }

  public long getUpdateTime() {
    return updateTime;
  }

  public int getAlbumType() {
    return albumType;
  }

  /**
   * Follows the same owner-uin rule as buildAlbumKey, so albums without a positive owner share the
   * "0_" prefix.
   */
  public String getAlbumKey() {
    return buildAlbumKey(getOwnerUin(), getAlbumId());
  }

  public int getUploadState() {
    return uploadState;
  }

  public int getUploadingCount() {
    return uploadingCount;
  }

  public int getUploadingFullCount() {
    return uploadingFullCount;
  }

  public int getColumnId() {
    return columnId;
  }

  public int getSourceType() {
    return sourceType;
  }

  public String getCoverId() {
    return coverId;
  }

  public int getCoverType() {
    return coverType;
  }

  public String getCoverPath() {
    return coverPath;
  }

  public long getCoverImageId() {
    return coverImageId;
  }

  public int getPosition() {
    return position;
  }

  public String getGroupId() {
    return groupId;
  }

  public long getSyncTime() {
    return syncTime;
  }

  public int getAddedCount() {
    return addedCount;
  }

  public int getShareCount() {
    return shareCount;
  }

  @Override
  public String toString() {
    return "CloudAlbum{" +
        "mColumnID=" + columnId +
        ", mAlbumID=" + albumId +
        ", mAlbumType=" + albumType +
        ", mAlbumName='" + albumName +
        ", mUIN=" + ownerUin +
        ", mGroupId='" + groupId +
        ", mAlbumUploadState=" + uploadState +
        ", mAlbumUploadingCount=" + uploadingCount +
        ", mAlbumUploadingFullCount=" + uploadingFullCount +
        ", mAlbumType=" + albumType +
        '}';
  }

  public ShareAlbumKey toAlbumIdentity() {
    return new ShareAlbumKey(getOwnerUin(), getAlbumId());
  }

  /**
   * The Glide cache key is built from the cover path, so a changed cover path gives a different
   * cache entry.
   */
  public Key toGlideKey() {
    return new StringKeySignature(getCoverPath());
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Writes all 22 fields in a fixed order that the Parcel constructor reads back exactly; adding a
   * field means adding it at the same position in both.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.columnId);
    dest.writeInt(this.albumId);
    dest.writeInt(this.albumType);
    dest.writeString(this.albumName);
    dest.writeInt(this.photoCount);
    dest.writeInt(this.uploadState);
    dest.writeInt(this.uploadingCount);
    dest.writeInt(this.uploadingFullCount);
    dest.writeString(this.coverPath);
    dest.writeString(this.coverId);
    dest.writeInt(this.sourceType);
    // The flag is written as byte 1 or 0, and the reader treats any non-zero byte as true.
    dest.writeByte(this.secret ? (byte) 1 : (byte) 0);
    dest.writeInt(this.coverType);
    dest.writeLong(this.coverImageId);
    dest.writeLong(this.syncTime);
    dest.writeInt(shareCount);
    dest.writeLong(ownerUin);
    dest.writeString(groupId);
    dest.writeInt(addedCount);
    dest.writeLong(updateTime);
    dest.writeInt(sortOrder);
    dest.writeInt(position);
  }

  /**
   * Keeps the field defaults: column id and position are -1, and the cover path, cover id and
   * group id are empty.
   */
  public CloudAlbum() {
  }

  public int getSortOrder() {
    return sortOrder;
  }

  public long getOwnerUin() {
    return ownerUin;
  }

  public boolean isSecret() {
    return secret;
  }

  /**
   * Reads the fields in the exact order writeToParcel writes them; any mismatch would shift every
   * later value.
   */
  protected CloudAlbum(Parcel in) {
    this.columnId = in.readInt();
    this.albumId = in.readInt();
    this.albumType = in.readInt();
    this.albumName = in.readString();
    this.photoCount = in.readInt();
    this.uploadState = in.readInt();
    this.uploadingCount = in.readInt();
    this.uploadingFullCount = in.readInt();
    this.coverPath = in.readString();
    this.coverId = in.readString();
    this.sourceType = in.readInt();
    this.secret = in.readByte() != 0;
    this.coverType = in.readInt();
    this.coverImageId = in.readLong();
    this.syncTime = in.readLong();
    this.shareCount = in.readInt();
    this.ownerUin = in.readLong();
    this.groupId = in.readString();
    this.addedCount = in.readInt();
    this.updateTime = in.readLong();
    this.sortOrder = in.readInt();
    this.position = in.readInt();
  }

  /**
   * Lets Android rebuild albums from a Parcel through the protected constructor.
   */
  public static final Creator<CloudAlbum> CREATOR = new Creator<CloudAlbum>() {
    @Override
    public CloudAlbum createFromParcel(Parcel source) {
      return new CloudAlbum(source);
    }

    @Override
    public CloudAlbum[] newArray(int size) {
      return new CloudAlbum[size];
    }
  };
}
