/*
 * Turns a pushed list of eight "title&&subTitle" strings into an EventTitleConfig and stores each
 * title and subtitle as a string in PrefStore. fetchData builds the config from the list.
 * onBusinessEvent receives it as configObj, fills its TaskState from the command, saves all
 * sixteen strings, then reports the command id. Each list position maps to one category, in this
 * order: place, festival, backup, unBackup, baby, group, scenery and local unBackup.
 */
package com.tencent.gallerymanager.eventtitle;

import MConch.Conch;

import android.text.TextUtils;

import com.tencent.gallerymanager.galrodor.convert.ConchConverter;
import com.tencent.gallerymanager.cloud.cmd.dispatch.GalroDorReporter;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.listener.BusinessEventListener;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.task.TaskState;
import com.tencent.gallerymanager.prefs.PrefStore;

import java.util.List;

public class EventTitleHandler implements BusinessEventListener {
    // Each entry holds "title&&subTitle"
    private void parseTitleParams(EventTitleConfig eventTitleConfig, List<String> paramsList) {
        // With fewer than eight entries nothing is parsed, and every title field keeps its initial
        // value.
        if (paramsList == null || paramsList.size() < 8) {
            return;
        }
        // Errors are caught here rather than in fetchData, so fields already assigned survive and
        // the caller still gets the object instead of null.
        try {
            String[] parts;
            // TextUtils.isEmpty is true for both null and "", so a blank entry leaves that
            // category's fields untouched while the other entries are still parsed.
            if (!TextUtils.isEmpty(paramsList.get(0))) {
                // split takes a regex, but "&" has no special meaning outside a character class.
                // For example, "Trip&&Your weekend" yields title "Trip" and subtitle "Your
                // weekend".
                parts = paramsList.get(0).split("&&");
                // split drops trailing empty strings, so "Trip&&" gives length 1 and is skipped.
                // "A&&B&&C" gives length 3; only "A" and "B" are used.
                if (parts != null && parts.length >= 2) {
                    eventTitleConfig.mPlaceTitle = parts[0];
                    eventTitleConfig.mPlaceSubTitle = parts[1];
                }
            }
            if (!TextUtils.isEmpty(paramsList.get(1))) {
                parts = paramsList.get(1).split("&&");
                if (parts != null && parts.length >= 2) {
                    eventTitleConfig.mFestivalTitle = parts[0];
                    eventTitleConfig.mFestivalSubTitle = parts[1];
                }
            }
            if (!TextUtils.isEmpty(paramsList.get(2))) {
                parts = paramsList.get(2).split("&&");
                if (parts != null && parts.length >= 2) {
                    eventTitleConfig.mBackupTitle = parts[0];
                    eventTitleConfig.mBackupSubTitle = parts[1];
                }
            }
            if (!TextUtils.isEmpty(paramsList.get(3))) {
                parts = paramsList.get(3).split("&&");
                if (parts != null && parts.length >= 2) {
                    eventTitleConfig.mUnBackupTitle = parts[0];
                    eventTitleConfig.mUnBackupSubTitle = parts[1];
                }
            }
            if (!TextUtils.isEmpty(paramsList.get(4))) {
                parts = paramsList.get(4).split("&&");
                if (parts != null && parts.length >= 2) {
                    eventTitleConfig.mBabyTitle = parts[0];
                    eventTitleConfig.mBabySubTitle = parts[1];
                }
            }
            if (!TextUtils.isEmpty(paramsList.get(5))) {
                parts = paramsList.get(5).split("&&");
                if (parts != null && parts.length >= 2) {
                    eventTitleConfig.mGroupTitle = parts[0];
                    eventTitleConfig.mGroupSubTitle = parts[1];
                }
            }
            if (!TextUtils.isEmpty(paramsList.get(6))) {
                parts = paramsList.get(6).split("&&");
                if (parts != null && parts.length >= 2) {
                    eventTitleConfig.mSceneryTitle = parts[0];
                    eventTitleConfig.mScenerySubTitle = parts[1];
                }
            }
            // Position 7 fills the local unBackup fields, which are stored under the keys
            // containing L_B.
            if (!TextUtils.isEmpty(paramsList.get(7))) {
                parts = paramsList.get(7).split("&&");
                if (parts != null && parts.length >= 2) {
                    eventTitleConfig.mLocalUnBackupTitle = parts[0];
                    eventTitleConfig.mLocalUnBackupSubTitle = parts[1];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveTitleParams(EventTitleConfig eventTitleConfig) {
        String placeTitleLog = "event.placeTitle = " + eventTitleConfig.mPlaceTitle;
        String placeSubTitleLog = "event.placeSubTitle = " + eventTitleConfig.mPlaceSubTitle;
        String festivalTitleLog = "event.festivalTitle = " + eventTitleConfig.mFestivalTitle;
        String festivalSubTitleLog = "event.festivalSubTitle = " + eventTitleConfig.mFestivalSubTitle;
        String backupTitleLog = "event.backupTitle = " + eventTitleConfig.mBackupTitle;
        String backupSubTitleLog = "event.backupSubTitle = " + eventTitleConfig.mBackupSubTitle;
        String unBackupTitleLog = "event.unBackupTitle = " + eventTitleConfig.mUnBackupTitle;
        String unBackupSubTitleLog = "event.unBackupSubTitle = " + eventTitleConfig.mUnBackupSubTitle;
        String babyTitleLog = "event.babyTitle = " + eventTitleConfig.mBabyTitle;
        String babySubTitleLog = "event.babySubTitle = " + eventTitleConfig.mBabySubTitle;
        String groupTitleLog = "event.groupTitle = " + eventTitleConfig.mGroupTitle;
        String groupSubTitleLog = "event.groupSubTitle = " + eventTitleConfig.mGroupSubTitle;
        String sceneryTitleLog = "event.sceneryTitle = " + eventTitleConfig.mSceneryTitle;
        String scenerySubTitleLog = "event.scenerySubTitle = " + eventTitleConfig.mScenerySubTitle;
        String localUnBackupTitleLog = "event.localUnBackupTitle = " + eventTitleConfig.mLocalUnBackupTitle;
        String localUnBackupSubTitleLog = "event.localUnBackupSubTitle = " + eventTitleConfig.mLocalUnBackupSubTitle;
        // Keys are paired, with one key for the title and one for the subtitle per category.
        // Readers elsewhere must use these exact strings.
        PrefStore.getInstance().putStringValue("C_M_T_M_P_T", eventTitleConfig.mPlaceTitle);
        PrefStore.getInstance().putStringValue("C_M_T_M_P_S_T", eventTitleConfig.mPlaceSubTitle);
        PrefStore.getInstance().putStringValue("C_M_T_M_F_T", eventTitleConfig.mFestivalTitle);
        PrefStore.getInstance().putStringValue("C_M_T_M_F_S_T", eventTitleConfig.mFestivalSubTitle);
        PrefStore.getInstance().putStringValue("C_M_T_M_B_T", eventTitleConfig.mBackupTitle);
        PrefStore.getInstance().putStringValue("C_M_T_M_B_S_T", eventTitleConfig.mBackupSubTitle);
        PrefStore.getInstance().putStringValue("C_M_T_M_U_B_T", eventTitleConfig.mUnBackupTitle);
        PrefStore.getInstance().putStringValue("C_M_T_M_U_B_S_T", eventTitleConfig.mUnBackupSubTitle);
        PrefStore.getInstance().putStringValue("C_M_T_M_BY_T", eventTitleConfig.mBabyTitle);
        PrefStore.getInstance().putStringValue("C_M_T_M_BY_S_T", eventTitleConfig.mBabySubTitle);
        PrefStore.getInstance().putStringValue("C_M_T_M_G_T", eventTitleConfig.mGroupTitle);
        PrefStore.getInstance().putStringValue("C_M_T_M_G_S_T", eventTitleConfig.mGroupSubTitle);
        PrefStore.getInstance().putStringValue("C_M_T_M_S_T", eventTitleConfig.mSceneryTitle);
        PrefStore.getInstance().putStringValue("C_M_T_M_S_S_T", eventTitleConfig.mScenerySubTitle);
        PrefStore.getInstance().putStringValue("C_M_T_M_L_B_T", eventTitleConfig.mLocalUnBackupTitle);
        PrefStore.getInstance().putStringValue("C_M_T_M_L_B_S_T", eventTitleConfig.mLocalUnBackupSubTitle);
    }

    @Override
    public void onBusinessEvent(int resultCode, Conch ocmd, Object configObj, long taskId, long galrodorEventId) {
        // Saving is skipped on a nonzero result code or a null object, leaving earlier stored
        // titles in place.
        if (resultCode != 0 || configObj == null) {
            return;
        }
        // The cast requires an EventTitleConfig, such as the one fetchData returns.
        EventTitleConfig eventTitleConfig = (EventTitleConfig) configObj;
        eventTitleConfig.mBaseResult = new TaskState();
        ConchConverter.fillModel(eventTitleConfig.mBaseResult, ocmd);
        saveTitleParams(eventTitleConfig);
        // Called only after all sixteen strings have been written.
        GalroDorReporter.reportFailure(ocmd.cmdId, 1);
    }

    @Override
    public Object fetchData(List<String> paramsList) {
        try {
            EventTitleConfig eventTitleConfig = new EventTitleConfig();
            // parseTitleParams handles its own exceptions, so a malformed entry yields a partly
            // filled config here rather than a null return.
            parseTitleParams(eventTitleConfig, paramsList);
            return eventTitleConfig;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
