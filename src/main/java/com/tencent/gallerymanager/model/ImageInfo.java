/*
 * Local image record (type 0) that adds camera, EXIF, thumbnail, classification, favourite and
 * smart-choice data to the shared AbsImageInfo fields. All three path getters return the file
 * path, and identity is the inherited upper-cased path key. The Glide key adds size and
 * orientation, so a file whose size or orientation changed is loaded fresh. Parcelling appends
 * these fields after the base ones, and this class's own CREATOR skips the leading type int and
 * forces type 0. filterImageInfos picks the local records out of a mixed list.
 */
package com.tencent.gallerymanager.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bumptech.glide.load.Key;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.glide.StringKeySignature;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageInfo extends AbsImageInfo {
    public String cameraModel;
    public String exifDate;
    public long dateTaken;
    public int sourceType;
    public int cropState;
    public int rotation = -1;
    public boolean hasExif;
    public String thumbnailPath;
    /**
     * Read by hasSpecialType (2 or 3) and isTypeThree; sent through a Parcel as an int.
     */
    public short flagType;
    /** File name without the folder. */
    public String fileName;
    /** Hash of the lower-cased parent folder path (see ImageInfoUtils.updateFolderId); 0 until set. */
    public int folderId;
    /** -1 not checked yet, 1 a screenshot, 0 not (see ImageInfoUtils.isScreenshot). */
    public int screenshotFlag = -1;
    /** Content hash of the file; empty until computed. */
    public String sha;
    /** The file was removed from the phone. */
    public boolean deleted;
    /** Row id in the image database (ImageDao). */
    public long id;
    public int classifyStatus;
    public int bucketId;
    public String thumbnail;
    public boolean favoriteFlag;
    public String favoritePath;
    /**
     * Zero means not picked; held as a short and parcelled as an int.
     */
    public short choiceType;

    public ImageInfo() {
        super(0);
    }


    @Override
    public String getDisplayPath() {
        return this.path;
    }

    @Override
    public String getLocalPath() {
        return this.path;
    }

    @Override
    public String getSourcePath() {
        return this.path;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }



    @Override
    public Key getGlideKey() {
        // Example: path "/a.jpg", size 2048 and orientation 90 give "/a.jpg204890".
        StringBuilder builder = new StringBuilder(path).append(size).append(orientation);
        return new StringKeySignature(builder.toString());
    }

    public boolean equals(Object o) {
        // Left identical to the base, so equality stays on the upper-cased path key and agrees
        // with hashCode below.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public boolean isFileExisting() {
        // Touches the file system on every call; a null path returns false without doing so.
        return path != null && new File(path).exists();
    }

    public boolean isSameImage(AbsImageInfo other) {
        // Needs this record's own display name; without it nothing can match.
        if (TextUtils.isEmpty(displayName) || other == null) {
            return false;
        }
        if (other.isLocal()) {
            // For a local record, this display name is compared, ignoring case, with that record's
            // full path rather than its display name.
            if (!TextUtils.isEmpty(other.path) && displayName.equalsIgnoreCase(other.path)) {
                return true;
            }
        } else if (other.isCloud()) {
            // Cloud records are cast to CloudImageInfo; either of its two display names can match.
            CloudImageInfo info = (CloudImageInfo) other;
            if (!TextUtils.isEmpty(info.displayName) && displayName.equalsIgnoreCase(info.displayName)) {
                return true;
            }
            if (!TextUtils.isEmpty(info.displayName2) && displayName.equalsIgnoreCase(info.displayName2)) {
                return true;
            }
        }
        return false;
    }


    /** A record that names a file and is not marked deleted. */
    public boolean isValid() {
        return !deleted && path != null && path.length() > 0;
    }

    /** Picked by the smart choice (a non-zero choice type). */
    public boolean isChoice() {
        return choiceType != 0;
    }

    public String getSha() {
        return sha;
    }

    public boolean hasSpecialType() {
        return this.flagType == 2 || this.flagType == 3;
    }

    public boolean isTypeThree() {
        return flagType == 3;
    }


    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Base fields go first, then these; the Parcel constructor below reads in the same order.
        super.writeToParcel(out, flags);
        out.writeLong(dateTaken);
        out.writeString(cameraModel);
        out.writeInt(sourceType);
        out.writeInt(cropState);
        out.writeInt(rotation);
        out.writeString(exifDate);
        out.writeInt((hasExif ? 1 : 0));
        out.writeString(thumbnailPath);
        out.writeInt(flagType);
        out.writeInt(extra);
        out.writeString(fileName);
        out.writeInt(folderId);
        out.writeInt(screenshotFlag);
        out.writeString(sha);
        out.writeInt(deleted ? 1 : 0);
        out.writeLong(id);
        out.writeInt(classifyStatus);
        out.writeInt(bucketId);
        out.writeString(thumbnail);
        out.writeInt(favoriteFlag ? 1 : 0);
        out.writeString(favoritePath);
        out.writeInt(choiceType);
    }

    protected ImageInfo(Parcel in) {
        super(in);
        dateTaken = in.readLong();
        cameraModel = in.readString();
        sourceType = in.readInt();
        cropState = in.readInt();
        rotation = in.readInt();
        exifDate = in.readString();
        hasExif = (in.readInt() == 1) ? true : false;
        thumbnailPath = in.readString();
        // Narrowed back to short; the int in the parcel came from a short, so the value fits.
        flagType = (short) in.readInt();
        extra = in.readInt();
        fileName = in.readString();
        folderId = in.readInt();
        screenshotFlag = in.readInt();
        sha = in.readString();
        deleted = in.readInt() == 1;
        id = in.readLong();
        classifyStatus = in.readInt();
        bucketId = in.readInt();
        thumbnail = in.readString();
        favoriteFlag = in.readInt() == 1;
        favoritePath = in.readString();
        choiceType = (short) in.readInt();
    }

    public static final Parcelable.Creator<ImageInfo> CREATOR = new Parcelable.Creator<ImageInfo>() {
        public ImageInfo createFromParcel(Parcel in) {
            // Discards the type int that AbsImageInfo.writeToParcel writes first.
            in.readInt();
            ImageInfo info = new ImageInfo(in);
            // The Parcel constructor does not assign type, so it is set here.
            info.setType(0);
            return info;
        }

        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };

    public static ArrayList<ImageInfo> filterImageInfos(List<AbsImageInfo> list) {
        ArrayList<ImageInfo> lists = new ArrayList<ImageInfo>();
        if (list != null) {
            for (AbsImageInfo absImageInfo : list) {
                // Non-local records are dropped and order is kept; a null list gives an empty
                // result.
                if (absImageInfo instanceof ImageInfo) {
                    ImageInfo info = (ImageInfo) absImageInfo;
                    lists.add(info);
                }
            }
        }
        return lists;
    }

}
