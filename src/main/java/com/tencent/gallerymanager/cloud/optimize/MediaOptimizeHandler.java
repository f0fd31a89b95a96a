/*
 * Reads two threshold integers from the cloud config list into a MediaOptimizeConfig and, on an
 * event with result 0, stores them in PrefStore, calls ReportWindowChecker.runIfInWindow and
 * reports the command id.
 */
package com.tencent.gallerymanager.cloud.optimize;

import MConch.Conch;

import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.listener.BusinessEventListener;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.task.TaskState;
import com.tencent.gallerymanager.galrodor.convert.ConchConverter;
import com.tencent.gallerymanager.cloud.cmd.dispatch.GalroDorReporter;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.v.timewindow.ReportWindowChecker;

import java.util.List;

public class MediaOptimizeHandler implements BusinessEventListener {
    private void parseConfig(MediaOptimizeConfig config, List<String> list) {
        // With fewer than two entries nothing is parsed, so a config with both thresholds at 0 is
        // returned and later saved as 0.
        if (list == null || list.size() < 2) {
            return;
        }
        String srT = list.get(0);
        String spT = list.get(1);
        // If the first value is not a number both stay 0; if only the second fails, srThreshold is
        // already set. Either way the exception reaches fetchData, which returns null.
        config.srThreshold = Integer.parseInt(srT);
        config.spThreshold = Integer.parseInt(spT);
    }

    private void saveConfig(MediaOptimizeConfig config) {
        PrefStore.getInstance().putInt("A_MO_SR_T", config.srThreshold);
        PrefStore.getInstance().putInt("A_MO_SP_T", config.spThreshold);
        // Called only after both thresholds are written, on every save.
        new ReportWindowChecker().runIfInWindow();
    }

    @Override
    public void onBusinessEvent(int business, Conch conch, Object object, long handleTime, long uniqueKey) {
        if (business != 0 || object == null) {
            return;
        }
        MediaOptimizeConfig config = (MediaOptimizeConfig) object;
        TaskState baseResult = new TaskState();
        ConchConverter.fillModel(baseResult, conch);
        config.baseResult = baseResult;
        saveConfig(config);
        GalroDorReporter.reportFailure(conch.cmdId, 1);
    }

    @Override
    public Object fetchData(List<String> list) {
        try {
            MediaOptimizeConfig config = new MediaOptimizeConfig();
            parseConfig(config, list);
            return config;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
