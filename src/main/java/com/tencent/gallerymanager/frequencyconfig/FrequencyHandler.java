/*
 * Turns a cloud-control push into one stored integer. fetchData parses the string list into a
 * FrequencyData. Then onBusinessEvent, given a zero error code and that non-null result, fills the
 * result's task state from the request, writes the frequency to PrefStore and reports the command
 * id through GalroDorReporter.
 */
package com.tencent.gallerymanager.frequencyconfig;

import MConch.Conch;

import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.listener.BusinessEventListener;
import com.tencent.gallerymanager.galrodor.convert.ConchConverter;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.task.TaskState;
import com.tencent.gallerymanager.cloud.cmd.dispatch.GalroDorReporter;
import com.tencent.gallerymanager.prefs.PrefStore;

import java.util.List;

public class FrequencyHandler implements BusinessEventListener {
    @Override
    public Object fetchData(List<String> list) {
        try {
            FrequencyData configData = new FrequencyData();
            parseConfig(configData, list); // 解析云控参数
            return configData;
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse failure, such as a non-numeric first value, yields null, so
            // onBusinessEvent saves nothing.
            return null;
        }
    }

    @Override
    public void onBusinessEvent(int ecode, Conch request, Object res, long logId, long seq) {
        if (ecode == 0 && res != null) {
            // res is expected to be the FrequencyData built by fetchData; any other type makes
            // this cast throw ClassCastException.
            FrequencyData configData = (FrequencyData) res;
            configData.config = new TaskState();
            ConchConverter.fillModel(configData.config, request);
            saveConfig(configData);
            GalroDorReporter.reportFailure(request.cmdId, 1);
        }
    }

    /**
     * 解析云控参数
     **/
    private void parseConfig(FrequencyData configData, List<String> list) {
        // A null or empty list leaves frequency at 0, and onBusinessEvent still saves that 0.
        if (list == null || list.size() < 1) {
            return;
        }
        int index = 0;
        // Only the first value is read, so ["30", "x"] stores 30 and extra values are ignored.
        configData.frequency = Integer.parseInt(list.get(index++));

    }

    /**
     * 保存配置
     **/
    private void saveConfig(FrequencyData configData) {

        PrefStore.getInstance().putInt("C_C_G_F_TIME_B", configData.frequency);
    }

}
