/*
 * Receives the start, the successful result, or the failure of a music download.
 */
package com.tencent.gallerymanager.ui.main.moment.music;

import com.tencent.gallerymanager.model.MomentMusicInfo;

public interface MusicDownloadCallback {

    void onStart();

    void onSuccess(MomentMusicInfo mMusicInfo);

    void onFailure();
}
