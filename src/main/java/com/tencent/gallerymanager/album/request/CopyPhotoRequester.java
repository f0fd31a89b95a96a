/*
 * Copies photos into a destination album by wrapping each photo in a MovePhotoItem and sending the
 * batch with one SharkSender call. Both methods build the same request and differ only in where
 * the source album id and sha come from. Both return null without sending when given a null list.
 */
package com.tencent.gallerymanager.album.request;

import BELVELIA.CopyPhotoBatchReq;
import BELVELIA.CopyPhotoBatchResp;
import BELVELIA.MobileInfo;
import BELVELIA.MovePhotoItem;

import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.backup.request.SharkSender;

import java.util.ArrayList;

public class CopyPhotoRequester {

    public CopyPhotoBatchResp copyPhotos(int srcAlbumId, int dstAlbumId,
                                         ArrayList<String> shaList, MobileInfo mobileInfo) {
        // A null list sends nothing and returns null, while an empty list still sends a request
        // with no items.
        if (shaList != null) {
            ArrayList<MovePhotoItem> copyPhotoList = new ArrayList<>(shaList.size());
            MovePhotoItem temp;
            for (String sha : shaList) {
                temp = new MovePhotoItem();
                temp.dstAlbumId = dstAlbumId;
                temp.srcAlbumId = srcAlbumId;
                temp.sha = sha;
                copyPhotoList.add(temp);
            }
            CopyPhotoBatchReq req = new CopyPhotoBatchReq();
            req.mobileInfo = mobileInfo;
            req.copyPhotoList = copyPhotoList;
            return (CopyPhotoBatchResp) SharkSender.sendData(7516, req, new CopyPhotoBatchResp());
        }
        return null;
    }

    /**
     * Unlike copyPhotos, each photo supplies its own source album id, so one batch can copy from
     * several albums.
     */
    public CopyPhotoBatchResp copyCloudPhotos(ArrayList<CloudImageInfo> photos,
                                              int dstAlbumId, MobileInfo mobileInfo) {
        if (photos != null) {
            ArrayList<MovePhotoItem> list = new ArrayList<>(photos.size());
            MovePhotoItem temp;
            for (CloudImageInfo info : photos) {
                // Null entries are skipped, so the request may hold fewer items than the input
                // list.
                if (info == null) {
                    continue;
                }
                temp = new MovePhotoItem();
                temp.dstAlbumId = dstAlbumId;
                temp.srcAlbumId = info.albumId;
                // The photo's displayName is sent as the sha that identifies it.
                temp.sha = info.displayName;
                list.add(temp);
            }
            CopyPhotoBatchReq req = new CopyPhotoBatchReq();
            req.mobileInfo = mobileInfo;
            req.copyPhotoList = list;
            return (CopyPhotoBatchResp) SharkSender.sendData(7516, req, new CopyPhotoBatchResp());
        }
        return null;
    }

}
