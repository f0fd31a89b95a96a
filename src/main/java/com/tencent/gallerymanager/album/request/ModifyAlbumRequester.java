/*
 * Sends an album edit to the server. The local CloudAlbum is converted to the wire AlbumInfo, sent
 * together with the device info, and the cast response is returned.
 */
package com.tencent.gallerymanager.album.request;

import BELVELIA.MobileInfo;
import BELVELIA.ModifyAlbumReq;
import BELVELIA.ModifyAlbumResp;

import com.tencent.gallerymanager.cloud.convert.CloudDataConverter;
import com.tencent.gallerymanager.clouddata.bean.CloudAlbum;
import com.tencent.gallerymanager.backup.request.SharkSender;

public class ModifyAlbumRequester {

    public ModifyAlbumResp modifyAlbum(CloudAlbum album, MobileInfo mobileInfo) {
        ModifyAlbumReq req = new ModifyAlbumReq();
        req.mobileInfo = mobileInfo;
        req.albumInfo = CloudDataConverter.toAlbumInfoNow(album);
        return (ModifyAlbumResp) SharkSender.sendData(7508, req, new ModifyAlbumResp());
    }

}
