/*
 * Runs an album-creation request off the caller's thread and reports the outcome through an
 * AlbumCallback. createAlbum hands the work to the thread pool. createAlbumInternal then builds
 * the ShareInitRequest once, checks the album's cancellation flag and connectivity, sends the
 * share-init request, and maps its retcode to onSuccess or to an onError code. The single
 * AlbumInfo2 held by the creator is the object passed to every callback. On success it also
 * carries the token and config taken from the response.
 */
package com.tencent.gallerymanager.albumcreate;

import BELVELIA.ShareInitResp;

import android.content.Context;

import com.tencent.gallerymanager.albumcreate.callback.AlbumCallback;
import com.tencent.gallerymanager.backup.request.ShareInitRequest;
import com.tencent.gallerymanager.net.http.SharkNetworkManager;
import com.tencent.gallerymanager.photobackup.sdk.object.AlbumInfo2;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import com.tencent.gallerymanager.util.NetworkUtils;

public class AlbumCreator {
    /**
     * Built lazily from the device guid on the first run and then reused by later runs of the same
     * creator.
     */
    private ShareInitRequest shareApi = null;

    private AlbumInfo2 album = new AlbumInfo2();

    private AlbumCallback callback;

    public AlbumCreator(AlbumCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns without waiting for the request; the result arrives later through the callback, from
     * inside the submitted Runnable.
     */
    public void createAlbum(final Context context) {
        ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
            @Override
            public void run() {
                createAlbumInternal(context);
            }
        });
    }

    private void createAlbumInternal(Context context) {
        if (shareApi == null) {
            shareApi = new ShareInitRequest(DeviceInfoUtil.fromGuid(SharkNetworkManager.getInstance().getGuid()));
        }

        // A cancelled album stops here with error 1022, before any network work starts.
        if (album.isCancelled.get()) {
            if (callback != null) {
                callback.onError(1022, album);
            }
            return;
        }

        long time = System.currentTimeMillis();
        String shaLog = "createAlbume sha eclapse time = " + (System.currentTimeMillis() - time);


        time = System.currentTimeMillis();

        if (album.isCancelled.get()) {
            if (callback != null) {
                callback.onError(1022, album);
            }
            return;
        }

        // Without connectivity no request is made, and the callback gets 1010.
        if (NetworkUtils.isNetworkAvailable(context)) {

            // get shareInit
            ShareInitResp resp = shareApi.requestShareInit();

            // A null response is reported as 1008.
            if (resp == null) {
                if (callback != null) {
                    callback.onError(1008, album);
                }
                return;
            }

            String requestLog = "createAlbume request eclapse time = " + (System.currentTimeMillis() - time);

            // Retcodes 0 and 7 both count as success. Retcodes 1, 2 and 8 map to 1001, 1002 and
            // 1018. Any other value is offset by 10000, so retcode 5 becomes error 10005.
            switch (resp.retcode) {
                case 0:
                case 7:
                    // On success the album id is reset to 0, and the response token and config are
                    // copied onto the same album object the callback receives.
                    album.id = 0;
                    album.albumIdToken = resp.albumIdToken;
                    album.shareConfig = resp.config;
                    callback.onSuccess(album);
                    break;
                case 1:
                    if (callback != null) {
                        callback.onError(1001, album);
                    }
                    return;
                case 2:
                    if (callback != null) {
                        callback.onError(1002, album);
                    }
                    return;
                case 8:
                    if (callback != null) {
                        callback.onError(1018, album);
                    }
                    return;
                default:
                    if (callback != null) {
                        callback.onError(10000 + resp.retcode, album);
                    }
                    return;
            }
        } else {
            String networkLog = "uploadAlbum() album no network albumId = " + album.id;
            if (callback != null) {
                callback.onError(1010, album);
            }
        }
    }
}
