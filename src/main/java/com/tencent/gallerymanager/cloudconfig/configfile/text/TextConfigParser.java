/*
 * Loads a config file as one string and stores it unchanged in a new TextConfig.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.text;

import com.tencent.gallerymanager.cloudconfig.configfile.parser.StringConfigFileParser;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.model.ConfigResult;

public class TextConfigParser extends StringConfigFileParser {

    @Override
    protected ConfigResult parseFile(int fileId) {
        TextConfig textConfig = new TextConfig();
        // A null load still yields a TextConfig, with value set to null.
        textConfig.value = loadString(fileId);
        return textConfig;
    }

}
