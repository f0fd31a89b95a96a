/*
 * Parses a rate, width and height from a pushed string list into an ImageRateConfig and saves them
 * as ints in PrefStore. fetchData builds the object. onBusinessEvent receives it, fills its
 * TaskState from the command, saves the values and reports the command id.
 */
package com.tencent.gallerymanager.imagerate;

import MConch.Conch;

import com.tencent.gallerymanager.galrodor.convert.ConchConverter;
import com.tencent.gallerymanager.cloud.cmd.dispatch.GalroDorReporter;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.listener.BusinessEventListener;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.task.TaskState;
import com.tencent.gallerymanager.prefs.PrefStore;

import java.util.List;

public class ImageRateHandler implements BusinessEventListener {
    private void parseRateParams(ImageRateConfig imageRateConfig, List<String> list) {
        // Fewer than three entries leaves all three ints at 0, and those zeros are still saved
        // later.
        if (list != null && list.size() >= 3) {
            // Order is rate, width, height. For example, ["80","1080","1920"] gives rate 80, width
            // 1080 and height 1920. A non-numeric entry throws, and fetchData returns null.
            imageRateConfig.mRate = Integer.parseInt(list.get(0));
            imageRateConfig.mWidth = Integer.valueOf(list.get(1)).intValue();
            imageRateConfig.mHeight = Integer.valueOf(list.get(2)).intValue();
        }
    }

    private void saveRateParams(ImageRateConfig imageRateConfig) {
        if (imageRateConfig == null) {
            return;
        }
        // The three keys must match whatever reads these values back.
        PrefStore.getInstance().putIntValue("C_C_I_C_RATE", imageRateConfig.mRate);
        PrefStore.getInstance().putIntValue("C_C_I_C_WIDTH", imageRateConfig.mWidth);
        PrefStore.getInstance().putIntValue("C_C_I_C_HEGITH", imageRateConfig.mHeight);
    }

    @Override
    public void onBusinessEvent(int resultCode, Conch ocmd, Object configObj, long taskId, long galrodorEventId) {
        // Skips saving on a nonzero result or a null object, so earlier stored values remain.
        if (resultCode != 0 || configObj == null) {
            return;
        }
        ImageRateConfig imageRateConfig = (ImageRateConfig) configObj;
        imageRateConfig.mBaseResult = new TaskState();
        ConchConverter.fillModel(imageRateConfig.mBaseResult, ocmd);
        saveRateParams(imageRateConfig);
        // Runs after the three values are stored.
        GalroDorReporter.reportFailure(ocmd.cmdId, 1);
    }

    @Override
    public Object fetchData(List<String> list) {
        try {
            ImageRateConfig imageRateConfig = new ImageRateConfig();
            parseRateParams(imageRateConfig, list);
            return imageRateConfig;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
