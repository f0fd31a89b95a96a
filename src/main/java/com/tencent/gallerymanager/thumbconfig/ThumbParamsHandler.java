/*
 * Handles the thumbnail-parameter cloud push. fetchData parses four strings into a ThumbData, and
 * onBusinessEvent, on a zero error code and a non-null result, fills its task state and saves it.
 * The first value is encrypted and stored in SettingsManager, where
 * ThumbSettingReader.readThumbSetting splits it. The three numbers go to PrefStore, where
 * ThumbSettingReader's getImageDelay and period getters read them back.
 */
package com.tencent.gallerymanager.thumbconfig;

import MConch.Conch;

import app.storage.TeaCrypto;

import com.tencent.gallerymanager.galrodor.convert.ConchConverter;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.listener.BusinessEventListener;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.task.TaskState;
import com.tencent.gallerymanager.cloud.cmd.dispatch.GalroDorReporter;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.settings.impl.SettingsManager;
import com.tencent.gallerymanager.util.Base64Util;

import java.util.List;

public class ThumbParamsHandler implements BusinessEventListener {
    @Override
    public Object fetchData(List<String> list) {
        try {
            ThumbData configData = new ThumbData();
            parseConfig(configData, list); // 解析云控参数
            return configData;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onBusinessEvent(int ecode, Conch request, Object res, long logId, long seq) {
        if (ecode == 0 && res != null) {
            // res is null when fetchData failed; otherwise it must be the ThumbData built there,
            // or the cast throws.
            ThumbData configData = (ThumbData) res;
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
    private void parseConfig(ThumbData configData, List<String> list) {
        // With fewer than four values every default is kept, and those defaults, including the
        // empty first string, are still saved.
        if (list == null || list.size() < 4) {
            return;
        }
        for (int i = 0; i < 4; i++) {
            // Each value has its own try, so one bad number keeps only that field's default. For
            // example, ["1;2", "x", "5", "7"] gives delay 20, old period 5 and new period 7.
            try {
                String value = list.get(i);
                switch (i) {
                    case 0:
                        configData.thumbnailData = value;
                        break;
                    case 1:
                        configData.imageDelay = Integer.parseInt(value);
                        break;
                    case 2:
                        configData.oldFilePeriodDays = Integer.parseInt(value);
                        break;
                    case 3:
                        configData.newFilePeriodDays = Integer.parseInt(value);
                    default:
                        break;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新配置
     **/
    private void saveConfig(ThumbData configData) {
        // Encrypted with TeaCrypto and then Base64-encoded, the reverse of what readThumbSetting
        // does when it reads this key back.
        String s = Base64Util.encode(TeaCrypto.encryptString(configData.thumbnailData));
        SettingsManager.getInstance().putString("C_C_G_S_TH", s);

        // Stored in PrefStore, unlike the encrypted string, which goes to SettingsManager.
        PrefStore.getInstance().putInt("C_C_G_S_I_D", configData.imageDelay);
        PrefStore.getInstance().putInt("C_C_G_S_O_F_P_D", configData.oldFilePeriodDays);
        PrefStore.getInstance().putInt("C_C_G_S_N_F_P_D", configData.newFilePeriodDays);

    }
}
