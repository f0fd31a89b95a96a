/*
 * Static helpers that classify gallery items and fill in their metadata. Type checks go through
 * getFileType, which caches an int code on the item, taken from getFileTypeFromName. That method
 * maps a file extension to a code, or failing that the first bytes read by detectFileTypeByHeader:
 * 0 to 5 for still images and GIF, 16 to 18 for videos. loadMetadata refreshes an item from disk
 * (dates, size, optional hash, folder id, then EXIF, bitmap bounds or video metadata by type), and
 * the date helpers read createTime first with modifyTime as fallback. Presence checks look items
 * up in the ImageManager singleton by key, name or path, and several helpers write cached values
 * back onto the item they are given.
 */
package com.tencent.gallerymanager.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.exifinterface.media.ExifInterface;

import com.qq.taf.jce.HexUtil;
import com.tencent.gallerymanager.model.base.ItemInfo;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.fileutil.FileHashUtil;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.ImageUtils;
import com.tencent.gallerymanager.util.ScreenUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class ImageInfoUtils {

    /**
     * Looks for a local copy through ImageManager, first under the item's key and then under its
     * display name. A hit counts only if the stored path points at a file longer than zero bytes;
     * File.length gives 0 for a missing file, so missing and empty files both fail. A null item
     * returns false.
     */
    public static boolean hasLocalFile(AbsImageInfo imageInfo) {
        if (imageInfo != null) {
            AbsImageInfo currentCloudImageInfo = ImageManager.getInstance().getImageByKey(imageInfo.getKey());
            if (currentCloudImageInfo != null && currentCloudImageInfo.path != null
                    && new File(currentCloudImageInfo.path).length() > 0) {
                return true;
            }
            if (!TextUtils.isEmpty(imageInfo.displayName)) {
                AbsImageInfo imageInfo2 = ImageManager.getInstance().getImageByKey(imageInfo.displayName);
                if (imageInfo2 != null && imageInfo2.path != null && new File(imageInfo2.path).length() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /*
     * 本地文件是否存在且大于0
     * */
    public static boolean hasLocalFileForPath(String path) {
        // A null or empty path returns false without a lookup; otherwise the path is the
        // ImageManager key, and the entry found must point to a non-empty file.
        if (!TextUtils.isEmpty(path)) {
            AbsImageInfo imageInfo = ImageManager.getInstance().getImageByKey(path);
            if (imageInfo != null && imageInfo.path != null && new File(imageInfo.path).length() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The same non-empty-file test as hasLocalFileForPath, tried with each name as an ImageManager
     * key, display name first; a hit on either returns true, and empty names are skipped.
     */
    public static boolean hasLocalFileForEither(String displayName, String fileName) {
        if (!TextUtils.isEmpty(displayName)) {
            AbsImageInfo imageInfo = ImageManager.getInstance().getImageByKey(displayName);
            if (imageInfo != null && imageInfo.path != null && new File(imageInfo.path).length() > 0) {
                return true;
            }
        }
        if (!TextUtils.isEmpty(fileName)) {
            AbsImageInfo imageInfo = ImageManager.getInstance().getImageByKey(fileName);
            if (imageInfo != null && imageInfo.path != null && new File(imageInfo.path).length() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * A height at least four times the width counts: 1000 by 4000 is true, 1000 by 3999 is false.
     * A null item throws.
     */
    public static boolean isTallPanorama(ImageInfo imageInfo) {
        return imageInfo.height >= imageInfo.width * 4;
    }

    /**
     * Mirror of isTallPanorama on the width: 4000 by 1000 is true.
     */
    public static boolean isWidePanorama(ImageInfo imageInfo) {
        return imageInfo.width >= imageInfo.height * 4;
    }


    public static boolean hasSpecialTag(AbsImageInfo imageInfo) {
        if (imageInfo == null) {
            return false;
        }

        // Videos never count, whatever tags they carry.
        if (isVideo(imageInfo)) {
            return false;
        }

        // Only tag id 14 is looked for; other ids are ignored, and a null or empty tag list gives
        // false.
        if (imageInfo.tagIds != null && imageInfo.tagIds.size() > 0) {
            for (Integer tag : imageInfo.tagIds) {
                if (tag == 14) {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean isPng(AbsImageInfo imageInfo) {

        if (imageInfo == null) {
            return false;
        }

        // Code 1 is what getFileTypeFromName returns for a PNG extension or header.
        return getFileType(imageInfo) == 1;
    }

    public static boolean isScreenshotByPath(AbsImageInfo imageInfo) {
        if (imageInfo == null) {
            return false;
        }

        if (isVideo(imageInfo)) {
            return false;
        }
        // Case-insensitive substring test on the whole path, so a screenshots folder anywhere in
        // it matches; unlike isScreenshot it does not test the Chinese folder name and caches
        // nothing.
        if (imageInfo.path.toUpperCase().contains("Screenshots".toUpperCase())) {
            return true;
        }
        return false;
    }

    /*
    * 是否是手机截屏
    * */
    public static boolean isScreenshot(ImageInfo imageInfo) {
        if (imageInfo == null) {
            return false;
        }
        if (isVideo(imageInfo)) {
            return false;
        }
        // screenshotFlag -1 means not yet worked out; the path is tested once and 1 or 0 is stored
        // on the item, so later calls only read the flag and a path changed afterwards is not
        // rechecked.
        if (imageInfo.screenshotFlag == -1) {
            String fullPathUpper = imageInfo.path.toUpperCase();
            if (fullPathUpper.contains("Screenshots".toUpperCase()) || fullPathUpper.contains("截屏")) {
                imageInfo.screenshotFlag = 1;
            } else {
                imageInfo.screenshotFlag = 0;
            }
        }
        return imageInfo.screenshotFlag==1;
    }

    /**
     * 是否小图
     */
    public static boolean isSmallerThan(AbsImageInfo imageInfo, int maxWidth, int maxHeight) {
        if (imageInfo == null) {
            // A null item counts as small.
            return true;
        }
        // Both sides must be strictly below the limits: 719 by 719 against 720 is small, 720 by
        // 100 is not.
        return imageInfo.width < maxWidth && imageInfo.height < maxHeight;
    }

    public static boolean isSmallImage(ImageInfo imageInfo) {
        return isSmallerThan(imageInfo, 720, 720);
    }

    /**
     * 字符串是否已path作为开头
     */
    public static boolean startsWithAnyPath(AbsImageInfo imageInfo, ArrayList<String> paths) {
        // Each directory is tried as a prefix of the item's path through startsWithIgnoreCase; a
        // null list gives false, empty entries never match, and the item must not be null.
        if (paths != null) {
            for (int i = 0; i < paths.size(); i++) {
                if (startsWithIgnoreCase(imageInfo.path, paths.get(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean startsWithAnyOfPaths(String imagePath, ArrayList<String> paths) {
        if (paths != null) {
            for (int i = 0; i < paths.size(); i++) {
                if (startsWithIgnoreCase(imagePath, paths.get(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isVideo(AbsImageInfo imageInfo) {

        if (imageInfo == null) {
            return false;
        }

        // Codes 16, 17 and 18 are those getFileTypeFromName gives for MP4, 3GP and MOV; once the
        // first getFileType call has cached a known code, the repeated calls only read it.
        return getFileType(imageInfo) == 16
                || getFileType(imageInfo) == 17
                || getFileType(imageInfo) == 18;
    }

    public static boolean isVideoPath(String path) {

        if (path == null) {
            return false;
        }

        // Nothing is cached here: each call works the type out again from the name, and an unknown
        // extension makes each of up to three calls read the file header.
        return getFileTypeFromName(path) == 16
                || getFileTypeFromName(path) == 17
                || getFileTypeFromName(path) == 18;
    }

    /**
     * 去除不支持的文件
     */
    public static boolean removeUnsupported(List<AbsImageInfo> infoList) {
        // Removes in place through the iterator, so the list must support Iterator.remove. Null
        // entries stay, while GIFs, videos and unknown types go because isStaticImage is false for
        // them. Returns true when at least one entry was removed.
        Iterator<AbsImageInfo> iterator = infoList.iterator();
        boolean isChanged = false;
        while (iterator.hasNext()) {
            AbsImageInfo imageInfo = iterator.next();
            if (imageInfo != null && !isStaticImage(imageInfo)) {
                iterator.remove();
                isChanged = true;
            }
        }
        return isChanged;
    }

    /**
     * Writes a JPEG at quality 60, shrunk by a power of two until it fits width by height and
     * rotated by the item's orientation. The item's width and height must already be filled in,
     * since the sample size comes from them rather than from the file; a failed decode returns
     * without writing, and exceptions during decoding, rotation or writing are printed and
     * swallowed.
     */
    public static void saveThumbnail(ImageInfo imageInfo, int width, int height, String cachePath) {
        if (imageInfo != null) {
            TextUtils.isEmpty(imageInfo.path);
        }
        TextUtils.isEmpty(cachePath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inDither = true;

        int sourceWidth = imageInfo.width;
        int sourceHeight = imageInfo.height;

        options.inSampleSize = 1;
        // Doubles the sample size and halves the tracked size until both sides fit: 4000 by 3000
        // into 1000 by 1000 goes to 2000 by 1500 at 2, then 1000 by 750 at 4, so the file is
        // decoded at a quarter of each side.
        while (sourceWidth > width || sourceHeight > height) {
            options.inSampleSize <<= 1;
            sourceWidth >>= 1;
            sourceHeight >>= 1;
        }
        Bitmap srcBitmap = null;
        try {
            srcBitmap = BitmapFactory.decodeFile(imageInfo.path, options);
            if (null == srcBitmap) {
                return;
            }
            // Orientation is in degrees as loadMetadata stores it, and 0 needs no turn; the
            // rotated bitmap replaces srcBitmap, so the finally block recycles that one.
            if (imageInfo.orientation > 0) {
                srcBitmap = ImageUtils.rotateBitmap(imageInfo.orientation, srcBitmap, true);
            }
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            srcBitmap.compress(Bitmap.CompressFormat.JPEG, 60, outputStream);
            byte[] byteArray = outputStream.toByteArray();
            // The file stream is closed in its own finally, so a failed write does not leave it
            // open; the exception still reaches the outer catch.
            FileOutputStream fileOutputStream = new FileOutputStream(cachePath);
            try {
                fileOutputStream.write(byteArray);
            } finally {
                fileOutputStream.close();
            }
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (srcBitmap != null) {
                srcBitmap.recycle();
            }
        }
    }

    /** sourceId bit of a picture made by the beauty filters (a processed copy, not an original). */
    public static final int FLAG_BEAUTIFIED = 1048576;

    public static void setBeautified(ImageInfo imageInfo, boolean beautified) {
        // Sets or clears FLAG_BEAUTIFIED in sourceId, leaving every other bit as it is.
        setFlag(imageInfo, FLAG_BEAUTIFIED, beautified);
    }

    public static void setFlag(AbsImageInfo imageInfo, int flag, boolean true_or_false) {
        if (imageInfo != null) {
            // Setting ORs the bits in and clearing ANDs with their complement: sourceId 3 with
            // flag 1048576 set becomes 1048579, and clearing it gives 3 again. A null item is
            // ignored.
            if (true_or_false) {
                imageInfo.sourceId = imageInfo.sourceId | flag;
            } else {
                imageInfo.sourceId = imageInfo.sourceId & (~flag);
            }
        }
    }

    /**
     * The path must be non-null, and a missing file leaves the item untouched. Fields shared by
     * all types come first, then one branch by type: EXIF for still images, bounds decoding for
     * GIFs, MediaMetadataRetriever for videos.
     */
    public static void loadMetadata(ImageInfo imageInfo, boolean loadDisplayName) {
        if (imageInfo == null) {
            return;
        }
        File file = new File(imageInfo.path);
        if (!file.exists()) {
            return;
        }
        imageInfo.fileName = file.getName();
        imageInfo.modifyTime = file.lastModified();
        // The modify time stands in for the taken date only when none is set, so an existing date
        // is never overwritten.
        if (imageInfo.createTime <= 0 ) {
            imageInfo.createTime = imageInfo.modifyTime;
        }
        String message = "update mTakenDate = "+imageInfo.createTime+", path = "+imageInfo.path;
        imageInfo.size = file.length();

        if (loadDisplayName) {
            // Hashing reads the whole file, so it runs only when asked.
            imageInfo.displayName = FileHashUtil.getFileHash(file);
        }
        // Runs before the type branches because the folder id depends on the path alone.
        updateFolderId(imageInfo);

        // isStaticImage caches fileType on the item, so the isGif and isVideo checks that follow
        // reuse that code.
        if (isStaticImage(imageInfo)) {
            try {
                ExifInterface exifInterface = new ExifInterface(imageInfo.path);
                int exifOrientation =
                        exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                // Every EXIF orientation value other than the three plain rotations, the mirrored
                // ones included, becomes 0.
                switch (exifOrientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        exifOrientation = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        exifOrientation = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        exifOrientation = 270;
                        break;
                    default:
                        exifOrientation = 0;
                        break;
                }
                imageInfo.orientation = exifOrientation;

                imageInfo.width = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
                imageInfo.height = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
                // Files without the EXIF size tags get 0 from the default here; then only the
                // header is decoded for bounds, and that decode is skipped for an empty file.
                if (imageInfo.width <= 0 || imageInfo.height <= 0) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    if (imageInfo.size > 0) {
                        BitmapFactory.decodeFile(imageInfo.path, options);
                    }
                    imageInfo.width = options.outWidth;
                    imageInfo.height = options.outHeight;
                }

                float[] latLng = new float[2];
                // Latitude and longitude keep their earlier values when the file has no GPS data.
                if (exifInterface.getLatLong(latLng)) {
                    imageInfo.latitude = latLng[0];
                    imageInfo.longitude = latLng[1];
                }
            } catch (Throwable e) {
            }
        } else if (ImageInfoUtils.isGif(imageInfo)) {
            // A GIF's size is read only when it is not already known.
            if (imageInfo.width <= 0 || imageInfo.height <= 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                if (imageInfo.size > 0) {
                    BitmapFactory.decodeFile(imageInfo.path, options);
                }
                imageInfo.width = options.outWidth;
                imageInfo.height = options.outHeight;
            }
        } else if (isVideo(imageInfo)) {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                // Each parse throws when its key is missing, since extractMetadata then gives
                // null; the catch stops the remaining steps, so fields set before the failing one
                // keep their new values and later ones keep the old.
                mediaMetadataRetriever.setDataSource(imageInfo.path);
                imageInfo.width = Integer.parseInt(
                        mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                imageInfo.height = Integer.parseInt(
                        mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                imageInfo.cloudId = Long.parseLong(
                        mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                imageInfo.orientation = Integer.parseInt(
                        mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            } catch (Exception e) {
            } finally {
                try {
                    // Release runs even after a failure so the retriever's native resources are
                    // freed; its own exceptions are ignored.
                    mediaMetadataRetriever.release();
                } catch (Exception e) {
                }
            }
        }
    }

    public static void updateFolderId(ImageInfo imageInfo) {
        if (imageInfo == null) {
            return;
        }
        // 0 marks an unset id, and an existing id is kept. The parent folder path is lower-cased
        // before hashing, so paths differing only in case give the same id.
        if (imageInfo.folderId == 0) {
            imageInfo.folderId = new File(imageInfo.path).getParent().toLowerCase().hashCode();
        }
    }

    public static void loadVideoSize(AbsImageInfo imageInfo) {
        if (isVideo(imageInfo)) {
            // Returns early only when both sides are known; one missing side re-reads both.
            if (imageInfo.width != 0 && imageInfo.height != 0) {
                return;
            }
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                mediaMetadataRetriever.setDataSource(imageInfo.path);
                imageInfo.width = Integer.parseInt(
                        mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                imageInfo.height = Integer.parseInt(
                        mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            } catch (Exception e) {
            } finally {
                try {
                    mediaMetadataRetriever.release();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 是否文件有改变
     */
    public static boolean isModified(AbsImageInfo imageInfo) {
        if (imageInfo == null) {
            return false;
        }
        if (!imageInfo.isLocal()) {
            // 非本地文件的话，不用判断是否有改变
            return false;
        }
        File file = new File(imageInfo.path);

        String message = "mModifiedDate"+imageInfo.modifyTime +":" +file.lastModified();

        // The ImageManager entry for this path, when there is one, supplies the stored time in
        // place of this item's own.
        AbsImageInfo localImage = ImageManager.getInstance().getImageByPath(imageInfo.path);
        // A local file that is gone counts as modified.
        if (!file.exists()) {
            return true;
        }
        if (localImage != null) {
            // Times are compared for equality, so an earlier time counts as a change just as a
            // later one does.
            return localImage.modifyTime != file.lastModified();
        } else {
            return imageInfo.modifyTime != file.lastModified();
        }
    }

    /**
     * 字符串是否以xx作为开头
     */
    public static boolean startsWithIgnoreCase(String text, String prefix) {
        // Null or empty text or prefix gives false, so an empty prefix never matches anything.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(prefix)) {
            return false;
        }
        if (prefix.length() > text.length()) {
            return false;
        }
        // Compares only up to the prefix length, folding case per character: "/Storage/DCIM/a.jpg"
        // starts with "/storage/dcim".
        for (int i = 0, len = prefix.length(); i < len; i++) {
            if (!charEqualsIgnoreCase(text.charAt(i), prefix.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean charEqualsIgnoreCase(char a, char b) {
        // Only ASCII A to Z are folded, by adding the gap between 'a' and 'A'; other letters must
        // match exactly.
        if ('A' <= a && a <= 'Z') {
            a += ('a' - 'A');
        }

        if ('A' <= b && b <= 'Z') {
            b += ('a' - 'A');
        }

        return a == b;
    }

    public static boolean hasFlag(AbsImageInfo imageInfo, int flag) {
        if (imageInfo != null) {
            // Every bit of flag must be set: sourceId 5 has flag 4 but not flag 6. A flag of 0 is
            // true for any non-null item.
            return (imageInfo.sourceId & flag) == flag;
        }
        return false;
    }

    public static List<ImageInfo> filterValidImages(List<ImageInfo> allImageInfoList) {
        // Always a new list, so the input is left as it is; its elements must not be null.
        List<ImageInfo> result = new ArrayList<>();
        if (CollectionUtils.isCollectionEmpty(allImageInfoList)) {
            return result;
        }
        for (ImageInfo image : allImageInfoList) {
            // Kept only when the item reports itself valid and its path names an existing file.
            if (image.isValid() && isFileExisting(image)) {
                result.add(image);
            }
        }
        return result;
    }

    /**
     * 获取入库时间
     */
    public static long getEntryDate(ItemInfo itemInfo) {
        if (itemInfo == null) {
            return 0;
        }
        return itemInfo.getSize();
    }

    public static long getTakenDate(AbsImageInfo imageInfo) {
        if (imageInfo == null) {
            return 0;
        }
        // The taken date wins; without one the file's modify time is used and stored on the item
        // so the file is not read again. File.lastModified gives 0 for a missing file, so such an
        // item returns 0 and reads the file again on the next call.
        if (imageInfo.createTime > 0) {
            return imageInfo.createTime;
        } else {
            if (imageInfo.modifyTime <= 0) {
                imageInfo.modifyTime = new File(imageInfo.path).lastModified();
            }
            return imageInfo.modifyTime;
        }
    }

    public static String[] readExifDates(String[] paths) {
        // Null or empty input returns null, not an empty array.
        if (paths == null || paths.length < 1) {
            return null;
        }
        // Results line up with paths by index: a file that can't be read gives an empty string,
        // while a readable file without the date tag gives null.
        String[] results = new String[paths.length];
        for (int i = 0; i < paths.length; i++) {
            try {
                String path = paths[i];
                ExifInterface exifInterface = new ExifInterface(path);
                String dateTime = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
                results[i] = dateTime;
            } catch (Exception e) {
                results[i] = "";
            }
        }

        return results;
    }

    public static String getDataPath(Uri uri, ContentResolver cr) {

        // Only the DATA column is asked for, and the first row's value is returned.
        String[] projection = {MediaStore.Images.Media.DATA};

        Cursor cursor = null;
        try {
            // Any failure, a null cursor or no rows included, ends in the catch and yields null;
            // the cursor is closed either way.
            cursor = cr.query(uri, projection, null,
                    null, null);
            cursor.moveToFirst();
            int index = cursor.getColumnIndex(projection[0]);
            return cursor.getString(index);

        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static String getMimeType(ImageInfo imageInfo) {
        String strType = "";
        if (imageInfo != null) {
            // The first matching check wins; every video type, 3GP and MOV included, maps to
            // video/mp4, while WEBP and unknown types give an empty string.
            if (isJpeg(imageInfo)) {
                strType = "image/jpg";
            } else if (isGif(imageInfo)) {
                strType = "image/gif";
            } else if (isPng(imageInfo)) {
                strType = "image/png";
            } else if (isHeic(imageInfo)) {
                strType = "image/heic";
            } else if (isVideo(imageInfo)) {
                strType = "video/mp4";
            }
        }
        return strType;
    }

    public static int getFileType(AbsImageInfo imageInfo) {
        if (imageInfo == null) {
            return -1;
        }
        // -1 marks an unknown type; the first call with a path works it out and caches it. A
        // result of -1 leaves the field at -1, so the next call tries again, and an empty path
        // returns -1 without trying.
        if (imageInfo.fileType == -1) {
            if (!TextUtils.isEmpty(imageInfo.path)) {
                imageInfo.fileType = getFileTypeFromName(imageInfo.path);
            }
        }
        return imageInfo.fileType;
    }

    /**
     * 通过检查文件头判断文件类型
     */
    public static int detectFileTypeByHeader(String fullPath) {
        FileInputStream inputStream = null;
        String inputHex = null;
        try {
            // Reads the first 12 bytes and matches their hex text against known signatures; a file
            // that can't be opened or read leaves the hex null and gives -1.
            inputStream = new FileInputStream(fullPath);
            byte[] headerBytes = new byte[12];
            // A single read may return fewer than 12 bytes; the rest of the array stays zero.
            inputStream.read(headerBytes, 0, 12);
            inputHex = HexUtil.bytes2HexStr(headerBytes);
        } catch (Exception e) {
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
        // Each pattern must match from the start; a leading ".{8}" skips eight hex digits, that is
        // the first four bytes, before the signature.
        if (!TextUtils.isEmpty(inputHex)) {
            // jpg
            if (inputHex.matches("FFD8.*")) {
                return 0;
            }
            // png
            else if (inputHex.matches("89504E47.*")) {
                return 1;
            }
            // gif
            else if (inputHex.matches("47494638.*")) {
                return 2;
            }
            // heic
            else if (inputHex.matches(".{8}6674797068656963.*")) {
                return 3;
            }
            // heif
            else if (inputHex.matches(".{8}6674797068656966.*")) {
                return 4;
            }
            // mp4
            else if (inputHex.matches(".{8}667479704D534E56.*") || inputHex.matches(".{8}6674797069736F6D.*")) {
                return 16;
            }
            // 3gp
            else if (inputHex.matches(".{8}66747970336770.*")) {
                return 17;
            }
            // mov
            else if (inputHex.matches(".{8}6674797071742020.*") || inputHex.matches(".{8}6D6F6F76.*")) {
                return 18;
            }
        }
        return -1;

    }

    public static int getFileTypeFromName(String path) {
        // Only the last four characters are checked, upper-cased: "photo.jpeg" gives "JPEG" and
        // "clip.Mp4" gives ".MP4", both matching. Paths of four characters or fewer, and unknown
        // extensions, fall back to reading the file header.
        if (path != null && path.length() > 4) {
            String fileExtension = path.substring(path.length() - 4).toUpperCase();
            if (fileExtension.endsWith("MP4")) {
                return 16;
            } else if (fileExtension.endsWith("3GP")) {
                return 17;
            } else if (fileExtension.endsWith("MOV")) {
                return 18;
            } else if (fileExtension.endsWith("JPG") || fileExtension.endsWith("JPEG")) {
                return 0;
            } else if (fileExtension.endsWith("PNG")) {
                return 1;
            } else if (fileExtension.endsWith("GIF")) {
                return 2;
            } else if (fileExtension.endsWith("HEIC")) {
                return 3;
            } else if (fileExtension.endsWith("HEIF")) {
                return 4;
            } else if (fileExtension.endsWith("WEBP")) {
                return 5;
            }
        }
        // 通过后缀无法判断时读取文件头判断
        return detectFileTypeByHeader(path);
    }

    public static int getYear(AbsImageInfo imageInfo) {
        if (imageInfo == null) {
            return 0;
        }
        // Calendar uses the default time zone, so the year follows the device's zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getTakenDate(imageInfo));
        return calendar.get(Calendar.YEAR);
    }

    public static int getAnniversaryYears(AbsImageInfo imageInfo) {
        if (imageInfo == null) {
            return 0;
        }
        // Elapsed 2 × 31536000000 + 3600000 ms leaves remainder 3600000, not above 86400000, so 2
        // is returned; elapsed 31536000000 + 2 × 86400000 leaves a larger remainder and returns 0.
        // Under 86400000 since the taken date also gives 0.
        long remainder = (System.currentTimeMillis() - getTakenDate(imageInfo)) % 31536000000L;
        int anniversary = (int) ((System.currentTimeMillis() - getTakenDate(imageInfo)) / 31536000000L);
        if (remainder > 86400000L) {
            return 0;
        } else {
            return anniversary;
        }
    }

    public static boolean hasLocation(AbsImageInfo imageInfo) {
        if (imageInfo == null) {
            return false;
        }
        // Any coordinates other than 0,0 count as a location.
        return imageInfo.latitude != 0 || imageInfo.longitude != 0;
    }

    public static boolean isOnThisDayOfPriorYear(AbsImageInfo imageInfo) {
        if (imageInfo == null) {
            return false;
        }
        int day;
        int month;
        int year;

        // Calendar.MONTH is zero-based, but both sides read it the same way, so the comparison
        // holds.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getTakenDate(imageInfo));
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DATE);

        calendar.setTimeInMillis(System.currentTimeMillis());
        int nowYear = calendar.get(Calendar.YEAR);
        int nowMonth = calendar.get(Calendar.MONTH);
        int nowDay = calendar.get(Calendar.DATE);
        // Month and day must match exactly and the year must be earlier, so a picture taken on 29
        // February matches only on 29 February of a later year.
        return nowYear > year && nowMonth == month && nowDay == day;
    }

    public static boolean isGif(AbsImageInfo imageInfo) {
        if (imageInfo == null) {
            return false;
        }
        return getFileType(imageInfo) == 2;
    }

    public static boolean isGifPath(String imagePath) {

        if (imagePath == null) {
            return false;
        }

        return getFileTypeFromName(imagePath) == 2;
    }

    public static boolean isHeic(AbsImageInfo imageInfo) {
        if (imageInfo == null) {
            return false;
        }
        // Codes 3 and 4 come from HEIC and HEIF names or headers.
        return getFileType(imageInfo) == 3
                || getFileType(imageInfo) == 4;
    }

    public static boolean isFileExisting(ImageInfo imageInfo) {
        if (imageInfo == null) {
            return false;
        }

        // Existence only: an empty file passes here, unlike in isFileValid.
        return !TextUtils.isEmpty(imageInfo.path) && new File(imageInfo.path).exists();
    }

    public static boolean isStaticImage(AbsImageInfo imageInfo) {
        if (imageInfo == null) {
            return false;
        }
        // Codes 0, 1, 3, 4 and 5 are the JPEG, PNG, HEIC, HEIF and WEBP codes from
        // getFileTypeFromName; GIF, videos and unknown types are left out.
        int fileType = getFileType(imageInfo);
        return fileType == 0
                || fileType == 1
                || fileType == 3
                || fileType == 5
                || fileType == 4;
    }

    public static boolean isStaticImagePath(String imagePath) {

        if (imagePath == null) {
            return false;
        }

        // The same set as isStaticImage, taken from the name or header with no caching.
        int fileType = getFileTypeFromName(imagePath);
        return fileType == 0
                || fileType == 1
                || fileType == 3
                || fileType == 5
                || fileType == 4;
    }

    public static boolean isJpeg(AbsImageInfo imageInfo) {
        if (imageInfo == null) {
            return false;
        }
        return getFileType(imageInfo) == 0;
    }

    public static boolean isJpegPath(String imagePath) {

        if (!TextUtils.isEmpty(imagePath)) {
            // Extension only, with no header fallback unlike the other path checks; upper-casing
            // lets "IMG.jpg" match.
            String fileExtension = imagePath.toUpperCase();
            return fileExtension.endsWith("JPG") || fileExtension.endsWith("JPEG");
        }

        return false;
    }

    /**
     * 检测大小是否超过限制
     */
    public static boolean isWithinScreenSize(Context mContext, ImageInfo imageInfo) {
        int mWidth = imageInfo.width;
        int mHeight = imageInfo.height;
        // Sides are sorted, so orientation does not matter: the shorter side is checked against
        // the screen width and the longer against the screen height. A 1920 by 1080 image on a
        // 1080 by 2340 screen passes. The item must not be null.
        int max = (mWidth > mHeight ? mWidth : mHeight);
        int min = (mWidth < mHeight ? mWidth : mHeight);
        return min <= ScreenUtils.getScreenWidth(mContext) && max <= ScreenUtils.getScreenHeight(mContext);
    }


    public static boolean isVideoFileType(int fileType) {

        // The same codes as isVideo, for a type code already known.
        return fileType == 16 ||
                fileType == 17 ||
                fileType == 18;
    }

    // The calls below are the ones the callers made under the name ImageDateHelper.

    public static boolean isVideo(String path) {
        // The String overloads work on the name alone and cache nothing.
        return isVideoPath(path);
    }

    public static boolean isGif(String path) {
        return isGifPath(path);
    }

    /** A still image file (JPEG, PNG, HEIC, HEIF, WEBP); GIF and videos are not. */
    public static boolean isPhoto(String path) {
        // A null path falls through to the header check, which gives -1, so the result is false.
        int type = getFileTypeFromName(path);
        return type == 0 || type == 1 || type == 3 || type == 4 || type == 5;
    }

    public static boolean isPicture(AbsImageInfo imageInfo) {
        // Anything that is not a video counts, GIFs included.
        return imageInfo != null && !isVideo(imageInfo);
    }

    public static boolean isScreenshot(AbsImageInfo imageInfo) {
        // The cast selects the caching ImageInfo overload; without it the call would resolve to
        // this method again. Other subclasses get the path-only check.
        if (imageInfo instanceof ImageInfo) {
            return isScreenshot((ImageInfo) imageInfo);
        }
        return isScreenshotByPath(imageInfo);
    }

    /**
     * A photo of the phone that has no backup state yet (status -1): neither in the cloud nor in
     * the upload queue.
     */
    public static boolean isNotBackedUp(AbsImageInfo imageInfo) {
        return imageInfo != null && imageInfo.isLocal() && imageInfo.status == -1;
    }

    /** In a hidden folder (a path segment starting with '.'). */
    public static boolean isHidden(AbsImageInfo imageInfo) {
        // Any "/." in the path counts, at any depth, as in "/sdcard/.thumbs/a.jpg".
        return imageInfo != null && imageInfo.path != null && imageInfo.path.contains("/.");
    }

    /** Shown on the timeline: in one of the scanned folders (all when none are set). */
    public static boolean isTimelineImage(AbsImageInfo imageInfo, ArrayList<String> scanDirs) {
        if (imageInfo == null) {
            return false;
        }
        // A null or empty list lets every item through; otherwise the path must start with one of
        // the directories, ignoring ASCII case.
        return scanDirs == null || scanDirs.isEmpty() || startsWithAnyPath(imageInfo, scanDirs);
    }

    public static boolean isFolderInScanDirs(String folderPath, ArrayList<String> scanDirs) {
        return startsWithAnyOfPaths(folderPath, scanDirs);
    }

    /** The file exists and is not empty. */
    public static boolean isFileValid(AbsImageInfo imageInfo) {
        if (imageInfo == null || TextUtils.isEmpty(imageInfo.path)) {
            return false;
        }
        File file = new File(imageInfo.path);
        return file.exists() && file.length() > 0;
    }

    /** Reads size and dates (and the display name when asked) from the file again. */
    public static void updateDateInfo(AbsImageInfo imageInfo, boolean loadDisplayName) {
        // Other subclasses are left untouched.
        if (imageInfo instanceof ImageInfo) {
            loadMetadata((ImageInfo) imageInfo, loadDisplayName);
        }
    }

    public static void fillDateInfo(AbsImageInfo imageInfo, boolean loadDisplayName) {
        updateDateInfo(imageInfo, loadDisplayName);
    }

    public static void setFlagValue(AbsImageInfo imageInfo, int flag, boolean value) {
        setFlag(imageInfo, flag, value);
    }

    /** No taken date yet, so the EXIF date is to be read. */
    public static boolean needsExifDate(AbsImageInfo imageInfo) {
        // createTime of 0 or below counts as unset, the same rule getTakenDate uses.
        return imageInfo != null && imageInfo.createTime <= 0;
    }

    public static long getImageDate(AbsImageInfo imageInfo) {
        // This and the five getters after it all return getTakenDate unchanged.
        return getTakenDate(imageInfo);
    }

    public static long getImageTime(AbsImageInfo imageInfo) {
        return getTakenDate(imageInfo);
    }

    public static long getTime(AbsImageInfo imageInfo) {
        return getTakenDate(imageInfo);
    }

    public static long getDateMs(AbsImageInfo imageInfo) {
        return getTakenDate(imageInfo);
    }

    public static long getDateMillis(AbsImageInfo imageInfo) {
        return getTakenDate(imageInfo);
    }

    public static long getDateTaken(AbsImageInfo imageInfo) {
        return getTakenDate(imageInfo);
    }

    /** The sort time when one is set, else the taken date. */
    public static long getSortTime(AbsImageInfo imageInfo) {
        // sortTime of 0 or below counts as unset; a null item gives 0 through getTakenDate.
        if (imageInfo != null && imageInfo.sortTime > 0) {
            return imageInfo.sortTime;
        }
        return getTakenDate(imageInfo);
    }
}
