/*
 * Handles the thumbnail URL cloud push. fetchData keeps the first string in a ThumbRecord. Then
 * onBusinessEvent, on a zero error code and a non-null result, fills its task state and stores the
 * string, encrypted with TeaCrypto and Base64-encoded, in SettingsManager. ThumbListReader reads
 * it back from there and splits it on semicolons.
 */
package com.tencent.gallerymanager.thumbconfig;

import MConch.Conch;

import app.storage.TeaCrypto;

import com.tencent.gallerymanager.galrodor.convert.ConchConverter;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.listener.BusinessEventListener;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.task.TaskState;
import com.tencent.gallerymanager.cloud.cmd.dispatch.GalroDorReporter;
import com.tencent.gallerymanager.settings.impl.SettingsManager;
import com.tencent.gallerymanager.util.Base64Util;

import java.util.List;

public class ThumbUrlHandler implements BusinessEventListener {
    @Override
    public Object fetchData(List<String> list) {
        try {
            ThumbRecord configData = new ThumbRecord();
            parseConfig(configData, list); // 解析云控参数
            return configData;
        } catch (Exception e) {
            // Failures return null without logging, so onBusinessEvent saves nothing.
            return null;
        }
    }

    @Override
    public void onBusinessEvent(int ecode, Conch request, Object res, long logId, long seq) {
        if (ecode == 0 && res != null) {
            // res is expected to be the ThumbRecord built by fetchData; any other type makes this
            // cast throw.
            ThumbRecord configData = (ThumbRecord) res;
            // 再更新本地配置
            configData.config = new TaskState();
            ConchConverter.fillModel(configData.config, request);
            saveConfig(configData); // 更新配置
            GalroDorReporter.reportFailure(request.cmdId, 1);
        }
    }

    /**
     * 解析云控参数
     **/
    private void parseConfig(ThumbRecord configData, List<String> list) {
        // A null or empty list leaves value null, and onBusinessEvent still passes the record on
        // to saveConfig.
        if (list == null || list.size() < 1) {
            return;
        }
        int index = 0;
        // Only the first item is kept, and the whole string, semicolons included, is stored as one
        // value for ThumbListReader to split.
        configData.value = list.get(index++);
    }

    /**
     * 更新配置
     **/
    private void saveConfig(ThumbRecord configData) {
        String s = Base64Util.encode(TeaCrypto.encryptString(configData.value));
        SettingsManager.getInstance().putString("C_C_G_S_M", s);

    }

}
