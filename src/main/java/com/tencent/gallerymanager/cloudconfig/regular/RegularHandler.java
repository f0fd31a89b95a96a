/*
 * Stores the first string of a cloud command in PrefStore under "COU_REG_STR". fetchData wraps the
 * list's first entry in a RegularResult. onBusinessEvent writes it when the command succeeded and
 * reports the command id. Unlike the other handlers here, it fills no TaskState from the Conch.
 */
package com.tencent.gallerymanager.cloudconfig.regular;

import MConch.Conch;

import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.listener.BusinessEventListener;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.cloud.cmd.dispatch.GalroDorReporter;

import java.util.List;

public class RegularHandler implements BusinessEventListener {
    private void applyResult(RegularResult regularResult) {
        PrefStore.getInstance().putString("COU_REG_STR", regularResult.regularString);
    }

    @Override
    public Object fetchData(List<String> list) {
        try {
            RegularResult regularResult = new RegularResult();
            parseResult(regularResult, list);
            return regularResult;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onBusinessEvent(int resultCode, Conch conch, Object data, long seqNo, long extra) {
        if (resultCode == 0 && data != null) {
            RegularResult regularResult = (RegularResult) data;
            applyResult(regularResult);
            String message = "regular:" + regularResult.regularString;
            GalroDorReporter.reportFailure(conch.cmdId, 1);
        }
    }

    private void parseResult(RegularResult regularResult, List<String> list) {
        // An empty or null list keeps the default empty string, which applyResult then stores.
        if (list != null && list.size() > 0) {
            regularResult.regularString = list.get(0);
        }
    }
}
