/*
 * Handles the config sync file by calling the accessor's getLanvalioConfig and discarding the
 * result, so any effect comes from that call itself.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.strategy;

import com.tencent.gallerymanager.cloudconfig.configfile.parser.ConfigFileAccessor;

/**
 * 配置总控文件更新策略
 */
public class ConfigSyncStrategy implements ConfigFileStrategy {
    @Override
    public void execute() {
        loadConfigSync();
    }

    private void loadConfigSync() {
        ConfigFileAccessor.getLanvalioConfig();
    }
}
