/*
 * Reads an operation config file as one string and turns it into an OperateConfig.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.advertise;

import com.tencent.gallerymanager.cloudconfig.configfile.parser.StringConfigFileParser;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.model.ConfigResult;

public final class OperateConfigParser extends StringConfigFileParser {

    @Override
    protected ConfigResult parseFile(int fileId) {
        String format = String.format("parseConfigFile() fileId = %d", fileId);
        String data = loadString(fileId);
        // There is no null check here: a null or empty string reaches fromJson, which returns null
        // for it.
        return parseOperateData(data);
    }

    private OperateConfig parseOperateData(String data) {
        String format = String.format("parseData():%s", data);
        return OperateConfig.fromJson(data);
    }

}
