/*
 * Builds a check-photo-list request for a count of photos in one photo set, sends it through
 * SharkSender and returns the cast response.
 */
package com.tencent.gallerymanager.album.request;

import BELVELIA.CheckPhotoListReq;
import BELVELIA.CheckPhotoListResp;
import BELVELIA.MobileInfo;

import com.tencent.gallerymanager.photostate.PhotoStatus;
import com.tencent.gallerymanager.backup.request.SharkSender;

public class CheckPhotoListRequester {

    public CheckPhotoListResp checkPhotoList(int count, MobileInfo mobileInfo, PhotoStatus albumType) {
        CheckPhotoListReq req = new CheckPhotoListReq();
        req.mobileInfo = mobileInfo;
        req.photoNum = count;
        // The set type sent is the status's int value plus one, so a status whose toInt() is 0
        // goes out as 1.
        req.photoSetType = albumType.toInt() + 1;
        return (CheckPhotoListResp) SharkSender.sendData(7619, req, new CheckPhotoListResp());
    }

}
