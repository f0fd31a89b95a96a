/*
 * Calls jumpToMain, opens FlutterBridgeActivity with a day-sign tag and -1, then records report
 * event 84922.
 */
package com.tencent.gallerymanager.jump2;

import android.app.Activity;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.jump.model.JumpParams;
import com.tencent.gallerymanager.ui.main.moment.templatesquare.fluttermodule.FlutterBridgeActivity;

public class DaySignJumper extends JumpHandler {
    @Override
    void handle(Activity activity, JumpParams param) {
        jumpToMain(activity, param);
        // The tag depends on comeFrom: "30003" selects "day_sign_shortcut", while any other value,
        // null included, selects "day_sign_push".
        FlutterBridgeActivity.start(activity, -1,
                "30003".equals(param.comeFrom) ?
                        "day_sign_shortcut" : "day_sign_push");
        ReportFacade.reportEvent(84922);
    }

    @Override
    public String getName() {
        return "DaySign";
    }
}
