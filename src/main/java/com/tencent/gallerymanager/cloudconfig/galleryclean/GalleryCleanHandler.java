/*
 * Reads ten numeric cleaning parameters from a cloud command and stores each in PrefStore under
 * its own key. fetchData parses the string list into a GalleryCleanResult. onBusinessEvent
 * receives that object, attaches a TaskState filled from the Conch, writes every value and reports
 * the command id. A non-numeric entry makes fetchData return null, and the event then stores
 * nothing.
 */
package com.tencent.gallerymanager.cloudconfig.galleryclean;

import MConch.Conch;

import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.listener.BusinessEventListener;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.task.TaskState;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.galrodor.convert.ConchConverter;
import com.tencent.gallerymanager.cloud.cmd.dispatch.GalroDorReporter;

import java.util.List;

public class GalleryCleanHandler implements BusinessEventListener {
    /**
     * Writes all ten fields unconditionally, so any field parseResult did not set is stored with
     * whatever value GalleryCleanResult holds by default.
     */
    private void applyResult(GalleryCleanResult galleryCleanResult) {
        PrefStore.getInstance().putInt("C_C_G_C_COUNT", galleryCleanResult.cleanCount);
        PrefStore.getInstance().putInt("C_C_G_F_TIME", galleryCleanResult.filterTime);
        PrefStore.getInstance().putInt("C_C_G_S_PIXEL", galleryCleanResult.similarPixel);
        PrefStore.getInstance().putInt("C_C_G_P_QUALITY", galleryCleanResult.photoQuality);
        PrefStore.getInstance().putInt("C_C_G_M_C_COUNT", galleryCleanResult.maxCleanCount);
        PrefStore.getInstance().putInt("C_C_G_S_THRESHOLD", galleryCleanResult.similarThreshold);
        PrefStore.getInstance().putInt("C_C_G_S_B_TIME", galleryCleanResult.scanBeginTime);
        PrefStore.getInstance().putInt("C_C_G_S_E_TIME", galleryCleanResult.scanEndTime);
        PrefStore.getInstance().putInt("C_C_G_B_M_COUNT", galleryCleanResult.batchMaxCount);
        PrefStore.getInstance().putInt("C_C_G_P_A_C_C", galleryCleanResult.autoCleanCount);
    }

    private void parseResult(GalleryCleanResult galleryCleanResult, List<String> list) {
        // Entries are positional, from cleanCount at index 0 to autoCleanCount at index 9, and
        // entries past index 9 are ignored. With fewer than ten entries nothing is parsed. Integer
        // parsing throws NumberFormatException on text such as "" or "12a", and that exception
        // propagates to fetchData.
        if (list != null && list.size() >= 10) {
            galleryCleanResult.cleanCount = Integer.parseInt(list.get(0));
            galleryCleanResult.filterTime = Integer.valueOf(list.get(1));
            galleryCleanResult.similarPixel = Integer.valueOf(list.get(2));
            galleryCleanResult.photoQuality = Integer.valueOf(list.get(3));
            galleryCleanResult.maxCleanCount = Integer.valueOf(list.get(4));
            galleryCleanResult.similarThreshold = Integer.valueOf(list.get(5));
            galleryCleanResult.scanBeginTime = Integer.valueOf(list.get(6));
            galleryCleanResult.scanEndTime = Integer.valueOf(list.get(7));
            galleryCleanResult.batchMaxCount = Integer.valueOf(list.get(8));
            galleryCleanResult.autoCleanCount = Integer.valueOf(list.get(9));
        }
    }

    @Override
    public void onBusinessEvent(int resultCode, Conch conch, Object data, long seqNo, long extra) {
        // Skips failed commands and null data. The cast assumes data is the GalleryCleanResult
        // returned by fetchData.
        if (resultCode == 0 && data != null) {
            GalleryCleanResult galleryCleanResult = (GalleryCleanResult) data;
            galleryCleanResult.config = new TaskState();
            ConchConverter.fillModel(galleryCleanResult.config, conch);
            applyResult(galleryCleanResult);
            GalroDorReporter.reportFailure(conch.cmdId, 1);
        }
    }

    @Override
    public Object fetchData(List<String> list) {
        try {
            GalleryCleanResult galleryCleanResult = new GalleryCleanResult();
            parseResult(galleryCleanResult, list);
            return galleryCleanResult;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
