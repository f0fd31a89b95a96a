/*
 * Takes the first string of a pushed list as an invite code and stores it in PrefStore under
 * "home_invited_code". fetchData wraps the string in an InviteCode, and onBusinessEvent saves it
 * and reports the command id.
 */
package com.tencent.gallerymanager.invite;

import MConch.Conch;

import com.tencent.gallerymanager.cloud.cmd.dispatch.GalroDorReporter;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.listener.BusinessEventListener;
import com.tencent.gallerymanager.prefs.PrefStore;

import java.util.List;

public final class InviteCodeHandler implements BusinessEventListener {
    private final void parseCode(InviteCode inviteCode, List<String> list) {
        // A null or empty list leaves the code as "", and "" is what gets saved.
        if (list == null || list.isEmpty()) {
            return;
        }
        // Only the first entry is used; any further entries are ignored.
        inviteCode.setCode(list.get(0));
    }

    private final void saveCode(InviteCode inviteCode) {
        PrefStore.getInstance().putStringValue("home_invited_code", inviteCode.getCode());
    }

    @Override
    public void onBusinessEvent(int resultCode, Conch conch, Object resp, long taskId, long galrodorEventId) {
        // Only the result code is checked here, and resp is then cast to InviteCode, such as the
        // object fetchData returns.
        if (resultCode != 0) {
            return;
        }
        InviteCode inviteCode = (InviteCode) resp;
        saveCode(inviteCode);
        String logLine = "regular:" + inviteCode.getCode();
        // Reports the command id with the constant 1 after the code is saved.
        GalroDorReporter.reportFailure(conch.cmdId, 1);
    }

    @Override
    public Object fetchData(List<String> params) {
        try {
            InviteCode inviteCode = new InviteCode();
            parseCode(inviteCode, params);
            return inviteCode;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
