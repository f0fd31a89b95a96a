/*
 * Parses a cloud config file by loading its content as a string and wrapping it, unparsed, in a
 * ClearPathConfig.
 */
package com.tencent.gallerymanager.ui.main.cleanup.clear.config;

import com.tencent.gallerymanager.cloudconfig.configfile.parser.StringConfigFileParser;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.model.ConfigResult;

public class CloudClearConfig extends StringConfigFileParser {

    @Override
    protected ConfigResult parseFile(int fileId) {
        String jsonContent = loadString(fileId);
        String logStr = "parseConfigFile() fileId = " + fileId + ":" + jsonContent;

        ClearPathConfig configResult = new ClearPathConfig();
        // The whole file text, not a single path, goes into path; the JSON inside it is parsed
        // later by CacheCleanItems.
        configResult.path = jsonContent;
        return configResult;
    }
}
