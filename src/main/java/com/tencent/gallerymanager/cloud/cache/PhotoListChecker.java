/*
 * Sends totalMediaCount, device info built from deviceUID, and photoType to
 * CheckPhotoListRequester, and returns the server's needToCleanLocalData flag.
 */
package com.tencent.gallerymanager.cloud.cache;

import BELVELIA.CheckPhotoListResp;
import BELVELIA.MobileInfo;

import android.text.TextUtils;

import com.tencent.gallerymanager.album.request.CheckPhotoListRequester;
import com.tencent.gallerymanager.photostate.PhotoStatus;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;

public class PhotoListChecker {
    /**
     * 远端照片列表的一致性检验
     */
    public boolean needsLocalCleanup(int totalMediaCount, String deviceUID, PhotoStatus photoType) {
        if (TextUtils.isEmpty(deviceUID)) return false;

        // 校验
        MobileInfo mobileInfo = DeviceInfoUtil.createMobileInfo(deviceUID);
        CheckPhotoListResp checkPhotoListResp = new CheckPhotoListRequester().checkPhotoList(totalMediaCount, mobileInfo, photoType);
        // An empty deviceUID, a null response or any nonzero retCode all answer false, so a failed
        // check never asks for cleanup.
        if (checkPhotoListResp != null && checkPhotoListResp.retCode == 0) {
            return checkPhotoListResp.needToCleanLocalData;
        }
        return false;
    }
}
