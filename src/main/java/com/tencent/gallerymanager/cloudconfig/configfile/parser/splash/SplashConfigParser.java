/*
 * Adapts the splash config file to the config parser interface. It loads the file text by id,
 * hands it to the same-named parser in the ui package, and wraps the returned list in a
 * SplashConfig.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.parser.splash;

import com.tencent.gallerymanager.cloudconfig.configfile.parser.StringConfigFileParser;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.model.ConfigResult;

public class SplashConfigParser extends StringConfigFileParser {
    private SplashConfig parseSplashConfig(String json) {
        SplashConfig config = new SplashConfig();
        config.items = com.tencent.gallerymanager.ui.main.splash.parser.SplashConfigParser.parseSplashList(json);

        return config;
    }

    @Override
    public ConfigResult parseFile(int fileId) {
        // Unlike the other parsers here, a null load is passed on rather than returned early.
        String jsonString = loadString(fileId);
        return parseSplashConfig(jsonString);
    }
}
