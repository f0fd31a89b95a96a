/*
 * Sends analytics items for timeline use. One method reports a feature opcode at most once per
 * calendar day, keeping the last report time in preferences. Two other methods map a folder path
 * to a category item, testing the categories in a fixed order.
 */
package com.tencent.gallerymanager.ui.main.timeline;

import android.text.TextUtils;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.babyalbum.data.feed.DateFormatter;
import com.tencent.gallerymanager.model.FolderInfo;
import com.tencent.gallerymanager.prefs.PrefStore;

public class TimelineReporter {

    /**
     * Reports only when the current time is later than the stored time and falls on a different
     * formatted day. On a first call the stored time reads as 0. The key is shared by all opcodes,
     * so reporting one opcode today suppresses every other opcode until the day changes.
     */
    public static void reportFirstUse(int opcode) {
        long lastUseDate = PrefStore.getInstance().getLong("user_first_use_fun_date", 0);
        String lastUseDay = DateFormatter.formatDate(lastUseDate);
        long current = System.currentTimeMillis();
        if (current > lastUseDate) {
            String currentDay = DateFormatter.formatDate(current);
            // For example, a stored time of 23:50 and a current time of 00:10 the next day give
            // different days, so the opcode is reported and the new time is stored. If the clock
            // is set back before the stored time, no report is made.
            if (!currentDay.equals(lastUseDay)) {
                //是首次使用，上报
                ReportFacade.addItem(opcode);
                //更新存储”首次使用功能时间“为当前
                PrefStore.getInstance().putLong("user_first_use_fun_date", current);

                String logMsg = "is first need report:" + opcode;
                return;
            }
        }
        String logMsg = "not first no need report:" + opcode;
    }

    /**
     * Reports the category of the folder at the given path.
     */
    public static void reportFolderEvent(String path) {
        if(TextUtils.isEmpty(path)){
            return ;
        }
        // A throwaway FolderInfo with only its path set is used to classify the folder.
        FolderInfo fo = new FolderInfo();
        fo.path = path;
        // When a path matches more than one test, the first match wins, so the order of these
        // branches decides the item.
        if (fo.isWeiXin()) {
            ReportFacade.addItem(80210);
        } else if (fo.isCamera()) {
            ReportFacade.addItem(80202);
        } else if (fo.isDownload()) {
            ReportFacade.addItem(80204);
        } else if (fo.isPicMessage()) {
            ReportFacade.addItem(80206);
        } else if (fo.isScreenShot()) {
            ReportFacade.addItem(80214);
        } else if (fo.isQQ()) {
            ReportFacade.addItem(80208);
        } else if (fo.isPicStore()) {
            ReportFacade.addItem(80212);
        } else {
            ReportFacade.addItem(80216);
        }
    }

    /**
     * Reports the category of the folder at the given path; camera folders have no own item.
     */
    public static void reportFolderEventSimple(String path) {
        if(TextUtils.isEmpty(path)){
            return ;
        }
        // Uses the same order as reportFolderEvent but without the camera test, so camera paths
        // fall through to the later tests or to the final else.
        FolderInfo fo = new FolderInfo();
        fo.path = path;
        if (fo.isWeiXin()) {
            ReportFacade.addItem(80209);
        }
        else if (fo.isDownload()) {
            ReportFacade.addItem(80203);
        } else if (fo.isPicMessage()) {
            ReportFacade.addItem(80205);
        } else if (fo.isScreenShot()) {
            ReportFacade.addItem(80213);
        } else if (fo.isQQ()) {
            ReportFacade.addItem(80207);
        } else if (fo.isPicStore()) {
            ReportFacade.addItem(80211);
        } else {
            ReportFacade.addItem(80215);
        }
    }
}
