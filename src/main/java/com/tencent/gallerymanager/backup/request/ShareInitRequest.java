package com.tencent.gallerymanager.backup.request;

import BELVELIA.MobileInfo;
import BELVELIA.ShareInitReq;
import BELVELIA.ShareInitResp;

/**
 * Share-init of a new album (albumcreate/AlbumCreator): the answer carries the album id token and
 * the share config. Command 7507 is not in the tree: it is the free id between create album (7506)
 * and modify album (7508) in the album command family.
 */
public class ShareInitRequest {
    private final MobileInfo mobileInfo;

    public ShareInitRequest(MobileInfo mobileInfo) {
        this.mobileInfo = mobileInfo;
    }

    /** Null when no answer came; the answer's retcode is left to the caller. */
    public ShareInitResp requestShareInit() {
        ShareInitReq req = new ShareInitReq();
        req.mobileInfo = mobileInfo;
        return (ShareInitResp) SharkSender.sendData(7507, req, new ShareInitResp());
    }
}
