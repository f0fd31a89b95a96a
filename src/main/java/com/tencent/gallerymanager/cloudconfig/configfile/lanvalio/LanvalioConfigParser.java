/*
 * Passes the lanvalio config file text to KeepAlive.handleUpdate and always returns null, so this
 * file never yields a config result.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.lanvalio;

import com.tencent.gallerymanager.cloudconfig.configfile.parser.StringConfigFileParser;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.model.ConfigResult;

import app.guard.KeepAlive;

public class LanvalioConfigParser extends StringConfigFileParser {

    @Override
    protected ConfigResult parseFile(int fileId) {
        String data = loadString(fileId);
        String format = String.format("dana:lanvalio:%s", data);
        KeepAlive.handleUpdate(data);
        return null;
    }

}
