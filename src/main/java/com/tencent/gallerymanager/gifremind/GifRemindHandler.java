/*
 * Handles the GIF-reminder cloud push. fetchData parses four strings into a GifRemindData. Then
 * onBusinessEvent, on a zero error code with a non-null result, fills its task state, saves the
 * values to PrefStore and reports the command id. Saving also sets GifRemindManager's disabled
 * flag before asking it to pull the icon, so the pull goes ahead even when an icon file is already
 * present, as long as CloudConfigReader supplies a URL.
 */
package com.tencent.gallerymanager.gifremind;

import MConch.Conch;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.galrodor.convert.ConchConverter;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.listener.BusinessEventListener;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.task.TaskState;
import com.tencent.gallerymanager.cloud.cmd.dispatch.GalroDorReporter;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.report.log.ReportKeys;

import java.util.List;

public class GifRemindHandler implements BusinessEventListener {
    @Override
    public Object fetchData(List<String> list) {
        try {
            GifRemindData configData = new GifRemindData();
            parseConfig(configData, list); // 解析云控参数
            return configData;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onBusinessEvent(int ecode, Conch request, Object res, long logId, long seq) {
        // res is null when fetchData failed; otherwise it must be the GifRemindData built there,
        // or the cast throws.
        if (ecode == 0 && res != null) {
            GifRemindData searchWordData = (GifRemindData) res;
            searchWordData.config = new TaskState();
            ConchConverter.fillModel(searchWordData.config, request);
            saveConfig(searchWordData);
            GalroDorReporter.reportFailure(request.cmdId, 1);
        }
    }

    /**
     * 解析云控参数
     **/
    private void parseConfig(GifRemindData config, List<String> list) {
        // With fewer than four values every default is kept, and those defaults are then saved,
        // which turns the reminder off.
        if (list == null || list.size() < 4) {
            return;
        }
        int index = 0;
        // Only the exact number 1 enables the reminder: "1" gives true, "0" or "2" give false, and
        // a non-number throws, so fetchData returns null.
        config.enabled = 1 == Integer.valueOf(list.get(index++)).intValue();
        config.imageUrl = list.get(index++);
        String startTimeStr = list.get(index++);
        String endTimeStr = list.get(index++);
        // Both times are parsed only after all four strings are read; a bad number discards the
        // whole result, so nothing partial is saved.
        config.startTime = Integer.parseInt(startTimeStr);
        config.endTime = Integer.parseInt(endTimeStr);
    }

    /**
     * 更新配置
     **/
    private void saveConfig(GifRemindData config) {
        PrefStore.getInstance().putBoolean("C_G_R_S", config.enabled);
        PrefStore.getInstance().putString("C_G_R_I_U", config.imageUrl);
        PrefStore.getInstance().putInt("C_G_R_B_T", config.startTime);
        PrefStore.getInstance().putInt("C_G_R_S_T", config.endTime);

        ///云控，gif动图提示 开启上报
        ReportFacade.addParamValues(80936, ReportKeys.buildFeatureUserKey(1, 0));

        // Set before the pull so that shouldShowGifRemind returns true without its
        // already-downloaded check, and the image is fetched again.
        GifRemindManager.setGifRemindDisabled(true);
        // 拉取图标资源
        GifRemindManager.pullGifRemindImage();
        PrefStore.getInstance().putBoolean("R_D_GIF_ENTRY_2", true);

    }
}
