/*
 * Moves cloud photos into a shared album, or between shared and cloud storage, by sending their
 * names to the server in chunks. Each chunk's outcome goes back through a single MoveCallback. The
 * public methods copy the caller's list. On the main thread they hand the batched worker to the
 * SHARE cloud executor; otherwise they run it on the calling thread. The worker checks input and
 * network first, then makes one blocking request and one callback per chunk, so the callback runs
 * on whichever thread does the work.
 */
package com.tencent.gallerymanager.cloud.cache;

import BELVELIA.AgentInfo;
import BELVELIA.MobileInfo;
import BELVELIA.MovePhotoSharedToCloudResp;
import BELVELIA.MovePhotoToSharedAlbumResp;

import android.content.Context;

import com.tencent.gallerymanager.util.NetworkUtils;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.backup.convert.BackupConverter;
import com.tencent.gallerymanager.album.request.SharedAlbumPhotoRequester;
import com.tencent.gallerymanager.download.ThreadPoolManager;
import com.tencent.gallerymanager.photostate.PhotoStatus;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.service.remotecore.ChunkIterator;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * 在共享相册与云相册之间移动图片
 */
public class MovePhotoHelper {

    /**
     * ret is a code converted from the server's retCode, 1023 or 1010 from the up-front checks, or
     * -1 when a request gets no response. images is the chunk the result applies to, or the whole
     * input for an up-front failure.
     */
    public interface MoveCallback {
        void onResult(int ret, boolean isEnd, ArrayList<CloudImageInfo> images);
    }

    /**
     * May be null; notifyResult then drops every result, but the move still runs.
     */
    private MoveCallback callback;

    public MovePhotoHelper(MoveCallback callback) {
        this.callback = callback;
    }

    private void notifyResult(int ret, boolean isEnd, ArrayList<CloudImageInfo> images) {
        if (callback != null) {
            callback.onResult(ret, isEnd, images);
        }
    }

    /**
     * 移动图片到共享相册
     */
    private void moveToAlbumInBackground(final Context context,
                                         final PhotoStatus srcType,
                                         final AgentInfo agent,
                                         final String loginKey,
                                         final int shareId,
                                         final ArrayList<CloudImageInfo> images) {
        moveToAlbumBatched(context, srcType, agent, loginKey, shareId, images);
    }

    private void moveToAlbumBatched(final Context context,
                                    final PhotoStatus srcType,
                                    final AgentInfo agent,
                                    final String loginKey,
                                    final int albumId,
                                    final ArrayList<CloudImageInfo> images) {
        MobileInfo mobile = DeviceInfoUtil.getMobileInfo(loginKey);
        // A null MobileInfo is handled like a null or empty list: 1023 is reported with isEnd true
        // and nothing is sent.
        if (images == null || images.size() <= 0 || mobile == null) {
            notifyResult(1023, true, images);
            return;
        }
        // The network is checked once here; after this it is only rechecked when a request returns
        // null.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            notifyResult(1010, true, images);
            return;
        }

        final int CHUNK_SIZE = 10;
        // The iterator is built with a chunk size of 10, and each loop pass sends one chunk as one
        // request.
        ChunkIterator<CloudImageInfo> iterator = new ChunkIterator<>(images, CHUNK_SIZE);
        while (iterator.hasNext()) {
            List<CloudImageInfo> chunk = iterator.next();
            // Copied because the callback takes an ArrayList while the iterator hands back a List.
            ArrayList<CloudImageInfo> chunkList = new ArrayList<>(chunk);

            ArrayList<String> dbIds = new ArrayList<>(chunkList.size());
            for (CloudImageInfo ci : chunkList) {
                // Photos are identified to the server by displayName, in chunk order.
                dbIds.add(ci.displayName);
            }

            // srcType is sent as its enum ordinal, so reordering PhotoStatus constants changes the
            // value the server receives.
            MovePhotoToSharedAlbumResp resp = new SharedAlbumPhotoRequester()
                    .movePhotosToSharedAlbum(srcType.ordinal(), agent, dbIds, albumId, mobile);
            // Any response, even one with a failing retCode, reports its chunk and the loop goes
            // on to the next. isEnd comes from the iterator.
            if (resp != null) {
                int errorCodeConverted = BackupConverter.toErrorCode(resp.retCode);
                notifyResult(errorCodeConverted, iterator.isAtEnd(), chunkList);
            } else {
                // No response stops the whole move. This chunk is reported with isEnd true, and
                // later chunks are neither sent nor reported. The network check chooses between
                // 1010 and -1.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    notifyResult(1010, true, chunkList);
                    break;
                }
                notifyResult(-1, true, chunkList);
                break;
            }
        }

    }

    /**
     * Follows the same flow as moveToAlbumBatched, but srcType and dstType are sent as raw ints
     * and no album id is sent.
     */
    private void moveToCloudBatched(final Context context,
                                    final int srcType,
                                    final int dstType,
                                    final AgentInfo agent,
                                    final String loginKey,
                                    final ArrayList<CloudImageInfo> images) {
        MobileInfo mobile = DeviceInfoUtil.getMobileInfo(loginKey);
        if (images == null || images.size() <= 0 || mobile == null) {
            notifyResult(1023, true, images);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(context)) {
            notifyResult(1010, true, images);
            return;
        }

        final int CHUNK_SIZE = 10;
        ChunkIterator<CloudImageInfo> iterator = new ChunkIterator<>(images, CHUNK_SIZE);
        while (iterator.hasNext()) {
            List<CloudImageInfo> chunk = iterator.next();
            ArrayList<CloudImageInfo> chunkList = new ArrayList<>(chunk);

            ArrayList<String> dbIds = new ArrayList<>(chunkList.size());
            for (CloudImageInfo ci : chunkList) {
                dbIds.add(ci.displayName);
            }
            MovePhotoSharedToCloudResp resp = new SharedAlbumPhotoRequester()
                    .movePhotosToCloudAlbum(srcType, dstType, agent, dbIds, mobile);
            if (resp != null) {
                int errorCodeConverted = BackupConverter.toErrorCode(resp.retCode);
                notifyResult(errorCodeConverted, iterator.isAtEnd(), chunkList);
            } else {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    notifyResult(1010, true, chunkList);
                    break;
                }
                notifyResult(-1, true, chunkList);
                break;
            }
        }

    }

    /**
     * On the main thread this returns at once. Off it, it blocks until every chunk is sent or a
     * request gets no response.
     */
    public void moveToAlbum(final Context context,
                            final PhotoStatus srcType,
                            final AgentInfo agent,
                            final String loginKey,
                            final int shareId,
                            final ArrayList<CloudImageInfo> images) {
        // The copy is taken before switching threads, so later edits to the caller's list do not
        // change what is sent.
        ArrayList<CloudImageInfo> imageList = new ArrayList<>(images);
        if (AppManager.getInstance().isMainThread()) {
            Executor moveExecutor = ThreadPoolManager.getInstance().getCloudExecutor(PhotoStatus.SHARE);
            moveExecutor.execute(() -> moveToAlbumInBackground(context, srcType, agent, loginKey, shareId, imageList));
        } else {
            moveToAlbumBatched(context, srcType, agent, loginKey, shareId, imageList);
        }
    }

    public void moveToCloud(final Context appCtx,
                            final int srcType,
                            final int dstType,
                            final AgentInfo agent,
                            final String loginKey,
                            final ArrayList<CloudImageInfo> images) {
        ArrayList<CloudImageInfo> imageList = new ArrayList<>(images);
        if (AppManager.getInstance().isMainThread()) {
            Executor moveExecutor = ThreadPoolManager.getInstance().getCloudExecutor(PhotoStatus.SHARE);
            moveExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    moveToCloudBatched(appCtx, srcType, dstType, agent, loginKey, imageList);
                }
            });
        } else {
            moveToCloudBatched(appCtx, srcType, dstType, agent, loginKey, imageList);
        }
    }

}
