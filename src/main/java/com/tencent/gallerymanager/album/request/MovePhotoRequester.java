/*
 * Moves photos, identified by sha, from one album to another in a single request and returns the
 * cast response.
 */
package com.tencent.gallerymanager.album.request;

import BELVELIA.MobileInfo;
import BELVELIA.MovePhotoReq;
import BELVELIA.MovePhotoResp;

import com.tencent.gallerymanager.backup.request.SharkSender;

import java.util.ArrayList;

public class MovePhotoRequester {

    public MovePhotoResp movePhotos(int srcId, int dstId, ArrayList<String> shaList, MobileInfo mobileInfo) {
        MovePhotoReq req = new MovePhotoReq();
        req.mobileInfo = mobileInfo;
        req.srcAlbumId = srcId;
        req.dstAlbumId = dstId;
        // Unlike the copy and encrypt requests, the sha list is sent directly, without wrapping
        // each photo in an item.
        req.photoList = shaList;
        return (MovePhotoResp) SharkSender.sendData(7511, req, new MovePhotoResp());
    }

}
