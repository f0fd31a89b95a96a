/*
 * Applies a cloud command's on/off value to deep screenshots. fetchData parses the first parameter
 * into a CmdBoolResult. onBusinessEvent receives that object on retCode 0, attaches a TaskState
 * filled from the Conch, sets the watcher flag and reports execution result 1 for the command id.
 * A non-zero retCode or a null result changes nothing.
 */
package com.tencent.gallerymanager.cloud.cmd.business.boolconfig;

import MConch.Conch;

import com.tencent.gallerymanager.cloud.cmd.business.stringconfig.StringConfigBusiness;
import com.tencent.gallerymanager.galrodor.convert.ConchConverter;
import com.tencent.gallerymanager.cloud.cmd.dispatch.GalroDorReporter;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.listener.BusinessEventListener;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.task.TaskState;
import com.tencent.gallerymanager.service.ScreenShotService;
import com.tencent.gallerymanager.service.screenshot.ScreenshotWatcher;
import com.tencent.gallerymanager.ui.main.screenshotfloatwindow.guide.AccessHelper;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.List;

public class BoolConfigBusiness implements BusinessEventListener {

    private static final String TAG = StringConfigBusiness.class.getSimpleName();

    @Override
    public void onBusinessEvent(int retCode, Conch conch, Object result, long firstTs, long lastTs) {
        if (0 == retCode) {
            if (null != result) {
                CmdBoolResult r = (CmdBoolResult) result;
                TaskState response = new TaskState();
                r.response = response;
                ConchConverter.fillModel(response, conch);
                applyScreenShotSetting(r);
                // Reads the params saved under this cmdId before reporting; if none were saved,
                // the report is skipped.
                GalroDorReporter.reportFailure(conch.cmdId, 1);
            }
        }
    }

    @Override
    public Object fetchData(List<String> results) {
        try {
            CmdBoolResult result = new CmdBoolResult();
            fillValue(result, results);
            return result;
        } catch (Exception e) {
            String s = "e = " + e.getMessage();
        }
        // Reached only after an exception, such as NumberFormatException from a non-numeric first
        // parameter; onBusinessEvent ignores the null.
        return null;
    }

    private void fillValue(CmdBoolResult result, List<String> results) {
        if (null == results) {
            return;
        }
        if (results.size() < 1) {
            return;
        }
        // Only an exact 1 enables: "1" gives true, "0" or "2" give false, and a null or empty list
        // keeps the default false.
        result.enabled = Integer.valueOf(results.get(0)) == 1;
    }

    private void applyScreenShotSetting(CmdBoolResult r) {
        ScreenshotWatcher.setDeepScreenshotOn(r.enabled);
        // The service is started or stopped only while the float window is open, and it follows
        // isScreenshotOn() rather than r.enabled directly.
        if (AccessHelper.isFloatWindowOpen()) {
            if (ScreenshotWatcher.isScreenshotOn()) {
                ScreenShotService.startScreenShot(AppContextHolder.context);
            } else {
                ScreenShotService.stopScreenShot(AppContextHolder.context);
            }
        }
    }

}
