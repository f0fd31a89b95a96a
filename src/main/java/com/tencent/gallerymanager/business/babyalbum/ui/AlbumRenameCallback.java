/*
 * Receives the result of the album rename that NameUpdateTask starts through
 * CloudImageManager.modifyAlbum, and only builds a log string from the result code.
 */
package com.tencent.gallerymanager.business.babyalbum.ui;

import com.tencent.gallerymanager.clouddata.bean.CloudAlbum;
import com.tencent.gallerymanager.cloud.album.AlbumModifier;

class AlbumRenameCallback implements AlbumModifier.AlbumModifyCallback {

    AlbumRenameCallback(NameUpdateTask task) {
    }

    @Override
    public void onResult(int code, CloudAlbum album) {
        String log = "rename code =" + code;
    }
}
