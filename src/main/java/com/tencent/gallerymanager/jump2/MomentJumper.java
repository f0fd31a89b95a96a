/*
 * Opens a story moment screen for a single photo whose path comes from the jump params, after the
 * main screen is requested. The photo is used only if the file exists on disk and ImageManager
 * already knows that path. Otherwise nothing happens beyond the main screen.
 */
package com.tencent.gallerymanager.jump2;

import android.app.Activity;
import android.text.TextUtils;

import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.jump.model.JumpParams;
import com.tencent.gallerymanager.ui.main.story.moment.StoryMomentActivity;

import java.io.File;
import java.util.ArrayList;

public class MomentJumper extends JumpHandler {

    /**
     * Builds a fresh ImageInfo from the path, loads its metadata with false, wraps it in a
     * one-item list and starts the moment activity at index 0. Returns false for an empty path, a
     * missing file or an image unknown to ImageManager.
     */
    private boolean openMomentFile(Activity activity, JumpParams jumpParams) {
        String path = jumpParams.getString("momentpath", "");
        if (!TextUtils.isEmpty(path)) {
            if (new File(path).exists() && ImageManager.getInstance().getImageByPath(path) != null) {
                ImageInfo imageInfo = new ImageInfo();
                imageInfo.path = path;
                ImageInfoUtils.loadMetadata(imageInfo, false);
                ArrayList<ImageInfo> list = new ArrayList<>();
                list.add(imageInfo);
                StoryMomentActivity.startWithPhotos(activity, list, 0, -1);
                return true;
            }
        }
        return false;
    }

    @Override
    public void handle(Activity activity, JumpParams jumpParams) {
        jumpToMain(activity, jumpParams);
        openMomentFile(activity, jumpParams);
    }

    @Override
    public String getName() {
        return "PIMonent";
    }
}
