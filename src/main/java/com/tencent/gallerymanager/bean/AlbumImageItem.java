/*
 * Holds one photo's metadata for the gallery and converts it to and from the upload layer's
 * UploadRequest and UploadItem, and from a local ImageInfo. Times are kept here in milliseconds
 * and in the upload types in seconds. Orientation is kept here in degrees and in an UploadRequest
 * as an EXIF code. The local content hash (sha) and the cloud-side hash (cloudSha) map onto the
 * upload fields sha and originalSha. Parcel support uses the package-private Parcel constructor,
 * which must read fields in exactly the order writeToParcel writes them.
 */
package com.tencent.gallerymanager.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tencent.cloud.core.upload.LatLng;
import com.tencent.cloud.core.upload.UploadItem;
import com.tencent.cloud.core.upload.UploadRequest;
import com.tencent.cloud.core.upload.UploadState;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;

import java.io.File;

public class AlbumImageItem
  implements Parcelable
{
  public static final Parcelable.Creator<AlbumImageItem> CREATOR = new AlbumImageItemCreator();
  /**
   * Both hashes start as empty strings rather than null, and the converters treat an empty value
   * as absent.
   */
  public String sha = "";
  public String cloudSha = "";
  public boolean needUpload;
  public boolean selected;
  public String path;
  public long size;
  public int width;
  public int height;
  public long takenTime;
  public float longitude;
  public float latitude;
  public int orientation;
  public String cloudId;
  public String thumbUrl;
  public String url;
  public int albumId;
  public long modifyTime;
  public int uploadState;
  public int uploadProgress;

  /**
   * A new item counts as needing upload until a converter sees it as uploaded or at full progress.
   */
  public AlbumImageItem()
  {
    this.needUpload = true;
    this.selected = false;
  }

  /**
   * The read order mirrors writeToParcel field by field. If a field is added to one method, it
   * must be added at the same position in the other.
   */
  AlbumImageItem(Parcel paramParcel)
  {
    this.needUpload = true;
    this.selected = false;
    this.sha = paramParcel.readString();
    this.path = paramParcel.readString();
    this.size = paramParcel.readLong();
    this.width = paramParcel.readInt();
    this.height = paramParcel.readInt();
    this.takenTime = paramParcel.readLong();
    this.longitude = paramParcel.readFloat();
    this.latitude = paramParcel.readFloat();
    this.orientation = paramParcel.readInt();
    this.cloudId = paramParcel.readString();
    this.thumbUrl = paramParcel.readString();
    this.url = paramParcel.readString();
    this.albumId = paramParcel.readInt();
    this.modifyTime = paramParcel.readLong();
    this.uploadState = paramParcel.readInt();
    this.uploadProgress = paramParcel.readInt();
    // The two flags travel as single bytes after uploadProgress, and cloudSha is read last.
    this.selected = (paramParcel.readByte() != 0);
    this.needUpload = (paramParcel.readByte() != 0);
    this.cloudSha = paramParcel.readString();
  }

  /**
   * Hashes the concatenated text of path, sha and takenTime, so a change to any of the three gives
   * a new value. A null path becomes the text null and does not throw.
   */
  public int contentHash()
  {
    return (this.path + this.sha + this.takenTime).hashCode();
  }

  public com.bumptech.glide.signature.ObjectKey createCacheKey()
  {
    // Glide uses this key to cache images. Rotating the photo or changing its file size produces a
    // new key, so a stale cached image is not reused.
    return new com.bumptech.glide.signature.ObjectKey(this.path + this.takenTime + this.orientation + this.size);
  }

  public void setSelected(boolean paramBoolean)
  {
    this.selected = paramBoolean;
  }

  public boolean isSelected()
  {
    return this.selected;
  }

  /**
   * Returns false only for the uploading, failed and paused states. Every other state, including
   * uploaded, returns true.
   */
  public boolean isUploadable()
  {
    return (this.uploadState != UploadState.UPLOADING.getValue()) && (this.uploadState != UploadState.UPLOAD_FAIL.getValue()) && (this.uploadState != UploadState.UPLOAD_PAUSE.getValue());
  }

  public UploadRequest toUploadRequest()
  {
    UploadRequest localUploadRequest = new UploadRequest();
    localUploadRequest.albumId = this.albumId;
    localUploadRequest.path = this.path;
    localUploadRequest.width = this.width;
    localUploadRequest.height = this.height;
    localUploadRequest.isPhoto = true;
    localUploadRequest.location = new LatLng();
    localUploadRequest.location.longitude = this.longitude;
    localUploadRequest.location.latitude = this.latitude;
    // rotation in degrees to EXIF orientation value
    switch (this.orientation)
    {
    case 90:
      localUploadRequest.orientation = 6;
      break;
    case 180:
      localUploadRequest.orientation = 3;
      break;
    case 270:
      localUploadRequest.orientation = 8;
      break;
    default:
      localUploadRequest.orientation = 1;
      break;
    }
    localUploadRequest.size = this.size;
    // When the size is unknown (0 or negative), it falls back to the file's length on disk.
    // File.length() gives 0 for a missing file, so the size can stay 0.
    if (localUploadRequest.size <= 0L)
      localUploadRequest.size = new File(this.path).length();
    // Integer division truncates, so 1500 ms becomes 1 s and the sub-second part is lost on a
    // round trip.
    localUploadRequest.takenTime = (this.takenTime / 1000L);
    localUploadRequest.modifyTime = (this.modifyTime / 1000L);
    // With a cloud hash, the request carries cloudSha as sha and the local hash as originalSha.
    // Without one, it carries the local hash as sha and an empty originalSha. fromUploadRequest
    // reverses this exact mapping.
    if (!TextUtils.isEmpty(this.cloudSha))
    {
      localUploadRequest.sha = this.cloudSha;
      localUploadRequest.originalSha = this.sha;
    }
    else
    {
      localUploadRequest.sha = this.sha;
      localUploadRequest.originalSha = "";
    }
    localUploadRequest.uploadProgress = this.uploadProgress;
    return localUploadRequest;
  }

  public static AlbumImageItem fromUploadRequest(UploadRequest paramUploadRequest)
  {
    // A null request yields null rather than an empty item.
    if (paramUploadRequest == null)
      return null;
    AlbumImageItem localAlbumImageItem = new AlbumImageItem();
    localAlbumImageItem.albumId = paramUploadRequest.albumId;
    localAlbumImageItem.width = paramUploadRequest.width;
    localAlbumImageItem.height = paramUploadRequest.height;
    // Without a location, longitude and latitude stay at 0.
    if (paramUploadRequest.location != null)
    {
      localAlbumImageItem.longitude = ((float)paramUploadRequest.location.longitude);
      localAlbumImageItem.latitude = ((float)paramUploadRequest.location.latitude);
    }
    // EXIF orientation value to rotation in degrees
    switch (paramUploadRequest.orientation)
    {
    case 3:
      localAlbumImageItem.orientation = 180;
      break;
    case 6:
      localAlbumImageItem.orientation = 90;
      break;
    case 8:
      localAlbumImageItem.orientation = 270;
      break;
    default:
      localAlbumImageItem.orientation = 0;
      break;
    }
    localAlbumImageItem.size = paramUploadRequest.size;
    localAlbumImageItem.takenTime = (paramUploadRequest.takenTime * 1000L);
    localAlbumImageItem.modifyTime = (paramUploadRequest.modifyTime * 1000L);
    // A non-empty localPath wins over path.
    if (!TextUtils.isEmpty(paramUploadRequest.localPath))
      localAlbumImageItem.path = paramUploadRequest.localPath;
    else
      localAlbumImageItem.path = paramUploadRequest.path;
    // For example, a request with sha C and originalSha L gives sha L and cloudSha C, which
    // toUploadRequest turns back into sha C and originalSha L.
    if (!TextUtils.isEmpty(paramUploadRequest.originalSha))
    {
      localAlbumImageItem.sha = paramUploadRequest.originalSha;
      localAlbumImageItem.cloudSha = paramUploadRequest.sha;
    }
    else
    {
      localAlbumImageItem.sha = paramUploadRequest.sha;
      localAlbumImageItem.cloudSha = "";
    }
    localAlbumImageItem.uploadProgress = paramUploadRequest.uploadProgress;
    // The request's state must be non-null, because getValue is called on it.
    localAlbumImageItem.uploadState = paramUploadRequest.state.getValue();
    // Either a finished state or a progress of 100 marks the item as not needing upload.
    if ((localAlbumImageItem.uploadState == UploadState.UPLOADED.getValue()) || (localAlbumImageItem.uploadProgress == 100))
      localAlbumImageItem.needUpload = false;
    return localAlbumImageItem;
  }

  public static AlbumImageItem fromUploadItem(UploadItem paramUploadItem)
  {
    if (paramUploadItem == null)
      return null;
    AlbumImageItem localAlbumImageItem = new AlbumImageItem();
    localAlbumImageItem.albumId = paramUploadItem.albumId;
    localAlbumImageItem.path = paramUploadItem.path;
    localAlbumImageItem.width = paramUploadItem.width;
    localAlbumImageItem.height = paramUploadItem.height;
    localAlbumImageItem.cloudId = paramUploadItem.cloudId;
    localAlbumImageItem.url = paramUploadItem.url;
    localAlbumImageItem.thumbUrl = paramUploadItem.thumbUrl;
    // Orientation is copied as-is, with no EXIF mapping, unlike in fromUploadRequest. No location
    // is copied, so the coordinates stay 0.
    localAlbumImageItem.orientation = paramUploadItem.orientation;
    localAlbumImageItem.size = paramUploadItem.size;
    localAlbumImageItem.takenTime = (paramUploadItem.takenTime * 1000L);
    localAlbumImageItem.modifyTime = (1000L * paramUploadItem.modifyTime);
    if (!TextUtils.isEmpty(paramUploadItem.originalSha))
    {
      localAlbumImageItem.sha = paramUploadItem.originalSha;
      localAlbumImageItem.cloudSha = paramUploadItem.sha;
    }
    else
    {
      localAlbumImageItem.sha = paramUploadItem.sha;
      localAlbumImageItem.cloudSha = "";
    }
    // As in fromUploadRequest, the item's state must be non-null.
    localAlbumImageItem.uploadState = paramUploadItem.state.getValue();
    localAlbumImageItem.uploadProgress = paramUploadItem.uploadProgress;
    if ((localAlbumImageItem.uploadState == UploadState.UPLOADED.getValue()) || (localAlbumImageItem.uploadProgress == 100))
      localAlbumImageItem.needUpload = false;
    return localAlbumImageItem;
  }

  public static AlbumImageItem fromImageInfo(ImageInfo paramImageInfo)
  {
    if (paramImageInfo == null)
      return null;
    AlbumImageItem localAlbumImageItem = new AlbumImageItem();
    localAlbumImageItem.path = paramImageInfo.path;
    localAlbumImageItem.width = paramImageInfo.width;
    localAlbumImageItem.height = paramImageInfo.height;
    localAlbumImageItem.longitude = paramImageInfo.longitude;
    localAlbumImageItem.latitude = paramImageInfo.latitude;
    localAlbumImageItem.orientation = paramImageInfo.orientation;
    localAlbumImageItem.size = paramImageInfo.size;
    // Both takenTime and modifyTime come from the taken date. The upload state and progress keep
    // their defaults, so needUpload stays true.
    localAlbumImageItem.takenTime = ImageInfoUtils.getTakenDate(paramImageInfo);
    localAlbumImageItem.modifyTime = ImageInfoUtils.getTakenDate(paramImageInfo);
    localAlbumImageItem.sha = paramImageInfo.sha;
    localAlbumImageItem.cloudSha = "";
    return localAlbumImageItem;
  }

  public int describeContents()
  {
    return 0;
  }

  /**
   * The write order defines the wire format that the Parcel constructor reads back. selected and
   * needUpload are written as bytes 1 or 0.
   */
  public void writeToParcel(Parcel paramParcel, int paramInt)
  {
    paramParcel.writeString(this.sha);
    paramParcel.writeString(this.path);
    paramParcel.writeLong(this.size);
    paramParcel.writeInt(this.width);
    paramParcel.writeInt(this.height);
    paramParcel.writeLong(this.takenTime);
    paramParcel.writeFloat(this.longitude);
    paramParcel.writeFloat(this.latitude);
    paramParcel.writeInt(this.orientation);
    paramParcel.writeString(this.cloudId);
    paramParcel.writeString(this.thumbUrl);
    paramParcel.writeString(this.url);
    paramParcel.writeInt(this.albumId);
    paramParcel.writeLong(this.modifyTime);
    paramParcel.writeInt(this.uploadState);
    paramParcel.writeInt(this.uploadProgress);
    paramParcel.writeByte(this.selected ? (byte)1 : (byte)0);
    paramParcel.writeByte(this.needUpload ? (byte)1 : (byte)0);
    paramParcel.writeString(this.cloudSha);
  }
}
