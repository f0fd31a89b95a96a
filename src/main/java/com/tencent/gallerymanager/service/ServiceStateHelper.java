/*
 * Reports every process state change to DataReporter; for any state other than 1 it also runs the
 * due cloud config pull, a friend pull and a non-forced backup scan, then adds report item 81551.
 */
package com.tencent.gallerymanager.service;

import com.tencent.gallerymanager.analytics.report.DataReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.autobackup.AutoBackupManager;
import com.tencent.gallerymanager.cloudcmd.pullfriend.PullFriendManager;

public class ServiceStateHelper {
    public static void onProcessStateChanged(int i) {
        DataReporter.getInstance().report(i);
        if (i != 1) {
            ConfigUpdateManager.pullCloudConfigIfDue();
            PullFriendManager.tryPullFriend();
            AutoBackupManager.getInstance().requestScan(false);
            ReportFacade.addItem(81551);
        }
    }
}
