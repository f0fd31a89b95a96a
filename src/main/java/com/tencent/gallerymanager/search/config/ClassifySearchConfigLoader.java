/*
 * Parses the text from loadString line by line: the first line enables search when it contains
 * true, and each later line becomes one keyword. Empty content or a first line without true gives
 * a disabled config with no keywords.
 */
package com.tencent.gallerymanager.search.config;

import android.text.TextUtils;

import com.tencent.gallerymanager.cloudconfig.configfile.parser.StringConfigFileParser;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.model.ConfigResult;
import com.tencent.gallerymanager.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 分类搜索信息加载器
 */
public class ClassifySearchConfigLoader extends StringConfigFileParser {

    @Override
    protected ConfigResult parseFile(int status) {
        String content = loadString(status);
        return parseSearchConfig(content);
    }

    private ClassifySearchConfig parseSearchConfig(String content) {
        ClassifySearchConfig config = new ClassifySearchConfig();
        if (TextUtils.isEmpty(content)) {
            return config;
        }
        // 需要去除这个符号，不然 split 方法得不到正确结果
        content = content.replace("\r", "");
        String[] strings = content.split("\\n");

        if (CollectionUtils.isArrayEmpty(strings)) {
            return config;
        }

        // E.g. "switch=true\nbeach\npark" gives mEnable true and keywords [beach, park]; split
        // drops trailing empty lines.
        config.mEnable = !(TextUtils.isEmpty(strings[0]) || (!strings[0].contains("true")));
        if (!config.mEnable) {
            return config;
        }

        if (strings.length > 1) {
            config.mClassifyKeywords = new ArrayList<>(
                    Arrays.asList(strings).subList(
                            1, strings.length));
        }

        return config;
    }

}
