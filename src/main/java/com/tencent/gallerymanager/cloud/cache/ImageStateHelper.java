/*
 * Keeps the status field of local and WeChat-synced images in step with cloud data by writing -1
 * or 2 into it. resetStates sets every known image to -1, while markLocal and refreshAlbumStates
 * set matched images to 2. syncStates applies per-item cloud results. The three callback-taking
 * entry points share one pattern: on the main thread they queue the work on the NORMAL cloud
 * executor, otherwise they run it inline. The callback then fires after the work, on whichever
 * thread did it. Each key is looked up in both ImageManager and WeChatMediaSyncManager, so one key
 * can update two objects.
 */
package com.tencent.gallerymanager.cloud.cache;

import android.content.Context;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.wechatsync.WeChatMediaSyncManager;
import com.tencent.gallerymanager.photostate.PhotoStatus;
import com.tencent.gallerymanager.download.ThreadPoolManager;
import com.tencent.gallerymanager.privacy.sync.CloudImageManager;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.item.CloudImageItem;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.util.TwoKeyMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ImageStateHelper {

    /**
     * Signals that a state pass has ended; when the call came from the main thread it runs on a
     * worker thread, so any UI work must be posted back.
     */
    public interface CompletionCallback {
        void onComplete();
    }

    /**
     * Sets status -1 on every image in the ImageManager map copy and in the WeChat image list; a
     * null map or a null list is skipped rather than treated as an error.
     */
    private void resetImageStates(Context context) {
        HashMap<String, ImageInfo> map = ImageManager.getInstance().getImageMapCopy();
        if (null != map) {
            Iterator<ImageInfo> iterator = map.values().iterator();
            while (iterator.hasNext()) {
                iterator.next().status = -1;
            }
        }
        // getImageList(0, false) supplies the WeChat images to clear; a null result means there
        // are none to reset.
        ArrayList<ImageInfo> items = WeChatMediaSyncManager.getInstance().getImageList(0, false);
        if (null != items) {
            Iterator<ImageInfo> iterator = items.iterator();
            while (iterator.hasNext()) {
                iterator.next().status = -1;
            }
        }
    }

    /**
     * An image is set to 2 only when removeCacheKey returns true for its displayName; a null or
     * empty list and null entries leave everything unchanged.
     */
    private void markLocalImages(List<ImageInfo> images) {
        if (null != images && images.size() > 0) {
            Iterator<ImageInfo> iterator = images.iterator();
            while (iterator.hasNext()) {
                AbsImageInfo absImage = iterator.next();
                if (null != absImage) {
                    if (CloudImageManager.getInstance().removeCacheKey(absImage.displayName)) {
                        absImage.status = 2;
                    }
                }
            }
        }
    }

    /**
     * Applies each cloud item's status3 to the matching local and WeChat images. A value of 1 sets
     * them to 2. A value of 2 sets them to -1 when albumType is 9000002; for any other album it
     * does so only when loadImagesFor returns an empty, non-null list. Any other status3 leaves
     * the images as they are.
     */
    private void updateStatesFromCloud(ArrayList<CloudImageInfo> items) {
        if (null != items && items.size() > 0) {
            for (CloudImageInfo cloudInfo : items) {
                String key = cloudInfo.displayName;
                String key2 = cloudInfo.displayName2;
                int status = cloudInfo.status3;
                // Each lookup tries displayName first and falls back to displayName2, separately
                // for the local and the WeChat image, so one may match by the first key and the
                // other by the second.
                AbsImageInfo localImage = ImageManager.getInstance().getImageByKey(key);
                AbsImageInfo weChatImage = WeChatMediaSyncManager.getInstance().getImageByKey(key);
                if (null == localImage) {
                    localImage = ImageManager.getInstance().getImageByKey(key2);
                }
                if (null == weChatImage) {
                    weChatImage = WeChatMediaSyncManager.getInstance().getImageByKey(key2);
                }
                if (1 == status) {
                    if (null != localImage) {
                        localImage.status = 2;
                    }
                    if (null != weChatImage) {
                        weChatImage.status = 2;
                    }
                    continue;
                } else if (2 == status && cloudInfo.albumType == 9000002) {
                    if (null != localImage) {
                        localImage.status = -1;
                    }
                    if (null != weChatImage) {
                        weChatImage.status = -1;
                    }
                    continue;
                } else if (2 == status && cloudInfo.albumType != 9000002) {
                    // A null list leaves both images unchanged; only a non-null list with no
                    // entries clears them to -1.
                    ArrayList<CloudImageInfo> list = CloudImageManager.getInstance().loadImagesFor(key);
                    if (null != list && list.size() < 1) {
                        if (null != localImage) {
                            localImage.status = -1;
                        }
                        if (null != weChatImage) {
                            weChatImage.status = -1;
                        }
                    }
                    continue;
                }
            }
        }
    }

    /**
     * Maps the requested status onto each image reached through an item's url and its name: 1
     * gives 2, 2 gives -1, and any other non-negative value gives 2. A negative status, or a null
     * or empty list, does nothing. Example: status 1 with an item whose url and name both match
     * sets up to four objects (local and WeChat, per key) to 2.
     */
    private void updateAlbumStates(ArrayList<CloudImageItem> albums, int status) {
        if (null != albums && albums.size() > 0 && status > -1) {
            for (CloudImageItem item : albums) {
                // Each item carries two keys; update the images behind both
                for (int i = 0; i < 2; i++) {
                    String key;
                    if (0 == i % 2) {
                        key = item.getUrl();
                    } else {
                        key = item.getName();
                    }
                    AbsImageInfo localImage = ImageManager.getInstance().getImageByKey(key);
                    AbsImageInfo weChatImage = WeChatMediaSyncManager.getInstance().getImageByKey(key);
                    int state;
                    if (1 == status) {
                        state = 2;
                    } else if (2 == status) {
                        state = -1;
                    } else {
                        state = 2;
                    }
                    if (null != localImage) {
                        localImage.status = state;
                    }
                    if (null != weChatImage) {
                        weChatImage.status = state;
                    }
                }
            }
        }
    }

    /**
     * Sets all image states to -1. From the main thread the work is queued and this returns at
     * once, so the callback is the only sign that it has finished.
     */
    public void resetStates(final Context context, final CompletionCallback callback) {
        if (AppManager.getInstance().isMainThread()) {
            ThreadPoolManager.getInstance().getCloudExecutor(PhotoStatus.NORMAL).execute(new Runnable() {
                @Override
                public void run() {
                    resetImageStates(context);
                    if (null != callback) {
                        callback.onComplete();
                    }
                }
            });
        } else {
            resetImageStates(context);
            if (null != callback) {
                callback.onComplete();
            }
        }
    }

    /**
     * Marks every image keyed by the CloudImageManager cache result as 2, through
     * updateAlbumStates with status 1. The values are copied into a new list before the pass runs,
     * and a null or empty cache just fires the callback.
     */
    public void refreshAlbumStates(final Context context, final String userId, final CompletionCallback callback) {
        if (AppManager.getInstance().isMainThread()) {
            ThreadPoolManager.getInstance().getCloudExecutor(PhotoStatus.NORMAL).execute(new Runnable() {
                @Override
                public void run() {
                    TwoKeyMap map = CloudImageManager.getInstance().getCacheResult();
                    if (null != map && map.size() > 0 && null != map.allValues()) {
                        ArrayList<CloudImageItem> copy = new ArrayList<>(map.allValues());
                        updateAlbumStates(copy, 1);
                    }
                    if (null != callback) {
                        callback.onComplete();
                    }
                }
            });
        } else {
            TwoKeyMap map = CloudImageManager.getInstance().getCacheResult();
            if (null != map && map.size() > 0) {
                ArrayList<CloudImageItem> copy = new ArrayList<>(map.allValues());
                updateAlbumStates(copy, 1);
            }
            if (null != callback) {
                callback.onComplete();
            }
        }
    }

    /**
     * Runs markLocalImages on the given list, off the main thread when needed; the worker reads
     * the list later, so the caller should leave it unchanged until the callback fires.
     */
    public void markLocal(final List<ImageInfo> images, final CompletionCallback callback) {
        if (AppManager.getInstance().isMainThread()) {
            ThreadPoolManager.getInstance().getCloudExecutor(PhotoStatus.NORMAL).execute(new Runnable() {
                @Override
                public void run() {
                    markLocalImages(images);
                    if (null != callback) {
                        callback.onComplete();
                    }
                }
            });
        } else {
            markLocalImages(images);
            if (null != callback) {
                callback.onComplete();
            }
        }
    }

    /**
     * Unlike the other entry points, this runs updateStatesFromCloud synchronously on the caller's
     * thread and takes no callback.
     */
    public void syncStates(Context context, ArrayList<CloudImageInfo> items) {
        updateStatesFromCloud(items);
    }
}
