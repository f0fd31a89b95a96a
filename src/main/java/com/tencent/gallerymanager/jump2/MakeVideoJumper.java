/*
 * After jumpToMain, looks up a topic template by id in the TemplateSquareCache singleton and, when
 * one is found, plays it in OnlineVideoPlayActivity.
 */
package com.tencent.gallerymanager.jump2;

import android.app.Activity;

import com.tencent.gallerymanager.jump.model.JumpParams;
import com.tencent.gallerymanager.ui.main.moment.model.TemplateConfigItem;
import com.tencent.gallerymanager.ui.main.moment.template.TemplateSquareCache;
import com.tencent.gallerymanager.videoplay.OnlineVideoPlayActivity;

public final class MakeVideoJumper extends JumpHandler {
    private static final String TEMPLATE_ID_KEY = "template_id";

    @Override
    protected void handle(Activity activity, JumpParams param) {
        jumpToMain(activity, param);

        // A missing "template_id" gives -1, which is still passed to the cache lookup.
        int templateId = param.getInt(TEMPLATE_ID_KEY, -1);

        TemplateConfigItem configItem = TemplateSquareCache.getInstance().getTopicTemplate(templateId);

        // With no cached template for the id nothing opens beyond jumpToMain, and no error is
        // shown.
        if (configItem != null) {
            OnlineVideoPlayActivity.launchWithTemplate(activity, configItem, -1);
        }
    }

    @Override
    public String getName() {
        return "MakeVideoJumper";
    }
}
