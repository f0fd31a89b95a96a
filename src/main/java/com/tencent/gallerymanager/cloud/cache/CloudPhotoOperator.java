/*
 * Sends batch operations on cloud photos and recycle-bin photos to the server on the RECYCLE
 * executor and reports each batch to a callback. Every method splits its list with a ChunkIterator
 * of size 2000, converts each chunk to PhotoInfo, makes one PhotoOpRequester call per chunk and
 * reports the mapped code with isEnd taken from the iterator. A null response stops the loop after
 * a final report. Each instance holds the one callback its constructor set; the other stays null,
 * so calls that report through it run silently.
 */
package com.tencent.gallerymanager.cloud.cache;

import BELVELIA.MobileInfo;
import BELVELIA.PhotoInfo;
import BELVELIA.SetPhotoResp;

import android.content.Context;

import com.tencent.gallerymanager.album.request.PhotoOpRequester;
import com.tencent.gallerymanager.util.NetworkUtils;
import com.tencent.gallerymanager.backup.convert.BackupConverter;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.clouddata.bean.CloudRecycleImageInfo;
import com.tencent.gallerymanager.cloud.convert.CloudDataConverter;
import com.tencent.gallerymanager.download.ThreadPoolManager;
import com.tencent.gallerymanager.photostate.PhotoStatus;
import com.tencent.gallerymanager.service.remotecore.ChunkIterator;
import com.tencent.gallerymanager.ui.main.controller.PhotoDeleter;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 云端图片与回收站图片的批量操作
 */
public class CloudPhotoOperator {

    /**
     * Set only by the recycle constructor; read by the delete and restore methods.
     */
    private RecycleOperationCallback recycleListener;
    private CloudOperationCallback imageListener;

    /**
     * Instances built here report only from moveCloudImagesToRecycle; recycle calls on them send
     * requests but report nothing.
     */
    public CloudPhotoOperator(CloudOperationCallback cb) {
        imageListener = cb;
    }

    public CloudPhotoOperator(RecycleOperationCallback cb) {
        recycleListener = cb;
    }

    /**
     * Sends the chosen recycle-bin photos to moveToRecycle with the caller's source. A null or
     * empty list reports -2 with isEnd true at once, on the caller's thread.
     */
    public void deleteRecycleImages(final Context context, final PhotoDeleter.PhotoSource source,
                                    final String accountId, final ArrayList<CloudRecycleImageInfo> imageList) {

        if (imageList == null || imageList.size() <= 0) {
            if (null != recycleListener) {
                recycleListener.onRecycleResult(-2, true, null);
            }
            return;
        }
        // The callback is invoked on this executor's worker thread, not on the caller's.
        ThreadPoolManager.getInstance().getCloudExecutor(PhotoStatus.RECYCLE)
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        // Device info is read once on the worker thread and reused for every
                        // chunk.
                        MobileInfo mobileInfo = DeviceInfoUtil.getMobileInfo(accountId);

                        ChunkIterator<CloudRecycleImageInfo> chunks =
                                new ChunkIterator<CloudRecycleImageInfo>(imageList, 2000);
                        while (chunks.hasNext()) {
                            ArrayList<CloudRecycleImageInfo> dataList = new ArrayList<>(chunks.next());
                            ArrayList<PhotoInfo> recyclePhotoList = CloudDataConverter.toRecyclePhotoInfoList(dataList);
                            PhotoOpRequester optPhotos = new PhotoOpRequester();
                            SetPhotoResp resp = optPhotos.moveToRecycle(source, recyclePhotoList, mobileInfo);
                            // A non-null response is reported with the mapped code and the loop
                            // moves to the next chunk even if that code is an error. This callback
                            // receives the chunk, not the whole imageList.
                            if (resp != null) {
                                if (null != recycleListener) {
                                    recycleListener.onRecycleResult(BackupConverter.toErrorCode(resp.retcode), chunks.isAtEnd(), dataList);
                                }
                                continue;
                            }
                            // A null response is split by connectivity: offline reports 1010 with
                            // the failed chunk, online reports -2 with no data. Both use isEnd
                            // true, and the break skips any remaining chunks.
                            if (!NetworkUtils.isNetworkConnected(context)) {
                                if (null != recycleListener) {
                                    recycleListener.onRecycleResult(1010, true, dataList);
                                }
                            } else {
                                if (null != recycleListener) {
                                    recycleListener.onRecycleResult(-2, true, null);
                                }
                            }
                            break;
                        }
                    }
                });
    }

    /**
     * Moves recycle-bin photos back through moveToPrivacy, always with the RECYCLE source. Unlike
     * the delete method, the list is copied and device info is read on the caller's thread before
     * the worker starts, so adding or removing items in imageList afterwards does not change the
     * batches.
     */
    public void restoreRecycleImages(Context context, final String accountId, final ArrayList<CloudRecycleImageInfo> imageList) {
        if (imageList == null || imageList.size() <= 0) {
            if (null != recycleListener) {
                recycleListener.onRecycleResult(-2, true, null);
            }
            return;
        }
        final ArrayList<CloudRecycleImageInfo> items = new ArrayList<>(imageList);
        final MobileInfo mobileInfo = DeviceInfoUtil.getMobileInfo(accountId);

        ThreadPoolManager.getInstance().getCloudExecutor(PhotoStatus.RECYCLE)
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        ChunkIterator<CloudRecycleImageInfo> chunks = new ChunkIterator<CloudRecycleImageInfo>(items, 2000);
                        while (chunks.hasNext()) {
                            ArrayList<CloudRecycleImageInfo> dataList = new ArrayList<>(chunks.next());
                            ArrayList<PhotoInfo> recyclePhotoList = CloudDataConverter.toRecyclePhotoInfoList(dataList);
                            PhotoInfo photo = null;
                            // The update clause runs after each body, so every converted photo
                            // gets albumId 0 before the request; photo is null only before the
                            // first element.
                            for (Iterator<PhotoInfo> iterator = recyclePhotoList.iterator(); iterator.hasNext(); photo.albumId = 0) {
                                photo = iterator.next();
                            }

                            PhotoOpRequester optPhotos = new PhotoOpRequester();
                            SetPhotoResp resp = optPhotos.moveToPrivacy(PhotoDeleter.PhotoSource.RECYCLE,
                                    recyclePhotoList, mobileInfo);
                            // Reported the same way as in deleteRecycleImages: each answered chunk
                            // is passed on and the loop continues, while a null response ends it
                            // with 1010 offline or -2 online.
                            if (resp != null) {
                                if (null != recycleListener) {
                                    recycleListener.onRecycleResult(BackupConverter.toErrorCode(resp.retcode), chunks.isAtEnd(), dataList);
                                }
                                continue;
                            }
                            if (!NetworkUtils.isNetworkConnected(context)) {
                                if (null != recycleListener) {
                                    recycleListener.onRecycleResult(1010, true, dataList);
                                }
                            } else if (null != recycleListener) {
                                recycleListener.onRecycleResult(-2, true, null);
                            }
                            break;
                        }
                    }
                });
    }

    /**
     * Sends ordinary cloud photos with the caller's source and reports through the cloud callback;
     * a null or empty list reports -2 with isEnd true right away.
     */
    public void moveCloudImagesToRecycle(Context context, final PhotoDeleter.PhotoSource source,
                                         final String accountId, final ArrayList<CloudImageInfo> imageList) {
        if (imageList == null || imageList.size() <= 0) {
            if (imageListener != null) {
                imageListener.onCloudResult(-2, true, null);
            }
            return;
        }

        final ArrayList<CloudImageInfo> items = new ArrayList<>(imageList);
        final MobileInfo mobileInfo = DeviceInfoUtil.getMobileInfo(accountId);

        ThreadPoolManager.getInstance().getCloudExecutor(PhotoStatus.RECYCLE)
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        // One requester is reused for all chunks here, whereas the recycle methods
                        // create a new one per chunk.
                        PhotoOpRequester optPhotos = new PhotoOpRequester();
                        ChunkIterator<CloudImageInfo> chunks = new ChunkIterator<CloudImageInfo>(items, 2000);
                        while (chunks.hasNext()) {
                            ArrayList<CloudImageInfo> dataList = new ArrayList<>(chunks.next());
                            ArrayList<PhotoInfo> photoList = CloudDataConverter.toPhotoInfoList(dataList);
                            // Each chunk is sent through restorePhotos with the caller's source:
                            // its op 0 is the one that puts the photos into the bin, while
                            // moveToRecycle's op 2 deletes them from the bin for good.
                            SetPhotoResp resp = optPhotos.restorePhotos(source, photoList, mobileInfo);
                            if (resp != null) {
                                if (null != imageListener) {
                                    imageListener.onCloudResult(BackupConverter.toErrorCode(resp.retcode), chunks.isAtEnd(), dataList);
                                }
                                continue;
                            }
                            // A null response ends the loop with -2 and no data. Here isEnd
                            // is true and there is no offline 1010 code.
                            if (null != imageListener) {
                                imageListener.onCloudResult(-2, true, null);
                            }
                            break;
                        }
                    }
                });
    }

    /**
     * Gets one call per answered chunk, with the server code mapped by BackupConverter, and a
     * final call when a request gets no response.
     */
    public interface CloudOperationCallback {

        /**
         * 操作结果回调
         *
         * @param dataList            本批次处理的图片数组；请求无响应时为 null
         */
        void onCloudResult(int retCodeValue, boolean isEnd, ArrayList<CloudImageInfo> dataList);
    }

    /**
     * Same contract for recycle operations: dataList is the chunk just sent, or null for an empty
     * input or a failure while online.
     */
    public interface RecycleOperationCallback {
        void onRecycleResult(int retCodeValue, boolean isEnd, ArrayList<CloudRecycleImageInfo> dataList);
    }
}
