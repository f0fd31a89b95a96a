/*
 * Sends updated tags for a list of photos in one request. The PhotoInfo list is passed as given,
 * and the cast response is returned.
 */
package com.tencent.gallerymanager.album.request;

import BELVELIA.MobileInfo;
import BELVELIA.PhotoInfo;
import BELVELIA.UpdateTagReq;
import BELVELIA.UpdateTagResp;

import com.tencent.gallerymanager.backup.request.SharkSender;

import java.util.ArrayList;

public class UpdateTagRequester {

    public UpdateTagResp updateTags(ArrayList<PhotoInfo> photoInfos, MobileInfo mobileInfo) {
        UpdateTagReq req = new UpdateTagReq();
        req.mobileInfo = mobileInfo;
        req.photoList = photoInfos;
        return (UpdateTagResp) SharkSender.sendData(7515, req, new UpdateTagResp());
    }

}
