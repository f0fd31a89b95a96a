/*
 * Copies cloud photos into another album on the server and reports each batch to a CopyCallback.
 * copy snapshots the list and runs copyInBatches, on the cloud executor when called from the main
 * thread. A fromGroupId below zero sends full records rather than names from a source album. Each
 * batch gets its own request, a cloud data sync and one callback; a missing response ends the run.
 */
package com.tencent.gallerymanager.cloud.cache;

import BELVELIA.CopyPhotoBatchResp;
import BELVELIA.MobileInfo;

import android.content.Context;

import com.tencent.gallerymanager.util.NetworkUtils;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.backup.convert.BackupConverter;
import com.tencent.gallerymanager.privacy.sync.CloudImageManager;
import com.tencent.gallerymanager.album.request.CopyPhotoRequester;
import com.tencent.gallerymanager.photostate.PhotoStatus;
import com.tencent.gallerymanager.download.ThreadPoolManager;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.service.remotecore.ChunkIterator;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

/**
 * 云端照片复制控制器
 *
 */
public class PhotoCopier {

    private CopyCallback listener;

    public interface CopyCallback {
        /**
         * 云端照片复制回调
         */
        void onResult(int resultCode, boolean completed, ArrayList<CloudImageInfo> newItems);
    }

    public PhotoCopier(CopyCallback callback) {
        this.listener = callback;
    }

    private void notifyResult(int resultCode, boolean completed, ArrayList<CloudImageInfo> newItems) {
        if (listener != null) {
            listener.onResult(resultCode, completed, newItems);
        }
    }

    /**
     * 云端照片复制
     *
     * @param fromGroupId 原相册id
     * @param toGroupId   新相册id
     * @param newItems    要复制的云端照片列表
     */
    private void copyInBatches(final Context context, String alterDirCacheKey, final String uin,
                               final int fromGroupId, final int toGroupId, final ArrayList<CloudImageInfo> newItems, PhotoStatus cloudStatus) {
        final MobileInfo mobileInfo = DeviceInfoUtil.getMobileInfo(uin);
        // An empty list or missing device info reports 1023 with completed true, and no network
        // reports 1010; both stop before any request.
        if (newItems == null || newItems.size() <= 0 || mobileInfo == null) {
            notifyResult(1023, true, newItems);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(context)) {
            notifyResult(1010, true, newItems);
            return;
        }
        // The list is walked in chunks built with size 2000, with one copy request per chunk.
        ChunkIterator<CloudImageInfo> targetsIterator = new ChunkIterator<>(newItems, 2000);
        while (targetsIterator.hasNext()) {
            ArrayList<CloudImageInfo> batch = new ArrayList<>(targetsIterator.next());
            ArrayList<String> photoSvrNames = new ArrayList<>(batch.size());
            for (CloudImageInfo image : batch) {
                // Null entries are left out of the name list, but the batch passed to
                // copyCloudPhotos still contains them.
                if (image == null) {
                    continue;
                }
                photoSvrNames.add(image.displayName);
            }
            CopyPhotoRequester copyPhotoRequester = new CopyPhotoRequester();
            CopyPhotoBatchResp copyPhotoResp = null;
            if (fromGroupId < 0) {
                copyPhotoResp = copyPhotoRequester.copyCloudPhotos(batch, toGroupId, mobileInfo);
            } else {
                copyPhotoResp = copyPhotoRequester.copyPhotos(fromGroupId, toGroupId, photoSvrNames, mobileInfo);
            }
            if (copyPhotoResp != null) {
                int errorCodeConverted = BackupConverter.toErrorCode(copyPhotoResp.retcode);
                // Album types are rewritten to toGroupId only on success and only when cloudStatus
                // is not NORMAL.
                if (errorCodeConverted == 0 && cloudStatus != PhotoStatus.NORMAL) {
                    for (CloudImageInfo image : batch) {
                        if (image != null) {
                            image.albumType = toGroupId;
                        }
                    }
                }
                // A sync runs after every answered batch, whether it succeeded or not.
                CloudImageManager.getInstance().syncCloudData();
                // completed takes the iterator's isAtEnd value, while the early exits always
                // report true.
                notifyResult(errorCodeConverted, targetsIterator.isAtEnd(), batch);
            } else {
                // A null response reports 1010 if the network dropped, otherwise -1, and skips all
                // remaining chunks.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    notifyResult(1010, true, batch);
                } else {
                    notifyResult(-1, true, batch);
                }
                return;
            }
        }
    }

    private void copyListDirect(Context context, String alterDirCacheKey, final String uin, final int toGroupId, final ArrayList<CloudImageInfo> newItems, PhotoStatus cloudStatus) {
        copyInBatches(context, alterDirCacheKey, uin, -1, toGroupId, newItems, cloudStatus);
    }

    public void copy(final Context context, final String s, final String uin, final int fromGroupId, final int toGroupId, final ArrayList<? extends CloudImageInfo> newItems, PhotoStatus cloudStatus) {
        // Copying the caller's list here keeps later changes to that list out of the background
        // run.
        final ArrayList<CloudImageInfo> copied = new ArrayList<CloudImageInfo>(newItems);
        // From the main thread the work goes to the executor chosen by cloudStatus; other threads
        // run it and receive callbacks synchronously.
        if (AppManager.getInstance().isMainThread()) {
            ThreadPoolManager poolManager = ThreadPoolManager.getInstance();
            ExecutorService cloudExecutor = poolManager.getCloudExecutor(cloudStatus);
            cloudExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (fromGroupId < 0) {
                        copyListDirect(context, s, uin, toGroupId, copied, cloudStatus);
                    } else {
                        copyInBatches(context, s, uin, fromGroupId, toGroupId, copied, cloudStatus);
                    }
                }
            });
        } else {
            if (fromGroupId < 0) {
                copyListDirect(context, s, uin, toGroupId, copied, cloudStatus);
            } else {
                copyInBatches(context, s, uin, fromGroupId, toGroupId, copied, cloudStatus);
            }
        }
    }

    public void copyByList(Context context, String s, String uin, int toGroupId, ArrayList<? extends CloudImageInfo> newItems, PhotoStatus cloudStatus) {
        // Passing -1 selects the record-based copy path, which has no source album.
        copy(context, s, uin, -1, toGroupId, newItems, cloudStatus);
    }
}
