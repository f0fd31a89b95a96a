/*
 * Builds the detail view of a smart-choice entry by resolving the entry's image ids to ImageInfo
 * objects from ImageManager and sorting them with ImageTimeComparator. The result can be sent
 * through a Parcel. Only id, the four text fields, images and selected are written, so the backup
 * fields come back at their defaults after unparcelling.
 */
package com.tencent.gallerymanager.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.service.category.ImageListUtils.ImageTimeComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class SmartChoiceDetailInfo
  implements Parcelable
{
  public static final Parcelable.Creator<SmartChoiceDetailInfo> CREATOR = new SmartChoiceDetailInfoCreator();
  public int id;
  public String title;
  public String subtitle;
  public String description;
  public String summary;
  public ArrayList<ImageInfo> images;
  public boolean selected;
  /** Set once the album's photos are backed up to the cloud (not parcelled). */
  public boolean isBackedUp;
  /** The name of the cloud album they were backed up to (not parcelled). */
  public String backupAlbumName;

  /**
   * Returns null unless the item is non-null, has type 1 and has a detail. Ids with no entry in
   * the image map are skipped, so images can be shorter than imageIds or even empty. A duplicate
   * id adds the same ImageInfo twice.
   */
  public static SmartChoiceDetailInfo fromSmartChoiceItem(SmartChoiceItem paramSmartChoiceItem)
  {
    if ((paramSmartChoiceItem == null) || (paramSmartChoiceItem.type != 1) || (paramSmartChoiceItem.detail == null))
      return null;
    SmartChoiceDetailInfo localSmartChoiceDetailInfo = new SmartChoiceDetailInfo();
    localSmartChoiceDetailInfo.id = paramSmartChoiceItem.detail.id;
    localSmartChoiceDetailInfo.title = paramSmartChoiceItem.detail.title;
    localSmartChoiceDetailInfo.subtitle = paramSmartChoiceItem.detail.subtitle;
    localSmartChoiceDetailInfo.description = paramSmartChoiceItem.detail.description;
    localSmartChoiceDetailInfo.images = new ArrayList<ImageInfo>();
    localSmartChoiceDetailInfo.summary = paramSmartChoiceItem.detail.summary;
    HashMap localHashMap = ImageManager.getInstance().getImageMapCopy();
    // The loop has no condition of its own. Its exit test sits at the top of the body, where the
    // finished list is sorted and returned. imageIds must be non-null, because its size is read on
    // every pass.
    for (int k = 0; ; k++)
    {
      if (k >= paramSmartChoiceItem.detail.imageIds.size())
      {
        // images is never null at this point, so the check only skips sorting an empty list.
        if ((localSmartChoiceDetailInfo.images != null) && (localSmartChoiceDetailInfo.images.size() > 0))
          Collections.sort(localSmartChoiceDetailInfo.images, new ImageTimeComparator());
        return localSmartChoiceDetailInfo;
      }
      ImageInfo localImageInfo = (ImageInfo)localHashMap.get(paramSmartChoiceItem.detail.imageIds.get(k));
      if (localImageInfo != null)
        localSmartChoiceDetailInfo.images.add(localImageInfo);
    }
  }

  public int describeContents()
  {
    return 0;
  }

  public void writeToParcel(Parcel paramParcel, int paramInt)
  {
    paramParcel.writeInt(this.id);
    paramParcel.writeString(this.title);
    paramParcel.writeString(this.subtitle);
    paramParcel.writeString(this.description);
    paramParcel.writeString(this.summary);
    // writeTypedList writes -1 for a null list, and createTypedArrayList reads that back as null.
    // An empty list round-trips as empty.
    paramParcel.writeTypedList(this.images);
    paramParcel.writeByte(this.selected ? (byte)1 : (byte)0);
  }

  public SmartChoiceDetailInfo()
  {
  }

  /**
   * The read order must match writeToParcel exactly.
   */
  protected SmartChoiceDetailInfo(Parcel paramParcel)
  {
    this.id = paramParcel.readInt();
    this.title = paramParcel.readString();
    this.subtitle = paramParcel.readString();
    this.description = paramParcel.readString();
    this.summary = paramParcel.readString();
    this.images = paramParcel.createTypedArrayList(ImageInfo.CREATOR);
    this.selected = (paramParcel.readByte() != 0);
  }
}
