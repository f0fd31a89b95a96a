/*
 * Reads the media config file line by line and builds a MediaConfig from the same list twice: once
 * for a leading long total, and once for the tag records.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.media;

import com.tencent.gallerymanager.cloudconfig.configfile.parser.StringConfigFileParser;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.model.ConfigResult;
import com.tencent.gallerymanager.service.category.StringListParser;

import java.util.List;

public class MediaConfigParser extends StringConfigFileParser {

    @Override
    public ConfigResult parseFile(int fileId) {
        String format = String.format("parseConfigFile() fileId = %d", fileId);
        List<String> lines = loadLines(fileId);
        // An unreadable file gives null rather than an empty MediaConfig.
        if (lines == null) {
            return null;
        }
        return buildMediaConfig(lines);
    }

    private MediaConfig buildMediaConfig(List<String> lines) {
        MediaConfig mediaConfig = new MediaConfig();
        // Both StringListParser calls read the same line list.
        mediaConfig.totalSize = StringListParser.parseFirstLong(lines);
        mediaConfig.items = StringListParser.parseRecords(lines);
        return mediaConfig;
    }

}
