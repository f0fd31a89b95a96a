/*
 * Pushes tag changes for cloud images to the server and mirrors each accepted chunk into the local
 * CloudImageDao. syncTagsAsync copies the list and runs syncTags on the NORMAL cloud executor.
 * syncTags checks its input, fetches MobileInfo for the token, then sends the items chunk by chunk
 * and reports each outcome through the callback. The finished flag tells the listener whether more
 * reports follow.
 */
package com.tencent.gallerymanager.cloud.cache;

import BELVELIA.MobileInfo;
import BELVELIA.PhotoInfo;
import BELVELIA.UpdateTagResp;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.gallerymanager.backup.convert.BackupConverter;
import com.tencent.gallerymanager.photostate.PhotoStatus;
import com.tencent.gallerymanager.download.ThreadPoolManager;
import com.tencent.gallerymanager.cloud.convert.CloudDataConverter;
import com.tencent.gallerymanager.cache.database.CloudImageDao;
import com.tencent.gallerymanager.album.request.UpdateTagRequester;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.service.remotecore.ChunkIterator;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;
import com.tencent.gallerymanager.util.NetworkUtils;

import java.util.ArrayList;

public class TagUpdater {

    /**
     * result is a converted server code, -2 for bad input, 1010 with no network, or -1 for a
     * missing response; tagItems is the chunk just sent, or the whole list when the sync stops
     * early.
     */
    public interface TagUpdateCallback {
        void onTagUpdated(int result, boolean finished, ArrayList<CloudImageInfo> tagItems);
    }

    private TagUpdateCallback callback;

    public TagUpdater(TagUpdateCallback callback) {
        this.callback = callback;
    }

    /**
     * Any empty argument or a missing MobileInfo ends in a single -2 report marked finished,
     * before any request is sent.
     */
    private void syncTags(final Context context, final String userId, final String token, ArrayList<CloudImageInfo> tagItems) {
        if (null == context || TextUtils.isEmpty(userId) || TextUtils.isEmpty(token) || null == tagItems || tagItems.size() <= 0) {
            if (null != callback) {
                callback.onTagUpdated(-2, true, tagItems);
            }
            return;
        }
        MobileInfo mobileInfo = DeviceInfoUtil.getMobileInfo(token);
        if (null == mobileInfo) {
            if (null != callback) {
                callback.onTagUpdated(-2, true, tagItems);
            }
            return;
        }

        // Tags are sent to the server in chunks of 2000 items
        ChunkIterator chunkIterator = new ChunkIterator(tagItems, 2000);
        UpdateTagRequester requester = new UpdateTagRequester();
        while (chunkIterator.hasNext()) {
            // Items whose PhotoInfo conversion returns null are left out of the request, yet
            // chunkItems still holds them, so on success they are written to the dao as well.
            ArrayList<CloudImageInfo> chunkItems = new ArrayList(chunkIterator.next());
            ArrayList<PhotoInfo> photoItems = new ArrayList(chunkItems.size());
            for (CloudImageInfo cloudImageInfo : chunkItems) {
                PhotoInfo photoInfo = CloudDataConverter.toPhotoInfo(cloudImageInfo);
                if (null != photoInfo) {
                    photoItems.add(photoInfo);
                }
            }
            // Requests run one after another on this thread; a non-zero result is reported but
            // does not stop the loop, so later chunks are still sent.
            UpdateTagResp resp = requester.updateTags(photoItems, mobileInfo);
            if (null != resp) {
                int result = BackupConverter.toErrorCode(resp.retcode);
                // Only a 0 code saves the chunk locally. Example: 4,500 items go out as chunks of
                // 2,000, 2,000 and 500; if the second is refused, the first and third are still
                // saved and the listener gets three reports.
                if (0 == result) {
                    CloudImageDao dao = CloudImageDao.getInstance(context, userId);
                    if (null != dao) {
                        dao.updateImages(chunkItems);
                    }
                }
                if (null != callback) {
                    callback.onTagUpdated(result, chunkIterator.isAtEnd(), chunkItems);
                }
            } else {
                // A null response ends the whole sync. Earlier chunks stay saved, and the one
                // final report carries the full list with 1010 when offline or -1 otherwise.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    if (null != callback) {
                        callback.onTagUpdated(1010, true, tagItems);
                    }
                } else {
                    if (null != callback) {
                        callback.onTagUpdated(-1, true, tagItems);
                    }
                }
                return;
            }
        }
    }

    /**
     * Copies the list first, so later changes by the caller do not reach the background pass;
     * tagItems must not be null, because copying a null list throws NullPointerException. Unlike
     * the other loaders, this always queues the work, even off the main thread.
     */
    public void syncTagsAsync(final Context context, final String userId, final String token, ArrayList<CloudImageInfo> tagItems) {
        final ArrayList<CloudImageInfo> copy = new ArrayList<>(tagItems);
        ThreadPoolManager.getInstance().getCloudExecutor(PhotoStatus.NORMAL).execute(new Runnable() {
            @Override
            public void run() {
                syncTags(context, userId, token, copy);
            }
        });
    }
}
