/*
 * Creates a cloud album on the server and stores the server's copy in the per-account local album
 * database, reporting the outcome through an optional callback. createAlbum is the entry point: on
 * the main thread it hands the work to the cloud executor, elsewhere it runs inline, and both
 * paths end in doCreateAlbum. That method validates input, skips the request for albums whose id
 * is already positive, sends the request only when the network is up, and maps each failure to a
 * fixed code. The caller's album object is updated in place with the server's fields, so the
 * callback receives the same instance that was passed in.
 */
package com.tencent.gallerymanager.cloud.album;

import BELVELIA.AlbumInfo;
import BELVELIA.CreateAlbumResp;
import BELVELIA.MobileInfo;

import android.content.Context;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.album.request.CreateAlbumRequester;
import com.tencent.gallerymanager.backup.convert.BackupConverter;
import com.tencent.gallerymanager.cache.database.CloudAlbumDatabase;
import com.tencent.gallerymanager.clouddata.bean.CloudAlbum;
import com.tencent.gallerymanager.cloud.convert.CloudDataConverter;
import com.tencent.gallerymanager.cloud.convert.DownloadInfoConverter;
import com.tencent.gallerymanager.download.ThreadPoolManager;
import com.tencent.gallerymanager.photostate.PhotoStatus;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;

import com.tencent.gallerymanager.util.NetworkUtils;

/**
 * <pre>
 * Description:创建相册，成功后写入本地相册数据库。
 * </pre>
 */
public class AlbumCreator {
    /**
     * May be null; every result path checks it before calling, so a creator built without a
     * callback still writes to the database.
     */
    private AlbumCreateCallback callback;

    /**
     * 创建相册结果回调。
     */
    public interface AlbumCreateCallback {
        /**
         * 创建结果回调接口。
         *
         * @param errorCode   错误码。
         * @param cloudAlbum 创建的新相册。
         */
        void onResult(int errorCode, CloudAlbum cloudAlbum);
    }

    public AlbumCreator(AlbumCreateCallback callback) {
        this.callback = callback;
    }

    private void notifyResult(int errorCode, CloudAlbum intent) {
        if (callback != null) {
            callback.onResult(errorCode, intent);
        }
    }

    /**
     * Runs on an executor thread and only forwards, so both threading paths share one body.
     */
    private void createAlbumAsync(Context context, String accountKey, String gUid, CloudAlbum intent) {
        doCreateAlbum(context, accountKey, gUid, intent);
    }

    private void doCreateAlbum(Context context, String accountKey, String gUid, CloudAlbum intent) {
        // Both conversions must succeed before anything else happens; either one being null ends
        // the call with code 1023 and no request is sent.
        AlbumInfo requestAlbum = CloudDataConverter.toAlbumInfo(intent);
        MobileInfo mobileInfo = DeviceInfoUtil.getMobileInfo(gUid);
        if (requestAlbum == null || mobileInfo == null) {
            notifyResult(1023, intent);
            return;
        }
        // A positive id means the album already exists on the server, so success (0) is reported
        // at once, with no network check, request or database write.
        if (intent.getAlbumId() > 0) {
            if (callback != null) {
                callback.onResult(0, intent);
            }
        } else {
            if (NetworkUtils.isNetworkAvailable(context)) {
                CreateAlbumRequester requester = new CreateAlbumRequester();
                CreateAlbumResp response = requester.createAlbum(mobileInfo, requestAlbum);
                if (response == null || response.info == null) {
                    notifyResult(1031, intent);
                    return;
                }
                // Code 1017 is handled like 0: the returned album is still saved locally, and the
                // caller still receives 1017 rather than 0.
                int errorCode = BackupConverter.toErrorCode(response.retcode);
                if (errorCode == 0 || errorCode == 1017) {
                    CloudAlbum responseAlbum = DownloadInfoConverter.toCloudAlbum(response.info);
                    // When the returned owner uin is zero or negative and the requested album is
                    // type 6, the current account's uin fills it in, so the stored row has an
                    // owner.
                    if ((responseAlbum.getOwnerUin() <= 0) && intent.getAlbumType() == 6) {
                        responseAlbum.setOwnerUin(AccountInfoManager.getInstance().getUin());
                    }
                    intent.copyFromAlbum(responseAlbum);
                    // The upload state is set after copyFromAlbum, so this line gives state 1 only
                    // to the stored row; AlbumSyncer later deletes unmatched rows only when their
                    // state is 2.
                    responseAlbum.setUploadState(1);
                    CloudAlbumDatabase cloudAlbumDatabase = CloudAlbumDatabase.getInstance(context, accountKey);
                    cloudAlbumDatabase.insertOrUpdate(responseAlbum);
                }
                notifyResult(errorCode, intent);
            } else {
                notifyResult(1010, intent);
            }
        }
    }

    /**
     * 创建一个相册。
     *
     * @param context    Android Context对象。
     * @param accountKey 账户表示。
     * @param gUid       传输用到的设备标识。
     * @param intent    欲创建的相册。
     */
    public void createAlbum(final Context context, final String accountKey, final String gUid, final CloudAlbum intent) {
        // Off the main thread the whole request runs synchronously and the callback fires on the
        // caller's thread before createAlbum returns; from the main thread createAlbum returns at
        // once and the callback fires on a cloud executor thread.
        if (AppManager.getInstance().isMainThread()) {
            ThreadPoolManager.getInstance().getCloudExecutor(PhotoStatus.NORMAL).execute(() -> createAlbumAsync(context, accountKey, gUid, intent));
        } else {
            doCreateAlbum(context, accountKey, gUid, intent);
        }
    }
}
