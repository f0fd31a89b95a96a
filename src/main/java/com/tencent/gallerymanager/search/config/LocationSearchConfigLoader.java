/*
 * Parses the text from loadString as semicolon-separated fields: the first field enables search
 * when it contains true, and the rest become location keywords. Carriage returns are not stripped
 * and remain part of a field.
 */
package com.tencent.gallerymanager.search.config;

import android.text.TextUtils;

import com.tencent.gallerymanager.cloudconfig.configfile.parser.StringConfigFileParser;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.model.ConfigResult;
import com.tencent.gallerymanager.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 地址搜索信息加载器
 */
public class LocationSearchConfigLoader extends StringConfigFileParser {

    @Override
    protected ConfigResult parseFile(int status) {
        String content = loadString(status);
        return parseLocationConfig(content);
    }

    private LocationSearchConfig parseLocationConfig(String content) {
        LocationSearchConfig config = new LocationSearchConfig();
        if (TextUtils.isEmpty(content)) {
            return config;
        }
        String[] strings = content.split(";");
        if (CollectionUtils.isArrayEmpty(strings)) {
            return config;
        }

        // E.g. "true;park;beach" gives mEnable true and keywords [park, beach]; "false;park" stops
        // here with no keywords.
        config.mEnable = !(TextUtils.isEmpty(strings[0]) || (!strings[0].contains("true")));

        if (!config.mEnable) {
            return config;
        }

        if (strings.length > 1) {
            config.mLocationKeywords = new ArrayList<>(
                    Arrays.asList(strings).subList(
                            1, strings.length));
        }

        return config;
    }
}
