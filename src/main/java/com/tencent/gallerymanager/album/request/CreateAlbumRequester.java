/*
 * Creates albums on the server. createAlbum sends an AlbumInfo built by the caller, times the
 * round trip and reports it to statistics. createPrivacyAlbum builds a fixed album description
 * itself and sends it without reporting. Both use the same command.
 */
package com.tencent.gallerymanager.album.request;

import BELVELIA.AlbumInfo;
import BELVELIA.CreateAlbumReq;
import BELVELIA.CreateAlbumResp;
import BELVELIA.DownloadInfo;
import BELVELIA.MobileInfo;

import android.content.Context;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.net.response.SharkRespData;
import com.tencent.gallerymanager.v.statlog.StatReporter;
import com.tencent.gallerymanager.backup.request.SharkSender;

public class CreateAlbumRequester {

    /**
     * Returns the cast response only when the transport error code is 0, and otherwise null, even
     * if a response body was parsed.
     */
    public CreateAlbumResp createAlbum(MobileInfo mobileInfo, AlbumInfo albumInfo) {
        CreateAlbumReq req = new CreateAlbumReq();
        req.mobileInfo = mobileInfo;
        req.info = albumInfo;

        long start = System.currentTimeMillis();
        // albumInfo is dereferenced here, so it must not be null.
        String startMessage = "createAlbum type = " + albumInfo.albumType
                + ", albumId = " + albumInfo.albumId
                + ", same = " + albumInfo.allowSameName
                + ", name = " + albumInfo.name;

        SharkRespData response = SharkSender.sendDataForResult(7506, req, new CreateAlbumResp());
        CreateAlbumResp result = (CreateAlbumResp) response.mRespData;
        // When no response body came back, 0 is reported as the server retcode. The elapsed time
        // covers only the send.
        StatReporter.reportUploadPhoto("create", response.errorCode, response.sequence,
                result != null ? result.retcode : 0, "", System.currentTimeMillis() - start);

        if (result != null && result.info != null) {
            String finishMessage = "createAlbum finish type = " + result.info.albumType
                    + ", albumId = " + result.info.albumId
                    + ", same = " + result.info.allowSameName
                    + ", name = " + result.info.name;
        }
        return response.errorCode == 0 ? result : null;
    }

    /**
     * Builds the album from fixed values: type 2, an empty cover download URL and the default
     * privacy name from the app's string resources. The sendData result is returned as is, with no
     * error-code check.
     */
    public CreateAlbumResp createPrivacyAlbum(Context context, MobileInfo mobileInfo) {
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.url = "";

        AlbumInfo albumInfo = new AlbumInfo();
        albumInfo.albumType = 2;
        albumInfo.name = context.getString(R.string.str_default_privacy_album_name);
        albumInfo.coverPic = downloadInfo;
        albumInfo.allowSameName = 1;

        CreateAlbumReq req = new CreateAlbumReq();
        req.mobileInfo = mobileInfo;
        req.info = albumInfo;
        return (CreateAlbumResp) SharkSender.sendData(7506, req, new CreateAlbumResp());
    }

}
