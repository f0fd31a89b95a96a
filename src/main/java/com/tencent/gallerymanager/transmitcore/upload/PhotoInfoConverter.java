/*
 * Converts one UploadPhotoInfo into a PhotoInfo record, filling each field from the upload info
 * and falling back to the file on disk or the current time when a value is missing. toPhotoInfos
 * and buildPhotoInfoList wrap one converted record in a list. toPhotoInfo reads the file at path
 * for its length, image bounds and modification time. When it decodes image bounds, it writes the
 * decoded width and height back into the UploadPhotoInfo it was given.
 */
package com.tencent.gallerymanager.transmitcore.upload;

import BELVELIA.PhotoAlbumProperty;
import BELVELIA.PhotoInfo;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.tencent.gallerymanager.transmitcore.object.UploadPhotoInfo;
import com.tencent.gallerymanager.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * UploadPhotoInfo转PhotoInfo
 *
 */

public class PhotoInfoConverter {


    /**
     * Delegates unchanged, so the list holds at most one element.
     */
    public static ArrayList<PhotoInfo> toPhotoInfos(UploadPhotoInfo uPhotoInfo) {
        return buildPhotoInfoList(uPhotoInfo);
    }

    public static ArrayList<PhotoInfo> buildPhotoInfoList(UploadPhotoInfo uPhotoInfo) {
        ArrayList<PhotoInfo> photoInfos = new ArrayList<>();
        // A null input yields an empty list rather than a list holding null.
        if (uPhotoInfo != null) {
            photoInfos.add(toPhotoInfo(uPhotoInfo));
        }
        return photoInfos;
    }

    public static PhotoInfo toPhotoInfo(UploadPhotoInfo uPhotoInfo) {
        PhotoInfo photoInfo = new PhotoInfo();
        // A name taken from relatePath wins over one taken from path whenever relatePath is
        // non-empty.
        if (!TextUtils.isEmpty(uPhotoInfo.relatePath)) {
            photoInfo.filename = FileUtils.getFileName(uPhotoInfo.relatePath);
        } else {
            photoInfo.filename = FileUtils.getFileName(uPhotoInfo.path);
        }
        // size holds the total byte count reported during upload progress. When it is not
        // positive, the current file length is used instead.
        photoInfo.size = uPhotoInfo.size;

        // The disk is consulted only when path is non-empty and the copied size is zero or
        // negative.
        if (!TextUtils.isEmpty(uPhotoInfo.path)) {
            File file = new File(uPhotoInfo.path);
            if (photoInfo.size <= 0 && file.exists()) {
                photoInfo.size = file.length();
            }
        }

        photoInfo.sha = uPhotoInfo.fileId;
        // Null hashes become empty strings, so the record never carries null for sha or relateSHA.
        if (photoInfo.sha == null) photoInfo.sha = "";
        photoInfo.relateSHA = uPhotoInfo.remark;
        if (photoInfo.relateSHA == null) photoInfo.relateSHA = "";

        //当文件已不存在时，不做任何解码操作
        if (!uPhotoInfo.isDeleted && (uPhotoInfo.width <= 0 || uPhotoInfo.height <= 0)) {//width，height为空时，解码获取
            // With inJustDecodeBounds set, only the image header is read and no bitmap is
            // allocated; the sizes arrive in outWidth and outHeight.
            try {
                BitmapFactory.Options op = new BitmapFactory.Options();
                op.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(uPhotoInfo.path, op);

                // Sizes are written only when both are positive, so a failed decode leaves the
                // existing values as they were.
                if (op.outWidth > 0 && op.outHeight > 0) {
                    // Writing back into the input means a later conversion of the same object
                    // skips decoding.
                    uPhotoInfo.width = op.outWidth;
                    uPhotoInfo.height = op.outHeight;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        photoInfo.width = uPhotoInfo.width;
        photoInfo.height = uPhotoInfo.height;

        // dateTaken is in milliseconds and date in seconds, so 12345 ms gives 12. When dateTaken
        // is not positive, the photo's modified time (lastModified) is used in its place. After that
        // the fallback is the file's modification time, and finally the upload time.
        if (uPhotoInfo.dateTaken <= 0) {
            // Dividing before the int cast keeps seconds within int range; dateMs keeps the full
            // millisecond value.
            photoInfo.date = (int) (uPhotoInfo.lastModified / 1000);
            photoInfo.dateMs = uPhotoInfo.lastModified;
        } else {
            photoInfo.date = (int) (uPhotoInfo.dateTaken / 1000);
            photoInfo.dateMs = uPhotoInfo.dateTaken;
        }

        // Runs only when neither dateTaken nor lastModified gave a positive value.
        if (photoInfo.dateMs <= 0 && !TextUtils.isEmpty(uPhotoInfo.path)) {
            File file = new File(uPhotoInfo.path);
            if (file.exists()) {
                photoInfo.date = (int) (file.lastModified() / 1000);
                photoInfo.dateMs = file.lastModified();
            }
        }

        // uploadDate is in whole seconds, and the dateMs fallback below multiplies by 1000L,
        // because current epoch seconds times 1000 exceed int range.
        photoInfo.uploadDate = (int) (System.currentTimeMillis() / 1000);
        if (photoInfo.date <= 0) {
            photoInfo.date = photoInfo.uploadDate;
        }
        if (photoInfo.dateMs <= 0) {
            photoInfo.dateMs = photoInfo.uploadDate * 1000L;
        }

        // tagList is never null; it is empty when there are no tagIds.
        photoInfo.tagList = new ArrayList<>();
        if (uPhotoInfo.tagIds != null && uPhotoInfo.tagIds.size() > 0)
            photoInfo.tagList.addAll(uPhotoInfo.tagIds);

        // Coordinates are copied when either one is non-zero. Otherwise PhotoInfo keeps its
        // own defaults.
        if (uPhotoInfo.latitude != 0 || uPhotoInfo.longitude != 0) {
            photoInfo.latitude = uPhotoInfo.latitude;
            photoInfo.longitude = uPhotoInfo.longitude;
        }

        // The album property is built from thumbPath, originPath and albumName, whether or not
        // they are null.
        photoInfo.property = new PhotoAlbumProperty(uPhotoInfo.thumbPath, uPhotoInfo.originPath, uPhotoInfo.albumName);

        // Orientation in degrees maps as 90 to 3, 180 to 1, 270 to 2, and 0 or any other value to
        // 0.
        switch (uPhotoInfo.orientation) {
            case 90:
                photoInfo.rotation = 3;
                break;
            case 180:
                photoInfo.rotation = 1;
                break;
            case 270:
                photoInfo.rotation = 2;
                break;
            case 0:
                photoInfo.rotation = 0;
                break;
            default:
                photoInfo.rotation = 0;
        }

        photoInfo.albumId = uPhotoInfo.cloudAlbumId;
        // The extension comes from the chosen filename, so the extension of relatePath wins when
        // relatePath is set.
        photoInfo.fileNameExt = FileUtils.getFileExtension(photoInfo.filename);
        // fileType is 1 for video and 0 for anything else.
        photoInfo.fileType = uPhotoInfo.isVideo() ? 1 : 0;
        String logInfo = "belveliaPhoto.albumId = " + photoInfo.albumId;
        return photoInfo;
    }
}
