/*
 * Stores a cloud-sent string setting. fetchData copies the first parameter into a NotifyResult.
 * onBusinessEvent runs on retCode 0 with a non-null result: it attaches a TaskState filled from
 * the Conch, writes the value to PrefStore and reports execution result 1 for the command id.
 */
package com.tencent.gallerymanager.cloud.cmd.business.notify;

import MConch.Conch;

import com.tencent.gallerymanager.galrodor.convert.ConchConverter;
import com.tencent.gallerymanager.cloud.cmd.dispatch.GalroDorReporter;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.listener.BusinessEventListener;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.task.TaskState;
import com.tencent.gallerymanager.prefs.PrefStore;

import java.util.List;

public class NotifyBusiness implements BusinessEventListener {

    @Override
    public void onBusinessEvent(int retCode, Conch conch, Object result, long firstTs, long lastTs) {
        if (0 == retCode) {
            if (null != result) {
                NotifyResult r = (NotifyResult) result;
                TaskState response = new TaskState();
                r.response = response;
                ConchConverter.fillModel(response, conch);
                saveSetting(r);
                GalroDorReporter.reportFailure(conch.cmdId, 1);
            }
        }
    }

    @Override
    public Object fetchData(List<String> results) {
        try {
            NotifyResult result = new NotifyResult();
            fillValue(result, results);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned only when building the result throws; the null then reaches onBusinessEvent and
        // nothing is saved.
        return null;
    }

    private void fillValue(NotifyResult result, List<String> results) {
        if (null == results) {
            return;
        }
        if (results.size() < 1) {
            return;
        }
        // An empty list keeps the default "", which saveSetting still stores; a null element
        // becomes the text "null" through String.valueOf(Object).
        result.value = String.valueOf(results.get(0));
    }

    private void saveSetting(NotifyResult r) {
        PrefStore.getInstance().putString("C_S_D_U_N", r.value);
    }

}
