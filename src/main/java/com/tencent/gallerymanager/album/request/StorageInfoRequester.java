/*
 * Asks the server for storage information, sending only the device info, and returns the cast
 * response from SharkSender.
 */
package com.tencent.gallerymanager.album.request;

import BELVELIA.GetStorageInfoReq;
import BELVELIA.GetStorageInfoResp;
import BELVELIA.MobileInfo;

import com.tencent.gallerymanager.backup.request.SharkSender;

public class StorageInfoRequester {

    public GetStorageInfoResp getStorageInfo(MobileInfo mobileInfo) {
        GetStorageInfoReq req = new GetStorageInfoReq();
        req.mobileInfo = mobileInfo;
        return (GetStorageInfoResp) SharkSender.sendData(7514, req, new GetStorageInfoResp());
    }

}
