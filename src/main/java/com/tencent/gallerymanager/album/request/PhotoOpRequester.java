/*
 * Changes the state of a list of photos through one shared request. The three public methods
 * differ only in the op code they pass to applyPhotoOp, which builds and sends the request.
 */
package com.tencent.gallerymanager.album.request;

import BELVELIA.MobileInfo;
import BELVELIA.PhotoInfo;
import BELVELIA.SetPhotoReq;
import BELVELIA.SetPhotoResp;

import com.tencent.gallerymanager.backup.request.SharkSender;
import com.tencent.gallerymanager.ui.main.controller.PhotoDeleter;

import java.util.ArrayList;

public class PhotoOpRequester {

    /**
     * type becomes the request's op. The public callers pass 2 for recycle, 1 for privacy and 0
     * for restore.
     */
    private SetPhotoResp applyPhotoOp(PhotoDeleter.PhotoSource source, ArrayList<PhotoInfo> photoList,
                                      MobileInfo mobileInfo, int type) {
        // A null or empty list sends nothing and returns null.
        if (photoList != null && photoList.size() > 0) {
            SetPhotoReq req = new SetPhotoReq();
            req.eGetType = source.toInt();
            req.mobileInfo = mobileInfo;
            req.op = type;
            req.photoList = photoList;
            return (SetPhotoResp) SharkSender.sendData(7541, req, new SetPhotoResp());
        }
        return null;
    }

    public SetPhotoResp moveToRecycle(PhotoDeleter.PhotoSource source, ArrayList<PhotoInfo> photoInfos,
                                      MobileInfo mobileInfo) {
        return applyPhotoOp(source, photoInfos, mobileInfo, 2);
    }

    public SetPhotoResp moveToPrivacy(PhotoDeleter.PhotoSource source, ArrayList<PhotoInfo> photoInfos,
                                      MobileInfo mobileInfo) {
        return applyPhotoOp(source, photoInfos, mobileInfo, 1);
    }

    public SetPhotoResp restorePhotos(PhotoDeleter.PhotoSource source, ArrayList<PhotoInfo> photoInfos,
                                      MobileInfo mobileInfo) {
        return applyPhotoOp(source, photoInfos, mobileInfo, 0);
    }

}
