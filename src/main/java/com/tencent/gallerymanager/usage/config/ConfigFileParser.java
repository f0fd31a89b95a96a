/*
 * Parser that loads a config file's text by id and returns it unchanged inside a ConfigFileItem,
 * leaving any interpretation to the caller.
 */
package com.tencent.gallerymanager.usage.config;

import com.tencent.gallerymanager.cloudconfig.configfile.parser.StringConfigFileParser;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.model.ConfigResult;

/**
 * Wraps the raw string content of the config file in a {@link ConfigFileItem}.
 */

public class ConfigFileParser extends StringConfigFileParser {

    @Override
    protected ConfigResult parseFile(int fileId) {
        String content = loadString(fileId);
        ConfigFileItem d = createConfigItem(content);
        return d;
    }

    /**
     * Wraps content as given; a null string yields an item with null content.
     */
    private ConfigFileItem createConfigItem(String content) {
        ConfigFileItem item = new ConfigFileItem();
        item.content = content;
        return item;
    }
}
