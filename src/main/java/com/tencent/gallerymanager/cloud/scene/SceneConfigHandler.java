/*
 * Parses the first three cloud config entries into a SceneConfig's video duration, scene switch
 * time and interval hours. On an event with result 0, onBusinessEvent stores each in PrefStore and
 * then reports the command id.
 */
package com.tencent.gallerymanager.cloud.scene;

import MConch.Conch;

import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.listener.BusinessEventListener;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.task.TaskState;
import com.tencent.gallerymanager.galrodor.convert.ConchConverter;
import com.tencent.gallerymanager.cloud.cmd.dispatch.GalroDorReporter;
import com.tencent.gallerymanager.prefs.PrefStore;

import java.util.List;

public class SceneConfigHandler implements BusinessEventListener {

    private void parseConfig(SceneConfig config, List<String> list) {
        // Fewer than three entries leave all three fields at 0, and that zeroed config is still
        // returned and saved; entries after the third are ignored.
        if (list == null || list.size() < 3) {
            return;
        }
        String value1 = list.get(0);
        String value2 = list.get(1);
        String value3 = list.get(2);

        // Integer.valueOf is unboxed into the int field; a non-numeric value throws
        // NumberFormatException, so fetchData returns null, e.g. ["30","5","x"] fails on the
        // third.
        config.videoDuration = Integer.valueOf(value1);
        config.sceneSwitchTime = Integer.valueOf(value2);
        config.intervalHours = Integer.valueOf(value3);
    }

    private void saveConfig(SceneConfig config) {
        PrefStore.getInstance().putInt("C_S_V_D", config.videoDuration);
        PrefStore.getInstance().putInt("C_S_S_T", config.sceneSwitchTime);
        PrefStore.getInstance().putInt("C_S_I_H", config.intervalHours);
    }

    @Override
    public void onBusinessEvent(int business, Conch conch, Object object, long handleTime, long uniqueKey) {
        if (business != 0 || object == null) {
            return;
        }
        // The cast expects the SceneConfig that fetchData returned.
        SceneConfig config = (SceneConfig) object;
        TaskState baseResult = new TaskState();
        ConchConverter.fillModel(baseResult, conch);
        config.baseResult = baseResult;
        saveConfig(config);
        GalroDorReporter.reportFailure(conch.cmdId, 1);
    }

    @Override
    public Object fetchData(List<String> list) {
        try {
            SceneConfig config = new SceneConfig();
            parseConfig(config, list);
            return config;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
