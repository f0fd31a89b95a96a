package com.tencent.gallerymanager.ui;

import android.view.View;

import com.tencent.gallerymanager.ui.components.photoview.OnPhotoTapListener;

/**
 * A tap on the photo in AlbumPhotoViewActivity hides the bars (full screen, state 0) or shows them
 * again (state 1).
 */
class AlbumPhotoActionListener implements OnPhotoTapListener {
    private final AlbumPhotoViewActivity activity;

    AlbumPhotoActionListener(AlbumPhotoViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        if (activity.viewState == 1) {
            activity.viewState = 0;
            activity.animateTopBar(true);
        } else if (activity.viewState == 0) {
            activity.viewState = 1;
            activity.animateTopBar(false);
        }
    }
}
