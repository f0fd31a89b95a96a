/*
 * Reacts to a new operate config by setting the has_close_make_video_banner preference to false,
 * so a banner that was closed earlier is no longer marked as closed. A null config leaves the flag
 * as it was.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.strategy;

import com.tencent.gallerymanager.cloudconfig.configfile.parser.ConfigFileAccessor;
import com.tencent.gallerymanager.cloudconfig.configfile.advertise.OperateConfig;
import com.tencent.gallerymanager.prefs.PrefStore;

/**
 * 制作视频页面的banner
 */
public final class MakeVideoBannerStrategy implements ConfigFileStrategy {

    @Override
    public void execute() {
        loadMakeVideoBanner();
    }

    private void loadMakeVideoBanner() {
        OperateConfig operateConfig = ConfigFileAccessor.getOperateConfig();
        if (operateConfig == null) {
            return;
        }
        operateConfig.toString();
        applyMakeVideoBanner(operateConfig);
    }

    private void applyMakeVideoBanner(OperateConfig operateConfig) {
        if (operateConfig != null) {
            // Only this flag is reset; no field of the config is stored here.
            PrefStore.getInstance().setBooleanValue("has_close_make_video_banner",false);
        }
    }
}
