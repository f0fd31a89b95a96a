/*
 * Same flow as the switch handler, for a head id. fetchData parses the first parameter as an
 * integer into a VipHead, and onBusinessEvent, on result 0 with a non-null object, stores it under
 * VIP_HEAD_ID and passes the command id with 1 to GalroDorReporter.reportFailure.
 */
package com.tencent.gallerymanager.ui.main.payment.galrodor;

import MConch.Conch;

import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.listener.BusinessEventListener;
import com.tencent.gallerymanager.cloud.cmd.dispatch.GalroDorReporter;
import com.tencent.gallerymanager.prefs.PrefStore;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class VipHeadHandler implements BusinessEventListener {

    public static final class VipHead {
        /**
         * Defaults to 0, which is what gets stored when the parameter list is empty.
         */
        private int value;

        public final int getValue() {
            return this.value;
        }

        public final void setValue(int value) {
            this.value = value;
        }
    }

    private final void parseConfig(VipHead head, List<String> list) {
        if (list != null && !list.isEmpty()) {
            int args = list.size();
            if (args >= 0) {
                String value = list.get(0);
                String message = "PositionSwitch=" + value;
                // A non-numeric value throws, and fetchData then returns null instead of a
                // VipHead.
                head.setValue(Integer.parseInt(value));
            }
        }
    }

    private final void saveVipHeadId(VipHead head) {
        if (head != null) {
            PrefStore.getInstance().putInt("VIP_HEAD_ID", head.getValue());
        }
    }

    @Override
    public void onBusinessEvent(int result, Conch conch, Object obj, long taskId, long taskSeqno) {
        Intrinsics.checkNotNullParameter(conch, "conch");
        if (result == 0) {
            // A null obj passes the cast and skips saving; any non-VipHead object would throw
            // ClassCastException here.
            VipHead head = (VipHead) obj;
            if (obj != null) {
                saveVipHeadId(head);
                GalroDorReporter.reportFailure(conch.cmdId, 1);
            }
        }
    }

    @Override
    public Object fetchData(List<String> list) {
        Intrinsics.checkNotNullParameter(list, "params");
        try {
            VipHead head = new VipHead();
            parseConfig(head, list);
            return head;
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }
}
