/*
 * Declares the success and error callbacks that receive the album being created.
 */
package com.tencent.gallerymanager.albumcreate.callback;

import com.tencent.gallerymanager.photobackup.sdk.object.AlbumInfo2;

public interface AlbumCallback {
    void onSuccess(AlbumInfo2 info);

    void onError(int uploadResult, AlbumInfo2 info);
}
