/*
 * Declares the single execute hook that each config-file handler implements.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.strategy;

/**
 * 处理不同配置文件的策略接口
 */
public interface ConfigFileStrategy {
    void execute();
}
