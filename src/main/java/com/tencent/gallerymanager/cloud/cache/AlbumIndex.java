/*
 * Keeps an in-memory index from classification name to UploadTask for privacy photos and mirrors
 * each change into PrivacyClassifyDao. getMap loads all classify rows once through buildMap and
 * caches the result in albumMap. addPhotos then feeds a batch of CloudImageInfo into updateIndex,
 * which adds or removes photo ids under each tag id and under the image's district. clear drops
 * the cached map so the next getMap reloads from the database.
 */
package com.tencent.gallerymanager.cloud.cache;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.gallerymanager.cache.database.PrivacyClassifyDao;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.clouddata.bean.UploadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class AlbumIndex {
    /**
     * Filled lazily by getMap and reset to null by clear; updateIndex changes both this map and
     * the matching database row.
     */
    private HashMap<String, UploadTask> albumMap;

    /**
     * Processes each image twice: once per tag id, keyed by the id as text with new tasks in state
     * 1, and once for its district, keyed by the district string with new tasks in state 2.
     * status3 selects the operation: 1 adds the photo id and 2 removes it. Any other value still
     * writes an existing task back unchanged but creates nothing. Example: tagIds [3, 7], status3
     * 1, id 42, with task "3" holding [10]: task "3" becomes [10, 42] and is updated, and task "7"
     * is created with [42] and inserted.
     */
    private void updateIndex(PrivacyClassifyDao dao, HashMap<String, UploadTask> map, ArrayList<CloudImageInfo> ret) {
        if (null == map || null == ret) {
            return;
        }
        Iterator<CloudImageInfo> iterator = ret.iterator();
        while (iterator.hasNext()) {
            CloudImageInfo cloudImageInfo = iterator.next();
            // A negative value skips both the tag step and the district step for this image.
            long photoId = cloudImageInfo.mediaType;
            ArrayList<Integer> tagIdList = cloudImageInfo.tagIds;
            int oper = cloudImageInfo.status3;
            if (photoId > -1 && null != tagIdList) {
                for (int tagId : tagIdList) {
                    UploadTask task = map.get(tagId + "");

                    if (null != task) {
                        if (null == task.getPhotoIds()) {
                            // A stored task without a list only gains one on an add; a removal has
                            // nothing to remove, so it is skipped with no database write.
                            if (1 == oper) {
                                ArrayList<Long> photoIds = new ArrayList<>(5);
                                photoIds.add(photoId);
                                map.get(tagId + "").setPhotoIds(photoIds);
                                dao.updateClassify(task);
                            }
                            continue;
                        }
                        if (1 == oper) {
                            // Ids are appended with no membership check, so repeating an add
                            // stores the id again.
                            task.getPhotoIds().add(photoId);
                        } else if (2 == oper && task.getPhotoIds().contains(photoId)) {
                            task = map.get(tagId + "");
                            // photoId is boxed to Long here, so remove works by value rather than
                            // by index.
                            task.getPhotoIds().remove(photoId);
                        }
                        dao.updateClassify(task);
                    } else {
                        if (1 == oper) {
                            ArrayList<Long> photoIds = new ArrayList<>(5);
                            photoIds.add(photoId);
                            task = new UploadTask();
                            task.setTaskName(tagId + "");
                            task.setPhotoIds(photoIds);
                            task.setTaskState(1);
                            map.put(tagId + "", task);
                            dao.insertClassify(task);
                        }
                    }
                }
            }
            String groupId = cloudImageInfo.district;
            // The district step follows the same rules as the tag loop, applied to a single key.
            if (photoId > -1 && !TextUtils.isEmpty(groupId)) {
                UploadTask task = map.get(groupId);

                if (null != task) {
                    if (null == task.getPhotoIds()) {
                        if (1 == oper) {
                            ArrayList<Long> photoIds = new ArrayList<>(5);
                            photoIds.add(photoId);
                            map.get(groupId).setPhotoIds(photoIds);
                            dao.updateClassify(task);
                        }
                        continue;
                    }
                    if (1 == oper) {
                        task.getPhotoIds().add(photoId);
                    } else if (2 == oper && task.getPhotoIds().contains(photoId)) {
                        task = map.get(groupId);
                        task.getPhotoIds().remove(photoId);
                    }
                    dao.updateClassify(task);
                } else {
                    if (1 == oper) {
                        ArrayList<Long> photoIds = new ArrayList<>(5);
                        photoIds.add(photoId);
                        task = new UploadTask();
                        task.setTaskName(groupId);
                        task.setPhotoIds(photoIds);
                        task.setTaskState(2);
                        map.put(groupId, task);
                        dao.insertClassify(task);
                    }
                }
            }
        }
    }

    /**
     * Keeps the first task for each name when names repeat. Returns null for a null list so that
     * getMap can substitute an empty map.
     */
    private HashMap<String, UploadTask> buildMap(ArrayList<UploadTask> tasks) {
        if (tasks != null) {
            HashMap<String, UploadTask> map = new HashMap<>(tasks.size());
            for (UploadTask task : tasks) {
                if (null == map.get(task.getTaskName())) {
                    map.put(task.getTaskName(), task);
                }
            }
            return map;
        }
        return null;
    }

    public void clear() {
        if (albumMap != null) {
            albumMap.clear();
            albumMap = null;
        }
    }

    /**
     * The pin only matters on the first call: once albumMap is built, later calls return the same
     * map for any pin until clear is called.
     */
    public HashMap<String, UploadTask> getMap(Context context, String pin) {
        if (albumMap == null) {
            HashMap<String, UploadTask> map = buildMap(PrivacyClassifyDao.getInstance(context, pin).getAllClassify());
            if (map != null) {
                albumMap = map;
            } else {
                albumMap = new HashMap<String, UploadTask>();
            }
        }
        return albumMap;
    }

    /**
     * Does nothing for a null context, an empty pin or an empty batch; otherwise makes sure the
     * map is loaded before updating it.
     */
    public void addPhotos(Context context, String pin, ArrayList<CloudImageInfo> ret) {
        if (context != null && !TextUtils.isEmpty(pin) && ret != null && ret.size() > 0) {
            PrivacyClassifyDao dao = PrivacyClassifyDao.getInstance(context, pin);
            HashMap<String, UploadTask> map = getMap(context, pin);
            updateIndex(dao, map, ret);
        }
    }
}
