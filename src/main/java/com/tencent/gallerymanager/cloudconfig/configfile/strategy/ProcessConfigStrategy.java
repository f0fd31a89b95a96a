/*
 * Loads the TelleLix config and, when it is non-null, passes it to GoldManager to be saved. A null
 * config returns without touching any saved state.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.strategy;

import com.tencent.gallerymanager.cloudconfig.configfile.parser.ConfigFileAccessor;
import com.tencent.gallerymanager.cloudconfig.configfile.tellelix.TelleLixConfig;
import app.ads.GoldManager;

/**
 * 金币中心配置文件更新策略
 */
public final class ProcessConfigStrategy implements ConfigFileStrategy {
    @Override
    public void execute() {
        TelleLixConfig telleLixConfig = ConfigFileAccessor.getTelleLixConfig();
        if (telleLixConfig == null) {
            return;
        }

        GoldManager.getInstance().saveConfig(telleLixConfig);
    }
}
