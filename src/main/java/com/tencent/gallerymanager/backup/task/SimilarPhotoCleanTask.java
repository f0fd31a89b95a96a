/*
 * Suggests cleaning similar photos when external storage is low. isReady checks free space and
 * only then runs scanSimilarPhotos, which reads similar-photo groups from SimilarPhotoDao. The
 * scan prunes paths whose files are gone, removes groups left with fewer than two paths from both
 * the map and the DAO, drops photos being uploaded, and sums the size of every photo but one in
 * each remaining group. The newest photo across those groups becomes the card image. Calling
 * isReady can therefore delete DAO records as a side effect.
 */
package com.tencent.gallerymanager.backup.task;

import android.app.Activity;
import android.text.TextUtils;
import android.util.SparseArray;

import com.tencent.gallerymanager.ai.task.AiTaskManager;
import com.tencent.gallerymanager.promo.model.TaskStyle;
import com.tencent.gallerymanager.recommend.task.BaseTask;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.fileutil.StorageUtil;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.service.similar.SimilarPhotoDao;
import com.tencent.gallerymanager.transmitcore.TransmitStateManager;
import com.tencent.gallerymanager.ui.main.cleanup.AlbumSlimmingActivity;
import com.tencent.gallerymanager.util.FileSizeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 相似照片清理任务：存储空间不足2G且相似照片可清理超过20M时提示
 */

public class SimilarPhotoCleanTask extends BaseTask {

    private String topImagePath = "";
    private long totalSize = 0;

    public SimilarPhotoCleanTask() {
        super(1001, "清理相似照片任务", 1000);
    }

    private long scanSimilarPhotos() {
        long topImageTime = 0;
        totalSize = 0;
        SparseArray<ArrayList<String>> resultMap = SimilarPhotoDao.getInstance().querySimilarGroups();
        if (resultMap == null) {
            return totalSize;
        }
        ArrayList<ArrayList<ImageInfo>> validResultList = new ArrayList<>();
        for (int k = 0; k < resultMap.size(); k++) {
            int mapKey = resultMap.keyAt(k);
            ArrayList<String> pathList = resultMap.get(mapKey);
            // Paths with no ImageInfo are skipped here but stay in pathList, so a group can pass
            // the path-count check below and still end up with fewer images.
            ArrayList<ImageInfo> imageList = new ArrayList<>(pathList.size());
            for (Iterator<String> iterator = pathList.iterator(); iterator.hasNext(); ) {
                String path = iterator.next();
                // 如果图片不存在，则删除并从原集合中移除
                if (!new File(path).exists()) {
                    SimilarPhotoDao.getInstance().deleteByPath(path);
                    iterator.remove();
                    continue;
                }
                ImageInfo info = ImageManager.getInstance().getImageByPath(path);
                if (info == null) {
                    continue;
                }
                imageList.add(info);
            }

            if (pathList.size() < 2) { // 删除一次后，路径集合只有一张照片 or 路径集合本身只有0张照片，则从【resultMap】集合删除
                SimilarPhotoDao.getInstance().deleteBySimilarId(mapKey);
                resultMap.delete(mapKey);
                // 删除后后面的元素前移，下标回退一位
                k--;
                continue;
            }

            //过滤掉【阻止正在上传】的数据
            for (Iterator<ImageInfo> iterator = imageList.iterator(); iterator.hasNext(); ) {
                ImageInfo info = iterator.next();
                // Entries with a null or empty displayName skip the upload check and are kept.
                if (info == null || TextUtils.isEmpty(info.displayName)) {
                    continue;
                }
                if (TransmitStateManager.getInstance().isCloudUploadActive(info.path)) {
                    iterator.remove();
                }
                continue;
            }
            
            // Example: in a group of three with one photo uploading, two images remain and the
            // group still counts; with two uploading it is dropped, but its DAO rows are not
            // deleted.
            if (imageList.size() < 2) { // 过滤一次后，路径集合只有一张照片 or 路径集合本身只有0张照片，则不计入
                continue;
            }
            validResultList.add(imageList);
        }

        for (int i = 0; i < validResultList.size(); i++) {
            ArrayList<ImageInfo> pathList = validResultList.get(i);
            for (int j = 0; j < pathList.size(); j++) {
                ImageInfo info = pathList.get(j);
                if (info == null) {
                    continue;
                }
                // The last image in each group is left out of the total as the one kept; sizes of
                // 4, 5 and 6 MB in that order give 9 MB.
                if (j != pathList.size() - 1) {
                    totalSize += info.size;
                }
                // The cover is chosen from all images in valid groups, including the last one left
                // out of the size.
                if (info.createTime > topImageTime) {
                    topImagePath = info.path;
                    topImageTime = info.createTime;
                }
            }
        }
        return totalSize;
    }

    @Override
    public void onTaskClick(Activity activity, Object message, Object extra) {
        super.onTaskClick(activity, message, extra);
        AlbumSlimmingActivity.startWithType(activity, 4, 117);
    }

    @Override
    public TaskStyle getDisplay() {
        return new TaskStyle(1, topImagePath);
    }

    @Override
    public String getExtraText() {
        return String.format("看这%s相似照片可清理", FileSizeUtil.formatSize(totalSize));
    }

    @Override
    public boolean isReady() {
        long availableSize = StorageUtil.getExternalAvailableSize();
        String tag = AiTaskManager.TAG;
        String storeLog = "store=" + availableSize / 1024 / 1024 / 1024 + "G";
        // The long literal avoids int overflow; with 2 GiB or more free, the scan and its DAO
        // cleanup do not run.
        if (availableSize < 2 * 1024 * 1024 * 1024L) { // 存储空间小于2g
            long cleanSize = scanSimilarPhotos();
            String sizeLog = "SimilarPhotosize=" + cleanSize;
            // Strict: exactly 20 MiB (20,971,520 bytes) does not qualify.
            if (cleanSize > 20 * 1024 * 1024) { // 图片大小大于20M,小于20MB不提示
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isShowFirst() {
        return true;
    }

    @Override
    public String getName() {
        return "存储快爆炸啦～";
    }

}
