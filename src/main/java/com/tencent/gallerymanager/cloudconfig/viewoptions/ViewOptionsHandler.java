/*
 * Reads three view-option values from a cloud response and stores them in PrefStore. fetchData
 * maps the response positions into a ViewOptionsInfo. On return code 0, onBusinessEvent fills its
 * task state, saves the values and reports the command id.
 */
package com.tencent.gallerymanager.cloudconfig.viewoptions;

import MConch.Conch;

import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.listener.BusinessEventListener;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.task.TaskState;
import com.tencent.gallerymanager.galrodor.convert.ConchConverter;
import com.tencent.gallerymanager.cloud.cmd.dispatch.GalroDorReporter;
import com.tencent.gallerymanager.prefs.PrefStore;

import java.util.List;

/**
 * 处理查看选项配置
 */
public class ViewOptionsHandler implements BusinessEventListener {

    private void parseValues(ViewOptionsInfo info, List<String> response) {

        // With fewer than three entries the defaults false, 0 and 0 stay, and they are still
        // saved. Position 0 equal to 1 turns optionSwitch on and any other integer turns it off,
        // so [1, 20, 0] gives true, 20 and 0.
        if (response != null && response.size() >= 3) {
            info.optionSwitch = (Integer.valueOf(response.get(0)) == 1);

            info.maxCountValue = Integer.valueOf(response.get(1));

            info.countSwitch = Integer.valueOf(response.get(2));
        }
    }

    private void saveValues(ViewOptionsInfo info) {
        PrefStore.getInstance().putBoolean("C_A_V_O_S", info.optionSwitch);
        PrefStore.getInstance().putInt("C_A_V_O_M_C_V", info.maxCountValue);
        PrefStore.getInstance().putInt("C_A_V_O_C_S", info.countSwitch);
    }

    @Override
    public void onBusinessEvent(int i, Conch conch, Object eventData, long uin, long salt) {
        if (i == 0 && eventData != null) {
            ViewOptionsInfo data = (ViewOptionsInfo) eventData;
            data.baseResult = new TaskState();
            ConchConverter.fillModel(data.baseResult, conch);
            saveValues(data);
            GalroDorReporter.reportFailure(conch.cmdId, 1);
        }
    }

    @Override
    public Object fetchData(List<String> response) {
        try {
            ViewOptionsInfo info = new ViewOptionsInfo();
            parseValues(info, response);
            return info;
        } catch (Exception e) {
            // A non-numeric entry makes Integer.valueOf throw, so fetchData returns null.
            e.printStackTrace();
        }
        return null;
    }
}
