/*
 * Sends a delete request for a list of photos. The request is tagged with where the photos come
 * from, an agent, and the album type mapped to the server's station code.
 */
package com.tencent.gallerymanager.album.request;

import BELVELIA.AgentInfo;
import BELVELIA.DelPhotoReq;
import BELVELIA.DelPhotoResp;
import BELVELIA.MobileInfo;
import BELVELIA.PhotoInfo;

import com.tencent.gallerymanager.cloud.convert.CloudDataConverter;
import com.tencent.gallerymanager.photostate.PhotoStatus;
import com.tencent.gallerymanager.backup.request.SharkSender;
import com.tencent.gallerymanager.ui.main.controller.PhotoDeleter;

import java.util.ArrayList;

public class DeletePhotoRequester {

    public DelPhotoResp deletePhotos(PhotoDeleter.PhotoSource source, ArrayList<PhotoInfo> photoList,
                                                 PhotoStatus albumType, AgentInfo agentInfo, MobileInfo mobileInfo) {
        DelPhotoReq req = new DelPhotoReq();
        // The source enum's int value fills eGetType, and the caller's list is placed in the
        // request as given.
        req.eGetType = source.toInt();
        req.mobileInfo = mobileInfo;
        req.photoList = photoList;
        req.agentInfo = agentInfo;
        req.albumType = CloudDataConverter.toStationCode(albumType);
        return (DelPhotoResp) SharkSender.sendData(7505, req, new DelPhotoResp());
    }

}
