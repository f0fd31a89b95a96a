/*
 * Deletes a cloud album on the server and, once the server accepts it, removes the same album from
 * the per-account local database. deleteAlbum routes the work to the cloud executor when called on
 * the main thread and runs it inline otherwise. doDeleteAlbum then checks the album, the device
 * info, the network and the response in that order, reporting a fixed code at the first failure.
 * The callback, when set, receives the album that was passed in, even when it is null.
 */
package com.tencent.gallerymanager.cloud.album;

import BELVELIA.DeleteAlbumResp;
import BELVELIA.MobileInfo;

import android.content.Context;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.album.request.DeleteAlbumRequester;
import com.tencent.gallerymanager.backup.convert.BackupConverter;
import com.tencent.gallerymanager.cache.database.CloudAlbumDatabase;
import com.tencent.gallerymanager.clouddata.bean.CloudAlbum;
import com.tencent.gallerymanager.download.ThreadPoolManager;
import com.tencent.gallerymanager.photostate.PhotoStatus;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;

import com.tencent.gallerymanager.util.NetworkUtils;

/**
 * <pre>
 * Description:删除相册契约类。
 * </pre>
 */
public class AlbumDeleter {
    /**
     * May be null; notifyResult checks it, so deletion still reaches the database without a
     * listener.
     */
    private AlbumDeleteCallback callback;

    /**
     * 删除结果回调。
     */
    public interface AlbumDeleteCallback {
        /**
         * 删除结果回调接口。
         *
         * @param errorCode 错误码。
         * @param intent    删除的相册。
         */
        void onResult(int errorCode, CloudAlbum intent);
    }

    public AlbumDeleter(AlbumDeleteCallback callback) {
        this.callback = callback;
    }

    private void notifyResult(int errorCode, CloudAlbum intent) {
        if (callback != null) {
            callback.onResult(errorCode, intent);
        }
    }

    private void deleteAlbumAsync(Context context, String accountKey, String gUid, CloudAlbum intent) {
        doDeleteAlbum(context, accountKey, gUid, intent);
    }

    private void doDeleteAlbum(Context context, String accountKey, String gUid, CloudAlbum intent) {
        // The device info is looked up before the album is checked, but both failures end with
        // code 1023 and no request.
        MobileInfo mobileInfo = DeviceInfoUtil.getMobileInfo(gUid);
        // Only albums with a positive server id can be deleted; a null album or an id of 0 or less
        // is rejected with 1023.
        if (intent == null || intent.getAlbumId() <= 0) {
            notifyResult(1023, intent);
            return;
        }
        if (mobileInfo == null) {
            notifyResult(1023, intent);
            return;
        }
        if (NetworkUtils.isNetworkAvailable(context)) {
            DeleteAlbumRequester requester = new DeleteAlbumRequester();
            DeleteAlbumResp response = requester.deleteAlbum(intent.getAlbumId(), mobileInfo);
            // A missing response gives 1031 and leaves the local row untouched, so the album still
            // appears in local lists.
            if (response == null) {
                notifyResult(1031, intent);
                return;
            }
            int errorCode = BackupConverter.toErrorCode(response.retcode);
            // Any code other than 0 leaves the local row in place; the code is still passed on
            // unchanged.
            if (errorCode == 0) {
                CloudAlbumDatabase cloudAlbumDatabase = CloudAlbumDatabase.getInstance(context, accountKey);
                cloudAlbumDatabase.deleteAlbum(intent);
            }
            notifyResult(errorCode, intent);
        } else {
            notifyResult(1010, intent);
        }
    }

    /**
     * 删除相册。
     *
     * @param context    Android Context对象。
     * @param accountKey 账户标识。
     * @param gUid       传输用到的设备标识。
     * @param intent    欲删除的云相册。
     */
    public void deleteAlbum(final Context context, final String accountKey, final String gUid, final CloudAlbum intent) {
        // From the main thread the call returns at once and the callback runs on a cloud executor
        // thread; from any other thread the request and callback finish before deleteAlbum
        // returns.
        if (AppManager.getInstance().isMainThread()) {
            ThreadPoolManager.getInstance().getCloudExecutor(PhotoStatus.NORMAL).execute(() -> deleteAlbumAsync(context, accountKey, gUid, intent));
        } else {
            doDeleteAlbum(context, accountKey, gUid, intent);
        }
    }
}
