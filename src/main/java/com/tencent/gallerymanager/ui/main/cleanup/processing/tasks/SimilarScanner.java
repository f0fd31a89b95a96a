/*
 * Builds groups of similar photos (cleanup category type 4) from the groups stored by
 * SimilarPhotoDao, once the similar-check engine finishes its delayed task. Stale entries are
 * pruned from the store, and a group is kept only if it has at least two usable images. In each
 * group, every image but the last counts toward the reclaimable size. groups and pathToGroup share
 * the same list objects, so onRemoveImage can shrink a group in place, correct totalSize and drop
 * groups that fall to one image.
 */
package com.tencent.gallerymanager.ui.main.cleanup.processing.tasks;

import android.text.TextUtils;
import android.util.SparseArray;

import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.service.blur.SimilarCheckTask;
import com.tencent.gallerymanager.service.similar.SimilarPhotoCheckEngine;
import com.tencent.gallerymanager.service.similar.SimilarPhotoDao;
import com.tencent.gallerymanager.transmitcore.TransmitStateManager;
import com.tencent.gallerymanager.ui.main.cleanup.processing.tasks.base.CleanTaskObserver;
import com.tencent.gallerymanager.ui.main.cleanup.processing.tasks.base.ListenerCleanTask;
import com.tencent.push.data.PushDataHelper;

import kotlin.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 功能说明： 时光机相似照片扫描
 */
public class SimilarScanner extends ListenerCleanTask {

    private static final String TAG = "f";
    /**
     * Final groups in result order; each inner list is the same object that pathToGroup maps its
     * members' paths to.
     */
    private ArrayList<ArrayList<ImageInfo>> groups = new ArrayList<>();
    private Map<String, ArrayList<ImageInfo>> pathToGroup = new HashMap<>();

    public SimilarScanner(CleanTaskObserver observer) {
        super(4, observer);
    }

    @Override
    protected void doClean() {
        // Runs inside the similar-check engine with a 5000 ms delay, tied to the scan start. All
        // results are produced in onFinish.
        SimilarPhotoCheckEngine.runSimilarCheck(new SimilarCheckTask(5000L, System.currentTimeMillis()) {
            @Override
            public void onFinish() {
                SparseArray<ArrayList<String>> similarMap = SimilarPhotoDao.getInstance().querySimilarGroups();
                if (similarMap == null) {
                    reportEmpty();
                    return;
                }
                ArrayList<ArrayList<ImageInfo>> result = new ArrayList<>();
                // Entries whose file no longer exists are deleted from the DAO and from the group.
                // Paths without an ImageInfo are only left out of imageInfoList, so they still
                // count toward the group size.
                for (int i = 0; i < similarMap.size(); i++) {
                    int key = similarMap.keyAt(i);
                    ArrayList<String> group = similarMap.get(key);
                    ArrayList<ImageInfo> imageInfoList = new ArrayList<>(group.size());
                    Iterator<String> iterator = group.iterator();
                    while (iterator.hasNext()) {
                        String imagePath = iterator.next();
                        File imageFile = new File(imagePath);
                        if (!imageFile.exists()) {
                            SimilarPhotoDao.getInstance().deleteByPath(imagePath);
                            iterator.remove();
                            continue;
                        }
                        ImageInfo info = ImageManager.getInstance().getImageByPath(imagePath);
                        if (info == null) {
                            continue;
                        }
                        imageInfoList.add(info);
                    }
                    // Checked against the path list after pruning, so a group with only one
                    // existing file is removed from the store entirely. Deleting from the
                    // SparseArray shifts later keys down, which is why the index is stepped back.
                    if (group.size() < 2) {
                        SimilarPhotoDao.getInstance().deleteBySimilarId(key);
                        similarMap.delete(key);
                        // 删除后后面的分组前移，重新检查当前下标
                        i--;
                    } else {
                        // Images with a display name and an active cloud upload are dropped from
                        // the result list only, not from the store; the group survives if at least
                        // two remain.
                        for (Iterator<ImageInfo> itr = imageInfoList.iterator(); itr.hasNext(); ) {
                            ImageInfo info = itr.next();
                            if (info != null && !TextUtils.isEmpty(info.displayName) && TransmitStateManager.getInstance().isCloudUploadActive(info.path)) {
                                itr.remove();
                            }
                        }
                        if (imageInfoList.size() >= 2) {
                            result.add(imageInfoList);
                        }
                    }
                }

                // The last image of each group is not counted. Example: a group of 3 MB, 2 MB and
                // 4 MB adds 5 MB to totalSize with two onItemSize calls, while all three paths
                // still map to the group.
                for (int i = 0; i < result.size(); i++) {
                    ArrayList<ImageInfo> imageInfoList = result.get(i);
                    for (int j = 0; j < imageInfoList.size(); j++) {
                        ImageInfo imageInfo = imageInfoList.get(j);
                        if (imageInfo != null) {
                            if (j != imageInfoList.size() - 1) {
                                totalSize += imageInfo.size;
                                if (observer != null) {
                                    observer.onItemSize(type, (int) imageInfo.size);
                                }
                            }
                            pathToGroup.put(imageInfo.path, imageInfoList);
                        }
                    }
                    groups.add(imageInfoList);
                }
                if (observer != null) {
                    observer.onTotalSize(type, totalSize);
                }

                // 记录相似照片数量
                int currentSize = 0;
                for (ArrayList<ImageInfo> imageInfoList : groups) {
                    currentSize += imageInfoList.size();
                }

                PushDataHelper helper = PushDataHelper.INSTANCE;
                Pair<Integer, Integer> stored = PushDataHelper.parsePair(helper.getSimilarPastNow());
                int storedPast = stored.getFirst().intValue();
                int storedNow = stored.getSecond().intValue();
                // Same roll-forward as the other counts: stored 3|5 becomes 4|4 for a count of 4,
                // 5|8 for 8, and stays 3|5 for 5.
                if (currentSize < storedNow) {
                    storedNow = currentSize;
                } else if (currentSize > storedNow) {
                    int previous = currentSize;
                    currentSize = storedNow;
                    storedNow = previous;
                } else {
                    currentSize = storedPast;
                }
                helper.setSimilarPastNow(currentSize + "|" + storedNow);

                // 耗时信息只构建不输出
                String tag = TAG;
                String message = "cleanup End Similar time = " + (System.currentTimeMillis() - this.timeBegin);

            }
        });
    }

    @Override
    protected boolean isCacheValid() {
        return false;
    }

    @Override
    protected ArrayList<ArrayList<ImageInfo>> getGroupedImages() {
        return groups;
    }

    @Override
    protected ArrayList<ImageInfo> getImageList() {
        // Flattens the groups in order; returns null when there are none.
        if (groups != null && groups.size() > 0) {
            ArrayList<ImageInfo> result = new ArrayList<>();
            for (ArrayList<ImageInfo> imageInfoList : groups) {
                result.addAll(imageInfoList);
            }
            return result;
        }
        return null;
    }

    @Override
    public void onRemoveImage(ImageInfo info, boolean isUpdate) {
        // Ignored when isUpdate is true. The reclaimable size is measured before and after
        // removing the image, and the difference is subtracted. Example: a group of 3 MB, 2 MB and
        // 4 MB has 5 MB reclaimable; removing the 3 MB image leaves 2 MB, so totalSize falls by 3
        // MB.
        if (pathToGroup == null || isUpdate) {
            return;
        }

        ArrayList<ImageInfo> group = pathToGroup.remove(info.path);
        if (group == null) {
            return;
        }
        long before = reclaimableSize(group);
        for (Iterator<ImageInfo> itr = group.iterator(); itr.hasNext(); ) {
            ImageInfo image = itr.next();
            if (image.path.equals(info.path)) {
                itr.remove();
                totalSize -= before - reclaimableSize(group);
                break;
            }
        }

        // A group left with one image is dropped, along with that image's path mapping.
        if (group.size() == 1) {
            ImageInfo image = group.get(0);
            ArrayList<ImageInfo> data = pathToGroup.remove((image.path));
            groups.remove(data);
        }
    }

    /**
     * Sum of all sizes except the last element's; 0 for a group of one or none.
     */
    private static long reclaimableSize(ArrayList<ImageInfo> group) {
        long size = 0;
        for (int j = 0; j < group.size() - 1; j++) {
            ImageInfo item = group.get(j);
            if (item != null) {
                size += item.size;
            }
        }
        return size;
    }
}
