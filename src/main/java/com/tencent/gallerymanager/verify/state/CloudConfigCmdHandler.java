/*
 * Handles a cloud-config command in two steps. fetchData parses the first parameter as an integer
 * into a ValueHolder. onBusinessEvent then stores that value in PrefStore, runs
 * ReportWindowChecker and passes the command id and 1 to GalroDorReporter.
 */
package com.tencent.gallerymanager.verify.state;

import MConch.Conch;

import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.listener.BusinessEventListener;
import com.tencent.gallerymanager.cloud.cmd.dispatch.GalroDorReporter;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.v.timewindow.ReportWindowChecker;

import java.util.List;

public final class CloudConfigCmdHandler implements BusinessEventListener {

    private final void fillParams(final ValueHolder stateHolder, final List<String> paramList) {
        // A null or empty list leaves the holder at 0. A non-numeric first entry throws
        // NumberFormatException, which fetchData catches and turns into null.
        if (paramList == null || paramList.isEmpty()) {
            return;
        }
        stateHolder.setValue(Integer.parseInt(paramList.get(0)));
    }

    private final void saveAndReport(final ValueHolder stateHolder) {
        PrefStore.getInstance().putInt("C_C_P_A_S", stateHolder.getValue());
        new ReportWindowChecker().runIfInWindow();
    }

    @Override
    public void onBusinessEvent(final int retCode, final Conch conch, final Object details,
                                final long userTime, final long bId) {
        // details must be a ValueHolder, the type fetchData returns; any other type throws
        // ClassCastException.
        if (retCode != 0 || details == null) {
            return;
        }
        saveAndReport((ValueHolder) details);
        GalroDorReporter.reportFailure(conch.cmdId, 1);
    }

    @Override
    public Object fetchData(final List<String> paramList) {
        try {
            ValueHolder stateHolder = new ValueHolder();
            fillParams(stateHolder, paramList);
            return stateHolder;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }
}
