/*
 * Asks the server to delete one album by id and returns the cast response from SharkSender.
 */
package com.tencent.gallerymanager.album.request;

import BELVELIA.DeleteAlbumReq;
import BELVELIA.DeleteAlbumResp;
import BELVELIA.MobileInfo;

import com.tencent.gallerymanager.backup.request.SharkSender;

public class DeleteAlbumRequester {

    public DeleteAlbumResp deleteAlbum(int id, MobileInfo mobileInfo) {
        DeleteAlbumReq req = new DeleteAlbumReq();
        req.mobileInfo = mobileInfo;
        req.albumId = id;
        // This method sends isDelPhoto as 0 on every call.
        req.isDelPhoto = 0;
        return (DeleteAlbumResp) SharkSender.sendData(7509, req, new DeleteAlbumResp());
    }

}
