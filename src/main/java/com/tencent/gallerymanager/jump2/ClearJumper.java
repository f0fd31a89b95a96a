/*
 * Calls jumpToMain, starts AlbumSlimmingActivity and then records report event 81441, in that
 * order, for every handled jump; the parameters reach only jumpToMain.
 */
package com.tencent.gallerymanager.jump2;

import android.app.Activity;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.jump.model.JumpParams;
import com.tencent.gallerymanager.ui.main.cleanup.AlbumSlimmingActivity;

public class ClearJumper extends JumpHandler {

    @Override
    public void handle(Activity activity, JumpParams param) {

        jumpToMain(activity,param);
        AlbumSlimmingActivity.start(activity);
        ReportFacade.reportEvent(81441);
    }

    @Override
    public String getName() {
        return "Clear";
    }
}
