/*
 * Calls jumpToMain, opens FlutterBridgeActivity with -1 and the fixed tag "community_main", then
 * records report event 85137; only jumpToMain reads the jump parameters.
 */
package com.tencent.gallerymanager.jump2;

import android.app.Activity;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.jump.model.JumpParams;
import com.tencent.gallerymanager.ui.main.moment.templatesquare.fluttermodule.FlutterBridgeActivity;

public class DrabeLorJumper extends JumpHandler {

    @Override
    void handle(Activity activity, JumpParams param) {
        jumpToMain(activity, param);
        FlutterBridgeActivity.start(activity, -1, "community_main");
        ReportFacade.reportEvent(85137);
    }

    @Override
    public String getName() {
        return "DrabeLor";
    }
}
