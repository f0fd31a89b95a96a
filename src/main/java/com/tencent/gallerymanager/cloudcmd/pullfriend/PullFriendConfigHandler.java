package com.tencent.gallerymanager.cloudcmd.pullfriend;

import MConch.Conch;

import android.text.TextUtils;

import com.tencent.gallerymanager.cloud.cmd.dispatch.GalroDorReporter;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.listener.BusinessEventListener;
import com.tencent.gallerymanager.prefs.PrefStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles cloud command 986 (pull friend config): keeps the delivered payload lines, one per line, under
 * "C_CMD_986_PULL_FRIEND" in PrefStore and reports the command as handled.
 */
public class PullFriendConfigHandler implements BusinessEventListener {

    public static final String PREF_KEY = "C_CMD_986_PULL_FRIEND";

    @Override
    public void onBusinessEvent(int retCode, Conch conch, Object data, long taskId, long bizType) {
        // data is null when there was no payload, so a failed pull changes nothing.
        if (retCode == 0 && data != null) {
            @SuppressWarnings("unchecked")
            ArrayList<String> lines = (ArrayList<String>) data;
            PrefStore.getInstance().putString(PREF_KEY, TextUtils.join("\n", lines));
            if (conch != null) {
                GalroDorReporter.reportFailure(conch.cmdId, 1);
            }
        }
    }

    @Override
    public Object fetchData(List<String> list) {
        return list == null ? null : new ArrayList<>(list);
    }
}
