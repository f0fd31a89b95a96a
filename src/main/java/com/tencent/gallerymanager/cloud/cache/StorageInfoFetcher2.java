/*
 * Fetches used size, total size and profile for one device by sending a GetStorageInfoReq through
 * SharkSender; queryStorageInfo turns the reply into a ProfileHolder plus a return code.
 */
package com.tencent.gallerymanager.cloud.cache;

import BELVELIA.GetStorageInfoReq;
import BELVELIA.GetStorageInfoResp;

import com.tencent.gallerymanager.backup.convert.BackupConverter;
import com.tencent.gallerymanager.backup.request.SharkSender;
import com.tencent.gallerymanager.photobackup.sdk.object.PMobileInfo;
import com.tencent.gallerymanager.photobackup.sdk.object.ProfileHolder;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;

import java.util.concurrent.atomic.AtomicInteger;

public class StorageInfoFetcher2 {


    public static GetStorageInfoResp requestStorageInfo(PMobileInfo mobileInfo) {
        GetStorageInfoReq req = new GetStorageInfoReq();
        req.mobileInfo = DeviceInfoUtil.toMobileInfo(mobileInfo);

        // A fresh GetStorageInfoResp is passed in and sendData's result is cast back to that type;
        // queryStorageInfo handles a null result.
        GetStorageInfoResp resp = (GetStorageInfoResp) SharkSender.sendData(
                7514, req, new GetStorageInfoResp());
        return resp;
    }

    public static ProfileHolder queryStorageInfo(PMobileInfo mobileInfo, AtomicInteger outRetCode) {
        GetStorageInfoResp resp = requestStorageInfo(mobileInfo);
        ProfileHolder data = null;
        // outRetCode must be non-null. A null reply sets 30002 and returns null, while any reply,
        // even one whose converted code is nonzero, yields a filled ProfileHolder.
        if (resp == null) {
            outRetCode.set(30002);
        } else {
            outRetCode.set(BackupConverter.toErrorCode(resp.retcode));
            data = new ProfileHolder();
            data.usedSize = resp.used;
            data.totalSize = resp.total;
            data.profile = resp.profile;
        }
        return data;
    }
}
