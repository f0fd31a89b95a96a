/*
 * Helpers for BabyFaceManager's baby face tables. ensureClipPath makes a face clip image for a row
 * whose clip is missing. prepareFeatures and copyFeatureVector load a row's 256-float face vector.
 * bindAccountToFaces uses those vectors with isSimilarFace, then the account's image hashes, to
 * attach unbound local faces to a baby account. Most steps read and write rows through
 * BabyFaceDao.
 */
package com.tencent.gallerymanager.babyalbum.data.feed;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.text.TextUtils;

import com.tencent.gallerymanager.business.babyalbum.bean.BabyCloudAccount;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyFaceDbItem;
import com.tencent.gallerymanager.business.facecluster.ClusterImageUtil;
import com.tencent.gallerymanager.business.facecluster.FaceClusterData;
import com.tencent.gallerymanager.business.facecluster.ClusterItem;
import com.tencent.gallerymanager.business.facecluster.FaceClusterFacade;
import com.tencent.gallerymanager.database.BabyFaceDao;
import com.tencent.gallerymanager.database.ImageExtStore;
import com.tencent.gallerymanager.babyalbum.BabyAlbumManager;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.fileutil.FileHashUtil;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ImageUtils;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class BabyFaceUtils {

    /**
     * Does nothing when imagePath already points to an existing file. Otherwise it sets imagePath
     * to a saved face crop, a saved scaled copy of the image, or the image key itself.
     */
    public static void ensureClipPath(BabyFaceDbItem item) {
        if ((TextUtils.isEmpty(item.imagePath)
                || !new File(item.imagePath).exists())) {
            //找到人物分组数据，里面有对应的头像裁剪信息
            FaceClusterData data
                    = ImageExtStore.getInstance(AppContextHolder.appContext).getFace(item.imageKey.toUpperCase(), false);
            // Stored face data gives a crop rectangle; without it, the whole image is scaled and
            // saved as the clip.
            if (data != null) {
                try {
                    // faceRects holds four floats per face, so faceIndex 2 reads indices 8 to 11.
                    RectF faceRect = new RectF(data.faceRects[item.faceIndex * 4], data.faceRects[item.faceIndex * 4 + 1],
                            data.faceRects[item.faceIndex * 4 + 2], data.faceRects[item.faceIndex * 4 + 3]);
                    ImageInfo imageInfo = ImageManager.getInstance().getImageByPath(item.imageKey);
                    String log;
                    // A missing ImageInfo is built from the lower-cased path when that file exists
                    // locally.
                    boolean isValid = imageInfo != null && !imageInfo.isCloud()
                            || (imageInfo == null && new File(item.imageKey.toLowerCase()).exists());
                    if (isValid) {
                        if (imageInfo == null) {
                            imageInfo = new ImageInfo();
                            imageInfo.path = item.imageKey.toLowerCase();
                            ImageInfoUtils.loadMetadata(imageInfo, false);
                        }
                    }
                    //存放人脸剪切的路径
                    if (imageInfo != null) {
                        // If there is no ImageInfo and no local file, imagePath is left unchanged.
                        item.imagePath = ClusterImageUtil.saveRectBitmap(imageInfo, faceRect, item.faceIndex);
                        log = "clipPath=" + item.imagePath;
                    }
                } catch (Exception e) {
                    // Any failure, such as a faceIndex beyond faceRects, falls back to the
                    // original image key as the clip path.
                    e.printStackTrace();
                    item.imagePath = item.imageKey;
                    String message =
                            "clipPath=" + item.imagePath;
                }
            } else {
                //用户手动标记的会自动生成显示剪切图
                Bitmap bitmap = ImageUtils.decodeBitmap(item.imageKey,
                        GalleryActionUtils.dp2px(360), GalleryActionUtils.dp2px(360));

                // The image is decoded within 360dp by 360dp; if decoding fails, the original key
                // is used as the clip path.
                if (bitmap != null) {

                    String clipPath = ClusterImageUtil.getRectLabelPath(item.imageKey, item.faceIndex);
                    // The bitmap is recycled only after it has been saved.
                    ImageUtils.saveBitmap(bitmap, clipPath, 90);
                    item.imagePath = clipPath;
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    String log = "clipPath=" + item.imagePath;
                } else {
                    item.imagePath = item.imageKey;
                    String log = "clipPath=" + item.imagePath;
                }
            }
        }
    }

    /**
     * Sums x[i] * y[i] over x's length, so y must be at least as long as x.
     */
    public static double dotProduct(float[] x, float[] y) {
        double result = 0.0;
        for (int i = 0; i < x.length; i++) {
            result += x[i] * y[i];
        }
        return result;
    }

    /**
     * Equal arrays are always similar; otherwise the dot product must exceed 0.54, so 0.6 is
     * similar and 0.5 is not.
     */
    public static boolean isSimilarFace(float[] facea, float fb[]) {
        boolean faceEuqal = Arrays.equals(facea, fb);
        //判定为相似人脸的标识
        final double mFaceSuggestSizeLimit = 0.54;

        //如果不是相同数据，则通过相似度比较
        if (!faceEuqal) {
            double angleCos = dotProduct(facea, fb);
            if (angleCos > mFaceSuggestSizeLimit) {
                return true;
            }
        }
        return faceEuqal;
    }


    //给宝宝绑定数据
    public static void bindAccountToFaces(BabyCloudAccount account) {
        // Face similarity first binds matching local faces, then the account's hash list adds or
        // updates rows for its images.
        if (account == null) return;

        // Only unbound local rows that pass filterDisplayItems are candidates.
        ArrayList<BabyFaceDbItem> aroundList = BabyFaceDao.getInstance(AppContextHolder.appContext).listUnboundLocal();
        //在labels中命中的数据
        ArrayList<BabyFaceDbItem> items = BabyAlbumManager.getInstance().filterDisplayItems(aroundList);
        ArrayList<BabyFaceDbItem> hitFaces = new ArrayList<>();
        if (items != null && !items.isEmpty()) {
            //准备特征值数据,前提是如果有特征值
            for (BabyFaceDbItem data : items) {
                // Rows without a usable feature vector are left out of the comparison.
                if (prepareFeatures(data)) {
                    hitFaces.add(data);
                }
            }
            //再进行特征值比较
            if (!hitFaces.isEmpty() && account.features != null) {
                // A face that matches several of the account's vectors is updated once for each
                // match.
                for (float[] target : account.features) {
                    for (BabyFaceDbItem hitFace : hitFaces) {
                        if (hitFace.features != null) {
                            if (isSimilarFace(target, hitFace.features)) {
                                String log = "";
                                // A missing clip is made before the row is saved with the
                                // account's album key.
                                if (TextUtils.isEmpty(hitFace.imagePath)
                                        || !new File(hitFace.imagePath).exists()) {
                                    BabyFaceUtils.ensureClipPath(hitFace);
                                }

                                log = "isok=" + BabyFaceDao.getInstance(AppContextHolder.appContext).updateClipAndCloud(hitFace.faceId, hitFace.imagePath, account.getAlbumKey()) + " id=" + hitFace.faceId;
                            }
                        }
                    }
                }
            }
            // The hash list is processed only when there were candidate faces above; with none,
            // the account's hashes are ignored.
            ArrayList<String> shas = account.shas;
            if (shas != null && !shas.isEmpty()) {
                for (String sha : shas) {
                    AbsImageInfo targetInfo = ImageManager.getInstance().getImageByKey(sha);
                    if (targetInfo != null) {
                        // An image already labelled by hand keeps its row and just gets the
                        // account's album key; any other image becomes a new row.
                        if (BabyFaceDao.getInstance(AppContextHolder.appContext).hasManualPath(targetInfo.path)) {
                            //如果已经用户标记过，则更新数据
                            BabyFaceDao.getInstance(AppContextHolder.appContext).setCloudIdForManual(targetInfo.path, account.getAlbumKey());
                        } else {
                            BabyFaceDbItem item = new BabyFaceDbItem(targetInfo);
                            item.extraPath = account.getAlbumKey();
                            String log = "isok=" + BabyFaceDao.getInstance(AppContextHolder.appContext).insertItem(item);
                        }
                    }
                }
            }

        }

    }

    //获取item的sha值
    public static String getItemSha1(BabyFaceDbItem item) {
        // Only itemType 1 rows are hashed; the result is "" when the path is empty or the file is
        // missing.
        if (item == null || item.itemType != 1) return null;
        String sha1 = computeFileSha1(item.imageKey);
        String log = "sha=" + sha1;
        return sha1;
    }


    //复制对应的特征值数据
    private static boolean copyFeatureVector(FaceClusterData faceData, BabyFaceDbItem unknowItem) {
        // Vectors are stored flat at 256 floats per face, so a count of 3 needs exactly 768 floats
        // and a faceIndex below 3.
        if (faceData != null && faceData.features != null
                && faceData.features.length == 256 * faceData.count
                && unknowItem != null
                && unknowItem.faceIndex < faceData.count) {
            // faceIndex 2 copies floats 512 to 767 into a new 256-float array.
            int index = unknowItem.faceIndex;
            unknowItem.features = new float[256];
            System.arraycopy(faceData.features, index * 256, unknowItem.features, 0, 256);
            return true;
        }
        return false;
    }

    //计算文件sha1值
    public static String computeFileSha1(String path) {
        // Returns "" rather than null for an empty or missing path.
        if (TextUtils.isEmpty(path)) return "";
        File f = new File(path);
        if (!f.exists()) return "";
        return FileHashUtil.getFileSha1(f);
    }

    //是否有比较数据，本地和云端的，要保证有比较的特征值
    public static boolean prepareFeatures(BabyFaceDbItem img) {

        // Only itemType 0 rows are prepared; all others return false.
        if (img != null && (img.itemType == 0)) {
            FaceClusterData faceClusterData =
                    ImageExtStore.getInstance(AppContextHolder.appContext).getFace(img.imageKey.toUpperCase(), true);
            if (faceClusterData != null) {
                return copyFeatureVector(faceClusterData, img);
            } else {
                // With no face data for its own key, a clustered row falls back to its cluster's
                // cover face.
                if (img.sourceType >= 0) {
                    ClusterItem item = FaceClusterFacade.getInstance().getClusterItem(img.sourceType);
                    if (item != null) {
                        faceClusterData =
                                ImageExtStore.getInstance(AppContextHolder.appContext).getFace(item.path.toUpperCase(), true);
                        if (faceClusterData != null) {
                            img.faceIndex = item.type;
                            // The row is moved to the cluster's image and face in memory, then
                            // stored; features are copied only if the store succeeds.
                            img.imageKey = item.path;
                            img.imagePath = item.coverPath;
                            boolean isok = BabyFaceDao.getInstance(AppContextHolder.appContext).updateItem(img);
                            if (isok) {
                                return copyFeatureVector(faceClusterData, img);
                            }
                        }
                    }
                }
            }
        }
        return false;
    }


}
