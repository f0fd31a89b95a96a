/*
 * Backs up a mixed list of cloud and local images into one album, taken from the per-account
 * CloudAlbumDatabase or created on the server when none is found there. backupPhotos checks its
 * arguments, then moves to the shared cloud thread pool. There it resolves the album, splits the
 * input into cloud and local items, and hands each part to its upload helper. Cloud items are sent
 * as EncryptPhotoRequester requests built from their display names, and local items go to the
 * upload singleton in the UI layer. When a callback is given, the outcome is reported through
 * UploadCallback.onResult with code -2, -1 or 0.
 */
package com.tencent.gallerymanager.cloud.cache;

import BELVELIA.CreateAlbumResp;
import BELVELIA.EncryptPhotoResp;
import BELVELIA.MobileInfo;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.gallerymanager.cloud.convert.DownloadInfoConverter;
import com.tencent.gallerymanager.cache.database.CloudAlbumDatabase;
import com.tencent.gallerymanager.album.request.CreateAlbumRequester;
import com.tencent.gallerymanager.album.request.EncryptPhotoRequester;
import com.tencent.gallerymanager.download.ThreadPoolManager;
import com.tencent.gallerymanager.photostate.PhotoStatus;
import com.tencent.gallerymanager.clouddata.bean.CloudAlbum;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.backup.convert.BackupConverter;
import com.tencent.gallerymanager.service.remotecore.ChunkIterator;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CloudAlbumUploader {

    /**
     * backupPhotos sends -2 on the calling thread when its arguments are rejected. It sends -1
     * from a cloud pool thread when no album is available or both returned lists are null or
     * empty, and 0 otherwise; success is true in every one of these calls.
     */
    public interface UploadCallback {
        // code 结果码
        void onResult(int code, boolean success, ArrayList<CloudImageInfo> cloudImageInfos, ArrayList<ImageInfo>
                localImageInfos);
    }

    /**
     * 上传图片
     */
    private ArrayList<CloudImageInfo> uploadCloudPhotos(final Context context, final CloudAlbum album, final String
            pin, final String serviceTicket, ArrayList<CloudImageInfo> infoList) {
        // Every encryptPhotos request needs this device info, built from the service ticket; if it
        // is null the method returns null and sends nothing.
        MobileInfo mobileInfo = DeviceInfoUtil.getMobileInfo(serviceTicket);
        if (mobileInfo == null || context == null || TextUtils.isEmpty(pin) || TextUtils.isEmpty(serviceTicket)
                || infoList == null || infoList.size() <= 0) {
            return null;
        }
        // failedList starts with every item, and a whole chunk is removed when its response is
        // null or its retcode is non-zero. The returned list therefore keeps only the items whose
        // chunk was answered with retcode 0.
        ArrayList<CloudImageInfo> failedList = new ArrayList<>(infoList);
        EncryptPhotoRequester requester = new EncryptPhotoRequester();
        // ChunkIterator is created with a size of 2000, and each group it yields becomes one
        // encryptPhotos call carrying the same album id and device info.
        ChunkIterator<CloudImageInfo> t = new ChunkIterator<>(infoList, 2000);
        while (t.hasNext()) {
            ArrayList<CloudImageInfo> list = new ArrayList<>(t.next());
            EncryptPhotoResp resp = requester.encryptPhotos(9000002, album.getAlbumId(), collectShas(list),
                    mobileInfo);
            if (resp != null) {
                //0表示成功
                int errCode = resp.retcode;
                if (errCode == 0) {

                } else {

                    failedList.removeAll(list);
                }
            } else {
                failedList.removeAll(list);
            }
        }
        return failedList;
    }

    /**
     * Returns null for a missing context, pin or ticket, or for a null or empty list. Otherwise it
     * passes a copy to the upload singleton in the UI layer with the flag false, and returns the
     * input list unchanged whatever that upload does.
     */
    private ArrayList<ImageInfo> uploadLocalPhotos(Context context, CloudAlbum album, String pin, String
            serviceTicket, ArrayList<ImageInfo> infoList) {
        if (context == null || TextUtils.isEmpty(pin) || TextUtils.isEmpty(serviceTicket) || infoList == null || infoList.size() <= 0) {
            return null;
        }
        ArrayList<ImageInfo> failedList = new ArrayList<>(infoList);
        com.tencent.gallerymanager.ui.main.cloudalbum.upload.CloudAlbumUploader.getInstance().uploadLocalPhotos(failedList, album, false);
        return infoList;
    }

    /**
     * The list sent to encryptPhotos is filled from each item's displayName in input order,
     * presized to the input size.
     */
    private ArrayList<String> collectShas(List<CloudImageInfo> infoList) {
        ArrayList<String> shas = new ArrayList<>(infoList.size());
        for (CloudImageInfo cloudImageInfo : infoList) {
            shas.add(cloudImageInfo.displayName);
        }
        return shas;
    }

    /**
     * A server response is accepted only when it carries info with a positive albumId and its
     * retcode maps to 0 or 1017 through BackupConverter.toErrorCode. The album is then converted
     * and stored with insertOrUpdate for this pin before it is returned. Any other outcome,
     * including bad arguments or missing device info, gives null.
     */
    private CloudAlbum createAlbum(Context context, String pin, String serviceTicket) {
        if (context == null || TextUtils.isEmpty(pin) || TextUtils.isEmpty(serviceTicket)) {
            return null;
        }
        MobileInfo mobileInfo = DeviceInfoUtil.getMobileInfo(serviceTicket);
        if (null == mobileInfo) {
            return null;
        }
        CreateAlbumRequester requester = new CreateAlbumRequester();
        CreateAlbumResp resp = requester.createPrivacyAlbum(context, mobileInfo);
        if (null != resp && resp.info != null && resp.info.albumId > 0) {
            int errCode = BackupConverter.toErrorCode(resp.retcode);
            if (errCode == 0 || errCode == 1017) {
                CloudAlbum album = DownloadInfoConverter.toCloudAlbum(resp.info);
                CloudAlbumDatabase.getInstance(context, pin).insertOrUpdate(album);
                return album;
            }
        }
        return null;
    }

    /**
     * 备份图片
     */
    public void backupPhotos(final Context context, final String pin, final String serviceTicket, final
    ArrayList<AbsImageInfo> imageInfoList, final CloudAlbumUploader.UploadCallback callback) {
        // These checks run on the caller's thread, so a null or empty list reports -2 without
        // starting any background work.
        if (context == null || TextUtils.isEmpty(pin) || TextUtils.isEmpty(serviceTicket) || imageInfoList ==
                null || imageInfoList.size() <= 0) {
            if (callback != null) {
                callback.onResult(-2, true, null, null);
            }
            return;
        }
        final ThreadPoolManager manager = ThreadPoolManager.getInstance();
        // Everything after this point runs on the fixed cloud pool, so backupPhotos returns before
        // any network request is made.
        manager.getCloudExecutor(PhotoStatus.PRIVACY).execute(new Runnable() {
            @Override
            public void run() {
                CloudAlbumDatabase db = CloudAlbumDatabase.getInstance(context, pin);
                // The stored album is looked up first, and the server is asked to create one only
                // when no stored album is found.
                CloudAlbum cloudAlbum = db.findAlbumByType2();
                //如果本地数据不存在则从服务器创建
                if (cloudAlbum == null) {
                    cloudAlbum = createAlbum(context, pin, serviceTicket);
                }
                if (cloudAlbum == null) {
                    if (callback != null) {
                        callback.onResult(-1, true, null, null);
                    }
                    return;
                }
                ArrayList<AbsImageInfo> srcList = new ArrayList<>(imageInfoList);
                ArrayList<ImageInfo> localList = null;
                ArrayList<CloudImageInfo> cloudList = null;
                {
                    // The first pass counts the non-null cloud and local items to presize the two
                    // lists; 3 cloud and 5 local items give capacities 3 and 5. Local items
                    // dropped as excluded in the second pass are still counted here, so a capacity
                    // can exceed the final size.
                    int cloudNum = 0;
                    int localNum = 0;
                    Iterator<AbsImageInfo> iterator = srcList.iterator();
                    while (iterator.hasNext()) {
                        AbsImageInfo absImageInfo = iterator.next();
                        if (absImageInfo == null) {
                            continue;
                        }
                        if (absImageInfo.isCloud()) {
                            cloudNum++;
                        } else {
                            localNum++;
                        }
                    }
                    cloudList = new ArrayList<>(cloudNum);
                    localList = new ArrayList<>(localNum);
                }
                {
                    Iterator<AbsImageInfo> iterator = srcList.iterator();
                    while (iterator.hasNext()) {
                        AbsImageInfo absImageInfo = iterator.next();
                        if (absImageInfo == null) {
                            continue;
                        }
                        // The casts rely on isCloud items being CloudImageInfo and the rest being
                        // ImageInfo. Null entries are skipped, and local images matched by
                        // ImageListUtils.isExcludedImage are dropped without a report.
                        if (absImageInfo.isCloud()) {
                            cloudList.add((CloudImageInfo) absImageInfo);
                        } else if (!com.tencent.gallerymanager.service.category.ImageListUtils.isExcludedImage(absImageInfo)) {
                            localList.add((ImageInfo) absImageInfo);
                        }
                    }
                }
                // 上传相册
                cloudList = uploadCloudPhotos(context, cloudAlbum, pin, serviceTicket, cloudList);
                localList = uploadLocalPhotos(context, cloudAlbum, pin, serviceTicket, localList);
                // Null and empty lists count the same in this check. For example, two cloud items
                // in a failed chunk and no local items give an empty cloudList and a null
                // localList, so the callback gets -1.
                if ((cloudList != null && cloudList.size() > 0) || (localList != null && localList.size() > 0)) {
                    if (callback != null) {
                        callback.onResult(0, true, cloudList, localList);
                    }
                } else if (callback != null) {
                    callback.onResult(-1, true, cloudList, localList);
                }
            }
        });
    }
}
