/*
 * Fetches the account's album list from the server for one image scope and packs the outcome into
 * an AlbumListResult. A fresh AlbumInfoRequest carries the call, and the response decides whether
 * the result gets the album data and keys or only a return code.
 */
package com.tencent.gallerymanager.album.request;

import BELVELIA.GetAlbumInfoResp;

import com.tencent.gallerymanager.cloud.convert.CloudDataConverter;
import com.tencent.gallerymanager.model2.AlbumListResult;
import com.tencent.gallerymanager.photostate.ImageScope;
import com.tencent.gallerymanager.photobackup.sdk.object.PMobileInfo;
import com.tencent.gallerymanager.backup.convert.BackupConverter;
import com.tencent.gallerymanager.backup.request.AlbumInfoRequest;

/**
 * 获取相册列表
 */
public final class AlbumListFetcher {

    public final AlbumListResult fetchAlbumList(ImageScope scope, PMobileInfo mobileInfo) {
        AlbumInfoRequest request = new AlbumInfoRequest();
        // The first argument is passed as 0, and the scope is converted to the server's album type
        // code before sending.
        GetAlbumInfoResp response = request.getAlbumInfo(
                0, CloudDataConverter.toAlbumTypeCode(scope), mobileInfo);

        AlbumListResult result = new AlbumListResult();
        // Album data, sign config and key are copied only when a response arrived, its retcode is
        // 0 and its album list is non-null. A success retcode with a null list falls to the next
        // branch, which sets only the converted code.
        if (response != null && response.retcode == 0 && response.albumInfoList != null) {
            result.setCosSignKeyConfig(response.config);
            result.setEncryptKey(response.encryptKey);
            result.setAlbumInfos(response.albumInfoList);
            result.setRetCode(BackupConverter.toErrorCode(response.retcode));
        } else if (response != null) {
            result.setRetCode(BackupConverter.toErrorCode(response.retcode));
        } else {
            // no response received
            result.setRetCode(30002);
        }
        return result;
    }

}
