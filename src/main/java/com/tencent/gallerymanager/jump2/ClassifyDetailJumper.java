/*
 * Opens a classification detail screen from a jump. It parses a numeric classify id and a numeric
 * type from the params, then launches the detail activity. The launch happens at once if
 * ClassifyManager reports ready, or 500 ms later if not. Afterwards it records a report item
 * chosen by type. Any exception during parsing or launching is caught, printed and ends the flow.
 */
package com.tencent.gallerymanager.jump2;

import android.app.Activity;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.classify.ClassifyManager;
import com.tencent.gallerymanager.jump.model.JumpParams;
import com.tencent.gallerymanager.ui.main.classification.ClassifyDetailSpanndActivity;

public class ClassifyDetailJumper extends JumpHandler {

    /**
     * Returns true only when both numbers parse and the type is 1, 1000, 1002 or 10000. The launch
     * is scheduled before the type is checked, so any other type still opens the screen but
     * returns false with no report. Example: itemtype "3" with type 1000 launches and reports
     * 81435.
     */
    private boolean openClassifyDetail(final Activity activity, JumpParams jumpParams) {
        try {
            // A missing or non-numeric value throws NumberFormatException, caught below, so
            // nothing is launched.
            final int classifyId = Integer.parseInt(jumpParams.getString("itemtype", ""));
            final int classifyType = Integer.parseInt(jumpParams.getString("", ""));
            final String classifyName = jumpParams.getString("name", "");

            // Only one delayed attempt is made; readiness is not checked again when the Runnable
            // runs.
            if (ClassifyManager.getInstance().isClassifyReady()) {
                ClassifyDetailSpanndActivity.launchFromOutside(activity, classifyId, classifyType, classifyName);
            } else {
                //相册等数据未加载，先等待
                AppManager.getInstance().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ClassifyDetailSpanndActivity.launchFromOutside(activity, classifyId, classifyType, classifyName);
                    }
                }, 500);
            }
            if (classifyType == 1) {
                ReportFacade.addItem(81437);
            } else if (classifyType == 1000) {
                ReportFacade.addItem(81435);
            } else if (classifyType == 1002) {
                ReportFacade.addItem(81436);
            } else if (classifyType == 10000) {
                ReportFacade.addItem(81438);
            } else {
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public void handle(Activity activity, JumpParams jumpParams) {
        jumpToMain(activity, jumpParams);
        openClassifyDetail(activity, jumpParams);
    }

    @Override
    public String getName() {
        return "PIClassify";
    }
}
