/*
 * Moves photos between two albums as an encryption request, wrapping each sha in a MovePhotoItem
 * and sending the batch in one call.
 */
package com.tencent.gallerymanager.album.request;

import BELVELIA.EncryptPhotoReq;
import BELVELIA.EncryptPhotoResp;
import BELVELIA.MobileInfo;
import BELVELIA.MovePhotoItem;

import com.tencent.gallerymanager.backup.request.SharkSender;

import java.util.ArrayList;

public class EncryptPhotoRequester {

    public EncryptPhotoResp encryptPhotos(int srcAlbumId, int dstAlbumId,
                                          ArrayList<String> shaList,
                                          MobileInfo mobileInfo) {
        // Both album ids must be positive, the sha list non-null and non-empty, and mobileInfo
        // non-null. If any check fails, nothing is sent and null is returned. For example, a
        // srcAlbumId of 0 returns null at once.
        if (srcAlbumId > 0 && dstAlbumId > 0 && shaList != null
                && shaList.size() > 0 && mobileInfo != null) {
            ArrayList<MovePhotoItem> encryptPhotoList = new ArrayList<>(shaList.size());
            MovePhotoItem temp;
            for (String sha : shaList) {
                temp = new MovePhotoItem();
                temp.srcAlbumId = srcAlbumId;
                temp.dstAlbumId = dstAlbumId;
                temp.sha = sha;
                encryptPhotoList.add(temp);
            }
            EncryptPhotoReq req = new EncryptPhotoReq();
            req.mobileInfo = mobileInfo;
            // The items go into movePhotoList, not copyPhotoList as in the copy request.
            req.movePhotoList = encryptPhotoList;
            return (EncryptPhotoResp) SharkSender.sendData(7518, req, new EncryptPhotoResp());
        }
        return null;
    }

}
