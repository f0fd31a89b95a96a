package com.tencent.gallerymanager.transfer.photo.callback;

import com.tencent.gallerymanager.photobackup.sdk.object.UploadImageInfo;
import com.tencent.gallerymanager.transfer.photo.model.AlbumInfo;

/**
 * 相册备份的回调，在主线程回调。
 */
public interface UploadCallback {
    void onUploadStart();

    void onCreateAlbumSuccess(AlbumInfo album);

    void onCreateAlbumFailure(int errorCode, AlbumInfo album);

    void onUploadAlbumFailed(AlbumInfo album);

    void onUploadAllPhotoFailure(int errCode, AlbumInfo album);

    void onUploadAlbumProgress(AlbumInfo album);

    void onUploadOnePhotoProgress(UploadImageInfo info);

    void onAllAlbumUploadCompleted(int errorCode);
}
