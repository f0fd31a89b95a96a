package com.tencent.gallerymanager.backup.request;

import BELVELIA.GetAlbumInfoReq;
import BELVELIA.GetAlbumInfoResp;

import com.tencent.gallerymanager.net.device.DeviceInfoUtil;
import com.tencent.gallerymanager.photobackup.sdk.object.PMobileInfo;

/**
 * Fetches the account's albums of one type. Command 7504 is not in the tree: it follows the
 * upload check (7503) as the team album's album-info request (7677) follows its check (7676).
 */
public class AlbumInfoRequest {

    /** Null when no answer came; the answer's retcode is left to the caller. */
    public GetAlbumInfoResp getAlbumInfo(int albumId, int albumType, PMobileInfo mobileInfo) {
        GetAlbumInfoReq req = new GetAlbumInfoReq();
        req.mobileInfo = DeviceInfoUtil.toMobileInfo(mobileInfo);
        req.albumId = albumId;
        req.albumType = albumType;
        return (GetAlbumInfoResp) SharkSender.sendData(7504, req, new GetAlbumInfoResp());
    }
}
