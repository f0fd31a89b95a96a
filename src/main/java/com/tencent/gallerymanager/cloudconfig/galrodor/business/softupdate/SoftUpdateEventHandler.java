/*
 * Converts a soft-update business event into a Callback2 result. A nonzero retCode is forwarded
 * with no data, and a missing payload becomes code 1005. A SoftUpdateInfo payload is wrapped,
 * together with the Conch time control and tips, as result 0. Failures other than 1006 are
 * reported to GalroDorReporter.
 */
package com.tencent.gallerymanager.cloudconfig.galrodor.business.softupdate;

import MConch.Conch;
import MConch.SoftUpdateInfo;

import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.listener.BusinessEventListener;
import com.tencent.gallerymanager.cloud.cmd.dispatch.GalroDorReporter;

import java.util.List;

public class SoftUpdateEventHandler implements BusinessEventListener {

    private Callback2 listener;

    public SoftUpdateEventHandler(Callback2 listener) {
        this.listener = listener;
    }

    @Override
    public Object fetchData(List<String> dependencies) {
        // No dependency data is supplied: this always returns null.
        return null;
    }

    @Override
    public void onBusinessEvent(final int retCode, Conch conch, Object businessObj,
                                long taskId, long bizType) {
        String msg = "onObjectBusinessEvent() retCode:taskId = " + retCode + ":" + taskId;
        if (retCode != 0) {
            if (listener != null) {
                listener.onResult(retCode, null);
            }
            // 1006 is passed on but not reported, and SoftUpdateChecker treats it as no update.
            if (retCode != 1006) {
                GalroDorReporter.reportFailure(200, 2);
            }
            return;
        }

        // businessObj must be a SoftUpdateInfo or null. Any other type throws ClassCastException
        // here.
        SoftUpdateInfo objModelConmmand = (SoftUpdateInfo) businessObj;
        if (objModelConmmand == null) {
            if (listener != null) {
                listener.onResult(1005, null);
            }
            GalroDorReporter.reportFailure(200, 2);
            return;
        }

        SoftUpdateResult result = new SoftUpdateResult();
        result.info = objModelConmmand;
        // Without a Conch, timeCtrl and tips stay null, which leaves askType at 0 downstream.
        if (conch != null) {
            result.timeCtrl = conch.time;
            result.tips = conch.tips;

            msg = "galroDorSoftUpdate.tips = " + result.tips;

        }

        if (listener != null) {
            listener.onResult(0, result);
        }
    }

    public interface Callback2 {
        void onResult(int result, SoftUpdateResult galroDorSoftUpdate);
    }
}
