/*
 * Handles its config file by calling the accessor's triggerConfig. There is no return value to
 * check, and execute does no other work.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.strategy;

import com.tencent.gallerymanager.cloudconfig.configfile.parser.ConfigFileAccessor;

/**
 * 主动触发配置文件策略类
 */
public class LocalConfigStrategy implements ConfigFileStrategy {
    @Override
    public void execute() {
        loadLocalConfig();
    }

    private void loadLocalConfig() {
        ConfigFileAccessor.triggerConfig();
    }
}
