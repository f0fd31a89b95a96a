/*
 * Opens a single photo in the big-photo viewer, built from the "img_path" parameter, after
 * optionally starting a main tab.
 */
package com.tencent.gallerymanager.jump2;

import android.app.Activity;
import android.text.TextUtils;

import com.tencent.gallerymanager.bigphotoview.BigPhotoActivity;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.jump.model.JumpParams;

public class BigPhotoJump extends JumpHandler {

    @Override
    public void handle(Activity self, JumpParams params) {
        jumpToMain(self, params);
        String path = params.getString("img_path", "");
        // No viewer opens without a path. The ImageInfo carries only the path, and 0 is passed as
        // the second argument to startSingle.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        AbsImageInfo imageInfo = new ImageInfo();
        imageInfo.path = path;
        BigPhotoActivity.startSingle(imageInfo, 0);
    }

    @Override
    public String getName() {
        return "BigPhoto";
    }
}
