/*
 * Handles one cloud-config item whose first parameter is an integer switch. fetchData parses that
 * string into a SwitchState, which keeps its default of 2 when the list is empty and is returned
 * as null when parsing throws. onBusinessEvent then, for result 0 and a non-null object, stores
 * the value under PR_LO_IO and passes the command id with 1 to GalroDorReporter.reportFailure.
 */
package com.tencent.gallerymanager.ui.main.payment.galrodor;

import MConch.Conch;

import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.listener.BusinessEventListener;
import com.tencent.gallerymanager.cloud.cmd.dispatch.GalroDorReporter;
import com.tencent.gallerymanager.prefs.PrefStore;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class SwitchHandler implements BusinessEventListener {

    public static final class SwitchState {
        /**
         * This default of 2 is what gets stored when the parameter list is empty.
         */
        private int value = 2;

        public final int getValue() {
            return this.value;
        }

        public final void setValue(int value) {
            this.value = value;
        }
    }

    private final void parseConfig(SwitchState switchState, List<String> list) {
        if (list != null && !list.isEmpty()) {
            int args = list.size();
            if (args >= 0) {
                String value = list.get(0);
                String message = "PositionSwitch=" + value;
                // A non-numeric value throws NumberFormatException, which fetchData catches and
                // turns into null, so nothing is saved.
                switchState.setValue(Integer.parseInt(value));
            }
        }
    }

    private final void savePrLoIo(SwitchState switchState) {
        if (switchState != null) {
            PrefStore.getInstance().putInt("PR_LO_IO", switchState.getValue());
        }
    }

    @Override
    public void onBusinessEvent(int result, Conch conch, Object obj, long taskId, long taskSeqno) {
        Intrinsics.checkNotNullParameter(conch, "conch");
        if (result == 0) {
            // obj is expected to be the object fetchData returned; a null skips both saving and
            // reporting.
            SwitchState switchState = (SwitchState) obj;
            if (obj != null) {
                savePrLoIo(switchState);
                GalroDorReporter.reportFailure(conch.cmdId, 1);
            }
        }
    }

    @Override
    public Object fetchData(List<String> list) {
        Intrinsics.checkNotNullParameter(list, "params");
        try {
            SwitchState switchState = new SwitchState();
            parseConfig(switchState, list);
            return switchState;
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }
}
