/*
 * Describes an on-device media folder for the album list: name, path, counts, size, sort and pin
 * settings, and a cover. The folder kind (camera, video, GIF, screenshot, QQ, WeiXin, WeiBo) is
 * worked out lazily by matching the path suffix against the MediaDirectories album entries. That
 * result is cached in cachedType, which the is* checks read through getFolderType. Download and
 * picture folders are recognised directly from the standard Android directory names instead. The
 * object is Parcelable, and the cached kind travels with it, so a receiver does not redo the
 * match.
 */
package com.tencent.gallerymanager.model;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import com.bumptech.glide.load.Key;
import com.tencent.gallerymanager.scan.app.ScanAppItem;
import com.tencent.gallerymanager.glide.StringKeySignature;
import com.tencent.gallerymanager.cloud.MediaDirectories;

import java.util.ArrayList;

public class FolderInfo implements Parcelable {
    public static final Parcelable.Creator<FolderInfo> CREATOR = new Parcelable.Creator<FolderInfo>() {
        @Override
        public FolderInfo createFromParcel(Parcel parcel) {
            return new FolderInfo(parcel);
        }

        @Override
        public FolderInfo[] newArray(int i) {
            return new FolderInfo[i];
        }
    };
    /**
     * -1 until resolved; otherwise an ordinal of MediaDirectories.MediaDirType for a known album,
     * or 999 for a matched entry whose name is none of those.
     */
    private int cachedType;
    public long dateModified;
    public String name;
    public String path;
    public String signature;
    public boolean isPinned = false;
    public int sortIndex = -1;
    public int sortType = 0;
    public int imageCount = 0;
    public boolean isHidden = false;
    public long totalSize = 0;
    /** Row id in the wxmedia folder table (module/wxmedia/db/FolderDao). */
    public long id;
    /** Path of the cover image. */
    public String thumbnail;

    public FolderInfo() {
        this.cachedType = -1;
        this.cachedType = -1;
    }

    /**
     * path must be non-null here.
     */
    public String getUpperCasePath() {
        return this.path.toUpperCase();
    }

    /**
     * Folds signature into the key, so a changed signature makes Glide treat the cover as a new
     * image; a null part is appended as "null".
     */
    public Key getGlideKey() {
        return new StringKeySignature(this.path + this.signature);
    }

    private int getFolderType() {
        ArrayList<ScanAppItem> albumEntries;
        int i = this.cachedType;
        // Runs only while the kind is unresolved; a null entry list or no matching suffix leaves
        // -1, so the next call tries again.
        if (i == -1 && (albumEntries = MediaDirectories.getAlbumEntries()) != null) {
            // The loop does not stop at the first hit, so when several entry paths are suffixes of
            // this path, the last of them in the list decides.
            for (int entryIndex = 0; entryIndex < albumEntries.size(); entryIndex++) {
                // Case-insensitive suffix test: "/sdcard/DCIM/Camera" matches an entry path
                // "dcim/camera".
                if (this.path.toLowerCase().endsWith(albumEntries.get(entryIndex).mPath.toLowerCase())) {
                    if (albumEntries.get(entryIndex).mName.equalsIgnoreCase(MediaDirectories.albumNames[MediaDirectories.MediaDirType.Camera.ordinal()])) {
                        this.cachedType = MediaDirectories.MediaDirType.Camera.ordinal();
                    } else if (albumEntries.get(entryIndex).mName.equalsIgnoreCase(MediaDirectories.albumNames[MediaDirectories.MediaDirType.Video.ordinal()])) {
                        this.cachedType = MediaDirectories.MediaDirType.Video.ordinal();
                    } else if (albumEntries.get(entryIndex).mName.equalsIgnoreCase(MediaDirectories.albumNames[MediaDirectories.MediaDirType.GIF.ordinal()])) {
                        this.cachedType = MediaDirectories.MediaDirType.GIF.ordinal();
                    } else if (albumEntries.get(entryIndex).mName.equalsIgnoreCase(MediaDirectories.albumNames[MediaDirectories.MediaDirType.ScreenShot.ordinal()])) {
                        this.cachedType = MediaDirectories.MediaDirType.ScreenShot.ordinal();
                    } else if (albumEntries.get(entryIndex).mName.equalsIgnoreCase(MediaDirectories.albumNames[MediaDirectories.MediaDirType.QQ.ordinal()])) {
                        this.cachedType = MediaDirectories.MediaDirType.QQ.ordinal();
                    } else if (albumEntries.get(entryIndex).mName.equalsIgnoreCase(MediaDirectories.albumNames[MediaDirectories.MediaDirType.QQ_Recv.ordinal()])) {
                        this.cachedType = MediaDirectories.MediaDirType.QQ_Recv.ordinal();
                    } else if (albumEntries.get(entryIndex).mName.equalsIgnoreCase(MediaDirectories.albumNames[MediaDirectories.MediaDirType.WeiXin.ordinal()])) {
                        this.cachedType = MediaDirectories.MediaDirType.WeiXin.ordinal();
                    } else if (albumEntries.get(entryIndex).mName.equalsIgnoreCase(MediaDirectories.albumNames[MediaDirectories.MediaDirType.WeiBo.ordinal()])) {
                        this.cachedType = MediaDirectories.MediaDirType.WeiBo.ordinal();
                    } else {
                        // A path that matches an entry with any other name is still marked as
                        // resolved, so it is never matched again.
                        this.cachedType = 999;
                    }
                }
            }
        }
        return this.cachedType;
    }

    public boolean isCamera() {
        return getFolderType() == MediaDirectories.MediaDirType.Camera.ordinal();
    }

    public boolean isVideo() {
        return getFolderType() == MediaDirectories.MediaDirType.Video.ordinal();
    }

    public boolean isGif() {
        return getFolderType() == MediaDirectories.MediaDirType.GIF.ordinal();
    }

    public boolean isScreenShot() {
        return getFolderType() == MediaDirectories.MediaDirType.ScreenShot.ordinal();
    }

    public boolean isQQ() {
        int folderType = getFolderType();
        // The QQ kind and the QQ_Recv kind both count as QQ.
        return folderType == MediaDirectories.MediaDirType.QQ.ordinal() || folderType == MediaDirectories.MediaDirType.QQ_Recv.ordinal();
    }

    public boolean isWeiXin() {
        return getFolderType() == MediaDirectories.MediaDirType.WeiXin.ordinal();
    }

    public boolean isWeiBo() {
        return getFolderType() == MediaDirectories.MediaDirType.WeiBo.ordinal();
    }

    /**
     * The system download folder, matched by case-insensitive path suffix. path must be non-null.
     */
    public boolean isDownload() {
        return this.path.toLowerCase().endsWith(Environment.DIRECTORY_DOWNLOADS.toLowerCase());
    }

    /**
     * The folder messaging apps save received pictures to (Pictures/Messages).
     */
    public boolean isPicMessage() {
        return this.path.toLowerCase().endsWith((Environment.DIRECTORY_PICTURES + "/Messages").toLowerCase());
    }

    /**
     * The system pictures folder itself; its Messages subfolder is isPicMessage.
     */
    public boolean isPicStore() {
        // Example: "/sdcard/Pictures/Messages" ends in "messages", so it is false here and true
        // for isPicMessage.
        return this.path.toLowerCase().endsWith(Environment.DIRECTORY_PICTURES.toLowerCase());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The Parcel constructor must read the fields in exactly this order.
        parcel.writeLong(this.dateModified);
        parcel.writeString(this.path);
        parcel.writeString(this.name);
        parcel.writeString(this.signature);
        parcel.writeLong(this.totalSize);
        parcel.writeInt(this.imageCount);
        parcel.writeByte(this.isHidden ? (byte) 1 : (byte) 0);
        parcel.writeInt(this.sortIndex);
        parcel.writeInt(this.sortType);
        parcel.writeByte(this.isPinned ? (byte) 1 : (byte) 0);
        parcel.writeInt(this.cachedType);
        parcel.writeLong(this.id);
        parcel.writeString(this.thumbnail);
    }

    protected FolderInfo(Parcel parcel) {
        this.cachedType = -1;
        this.dateModified = parcel.readLong();
        this.path = parcel.readString();
        this.name = parcel.readString();
        this.signature = parcel.readString();
        this.totalSize = parcel.readLong();
        this.imageCount = parcel.readInt();
        this.isHidden = parcel.readByte() != 0;
        this.sortIndex = parcel.readInt();
        this.sortType = parcel.readInt();
        this.isPinned = parcel.readByte() != 0;
        // Overwrites the -1 set above with the sender's cached kind, which may itself still be -1.
        this.cachedType = parcel.readInt();
        this.id = parcel.readLong();
        this.thumbnail = parcel.readString();
    }
}
