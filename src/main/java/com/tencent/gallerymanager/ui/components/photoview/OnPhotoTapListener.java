package com.tencent.gallerymanager.ui.components.photoview;

import android.view.View;

/**
 * A tap on the photo itself; x and y are fractions (0 to 1) of the shown picture.
 */
public interface OnPhotoTapListener {
    void onPhotoTap(View view, float x, float y);
}
