/*
 * Deletes cloud photos on the server in batches and reports each batch to a DeleteCallback. delete
 * snapshots the targets and runs deleteInBatches on the calling thread, or from the main thread on
 * the cloud executor for cloudStatus. Each batch is converted to PhotoInfo records and sent
 * through DeletePhotoRequester with the source type and agent info. A missing response ends the
 * run.
 */
package com.tencent.gallerymanager.cloud.cache;

import BELVELIA.AgentInfo;
import BELVELIA.DelPhotoResp;
import BELVELIA.MobileInfo;
import BELVELIA.PhotoInfo;

import android.content.Context;

import com.tencent.gallerymanager.util.NetworkUtils;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.backup.convert.BackupConverter;
import com.tencent.gallerymanager.cloud.convert.CloudDataConverter;
import com.tencent.gallerymanager.album.request.DeletePhotoRequester;
import com.tencent.gallerymanager.photostate.PhotoStatus;
import com.tencent.gallerymanager.download.ThreadPoolManager;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.service.remotecore.ChunkIterator;
import com.tencent.gallerymanager.ui.main.controller.PhotoDeleter.PhotoSource;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

/**
 * 云端照片删除控制器
 */
public class PhotoDeleter {

    private DeleteCallback listener;

    public interface DeleteCallback {
        void onResult(int resultCode, boolean completed, ArrayList<CloudImageInfo> deletedPhotos);
    }

    public PhotoDeleter(DeleteCallback callback) {
        this.listener = callback;
    }

    private void notifyResult(int resultCode, boolean completed, ArrayList<CloudImageInfo> deletedPhotos) {
        if (listener != null) {
            listener.onResult(resultCode, completed, deletedPhotos);
        }
    }

    private void deleteInBackground(final Context context, final PhotoSource fromType, final String uin, final String targetDir, final ArrayList targets, final AgentInfo agentInfo, PhotoStatus cloudStatus) {
        deleteInBatches(context, fromType, uin, targetDir, targets, agentInfo, cloudStatus);
    }

    private void deleteInBatches(final Context context, final PhotoSource fromType, final String uin, final String targetDir, final ArrayList<CloudImageInfo> targets, final AgentInfo agentInfo, PhotoStatus cloudStatus) {
        MobileInfo mobileInfo = DeviceInfoUtil.getMobileInfo(uin);
        // Missing device info or an empty list reports 1023 with completed true, and no network
        // reports 1010; neither sends a request.
        if (targets == null || null == mobileInfo || targets.size() <= 0) {
            notifyResult(1023, true, targets);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(context)) {
            notifyResult(1010, true, targets);
            return;
        }
        // Chunks are built with size 2000, with one delete request each; completed takes the
        // iterator's isAtEnd value.
        ChunkIterator<CloudImageInfo> targetsIterator = new ChunkIterator<>(targets, 2000);
        DeletePhotoRequester requester = new DeletePhotoRequester();
        // One PhotoInfo list is reused across chunks and cleared at the start of each.
        ArrayList<PhotoInfo> photoInfos = new ArrayList<>(targets.size());
        while (targetsIterator.hasNext()) {
            ArrayList<CloudImageInfo> batch = new ArrayList<>(targetsIterator.next());
            photoInfos.clear();
            for (CloudImageInfo image : batch) {
                PhotoInfo photoInfo = CloudDataConverter.toPhotoInfo(image);
                // Images the converter cannot turn into a PhotoInfo are not sent, yet the callback
                // still receives the whole batch.
                if (photoInfo == null) continue;
                photoInfos.add(photoInfo);
            }
            DelPhotoResp resp = requester.deletePhotos(fromType, photoInfos, cloudStatus, agentInfo, mobileInfo);
            if (resp != null) {
                // The server retcode is mapped through BackupConverter before reporting; a failing
                // batch does not stop later ones.
                int errorCodeConverted = BackupConverter.toErrorCode(resp.retcode);
                notifyResult(errorCodeConverted, targetsIterator.isAtEnd(), batch);
            } else {
                // No response reports 1010 if the network is gone, otherwise -1, and abandons the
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

    public void delete(final Context context, final PhotoSource fromType, final String uin, final String targetDir, final ArrayList<? extends CloudImageInfo> targets, final AgentInfo agentInfo, PhotoStatus cloudStatus) {
        // The snapshot keeps later edits to the caller's list out of the background run.
        final ArrayList<CloudImageInfo> deleted = new ArrayList<CloudImageInfo>(targets);
        if (AppManager.getInstance().isMainThread()) {
            ThreadPoolManager cloudWorker = ThreadPoolManager.getInstance();
            ExecutorService cloudExecutor = cloudWorker.getCloudExecutor(cloudStatus);
            cloudExecutor.execute(() -> deleteInBackground(context, fromType, uin, targetDir, deleted, agentInfo, cloudStatus));
        } else {
            deleteInBatches(context, fromType, uin, targetDir, deleted, agentInfo, cloudStatus);
        }
    }
}
