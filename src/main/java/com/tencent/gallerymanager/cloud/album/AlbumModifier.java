/*
 * Sends an edited album to the server and, when the server accepts it, writes the same edits to
 * the per-account local album database. modifyAlbum moves the work to the cloud executor from the
 * main thread and runs it inline elsewhere. doModifyAlbum checks the album, the device info and
 * the network, sends the request and maps each failure to a fixed code. Unlike the creator and the
 * deleter, it reports the result before touching the database.
 */
package com.tencent.gallerymanager.cloud.album;

import BELVELIA.MobileInfo;
import BELVELIA.ModifyAlbumResp;

import android.content.Context;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.album.request.ModifyAlbumRequester;
import com.tencent.gallerymanager.backup.convert.BackupConverter;
import com.tencent.gallerymanager.cache.database.CloudAlbumDatabase;
import com.tencent.gallerymanager.clouddata.bean.CloudAlbum;
import com.tencent.gallerymanager.download.ThreadPoolManager;
import com.tencent.gallerymanager.photostate.PhotoStatus;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;

import com.tencent.gallerymanager.util.NetworkUtils;

public class AlbumModifier {
    /**
     * May be null; notifyResult checks it before each call.
     */
    private AlbumModifyCallback callback;

    /**
     * 修改相册结果回调。
     */
    public interface AlbumModifyCallback {
        /**
         * 修改结果回调接口。
         *
         * @param errorCode 错误码。
         * @param intent    修改的相册信息。
         */
        void onResult(int errorCode, CloudAlbum intent);
    }

    public AlbumModifier(AlbumModifyCallback callback) {
        this.callback = callback;
    }

    private void notifyResult(int errorCode, CloudAlbum intent) {
        if (callback != null) {
            callback.onResult(errorCode, intent);
        }
    }

    private void modifyAlbumAsync(Context context, String accountKey, String gUid, CloudAlbum intent) {
        doModifyAlbum(context, accountKey, gUid, intent);
    }

    private void doModifyAlbum(Context context, String accountKey, String gUid, CloudAlbum intent) {
        MobileInfo mobileInfo = DeviceInfoUtil.getMobileInfo(gUid);
        // Unlike deletion, no album id check is made here: any non-null album is sent, while a
        // null album or missing device info gives 1023.
        if (intent == null) {
            notifyResult(1023, intent);
            return;
        }
        if (mobileInfo == null) {
            notifyResult(1023, intent);
            return;
        }
        if (NetworkUtils.isNetworkAvailable(context)) {
            ModifyAlbumRequester requester = new ModifyAlbumRequester();
            ModifyAlbumResp response = requester.modifyAlbum(intent, mobileInfo);
            // A null response gives 1031 and the local row stays unchanged.
            if (response == null) {
                notifyResult(1031, intent);
                return;
            }
            int errorCode = BackupConverter.toErrorCode(response.retcode);
            // The callback runs before the database write, so a listener that rereads the database
            // right away can still see the old row.
            notifyResult(errorCode, intent);
            // Only code 0 updates the local row; every other code leaves it as it was.
            if (errorCode == 0) {
                CloudAlbumDatabase cloudAlbumDatabase = CloudAlbumDatabase.getInstance(context, accountKey);
                cloudAlbumDatabase.updateAlbumByKey(intent);
            }
        } else {
            notifyResult(1010, intent);
        }
    }

    /**
     * 修改相册。
     * @param context Android Context对象。
     * @param accountKey 账户标识。
     * @param gUid 传输用到的设备标识。
     * @param intent 想要修改的相册信息。
     */
    public void modifyAlbum(final Context context, final String accountKey, final String gUid, final CloudAlbum intent) {
        // From the main thread the call returns at once and the callback runs on a cloud executor
        // thread; from any other thread everything, including the callback, finishes before
        // modifyAlbum returns.
        if (AppManager.getInstance().isMainThread()) {
            ThreadPoolManager.getInstance().getCloudExecutor(PhotoStatus.NORMAL).execute(() -> modifyAlbumAsync(context, accountKey, gUid, intent));
        } else {
            doModifyAlbum(context, accountKey, gUid, intent);
        }
    }
}
