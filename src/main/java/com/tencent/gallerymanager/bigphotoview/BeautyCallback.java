/*
 * Receives the template choice from the loading view and opens the beauty editor on the image that
 * the permission callback holds, passing the chosen value and the constant 40.
 */
package com.tencent.gallerymanager.bigphotoview;

import com.tencent.gallerymanager.photobeauty.ui.PhotoBeautyActivity;
import com.tencent.gallerymanager.portrait.TemplateLoadingView;

/**
 * 更换模板回调
 *
 */
class BeautyCallback implements TemplateLoadingView.ChooseCallback {
    final BeautyPermissionCallback permissionCallback;

    BeautyCallback(BeautyPermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    @Override
    public void onResult(long origin) {
        // Skips the launch if the activity is no longer alive when the choice arrives.
        if (permissionCallback.activity.isActivityAlive()) {
            PhotoBeautyActivity.startEditWithImage(permissionCallback.activity, origin, permissionCallback.info.path, 40);
        }
    }
}
