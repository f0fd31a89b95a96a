/*
 * Loads the records behind one upload task from PrivacyImageDao and hands them to a callback. The
 * task is looked up by firstKey in the given map. Its photo ids are queried as CloudImageInfo when
 * a cloud callback is set, and otherwise as CloudImageItem for the local callback. The work moves
 * to the PRIVACY cloud executor when called on the main thread, so callbacks then arrive on a
 * worker thread.
 */
package com.tencent.gallerymanager.cloud.cache;

import android.content.Context;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.photostate.PhotoStatus;
import com.tencent.gallerymanager.download.ThreadPoolManager;
import com.tencent.gallerymanager.cache.database.PrivacyImageDao;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.clouddata.bean.UploadTask;
import com.tencent.gallerymanager.item.CloudImageItem;

import java.util.ArrayList;
import java.util.HashMap;

public class PrivateAlbumLoader {

    public interface CloudImageCallback {
        void onCloudLoaded(ArrayList<CloudImageInfo> items);
    }

    public interface LocalImageCallback {
        void onLocalLoaded(ArrayList<CloudImageItem> items);
    }

    /**
     * Takes precedence over localCallback in loadImages; when both are set, only this one is
     * called.
     */
    private CloudImageCallback cloudCallback;
    private LocalImageCallback localCallback;

    public PrivateAlbumLoader(LocalImageCallback callback) {
        this.localCallback = callback;
    }

    /**
     * Delivers nothing, not even an empty list, if the map is null, firstKey has no task, or the
     * dao for userId is null, so a caller cannot count on one callback per call.
     */
    private void loadImages(final Context context, final String userId, final HashMap<String, UploadTask> taskMap, final String firstKey) {
        if (null != taskMap) {
            UploadTask task = taskMap.get(firstKey);
            if (null != task) {
                if (null != cloudCallback) {
                    PrivacyImageDao dao = PrivacyImageDao.getInstance(context, userId);
                    if (null != dao) {
                        ArrayList<CloudImageInfo> list = dao.queryImagesByIds(task.getPhotoIds());
                        cloudCallback.onCloudLoaded(list);
                    }
                } else if (null != localCallback) {
                    PrivacyImageDao dao = PrivacyImageDao.getInstance(context, userId);
                    if (null != dao) {
                        ArrayList<CloudImageItem> list = dao.queryAlbumsByIds(task.getPhotoIds());
                        localCallback.onLocalLoaded(list);
                    }
                }
            }
        }
    }

    public void loadImagesAsync(final Context context, final String userId, final HashMap<String, UploadTask> taskMap, final String firstKey) {
        if (AppManager.getInstance().isMainThread()) {
            ThreadPoolManager.getInstance().getCloudExecutor(PhotoStatus.PRIVACY).execute(new Runnable() {
                @Override
                public void run() {
                    loadImages(context, userId, taskMap, firstKey);
                }
            });
        } else {
            loadImages(context, userId, taskMap, firstKey);
        }
    }
}
