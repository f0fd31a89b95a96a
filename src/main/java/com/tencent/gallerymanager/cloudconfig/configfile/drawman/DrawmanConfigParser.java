/*
 * Loads the drawing config file as one string and lets EffectConfigParser fill a new DrawmanConfig
 * from it.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.drawman;

import com.tencent.gallerymanager.cloudconfig.configfile.parser.StringConfigFileParser;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.model.ConfigResult;
import com.tencent.gallerymanager.ui.main.drawman.effect.EffectConfigParser;

public class DrawmanConfigParser extends StringConfigFileParser {

    @Override
    protected ConfigResult parseFile(int fileId) {
        String data = loadString(fileId);
        // The text is passed on even when loadString gives null, and a DrawmanConfig is returned
        // in every case.
        return parseDrawmanData(data);
    }

    private DrawmanConfig parseDrawmanData(String data) {
        DrawmanConfig drawmanConfig = new DrawmanConfig();
        EffectConfigParser.parseConfig(drawmanConfig, data);
        return drawmanConfig;
    }
}
