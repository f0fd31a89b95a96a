package com.tencent.gallerymanager.cloudconfig.configfile.tellelix;

import com.tencent.gallerymanager.cloudconfig.configfile.parser.StringConfigFileParser;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.model.ConfigResult;

import app.gold.task.TelleLixConfigLoader;

/**
 * 金币中心配置文件解析类
 */
public final class TelleLixConfigParser extends StringConfigFileParser {

    /**
     * Parses the gold center config file into a TelleLixConfig.
     */
    @Override
    protected ConfigResult parseFile(int fileId) {
        final String format = String.format("parseConfigFile fileId: %d", fileId);
        final String data = loadString(fileId);
        return parseTelleLixData(data);
    }

    /**
     * Returns null when the file text is null. Otherwise it returns whatever
     * TelleLixConfigLoader produces from the JSON.
     */
    private TelleLixConfig parseTelleLixData(final String json) {
        final String format = String.format("parseData: %s", json);
        TelleLixConfig parseTelleLixConfig = null;
        if (json != null) {
            parseTelleLixConfig = TelleLixConfigLoader.Companion.parseTelleLixConfig(json);
        }
        return parseTelleLixConfig;
    }

}
