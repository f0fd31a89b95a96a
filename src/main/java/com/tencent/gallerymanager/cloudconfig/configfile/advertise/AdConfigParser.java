package com.tencent.gallerymanager.cloudconfig.configfile.advertise;

import com.tencent.gallerymanager.cloudconfig.configfile.parser.StringConfigFileParser;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.model.ConfigResult;

import kotlin.jvm.internal.Intrinsics;

/**
 * Parses the advertising config file into a new AdConfig, which ad.cache.AdConfigParser fills in place.
 */
public final class AdConfigParser extends StringConfigFileParser {

    @Override
    protected ConfigResult parseFile(int fileId) {
        String format = String.format("parseConfigFile() fileId = %d", fileId);
        String data = loadString(fileId);
        // No readable file gives null, which AdConfigStrategy skips; an empty AdConfig would be
        // applied as ad version 0.
        if (data == null) {
            return null;
        }
        return parseAdData(data);
    }

    /**
     * Always returns a fresh AdConfig instance, even when the JSON adds nothing to it.
     */
    private AdConfig parseAdData(String data) {
        Intrinsics.checkNotNull(data);
        String format = String.format("parseData():%s", data);
        AdConfig adConfig = new AdConfig();
        com.tencent.gallerymanager.ad.cache.AdConfigParser.INSTANCE.parseAdConfig(adConfig, data);
        return adConfig;
    }

}
