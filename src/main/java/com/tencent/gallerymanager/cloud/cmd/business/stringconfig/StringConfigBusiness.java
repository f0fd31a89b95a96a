/*
 * Saves a cloud-sent string setting and announces the change. fetchData copies the first parameter
 * into a CmdStringResult. onBusinessEvent runs on retCode 0 with a non-null result: it fills a
 * TaskState from the Conch, writes the value to PrefStore and posts a TextEvent on the default
 * EventBus. It then reports execution result 1 for the command id.
 */
package com.tencent.gallerymanager.cloud.cmd.business.stringconfig;

import MConch.Conch;

import com.tencent.gallerymanager.galrodor.convert.ConchConverter;
import com.tencent.gallerymanager.cloud.cmd.dispatch.GalroDorReporter;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.listener.BusinessEventListener;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.task.TaskState;
import com.tencent.gallerymanager.event2.TextEvent;
import com.tencent.gallerymanager.prefs.PrefStore;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class StringConfigBusiness implements BusinessEventListener {

    @Override
    public void onBusinessEvent(int retCode, Conch conch, Object result, long firstTs, long lastTs) {
        if (0 == retCode) {
            if (null != result) {
                CmdStringResult r = (CmdStringResult) result;
                TaskState response = new TaskState();
                r.response = response;
                ConchConverter.fillModel(response, conch);
                saveAndNotify(r);
                GalroDorReporter.reportFailure(conch.cmdId, 1);
            }
        }
    }

    @Override
    public Object fetchData(List<String> results) {
        try {
            CmdStringResult result = new CmdStringResult();
            fillValue(result, results);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned only when building the result throws; onBusinessEvent ignores a null result.
        return null;
    }

    private void fillValue(CmdStringResult result, List<String> results) {
        if (null == results) {
            return;
        }
        if (results.size() < 1) {
            return;
        }
        // With a null or empty list the value stays null, and saveAndNotify still passes that null
        // to PrefStore and posts the event.
        result.value = String.valueOf(results.get(0));
    }

    private void saveAndNotify(CmdStringResult r) {
        PrefStore.getInstance().putString("C_C_S_F_OB", r.value);
        EventBus.getDefault().post(new TextEvent(5));
    }

}
