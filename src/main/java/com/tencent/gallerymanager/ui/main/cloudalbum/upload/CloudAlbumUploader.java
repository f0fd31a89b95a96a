/*
 * Turns gallery image records into UploadPhotoInfo batches and hands them to
 * TransmitServiceManager for upload to cloud albums. Each public entry point picks or builds a
 * target CloudAlbum. When the album's id is not positive, the album is created first, through
 * CloudImageManager.queryAlbum or ShareBusiness.createShareAlbum, and the photos are uploaded from
 * that callback. Every image is filtered by isUploadable, given a status that matches the album
 * type, and given a quality by applyUploadQuality. When sendUploadBatches returns false, one retry
 * is posted to the app handler after 2000 ms. The singleton caches the fixed album in currentAlbum
 * until release() clears it.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.upload;

import BELVELIA.AgentInfo;

import GalsaVia.AccountInfo;

import android.content.Context;
import android.text.TextUtils;

import common.foundation.platform.app.base.context.AppContextHolder;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.galsavia.bean.TeamToken;
import com.tencent.gallerymanager.clouddata.bean.CloudAlbum;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.team.TeamAlbumManager;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.CloudConfigReader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.net.device.AccountProvider;
import com.tencent.gallerymanager.photobackup.sdk.object.AlbumInfo2;
import com.tencent.gallerymanager.cache.database.CloudAlbumDatabase;
import com.tencent.gallerymanager.privacy.sync.CloudImageManager;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.prefs.RedDotSettings;
import com.tencent.gallerymanager.cloudshare.ShareBusiness;
import com.tencent.gallerymanager.albumcreate.AlbumCreator;
import com.tencent.gallerymanager.albumcreate.callback.AlbumCallback;
import com.tencent.gallerymanager.albumcreate.callback.ResultCallback;
import com.tencent.gallerymanager.transmitcore.TransmitServiceManager;
import com.tencent.gallerymanager.transmitcore.object.UploadPhotoInfo;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.more.MoreSettingActivity;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.MobileInfoFactory;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;

import kotlin.Unit;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 照片上传工具类
 *
 */
public class CloudAlbumUploader {
    /**
     * Volatile so that the double-checked locking in getInstance only ever publishes a fully built
     * object; release() sets it back to null so the next getInstance builds a new uploader.
     */
    private volatile static CloudAlbumUploader instance;
    /**
     * Application context from AppContextHolder, used for strings, the album database and reports.
     */
    private Context context;
    /**
     * Fixed (type 1) album cached by uploadToFixedAlbum. It is reloaded from the database while it
     * is null or its id is not positive, and cleared by release().
     */
    private CloudAlbum currentAlbum;

    private CloudAlbumUploader() {
        this.context = AppContextHolder.appContext;
    }

    /**
     * 判断一个图片是否可以上传
     */
    private boolean isUploadable(AbsImageInfo absImageInfo) {
        // Cloud items are accepted before any path or file check, so they need no local file.
        if (absImageInfo != null && absImageInfo.isCloud()) {
            return true;
        }

        if (absImageInfo == null || TextUtils.isEmpty(absImageInfo.path)) {
            return false;
        }

        File imageFile = new File(absImageInfo.path);
        if (!imageFile.exists()) {
            return false;
        }
        //校验jpg是否没有变化
        AbsImageInfo imageInfo = ImageManager.getInstance().getImageByPath(absImageInfo.path);
        // Rejects the file when the gallery's record for this path has a different modification
        // time from the file on disk, e.g. a record of 1000 against a lastModified of 2000 gives
        // false. A path with no record is accepted.
        if (imageInfo != null && imageInfo.modifyTime != imageFile.lastModified()) {
            return false;
        }
        return true;
    }

    /**
     * 相册上传工具类资源释放
     */
    public static void release() {
        // Drops the cached album before dropping the instance, so a later getInstance starts with
        // no album.
        if (instance != null) {
            instance.clearCurrentAlbum();
            instance = null;
        }
    }

    /**
     * 获取照片上传工具Helper单例
     *
     * @return 照片上传工具Helper
     */
    public static CloudAlbumUploader getInstance() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two racing threads from both creating one.
        if (instance == null) {
            synchronized (CloudAlbumUploader.class) {
                if (instance == null)
                    instance = new CloudAlbumUploader();
            }
        }
        return instance;
    }

    /**
     * 创建相册成功后，重试上传照片
     *
     * @param absImageInfos 待上传的照片
     * @param cloudAlbum    相册信息
     */
    private void retryUploadPhotos(List<ImageInfo> absImageInfos, CloudAlbum cloudAlbum, boolean isAutoBackup) {
        // Single retry: the result is ignored, so a second failure is not rescheduled.
        uploadPhotos(absImageInfos, cloudAlbum, isAutoBackup);
    }

    /**
     * 创建分享相册成功后，重试上传照片
     *
     * @param absImageInfos 待上传的照片
     * @param cloudAlbum    相册信息
     */
    private void retryUploadPhotosManual(List<ImageInfo> absImageInfos, CloudAlbum cloudAlbum) {
        // Retry for share albums; it always passes isAutoBackup as false.
        uploadPhotos(absImageInfos, cloudAlbum, false);
    }

    /**
     * Callback from queryAlbum in uploadAlbumPhotos. A result of 0 or 1017 counts as success and
     * uploads into the album handed back, which now carries its id. On failure the upload is
     * retried once after 2000 ms. Any other result is reported, and an orange tip is shown.
     */
    private void onCreateAlbumResult(List<ImageInfo> imageInfos, boolean isAutoBackup, int result, CloudAlbum cloudAlbum) {
        if (result == 0 || result == 1017) { //创建新相册成功
            ReportFacade.addItem( 80157);
            boolean success = uploadPhotos(imageInfos, cloudAlbum, isAutoBackup);
            if (!success) {
                AppManager.getInstance().getHandler().postDelayed(() -> retryUploadPhotos(imageInfos, cloudAlbum, isAutoBackup), 2000);
            }
        } else {//创建相册失败
            reportCreateAlbumFailure(result);
            // Posted to the app handler, so the tip is shown on that handler's thread whatever
            // thread the callback ran on.
            AppManager.getInstance().getHandler().post(() -> {
                ToastUtils.showBottomTipByRes(R.string.add_photo_to_cloud_new_album_fail, ToastUtils.TipType.TYPE_ORANGE);
            });
        }
    }

    /**
     * Delayed retry target for uploadAlbumPhotos when the album already exists; its result is
     * ignored.
     */
    private void uploadPhotosDelayed(List<ImageInfo> imageInfos, CloudAlbum cloudAlbum, boolean isAutoBackup) {
        uploadPhotos(imageInfos, cloudAlbum, isAutoBackup);
    }

    /**
     * Share-album counterpart of onCreateAlbumResult, with the same success codes and retry.
     * Uploads here are never marked as auto backup.
     */
    private Unit onShareAlbumCreated(List<ImageInfo> imageInfos, Integer errCode, CloudAlbum cloudAlbum) {
        if (errCode == 0 || errCode == 1017) { //创建新相册成功
            ReportFacade.addItem( 80157);
            boolean success = uploadPhotos(imageInfos, cloudAlbum, false);
            if (!success) {
                AppManager.getInstance().getHandler().postDelayed(() -> retryUploadPhotosManual(imageInfos, cloudAlbum), 2000);
            }
        } else {//创建相册失败
            reportCreateAlbumFailure(errCode);
            AppManager.getInstance().getHandler().post(() -> {
                ToastUtils.showBottomTipByRes(R.string.add_photo_to_cloud_new_album_fail, ToastUtils.TipType.TYPE_ORANGE);
            });
        }

        // The callback's return type is Unit, so null is returned once handling is done.
        return null;
    }

    /**
     * Delayed retry target for uploadShareAlbumPhotos when the share album already exists.
     */
    private void retryShareUpload(List<ImageInfo> imageInfos, CloudAlbum cloudAlbum) {
        uploadPhotos(imageInfos, cloudAlbum, false);
    }

    /**
     * 清除当前相册，释放资源
     */
    private void clearCurrentAlbum() {
        currentAlbum = null;
    }

    /**
     * 上报创建相册失败的情况
     *
     * @param result 错误原因
     */
    private void reportCreateAlbumFailure(int result) {
        String log = "【PhotoUploadHelper】reportCreateAlbumFailure, errCode = " + result;

        // Adds the failure counters, then records the error code in ReportFacade and in both
        // BeaconReporter events. The photo-upload event gets zeroed sizes and times, empty strings
        // and the "album" source.
        ReportFacade.addItem( 80158);
        ReportFacade.addItem( 80144);
        ReportFacade.addParamValues( 80154, ReportKeys.buildVersionKey(0, result));
        BeaconReporter.reportAlbumBackup(false, result);
        BeaconReporter.reportPhotoUpload(context, result, 0, 0, "",
                0L, false, "", 0L, 0L, 0L, 0L, 0, "", "album");
    }

    /**
     * 应用上传质量设置项
     */
    private void applyUploadQuality(UploadPhotoInfo info) {
        // 这几类上传固定按原图质量上传
        if (info.status == 4
                || info.status == 3
                || info.status == 6) {
            // Statuses 3, 4 and 6 are set by the share-video, transfer-station and type-6 album
            // paths, so those uploads ignore the user's quality preference.
            info.qualityMode = 0;
            return;
        }
        // Otherwise the user's setting decides, with MoreSettingActivity's default used when it
        // was never set.
        if (PrefStore.getInstance().getBoolean("UPLOAD_QUALITY_ORIGINAL", MoreSettingActivity.defaultOriginalQuality)) {
            info.qualityMode = 0;
        } else {
            // compressQuality is only written in this branch, using the rate from cloud config, so
            // original-quality uploads keep whatever value fromImageInfo set.
            info.compressQuality = CloudConfigReader.getCloudCheckRate();
            info.qualityMode = 1;
        }
    }

    /**
     * 上传备份照片到云相册
     *
     * @param imageInfos  待上传的照片列表
     * @param cloudAlbum  相册信息
     * @param isAutoBakup 是否是自动备份
     * @return true-调用上传成功，false-调用上传失败
     */
    private boolean uploadPhotos(List<ImageInfo> imageInfos, CloudAlbum cloudAlbum, boolean isAutoBakup) {
        String log = "【PhotoUploadHelper】uploadPhotos, imageInfos.size = "
                + (imageInfos != null ? imageInfos.size() : -1)
                + ", isAutoBackup = " + isAutoBakup;

        // Requires a non-null list; the callers reach this only after rejecting a null one.
        List<UploadPhotoInfo> uploadPhotoInfos = new ArrayList<>(imageInfos.size());
        for (ImageInfo imageInfo : imageInfos) {
            if (!isUploadable(imageInfo)) {
                continue;
            }
            UploadPhotoInfo uploadPhotoInfo = UploadPhotoInfo.fromImageInfo(imageInfo);
            uploadPhotoInfo.cloudAlbumId = cloudAlbum.getAlbumId();
            // Album type maps to status: 2→2, 4→4 and 6→6, and any other type, including the fixed
            // type 1, gives 1. For example, a transfer-station album (type 4) gives status 4,
            // which applyUploadQuality then forces to original quality.
            if (cloudAlbum.getAlbumType() == 2) {
                uploadPhotoInfo.status = 2;
            } else if (cloudAlbum.getAlbumType() == 4) {
                uploadPhotoInfo.status = 4;
            } else if (cloudAlbum.getAlbumType() == 6) {
                uploadPhotoInfo.status = 6;
                // AgentInfo is attached only when the owner uin is positive, and it carries the
                // album's group id with it.
                if (cloudAlbum.getOwnerUin() > 0) {
                    uploadPhotoInfo.agentInfo = new AgentInfo(true, 1, cloudAlbum.getOwnerUin(), cloudAlbum.getGroupId());
                }
            } else {
                uploadPhotoInfo.status = 1;
            }
            uploadPhotoInfo.isAutoBackup = isAutoBakup;
            applyUploadQuality(uploadPhotoInfo);
            uploadPhotoInfos.add(uploadPhotoInfo);
        }

        // Also returns false when every image was filtered out. Callers treat that like a failed
        // send and schedule their single retry.
        if (uploadPhotoInfos.size() > 0) {
            return TransmitServiceManager.getInstance().sendUploadBatches(uploadPhotoInfos);
        } else {
            return false;
        }
    }

    /**
     * Returns false only for an empty or null list or a null album. Otherwise it returns true as
     * soon as the work is started, whether or not the later creation or upload succeeds.
     */
    public boolean uploadShareAlbumPhotos(CloudAlbum cloudAlbum, List<ImageInfo> imageInfos) {
        String log = "【PhotoUploadHelper】uploadShareAlbumPhoto, imageInfos.size = "
                + (imageInfos != null ? imageInfos.size() : -1);

        if (CollectionUtils.isCollectionEmpty(imageInfos) || cloudAlbum == null) {
            return false;
        }
        if (cloudAlbum.getAlbumId() <= 0) {
            // Scans from the end, so the last image with a non-empty path becomes the cover, and
            // its display name becomes the cover id. For [a(path), null, b(no path)] the cover is
            // a.
            for (int i = imageInfos.size() - 1; i >= 0; i--) {
                ImageInfo imageInfo = imageInfos.get(i);
                if (imageInfo != null && !TextUtils.isEmpty(imageInfo.path)) {
                    cloudAlbum.setCoverPath(imageInfo.path);
                    cloudAlbum.setCoverId(imageInfo.displayName);
                    break;
                }
            }
            // If no image had a path and the album had no cover yet, empty strings are sent
            // instead of null.
            if (cloudAlbum.getCoverPath() == null) {
                cloudAlbum.setCoverPath("");
                cloudAlbum.setCoverId("");
            }
            // The album passed back by the callback, not this local object, is the one the photos
            // upload into.
            ShareBusiness.createShareAlbum(cloudAlbum.getSortOrder(), cloudAlbum, (errCode, o) -> onShareAlbumCreated(imageInfos, errCode, o)
            );
        } else {
            boolean success = uploadPhotos(imageInfos, cloudAlbum, false);
            if (!success) {
                AppManager.getInstance().getHandler().postDelayed(() -> retryShareUpload(imageInfos, cloudAlbum), 2000);
            }
        }

        return true;
    }

    /**
     * 创建分享相册并上传照片和视频
     */
    public void uploadSharePhotoVideos(List<AbsImageInfo> absImageInfos, boolean isYabi, final ResultCallback callback) {
        String log = "【PhotoUploadHelper】uploadSharePhotoVideos, imageInfos.size = "
                + (absImageInfos != null ? absImageInfos.size() : -1)
                + ", isYabiVideo = " + isYabi;

        // Filled only inside onSuccess, once the share album exists.
        List<UploadPhotoInfo> uploadPhotoInfos = new ArrayList<>(absImageInfos.size());
        // AlbumCreator builds the share album asynchronously; this method returns before it
        // answers.
        AlbumCreator albumCreator = new AlbumCreator(new AlbumCallback() {
            @Override
            public void onSuccess(AlbumInfo2 albumInfo2) {
                // The caller gets the album token and the share config fields before any upload is
                // queued.
                if (callback != null) {
                    callback.onResult(true, albumInfo2.albumIdToken,
                            albumInfo2.shareConfig.path, albumInfo2.shareConfig.title,
                            albumInfo2.shareConfig.content,
                            albumInfo2.shareConfig.url, albumInfo2.shareConfig.miniId);
                }
                for (AbsImageInfo absImageInfo : absImageInfos) {
                    if (!isUploadable(absImageInfo)) {
                        continue;
                    }
                    UploadPhotoInfo uploadPhotoInfo = UploadPhotoInfo.fromImageInfo(absImageInfo);
                    uploadPhotoInfo.cloudAlbumId = albumInfo2.id;
                    uploadPhotoInfo.isCloud = absImageInfo.isCloud();
                    // digest carries the album token. Status 3 marks share uploads and makes
                    // applyUploadQuality force original quality.
                    uploadPhotoInfo.digest = albumInfo2.albumIdToken;
                    uploadPhotoInfo.status = 3;
                    uploadPhotoInfo.yabiVideoFlag = isYabi ? 1 : 0;
                    applyUploadQuality(uploadPhotoInfo);
                    // Kept only when the item is cloud-side or has a fileId, and also has a
                    // positive lastModified; anything else is dropped without notice.
                    if ((uploadPhotoInfo.isCloud || !TextUtils.isEmpty(uploadPhotoInfo.fileId)) && uploadPhotoInfo.lastModified > 0) {
                        uploadPhotoInfos.add(uploadPhotoInfo);
                    }
                }

                if (uploadPhotoInfos.size() > 0) {
                    // Unlike uploadPhotos, the result is not checked here and nothing is retried.
                    TransmitServiceManager.getInstance().sendUploadBatchesAlt(uploadPhotoInfos);
                }
                // Success is reported once the album exists, even if no item was queued.
                BeaconReporter.reportShareAlbum(true, 0);
            }

            @Override
            public void onError(int result, AlbumInfo2 albumInfo2) {
                if (callback != null) {
                    // On error the caller gets false and null for every share field.
                    callback.onResult(false, null, null, null, null, null, null);
                }
                BeaconReporter.reportShareAlbum(false, result);
            }
        });
        albumCreator.createAlbum(context);
    }

    /**
     * Uploads into the given team root album with status 7. That status is not in
     * applyUploadQuality's original-quality list, so the user's setting applies.
     */
    public void uploadTeamPhotos(ArrayList<AbsImageInfo> absImageInfos, AccountInfo accountInfo, int cloudRootAlbumId) {
        if (absImageInfos == null || absImageInfos.isEmpty() || accountInfo == null) {
            return;
        }

        String tag = TeamAlbumManager.TAG;
        String log = "upload login_key" + accountInfo.login_key;
        List<UploadPhotoInfo> uploadPhotoInfos = new ArrayList<>(absImageInfos.size());
        for (AbsImageInfo info : absImageInfos) {
            if (!isUploadable(info)) {
                continue;
            }
            UploadPhotoInfo uploadPhotoInfo = UploadPhotoInfo.fromImageInfo(info);
            uploadPhotoInfo.cloudAlbumId = cloudRootAlbumId;
            uploadPhotoInfo.status = 7;
            // Each item gets its own TeamToken built from the same account.
            uploadPhotoInfo.teamToken = new TeamToken(accountInfo);
            applyUploadQuality(uploadPhotoInfo);
            // Needs a fileId and a positive lastModified; cloud items without a fileId are
            // dropped.
            boolean result = !TextUtils.isEmpty(uploadPhotoInfo.fileId) && uploadPhotoInfo.lastModified > 0;
            if (result) uploadPhotoInfos.add(uploadPhotoInfo);
        }
        if (uploadPhotoInfos.size() > 0) {
            // The transmit service is given the current account's mobile info just before this
            // batch is sent.
            TransmitServiceManager.getInstance().setMobileInfo(MobileInfoFactory.buildMobileInfo(AccountProvider.getAccount()));
            TransmitServiceManager.getInstance().sendUploadBatchesAlt(uploadPhotoInfos);
        }
    }

    /**
     * 备份照片到默认相册
     *
     * @param absImageInfos 待备份照片
     * @return true-调用备份成功，false-调用备份失败
     */
    public boolean uploadToDefaultAlbum(List<ImageInfo> absImageInfos) {
        // Manual backup to the fixed album, so the upload is not marked as auto backup.
        return uploadToFixedAlbum(absImageInfos, false);
    }

    public boolean uploadToFixedAlbum(List<ImageInfo> absImageInfos, boolean isAutoBakup) {
        String log = "【PhotoUploadHelper】uploadToFixedAlbum, imageInfos.size = "
                + (absImageInfos != null ? absImageInfos.size() : -1)
                + ", isAutoBackup = " + isAutoBakup;

        if (null != absImageInfos) {
            // Runs for any non-null list, empty ones included.
            RedDotSettings.migrateRedDotState(true);
            // The database is read for the logged-in account only while the cache holds no album
            // with a valid id.
            if (currentAlbum == null || currentAlbum.getAlbumId() <= 0) {
                currentAlbum = CloudAlbumDatabase.getInstance(context, AccountInfoManager.getInstance().getLoginAccount()).findAlbumByType1();
            }
            CloudAlbum cloudAlbum;
            if (currentAlbum != null && currentAlbum.getAlbumId() > 0) {
                cloudAlbum = currentAlbum;
            } else {
                // uploadAlbumPhotos creates this album first when its id is not positive. The
                // created album is not written back to currentAlbum, so the next call looks it up
                // in the database again.
                cloudAlbum = new CloudAlbum();
                cloudAlbum.setAlbumName(context.getString(R.string.cloud_album_fixed_name));
                cloudAlbum.setAlbumType(1);
            }
            return uploadAlbumPhotos(cloudAlbum, absImageInfos, isAutoBakup);
        }
        return false;
    }

    /**
     * 备份照片到中转站相册
     */
    public boolean uploadToTransferStation(List<ImageInfo> absImageInfos) {
        String log = "【PhotoUploadHelper】uploadToTransferStation, imageInfos.size = "
                + (absImageInfos != null ? absImageInfos.size() : -1);

        if (null != absImageInfos) {
            ReportFacade.addItem( 83338);
            CloudAlbum cloudAlbum = new CloudAlbum();
            // A fixed positive id makes uploadAlbumPhotos skip creation and upload at once; type 4
            // leads to status 4 and original quality.
            cloudAlbum.setAlbumId(9200002);
            cloudAlbum.setAlbumName(context.getString(R.string.cloud_album_photo_station_name));
            cloudAlbum.setAlbumType(4);
            return uploadAlbumPhotos(cloudAlbum, absImageInfos, false);
        }
        return false;
    }

    /**
     * 备份照片到相册, 如果相册不存在，重新创建相册
     *
     * @param cloudAlbum    相册信息
     * @param absImageInfos 待备份的照片
     * @return true-调用备份成功，false-调用备份失败
     */
    public boolean uploadPhotosToAlbum(CloudAlbum cloudAlbum, List<ImageInfo> absImageInfos) {
        // Same as uploadAlbumPhotos without auto backup.
        return uploadAlbumPhotos(cloudAlbum, absImageInfos, false);
    }

    /**
     * 备份照片
     *
     * @param cloudAlbum    相册信息
     * @param absImageInfos 待备份的照片
     * @return true-调用备份成功，false-调用备份失败
     */
    public boolean uploadAlbumPhotos(CloudAlbum cloudAlbum, List<ImageInfo> absImageInfos, boolean isAutoBackup) {
        String log = "【PhotoUploadHelper】uploadAlbumPhoto, imageInfos.size = "
                + (absImageInfos != null ? absImageInfos.size() : -1)
                + ", isAutoBackup = " + isAutoBackup;

        if (cloudAlbum == null || absImageInfos == null) {
            return false;
        }
        // Stores the current time in preferences before anything is sent, so it is written even if
        // the upload later fails.
        PrefStore.getInstance().putLongValue("L_B_U_P_T", System.currentTimeMillis());
        ReportFacade.addItem( 80163);
        ReportFacade.addItem( 80545);
        // Reports the full list size, including images that isUploadable will later drop.
        BeaconReporter.reportWholeStatistics("backup", absImageInfos.size());
        ReportFacade.addItem( 80156);
        // 相册不存在时先创建相册，再上传照片
        if (cloudAlbum.getAlbumId() <= 0) {
            // Same cover choice as uploadShareAlbumPhotos: the last image with a path.
            for (int i = absImageInfos.size() - 1; i >= 0; i--) {
                ImageInfo imageInfo = absImageInfos.get(i);
                if (imageInfo != null && !TextUtils.isEmpty(imageInfo.path)) {
                    cloudAlbum.setCoverPath(imageInfo.path);
                    cloudAlbum.setCoverId(imageInfo.displayName);
                    break;
                }
            }
            if (cloudAlbum.getCoverPath() == null) {
                cloudAlbum.setCoverPath("");
                cloudAlbum.setCoverId("");
            }
            // Uploads happen later, in onCreateAlbumResult, once the album is created.
            CloudImageManager.getInstance().queryAlbum(
                    cloudAlbum, (result, cloudAlbum1) -> onCreateAlbumResult(absImageInfos, isAutoBackup, result, cloudAlbum1)
            );
        } else {
            // The album already exists, so the upload starts now; if it returns false, it is
            // retried once after 2000 ms.
            boolean success = uploadPhotos(absImageInfos, cloudAlbum, isAutoBackup);
            if (!success) {
                AppManager.getInstance().getHandler().postDelayed(() -> uploadPhotosDelayed(absImageInfos, cloudAlbum, isAutoBackup), 2000);
            }
        }

        // True means the backup was started, not that it finished.
        return true;
    }

    /**
     * Builds and sends a batch with no album creation and no retry, returning sendUploadBatches'
     * result or false when nothing passes the filter. Unlike uploadPhotos, type-6 albums always
     * get an AgentInfo, even when the owner uin is not positive.
     */
    public boolean uploadLocalPhotos(List<ImageInfo> absImageInfos, CloudAlbum cloudAlbum, boolean isAutoBakup) {
        String log = "【PhotoUploadHelper】uploadLocalPhotos, imageInfos.size = "
                + (absImageInfos != null ? absImageInfos.size() : -1)
                + ", isAutoBackup = " + isAutoBakup;

        List<UploadPhotoInfo> uploadPhotoInfos = new ArrayList<>(absImageInfos.size());
        for (ImageInfo imageInfo : absImageInfos) {
            if (!isUploadable(imageInfo)) {
                continue;
            }
            UploadPhotoInfo uploadPhotoInfo = UploadPhotoInfo.fromImageInfo(imageInfo);
            uploadPhotoInfo.cloudAlbumId = cloudAlbum.getAlbumId();
            if (cloudAlbum.getAlbumType() == 2) {
                uploadPhotoInfo.status = 2;
            } else if (cloudAlbum.getAlbumType() == 4) {
                uploadPhotoInfo.status = 4;
            } else if (cloudAlbum.getAlbumType() == 6) {
                uploadPhotoInfo.status = 6;
                uploadPhotoInfo.agentInfo = new AgentInfo(true, 1, cloudAlbum.getOwnerUin(), cloudAlbum.getGroupId());
            } else {
                uploadPhotoInfo.status = 1;
            }
            uploadPhotoInfo.isAutoBackup = isAutoBakup;
            applyUploadQuality(uploadPhotoInfo);
            uploadPhotoInfos.add(uploadPhotoInfo);
        }

        if (uploadPhotoInfos.size() > 0) {
            return TransmitServiceManager.getInstance().sendUploadBatches(uploadPhotoInfos);
        } else {
            return false;
        }
    }
}
