/*
 * Handles the GIF-sample cloud push. fetchData parses eight strings into a GifSampleData. Then
 * onBusinessEvent, on a zero error code with a non-null result, fills its task state from the
 * request, writes all eight values to PrefStore, reports the command id and has GifSampleManager
 * download the sample image. The operate-notified flag is set before that pull, so
 * GifSampleManager.isSampleReady accepts the download even if a sample file already exists.
 */
package com.tencent.gallerymanager.gifsample;

import MConch.Conch;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.galrodor.convert.ConchConverter;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.listener.BusinessEventListener;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.task.TaskState;
import com.tencent.gallerymanager.cloud.cmd.dispatch.GalroDorReporter;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.report.log.ReportKeys;

import java.util.List;

public class GifSampleHandler implements BusinessEventListener {

    @Override
    public Object fetchData(List<String> list) {
        try {
            GifSampleData configData = new GifSampleData();
            parseConfig(configData, list); // 解析云控参数
            return configData;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onBusinessEvent(int ecode, Conch request, Object res, long logId, long seq) {
        // res is null when fetchData failed; otherwise it must be the GifSampleData built there,
        // or the cast throws.
        if (ecode == 0 && res != null) {
            GifSampleData searchWordData = (GifSampleData) res;
            searchWordData.config = new TaskState();
            ConchConverter.fillModel(searchWordData.config, request);
            saveConfig(searchWordData);
            GalroDorReporter.reportFailure(request.cmdId, 1);
        }
    }

    /**
     * 解析云控参数
     **/
    private void parseConfig(GifSampleData config, List<String> list) {
        // With fewer than eight values parsing fails, so fetchData returns null and nothing is
        // saved.
        if (list == null || list.size() < 8) {
            throw new IllegalArgumentException("expected 8 values");
        }
        // Positions are fixed: 0 video URL, 1 banner open count, 2 banner close count, 3 tip
        // switch, 4 tip count, 5 begin time, 6 stop time, 7 GIF URL. Values past the eighth are
        // ignored.
        int index = 0;
        config.videoOpenUrl = list.get(index++);
        String bannerOpenCountStr = list.get(index++);
        String bannerCloseCountStr = list.get(index++);
        config.tipOpenSwitch = list.get(index++);
        String tipCountStr = list.get(index++);
        String operateBeginTimeStr = list.get(index++);
        String operateStopTimeStr = list.get(index++);
        config.gifOpenUrl = list.get(index++);
        // Numbers are parsed only after all strings are read; any bad number throws and fetchData
        // drops the whole object, so no partial config is saved.
        config.bannerOpenCount = Integer.parseInt(bannerOpenCountStr);
        config.bannerCloseCount = Integer.parseInt(bannerCloseCountStr);
        config.tipOpenCount =  Integer.parseInt(tipCountStr);
        config.operateBeginTime = Integer.parseInt(operateBeginTimeStr);
        config.operateStopTime = Integer.parseInt(operateStopTimeStr);
    }

    /**
     * 更新配置
     **/
    private void saveConfig(GifSampleData config) {

        PrefStore.getInstance().putInt("C_M_G_S_B_O_C", config.bannerOpenCount);
        PrefStore.getInstance().putInt("C_M_G_S_B_C_O_C",  config.bannerCloseCount);
        // The tip switch is stored as the raw string, not converted to a boolean.
        PrefStore.getInstance().putString("C_M_G_S_T_O_S", config.tipOpenSwitch);
        PrefStore.getInstance().putInt("C_M_G_S_T_O_C", config.tipOpenCount);
        PrefStore.getInstance().putString("C_M_G_S_V_O_U", config.videoOpenUrl);
        PrefStore.getInstance().putString("C_M_G_S_G_O_U", config.gifOpenUrl);
        PrefStore.getInstance().putInt("C_M_G_S_O_B_T", config.operateBeginTime);
        PrefStore.getInstance().putInt("C_M_G_S_O_S_T", config.operateStopTime);
        ///云控，gif动图提示 开启上报
        ReportFacade.addParamValues(80936, ReportKeys.buildFeatureUserKey(2, 0));
        // This must come before pullSampleImage, because isSampleReady returns true on this flag
        // before it checks for an existing file.
        GifSampleManager.setSampleOperateNotified(true);
        // 拉取图标资源
        GifSampleManager.pullSampleImage();

    }

}
