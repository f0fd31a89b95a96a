/*
 * Keeps a lazily built map from tag id or district name to an UploadTask that holds photo ids,
 * loaded from CloudClassifyImageCache for one user. update folds a batch of changed CloudImageInfo
 * records into that map and writes the touched tasks back: changed ones via updateAll and new ones
 * via insertAll. clear drops the map, so the next getIndex reloads it from the database.
 */
package com.tencent.gallerymanager.cloud.cache;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.gallerymanager.cache.database.CloudClassifyImageCache;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.clouddata.bean.UploadTask;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 云端照片分类索引
 *
 */

public class CloudTagIndex {
    private HashMap<String, UploadTask> tagIndex;
    /**
     * Keeps the first task for each task name and skips tasks with no photo ids; a null list gives
     * null, which getIndex replaces with an empty map.
     */
    private HashMap<String, UploadTask> buildIndex(ArrayList<UploadTask> newCloudImages) {
        if (newCloudImages != null) {
            HashMap<String, UploadTask> tmpConversion = new HashMap<>(newCloudImages.size());
            for (UploadTask local : newCloudImages) {
                if (tmpConversion.get(local.getTaskName()) == null && local.getPhotoIds() != null && local.getPhotoIds().size() > 0) {
                    tmpConversion.put(local.getTaskName(), local);
                }
            }
            return tmpConversion;
        }
        return null;
    }
    public void clear() {
        if (tagIndex != null) {
            tagIndex.clear();
            tagIndex = null;
        }
    }
    /**
     * Built once per instance; later calls return the same map even if context or uin differ,
     * until clear runs.
     */
    public HashMap<String, UploadTask> getIndex(Context context, String uin) {
        if (tagIndex == null) {
            HashMap<String, UploadTask> index = buildIndex(CloudClassifyImageCache.getInstance(context, uin).queryAll());
            if (index != null) {
                tagIndex = index;
            } else {
                tagIndex = new HashMap<>();
            }
        }
        return tagIndex;
    }
    public void update(Context context, String uin, ArrayList<CloudImageInfo> modifiedItems) {
        // A null context, an empty uin or an empty batch does nothing, so the database is not
        // touched.
        if (context == null || TextUtils.isEmpty(uin) || modifiedItems == null || modifiedItems.size() <= 0) {
            return;
        }
        CloudClassifyImageCache imageCache = CloudClassifyImageCache.getInstance(context, uin);
        applyChanges(imageCache, getIndex(context, uin), modifiedItems);
    }

    private void applyChanges(CloudClassifyImageCache imageCache, HashMap<String, UploadTask> classifyImageMap, ArrayList<CloudImageInfo> cloudImageInfos) {
        if (classifyImageMap == null || cloudImageInfos == null) {
            return;
        }
        ArrayList<UploadTask> added = new ArrayList<>();
        ArrayList<UploadTask> updated = new ArrayList<>();
        for (CloudImageInfo image : cloudImageInfos) {
            // The value read from mediaType is the photo id added to or removed from task lists; a
            // negative value skips the record.
            long mediaId = image.mediaType;
            ArrayList<Integer> tagIds = image.tagIds;
            // A status3 of 1 adds the photo and 2 removes it; any other value changes no list.
            int state = image.status3;
            if (mediaId > -1 && tagIds != null) {
                for (int id : tagIds) {
                    UploadTask task = classifyImageMap.get(String.valueOf(id));
                    if (task != null) {
                        if (task.getPhotoIds() != null) {
                            if (1 == state) {
                                task.getPhotoIds().add(mediaId);
                            } else if (2 == state && task.getPhotoIds().contains(mediaId)) {
                                // mediaId is a long, so it boxes to Long and remove deletes that
                                // value rather than an index.
                                classifyImageMap.get(String.valueOf(id)).getPhotoIds().remove(mediaId);
                            }
                            // The task is queued for update even when nothing changed, and once
                            // per matching image, so updateAll may see repeats.
                            updated.add(task);
                        } else {
                            if (1 == state) {
                                ArrayList<Long> photoIds = new ArrayList<>(5);
                                photoIds.add(mediaId);
                                classifyImageMap.get(String.valueOf(id)).setPhotoIds(photoIds);
                                updated.add(task);
                            }
                        }
                    } else {
                        // A missing tag task is created only for an addition, with task state 1
                        // and the tag id as its name.
                        if (1 == state) {
                            ArrayList<Long> photoIds = new ArrayList<>(5);
                            photoIds.add(mediaId);
                            UploadTask task1 = new UploadTask();
                            task1.setTaskName(String.valueOf(id));
                            task1.setPhotoIds(photoIds);
                            task1.setTaskState(1);
                            classifyImageMap.put(String.valueOf(id), task1);
                            added.add(task1);
                        }
                    }
                }
            }
            String district = image.district;
            if (mediaId > -1 && !TextUtils.isEmpty(district)) {
                UploadTask task = classifyImageMap.get(district);
                if (task != null) {
                    if (task.getPhotoIds() != null) {
                        if (1 == state) {
                            task.getPhotoIds().add(mediaId);
                        } else if (2 == state && task.getPhotoIds().contains(mediaId)) {
                            task.getPhotoIds().remove(mediaId);
                        }
                        updated.add(task);
                    } else {
                        if (1 == state) {
                            ArrayList<Long> photoIds = new ArrayList<>(5);
                            photoIds.add(mediaId);
                            task.setPhotoIds(photoIds);
                            updated.add(task);
                        }
                    }
                } else {
                    if (1 == state) {
                        ArrayList<Long> photoIds = new ArrayList<>(5);
                        photoIds.add(mediaId);
                        UploadTask task1 = new UploadTask();
                        task1.setTaskName(district);
                        task1.setPhotoIds(photoIds);
                        // District tasks are created with task state 2, while tag tasks use state
                        // 1.
                        task1.setTaskState(2);
                        classifyImageMap.put(district, task1);
                        added.add(task1);
                    }
                }
            }
        }
        // Only these two lists reach the database; the in-memory changes are already visible
        // through the cached map.
        if (updated.size() > 0) {
            imageCache.updateAll(updated);
        }
        if (added.size() > 0) {
            imageCache.insertAll(added);
        }
    }
}
