/*
 * Operations the bridge calls on its presenter; onDestroy ends the presenter's lifetime and comes
 * last.
 */
package com.tencent.gallerymanager.ui.main.postcard.presenter;

import com.tencent.gallerymanager.ui.main.postcard.model.PostCardRequest;

public interface PostCardPresenter {
    void showSelectPhoto();

    void markLoginHintShown();

    void loadCachedContent();

    void loadData(PostCardRequest postCardRequest);

    void onDestroy();
}
