/*
 * Handles the permission result for the beauty flow. On success it shows a template chooser over
 * the activity's root view, and BeautyCallback gets the chosen template by reading this object's
 * activity and info fields.
 */
package com.tencent.gallerymanager.bigphotoview;

import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.permission.ui.CommonPermissionActivity;
import com.tencent.gallerymanager.portrait.TemplateLoadingView;

class BeautyPermissionCallback implements CommonPermissionActivity.PermissionCallback {
    final BigPhotoActivity activity;
    final AbsImageInfo info;

    BeautyPermissionCallback(BigPhotoActivity activity, AbsImageInfo info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    public boolean shouldFinish() {
        return false;
    }

    @Override
    public void onPermissionResult(int requestCode, boolean success) {
        // A denied permission does nothing.
        if (success) {
            TemplateLoadingView templateLoadingView = new TemplateLoadingView(activity.rootView);
            // The cast requires info to be an ImageInfo; any other subtype throws
            // ClassCastException here.
            templateLoadingView.chooseTemplate(activity, activity.getHandler(), (ImageInfo) info, new BeautyCallback(this));
        }
    }
}
