/*
 * Delegates straight to GalleryActionUtils.openVipPayOrStorage with the source tag "uni_jump",
 * ignoring the jump parameters and skipping jumpToMain.
 */
package com.tencent.gallerymanager.jump2;

import android.app.Activity;

import com.tencent.gallerymanager.jump.model.JumpParams;
import com.tencent.gallerymanager.util.GalleryActionUtils;

public class PaymentJumper extends JumpHandler {

    @Override
    public void handle(final Activity activity, JumpParams param) {
        GalleryActionUtils.openVipPayOrStorage(activity, "uni_jump");
    }

    @Override
    public String getName() {
        return "Payment";
    }
}
