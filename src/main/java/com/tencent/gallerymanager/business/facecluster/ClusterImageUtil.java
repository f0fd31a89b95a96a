/*
 * Produces face thumbnails for clustering. From a still image it crops a square around a face
 * rectangle given in 0-to-1 coordinates; from a video it takes a single frame. The save methods
 * crop through cropFaceBitmap, name the file with the path helpers and write it under the face
 * cover directory. They then return the path or update a ClusterItem.
 */
package com.tencent.gallerymanager.business.facecluster;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;

import com.qq.e.comm.util.Md5Util;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.prefs.StoragePaths;
import com.tencent.gallerymanager.util.FileUtils;
import com.tencent.gallerymanager.util.ImageUtils;

import kotlin.collections.CollectionsKt;
import kotlin.collections.ArraysKt;

import java.io.File;

public final class ClusterImageUtil {
    /**
     * 截取人脸图片
     *
     * @param imageInfo 图片
     * @param faceRect  人脸区域
     */
    public static final Bitmap cropFaceBitmap(ImageInfo imageInfo, RectF faceRect) {
        // Returns null when either the image or the rectangle is missing.
        if (imageInfo == null || faceRect == null) {
            return null;
        }
        // 是否是视频，视频需要从视频中取一帧作为头像
        if (ImageInfoUtils.isVideo(imageInfo)) {
            // For videos, faceRect is not used and the extracted frame is the whole result; a
            // missing file gives null.
            File videoFile = new File(imageInfo.path);
            if (!videoFile.exists()) {
                return null;
            }

            Bitmap bitmap = null;
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();

            try {
                mediaMetadataRetriever.setDataSource(videoFile.getAbsolutePath());
                // Any exception while reading the video leaves bitmap null, and the retriever is
                // released in every case.
                kotlin.Pair<Long, Bitmap> result = VideoFrameExtractor.instance.extractFrame(-1L, mediaMetadataRetriever, 500);
                bitmap = result != null ? result.getSecond() : null;
            } catch (Exception e) {
            } finally {
                try {
                    mediaMetadataRetriever.release();
                } catch (java.io.IOException ignored) {
                }
            }
            return bitmap;
        }

        RectF newSquareRect = new RectF(faceRect);
        float faceRectWidth = newSquareRect.width();
        float faceRectHeight = newSquareRect.height();
        // Grows the rectangle by half its width and height on each side, which doubles both; for
        // example, (0.40, 0.40, 0.50, 0.50) becomes (0.35, 0.35, 0.55, 0.55).
        newSquareRect.left -= faceRectWidth / 2;
        newSquareRect.right += faceRectWidth / 2;
        newSquareRect.top -= faceRectHeight / 2;
        newSquareRect.bottom += faceRectHeight / 2;
        int orientation = imageInfo.orientation;
        // Maps the rectangle through the stored rotation; 90, 180 and 270 are remapped, and any
        // other value leaves it unchanged.
        switch (orientation) {
            case 90:
                newSquareRect.set(newSquareRect.top, 1 - newSquareRect.right, newSquareRect.bottom, 1 - newSquareRect.left);
                break;
            case 180:
                newSquareRect.set(1 - newSquareRect.right, 1 - newSquareRect.bottom, 1 - newSquareRect.left, 1 - newSquareRect.top);
                break;
            case 270:
                newSquareRect.set(1 - newSquareRect.bottom, newSquareRect.left, 1 - newSquareRect.top, newSquareRect.right);
                break;
        }

        // The center is taken before clipping, so a face near an edge keeps its true center even
        // when the clipped box is lopsided.
        float centerX = newSquareRect.centerX();
        float centerY = newSquareRect.centerY();

        // The growth above can push the box past the edges, so it is clipped to the unit square.
        newSquareRect.intersect(0f, 0f, 1f, 1f);

        // Converts to pixels using imageInfo.width for x and imageInfo.height for y; for example,
        // a 1000×800 image turns (0.35, 0.35, 0.55, 0.55) into (350, 280, 550, 440), with center
        // (450, 360).
        newSquareRect.left *= imageInfo.width;
        newSquareRect.top *= imageInfo.height;
        newSquareRect.right *= imageInfo.width;
        newSquareRect.bottom *= imageInfo.height;

        centerX *= imageInfo.width;
        centerY *= imageInfo.height;

        // 以中心到各边的距离求出方形裁剪的半边长
        Float halfLen = CollectionsKt.maxOrNull(ArraysKt.asList(new Float[]{
                centerX - newSquareRect.left,
                newSquareRect.right - centerX,
                centerY - newSquareRect.top,
                newSquareRect.bottom - centerY
        }));
        // The list always holds four values, so the fallback of 1 applies only if maxOrNull
        // returns null.
        float cropLen = halfLen != null ? halfLen : 1f;

        // Builds a square with half side cropLen around the center; in the example above the
        // distances are 100, 100, 80 and 80, giving (350, 260, 550, 460). Any part outside the
        // image is clipped against the decoder's bounds below.
        newSquareRect.left = centerX - cropLen;
        newSquareRect.top = centerY - cropLen;
        newSquareRect.right = centerX + cropLen;
        newSquareRect.bottom = centerY + cropLen;

        Bitmap faceBitmap = null;
        BitmapRegionDecoder bitmapRegionDecoder = null;
        try {
            bitmapRegionDecoder = BitmapRegionDecoder.newInstance(imageInfo.path, false);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Picks the crop side that lies along the stored image's width: the rectangle's width
            // for 0 and 180, and its height for 90 and 270.
            int cropWidth = imageInfo.orientation % 180 == 0 ? (int) newSquareRect.width() : (int) newSquareRect.height();
            // Integer division aims at about 500 pixels: a 1200 px crop gives a sample size of 2,
            // and anything under 1000 px gives 1.
            int sampleSize = Math.max(1, cropWidth / 500);
            options.inSampleSize = sampleSize;
            options.inDither = true;
            newSquareRect.intersect(0f, 0f, bitmapRegionDecoder.getWidth(), bitmapRegionDecoder.getHeight());
            // When the decoder reports no size, the whole image is decoded at 500×500 with its
            // rotation instead of decoding a region.
            if (bitmapRegionDecoder.getWidth() == 0 || bitmapRegionDecoder.getHeight() == 0) {
                faceBitmap = ImageUtils.decodeBitmap(
                        imageInfo.path,
                        imageInfo.orientation,
                        500,
                        500,
                        false
                );
            } else {
                faceBitmap = bitmapRegionDecoder.decodeRegion(new Rect(
                        (int) newSquareRect.left,
                        (int) newSquareRect.top,
                        (int) newSquareRect.right,
                        (int) newSquareRect.bottom
                ), options);
                // The region is decoded from the stored pixels, so it is then rotated by the
                // stored orientation.
                if (imageInfo.orientation != 0) {
                    faceBitmap = ImageUtils.rotateBitmap(imageInfo.orientation, faceBitmap, true);
                }
            }
        } catch (Exception e) {
            // Exceptions are printed, and whatever faceBitmap holds at that point is returned; the
            // decoder is recycled in finally in every case.
            e.printStackTrace();
        } catch (Throwable t) {
            // 错误不向外抛出，返回已得到的图片
        } finally {
            if (bitmapRegionDecoder != null && !bitmapRegionDecoder.isRecycled()) {
                bitmapRegionDecoder.recycle();
            }
        }

        return faceBitmap;
    }

    /**
     * 保存人脸图片
     *
     * @param clusterInfo 聚类人脸信息
     * @return 保存的地址
     */
    public static final String saveClusterBitmap(OneFaceClusterInfo clusterInfo) {
        // A null clusterInfo gives null; otherwise the crop is saved at quality 70, and the path
        // is returned only if the save succeeds.
        if (clusterInfo != null) {
            Bitmap bitmap = cropFaceBitmap(clusterInfo.imageInfo, clusterInfo.faceRect);
            String path = getLabelPath(clusterInfo.clusterId, clusterInfo.imageInfo.path);
            if (ImageUtils.saveBitmap(bitmap, path, 70)) {
                return path;
            }
        }
        return null;
    }

    /**
     * 保存图片
     *
     * @param imageInfo 图片
     * @return 保存的地址
     */
    public static final String saveRectBitmap(ImageInfo imageInfo, RectF faceRect, int faceIndex) {
        String destPath = "";
        boolean result = false;
        Bitmap bitmap = cropFaceBitmap(imageInfo, faceRect);
        destPath = getRectLabelPath(imageInfo.path, faceIndex);
        File file = new File(destPath);

        // An existing file at the destination is kept and counts as success, although the crop
        // above still runs; otherwise the crop is written at quality 90. Failure returns an empty
        // string, not null.
        if (!file.exists()) {
            result = ImageUtils.saveBitmap(bitmap, destPath, 90);
        } else {
            result = true;
        }

        return result ? destPath : "";
    }

    /**
     * 裁剪人脸封面图片，并填充到指定的ClusterItem
     *
     * @param coverDbItem 指定的ClusterItem
     * @param imageInfo   该img中含有此人脸
     */
    public static final boolean saveCoverBitmap(ClusterItem coverDbItem, ImageInfo imageInfo) {

        // coverPath is set only when the save succeeds, so a failed save leaves the item's earlier
        // cover in place.
        Bitmap bitmap = cropFaceBitmap(imageInfo, coverDbItem.faceRect);
        String path = getLabelPath(coverDbItem.itemId, imageInfo.path);

        boolean success = ImageUtils.saveBitmap(bitmap, path, 70);

        if (success) {
            coverDbItem.coverPath = path;
        }
        return success;
    }

    public static final String getRectLabelDir(String path) {
        // Uses only the file name, so images with the same name in different folders produce the
        // same result.
        return StoragePaths.getFaceCoverDir() + "label_rect_" + FileUtils.getFileName(path);
    }

    public static final String getRectLabelPath(String path, int faceIndex) {
        // Adds the face index and an MD5 of the full path, so different folders and different
        // faces of one image get different names.
        return StoragePaths.getFaceCoverDir() + "label_rect_"  + faceIndex + "_" + Md5Util.encode(path) + "_" + FileUtils.getFileName(path);
    }

    public static final String getLabelPath(int cluster, String path) {
        // For example, cluster 7 and /x/IMG_1.jpg give label_7_IMG_1.jpg; only the file name is
        // used, so same-named files in one cluster map to one path.
        return StoragePaths.getFaceCoverDir() + "label_" + cluster + "_" + FileUtils.getFileName(path);
    }
}
