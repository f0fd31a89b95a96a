/*
 * Turns a pushed list of ten numeric strings into an EventMinPhotoConfig and persists each value
 * to PrefStore, where MinPhotoConfig reads it back. fetchData parses the list into a new config
 * object. onBusinessEvent then takes that object as configObj, records the command result in a
 * fresh TaskState, writes every value and reports the command id.
 */
package com.tencent.gallerymanager.eventcount;

import MConch.Conch;

import com.tencent.gallerymanager.galrodor.convert.ConchConverter;
import com.tencent.gallerymanager.cloud.cmd.dispatch.GalroDorReporter;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.listener.BusinessEventListener;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.task.TaskState;
import com.tencent.gallerymanager.prefs.PrefStore;

import java.util.List;

public class MinPhotoConfigHandler implements BusinessEventListener {

    private void parseCountParams(EventMinPhotoConfig eventMinPhotoConfig, List<String> paramsList) {
        // A list with fewer than ten entries is ignored without error, so the returned object
        // keeps whatever values a new EventMinPhotoConfig starts with.
        if (paramsList == null || paramsList.size() < 10) {
            return;
        }
        // Positions are fixed. For example, ["8","12",...] sets place to 8 and festival to 12. A
        // non-numeric entry throws NumberFormatException, which fetchData catches before returning
        // null, so a half-filled object never escapes.
        eventMinPhotoConfig.mPlaceMinPhotoCount = Integer.parseInt(paramsList.get(0));
        eventMinPhotoConfig.mFestivalMinPhotoCount = Integer.parseInt(paramsList.get(1));
        // Integer.valueOf returns a boxed Integer that is auto-unboxed into the field. It parses
        // the same way as parseInt above.
        eventMinPhotoConfig.mBackupMinPhotoCount = Integer.valueOf(paramsList.get(2));
        eventMinPhotoConfig.mUnBackupMinPhotoCount = Integer.valueOf(paramsList.get(3));
        eventMinPhotoConfig.mBabyMinPhotoCount = Integer.valueOf(paramsList.get(4));
        eventMinPhotoConfig.mGroupMinPhotoCount = Integer.valueOf(paramsList.get(5));
        eventMinPhotoConfig.mSceneryMinPhotoCount = Integer.valueOf(paramsList.get(6));
        eventMinPhotoConfig.mLocalBackupMinPhotoCount = Integer.valueOf(paramsList.get(7));
        eventMinPhotoConfig.mMinCapacity = Integer.valueOf(paramsList.get(8));
        eventMinPhotoConfig.mCallGalroDorInterval = Integer.valueOf(paramsList.get(9));
    }

    private void saveCountParams(EventMinPhotoConfig eventMinPhotoConfig) {
        String placeLog = "event.placeMinPhotoCount = " + eventMinPhotoConfig.mPlaceMinPhotoCount;
        String festivalLog = "event.festivalMinPhotoCount = " + eventMinPhotoConfig.mFestivalMinPhotoCount;
        String backupLog = "event.backupMinPhotoCount = " + eventMinPhotoConfig.mBackupMinPhotoCount;
        String unBackupLog = "event.unBackupMinPhotoCount = " + eventMinPhotoConfig.mUnBackupMinPhotoCount;
        String babyLog = "event.babyMinPhotoCount = " + eventMinPhotoConfig.mBabyMinPhotoCount;
        String groupLog = "event.groupMinPhotoCount = " + eventMinPhotoConfig.mGroupMinPhotoCount;
        String sceneryLog = "event.sceneryMinPhotoCount = " + eventMinPhotoConfig.mSceneryMinPhotoCount;
        String localBackupLog = "event.localBackupMinPhotoCount = " + eventMinPhotoConfig.mLocalBackupMinPhotoCount;
        String minCapacityLog = "event.minCapacity = " + eventMinPhotoConfig.mMinCapacity;
        String intervalLog = "event.callGalroDorInterval = " + eventMinPhotoConfig.mCallGalroDorInterval;
        // These keys must stay identical to the ones in MinPhotoConfig, or the getters keep
        // returning their defaults. Every field is written, including ones left unparsed by a
        // short list.
        PrefStore.getInstance().putIntValue("C_M_M_C_P", eventMinPhotoConfig.mPlaceMinPhotoCount);
        PrefStore.getInstance().putIntValue("C_M_M_C_F", eventMinPhotoConfig.mFestivalMinPhotoCount);
        PrefStore.getInstance().putIntValue("C_M_M_C_B", eventMinPhotoConfig.mBackupMinPhotoCount);
        PrefStore.getInstance().putIntValue("C_M_M_C_U_B", eventMinPhotoConfig.mUnBackupMinPhotoCount);
        PrefStore.getInstance().putIntValue("C_M_M_C_BY", eventMinPhotoConfig.mBabyMinPhotoCount);
        PrefStore.getInstance().putIntValue("C_M_M_C_G", eventMinPhotoConfig.mGroupMinPhotoCount);
        PrefStore.getInstance().putIntValue("C_M_M_C_S", eventMinPhotoConfig.mSceneryMinPhotoCount);
        PrefStore.getInstance().putIntValue("C_M_M_C_L_U_B", eventMinPhotoConfig.mLocalBackupMinPhotoCount);
        PrefStore.getInstance().putIntValue("C_M_M_CP", eventMinPhotoConfig.mMinCapacity);
        PrefStore.getInstance().putIntValue("C_M_C_C_C_I", eventMinPhotoConfig.mCallGalroDorInterval);
    }

    @Override
    public void onBusinessEvent(int resultCode, Conch ocmd, Object configObj, long taskId, long galrodorEventId) {
        // A nonzero result code or a missing config object skips saving, so previously stored
        // values stay in effect.
        if (resultCode != 0 || configObj == null) {
            return;
        }
        // The cast requires configObj to be an EventMinPhotoConfig, such as the object fetchData
        // returns.
        EventMinPhotoConfig eventMinPhotoConfig = (EventMinPhotoConfig) configObj;
        eventMinPhotoConfig.mBaseResult = new TaskState();
        // mBaseResult is filled from the command before saving; saveCountParams itself does not
        // read it.
        ConchConverter.fillModel(eventMinPhotoConfig.mBaseResult, ocmd);
        saveCountParams(eventMinPhotoConfig);
        // Runs only after all ten values are stored, passing the command id with the constant 1.
        GalroDorReporter.reportFailure(ocmd.cmdId, 1);
    }

    @Override
    public Object fetchData(List<String> paramsList) {
        try {
            EventMinPhotoConfig eventMinPhotoConfig = new EventMinPhotoConfig();
            parseCountParams(eventMinPhotoConfig, paramsList);
            return eventMinPhotoConfig;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
