/*
 * Moves cloud photos from one album to another on the server in batches and reports each batch to
 * a MoveCallback. move snapshots the list and runs moveInBatches directly, or on the cloud
 * executor for cloudStatus when called from the main thread. Each batch sends the photos' display
 * names through MovePhotoRequester, and on success rewrites their album type to the target. A
 * missing response stops the run.
 */
package com.tencent.gallerymanager.cloud.cache;

import BELVELIA.MobileInfo;
import BELVELIA.MovePhotoResp;

import android.content.Context;

import com.tencent.gallerymanager.util.NetworkUtils;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.backup.convert.BackupConverter;
import com.tencent.gallerymanager.album.request.MovePhotoRequester;
import com.tencent.gallerymanager.photostate.PhotoStatus;
import com.tencent.gallerymanager.download.ThreadPoolManager;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.service.remotecore.ChunkIterator;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

/**
 * 云端照片移动控制器
 *
 */
public class PhotoMover {

    private MoveCallback listener;

    public interface MoveCallback {
        /**
         * 移动照片完成回调
         *
         * @param completed 是否最后一批被移动的照片
         */
        void onResult(int resultCode, boolean completed, ArrayList<CloudImageInfo> newItems);
    }

    public PhotoMover(MoveCallback callback) {
        this.listener = callback;
    }

    private void notifyResult(int resultCode, boolean completed, ArrayList<CloudImageInfo> newItems) {
        if (listener != null) {
            listener.onResult(resultCode, completed, newItems);
        }
    }

    private void moveInBatches(final Context context, final String alterDirCacheKey, final String uin,
                               final int fromGroupId, final int toGroupId, final ArrayList<CloudImageInfo> newItems) {
        MobileInfo mobileInfo = DeviceInfoUtil.getMobileInfo(uin);
        // An empty list or missing device info reports 1023 with completed true, and no network
        // reports 1010; neither sends a request.
        if (newItems == null || newItems.size() <= 0 || mobileInfo == null) {
            notifyResult(1023, true, newItems);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(context)) {
            notifyResult(1010, true, newItems);
            return;
        }
        // Chunks are built with size 2000, with one move request per chunk.
        ChunkIterator<CloudImageInfo> targetsIterator = new ChunkIterator<>(newItems, 2000);
        while (targetsIterator.hasNext()) {
            ArrayList<CloudImageInfo> batch = new ArrayList<>(targetsIterator.next());
            ArrayList<String> photoSvrNames = new ArrayList<>(batch.size());
            for (CloudImageInfo image : batch) {
                photoSvrNames.add(image.displayName);
            }
            MovePhotoRequester movePhotoRequester = new MovePhotoRequester();
            MovePhotoResp movePhotoResp = movePhotoRequester.movePhotos(fromGroupId, toGroupId, photoSvrNames, mobileInfo);
            if (movePhotoResp != null) {
                int errorCodeConverted = BackupConverter.toErrorCode(movePhotoResp.retcode);
                // Unlike the copy path, album types are rewritten on every successful move
                // regardless of status, so callers see the new album in the returned batch.
                if (errorCodeConverted == 0) {
                    for (CloudImageInfo image : batch) {
                        image.albumType = toGroupId;
                    }
                }
                // completed takes the iterator's isAtEnd value; a failing code is reported, but
                // later chunks still run.
                notifyResult(errorCodeConverted, targetsIterator.isAtEnd(), batch);
            } else {
                // No response reports 1010 when offline, otherwise -1, and the rest of the chunks
                // are skipped.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    notifyResult(1010, true, batch);
                } else {
                    notifyResult(-1, true, batch);
                }
                return;
            }
        }
    }

    public void move(final Context context, final String s, final String uin, final int fromGroupId, final int toGroupId, ArrayList<CloudImageInfo> newItems, PhotoStatus cloudStatus) {
        // The snapshot keeps the caller's later list edits out of the background run, but the
        // image objects themselves are shared, so album type changes reach the caller's items.
        final ArrayList<CloudImageInfo> copied = new ArrayList<CloudImageInfo>(newItems);
        // cloudStatus only picks the executor here and is not passed on to moveInBatches.
        if (AppManager.getInstance().isMainThread()) {
            ThreadPoolManager poolManager = ThreadPoolManager.getInstance();
            ExecutorService cloudExecutor = poolManager.getCloudExecutor(cloudStatus);
            cloudExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    moveInBatches(context, s, uin, fromGroupId, toGroupId, copied);
                }
            });
        } else {
            moveInBatches(context, s, uin, fromGroupId, toGroupId, copied);
        }
    }

}
