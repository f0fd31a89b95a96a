/*
 * Crops one face out of its source photo on the worker thread and hands the result to the
 * adapter's main-thread handler. The rectangle comes from ImageExtStore, four floats per face
 * indexed by the item's clusterId; when that index is out of range the last face is used and a
 * FaceRemoveTask is posted. With persist set, the crop is saved as a JPEG at the rect label path
 * and that path is stored through BabyFaceDao before a ShowBitmapTask displays the crop.
 */
package com.tencent.gallerymanager.business.babyalbum.ui.babyface;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.text.TextUtils;
import android.widget.ImageView;

import common.foundation.platform.app.base.context.AppContextHolder;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyFaceDbItem;
import com.tencent.gallerymanager.business.facecluster.ClusterImageUtil;
import com.tencent.gallerymanager.business.facecluster.FaceClusterData;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.database.BabyFaceDao;
import com.tencent.gallerymanager.database.ImageExtStore;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.util.ImageUtils;

import java.io.File;

class FaceImageLoader implements Runnable {
    final BabyFaceAdapter adapter;
    final BabyFaceDbItem item;
    final boolean persist;
    final ImageView view;
    FaceImageLoader(BabyFaceAdapter adapter, BabyFaceDbItem item, boolean persist, ImageView view) {
        this.adapter = adapter;
        this.item = item;
        this.persist = persist;
        this.view = view;
    }

    public void run() {
        FaceClusterData faceClusterData = ImageExtStore.getInstance(AppContextHolder.context).getFace(item.imageKey.toUpperCase(), false);
        // Without face data for the upper-cased key nothing is posted and the view keeps its
        // current image.
        if (faceClusterData == null) {
            return;
        }
        int index = item.clusterId;
        // Face i occupies faceRects[4i..4i+3], so clusterId 2 needs at least 12 floats; with 8
        // floats and count 2 the index falls back to 1, the item's clusterId is rewritten, and
        // removal is posted while this crop still goes on.
        if (faceClusterData.faceRects.length < index * 4 + 4) {
            String error = "error index=" + index + " shapes size=" + faceClusterData.faceRects.length + " faceNum=" + faceClusterData.count + " path=" + faceClusterData.label;
            index = faceClusterData.count - 1;
            item.clusterId = index;
            adapter.mainHandler.post(new FaceRemoveTask(this));
        }

        RectF rectf = new RectF(
                faceClusterData.faceRects[index * 4],
                faceClusterData.faceRects[index * 4 + 1],
                faceClusterData.faceRects[index * 4 + 2],
                faceClusterData.faceRects[index * 4 + 3]);
        ImageInfo imageInfo = ImageManager.getInstance().getImageByPath(item.imageKey);
        // Only a missing ImageInfo is replaced, built from the lower-cased path when that file
        // exists; a found ImageInfo is used unchanged.
        if ((imageInfo != null && !imageInfo.favorite) || (imageInfo == null && new File(item.imageKey.toLowerCase()).exists())) {
            //如果文件存在，则直接加载
            if (imageInfo == null) {
                imageInfo = new ImageInfo();
                imageInfo.path = item.imageKey.toLowerCase();
                ImageInfoUtils.loadMetadata(imageInfo, false);
            }
        }
        if (imageInfo != null) {
            Bitmap bitmap = ClusterImageUtil.cropFaceBitmap(imageInfo, rectf);
            // A null mainHandler means release has already run, so the crop is dropped.
            if (bitmap != null && adapter.mainHandler != null) {
                if (persist) {
                    //保存到本地，持久化
                    final String headImagePath = ClusterImageUtil.getRectLabelPath(item.imageKey, item.clusterId);
                    if (!new File(headImagePath).exists()) {
                        // Quality 90; imagePath changes only when the save succeeds or the file
                        // already exists.
                        if (ImageUtils.saveJpegWithQuality(bitmap, headImagePath, 90)) {
                            item.imagePath = headImagePath;
                        }
                    } else {
                        item.imagePath = headImagePath;
                    }
                    if (!TextUtils.isEmpty(item.imagePath)) {
                        BabyFaceDao.getInstance(AppContextHolder.context).setCloudIdById(item.faceId, item.imagePath);
                    }

                }
                adapter.mainHandler.post(new ShowBitmapTask(this, bitmap));
            }
        }
    }
}
