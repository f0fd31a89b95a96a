/*
 * Moves photos between shared albums and cloud albums in both directions. Each direction has its
 * own request type and command, and each carries the sha list, agent info and device info.
 */
package com.tencent.gallerymanager.album.request;

import BELVELIA.AgentInfo;
import BELVELIA.MobileInfo;
import BELVELIA.MovePhotoSharedToCloudReq;
import BELVELIA.MovePhotoSharedToCloudResp;
import BELVELIA.MovePhotoToSharedAlbum;
import BELVELIA.MovePhotoToSharedAlbumResp;

import com.tencent.gallerymanager.backup.request.SharkSender;

import java.util.ArrayList;

public class SharedAlbumPhotoRequester {

    /**
     * srcPhotoSet is sent as the source photo-set type, not as an album id. The destination is a
     * shared album id.
     */
    public MovePhotoToSharedAlbumResp movePhotosToSharedAlbum(int srcPhotoSet, AgentInfo agentInfo, ArrayList<String> shaList,
                                                              int dstAlbumId, MobileInfo mobileInfo) {
        MovePhotoToSharedAlbum req = new MovePhotoToSharedAlbum();
        req.mobileInfo = mobileInfo;
        req.srcPhotoSetType = srcPhotoSet;
        req.agentInfo = agentInfo;
        req.dstAlbumId = dstAlbumId;
        req.shaList = shaList;
        return (MovePhotoToSharedAlbumResp) SharkSender.sendData(7654, req, new MovePhotoToSharedAlbumResp());
    }

    /**
     * srcAlbumId fills the request's shareAlbumId and dstAlbumId fills its cloudAlbumId, so here
     * the source is a shared album and the target is a cloud album.
     */
    public MovePhotoSharedToCloudResp movePhotosToCloudAlbum(int srcAlbumId, int dstAlbumId,
                                                             AgentInfo agentInfo, ArrayList<String> shaList,
                                                             MobileInfo mobileInfo) {
        MovePhotoSharedToCloudReq req = new MovePhotoSharedToCloudReq();
        req.mobileInfo = mobileInfo;
        req.agentInfo = agentInfo;
        req.shareAlbumId = srcAlbumId;
        req.cloudAlbumId = dstAlbumId;
        req.shaList = shaList;
        return (MovePhotoSharedToCloudResp) SharkSender.sendData(7659, req, new MovePhotoSharedToCloudResp());
    }

}
