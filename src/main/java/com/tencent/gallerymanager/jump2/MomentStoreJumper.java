/*
 * Calls jumpToMain, opens the moment tab, then reports operation 18 with the source and tab id
 * read from the parameters.
 */
package com.tencent.gallerymanager.jump2;

import android.app.Activity;

import com.tencent.gallerymanager.jump.model.JumpParams;
import com.tencent.gallerymanager.ui.main.moment.MomentTabActivity;
import com.tencent.gallerymanager.ui.main.moment.report.StoryReport;

public class MomentStoreJumper extends JumpHandler {

    /**
     * Both public fields are overwritten on each handle call, with -1 when "tid" or "source" is
     * missing, so they keep the last handled jump's values.
     */
    public int tabId;
    public int sourceType;

    @Override
    void handle(Activity activity, JumpParams param) {
        jumpToMain(activity, param);
        tabId = param.getInt("tid", -1);
        sourceType = param.getInt("source", -1);

        MomentTabActivity.openMomentTab(activity);

        StoryReport.reportOperation(18,sourceType,tabId,"");
    }

    @Override
    public String getName() {
        return "MomentStore";
    }
}
