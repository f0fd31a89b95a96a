/*
 * Fetches used and total cloud storage and the user profile for a login key, reporting the result
 * in one StorageInfoCallback call. On the main thread, requestStorageInfo hands the blocking
 * request to the NORMAL cloud executor; otherwise the request runs on the calling thread, which
 * also receives the callback.
 */
package com.tencent.gallerymanager.cloud.cache;

import BELVELIA.GetStorageInfoResp;
import BELVELIA.MobileInfo;
import BELVELIA.UserProfile;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.backup.convert.BackupConverter;
import com.tencent.gallerymanager.album.request.StorageInfoRequester;
import com.tencent.gallerymanager.download.ThreadPoolManager;
import com.tencent.gallerymanager.photostate.PhotoStatus;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;

import java.util.concurrent.Executor;

/**
 * 获取云空间容量
 */
public class StorageInfoFetcher {

    public interface StorageInfoCallback {
        void onStorageInfo(int ret, String loginKey, long used, long total, UserProfile profile);
    }

    private StorageInfoCallback callback;

    public StorageInfoFetcher(StorageInfoCallback callback) {
        this.callback = callback;
    }

    private void fetchInBackground(final String loginKey) {
        fetchStorageInfo(loginKey);
    }

    private void fetchStorageInfo(String loginKey) {
        MobileInfo mobile = DeviceInfoUtil.getMobileInfo(loginKey);
        // Blocking request, built from the MobileInfo derived from loginKey.
        GetStorageInfoResp resp = new StorageInfoRequester().getStorageInfo(mobile);
        if (resp != null) {
            if (callback != null) {
                int ret = BackupConverter.toErrorCode(resp.retcode);
                // The reported login key is the one held in the MobileInfo, not the argument.
                callback.onStorageInfo(ret, mobile.loginkey, resp.used, resp.total, resp.profile);
            }
        } else {
            if (callback != null) {
                // With no response the callback gets -1, a null login key, zero sizes and a null
                // profile.
                callback.onStorageInfo(-1, null, 0, 0, null);
            }
        }
    }

    public void requestStorageInfo(final String loginKey) {
        if (AppManager.getInstance().isMainThread()) {
            Executor executor = ThreadPoolManager.getInstance().getCloudExecutor(PhotoStatus.NORMAL);
            executor.execute(() -> fetchInBackground(loginKey));
        } else {
            fetchStorageInfo(loginKey);
        }
    }

}
