/*
 * Stores the template tab config text in shared preferences instead of building a result object.
 * parseFile loads the text and saveTemplateConfig keeps it under a fixed key. Every path returns
 * null, so the stored string is the only output.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.parser.templatetab;

import android.text.TextUtils;

import com.tencent.gallerymanager.cloudconfig.configfile.parser.StringConfigFileParser;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.model.ConfigResult;
import com.tencent.gallerymanager.util.PrefsUtil;

import common.foundation.platform.app.base.context.AppContextHolder;

public class TemplateTabConfigParser extends StringConfigFileParser {
    @Override
    public ConfigResult parseFile(int fileId) {
        String jsonString = loadString(fileId);

        if (jsonString == null){
            return null;
        }
        ConfigResult config = saveTemplateConfig(jsonString);

        return config;
    }

    private ConfigResult saveTemplateConfig(String jsonString) {

        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        //说明和服务器新获取的文件不一样
        String cloudConfigString = PrefsUtil.getPrefs(AppContextHolder.appContext, "template_tab_cloud_config_cache").getString("tab_cloud_config_key");
        // Writes only when the text differs from the stored copy, and a first run with nothing
        // stored also writes. Identical content leaves preferences untouched.
        if (!jsonString.equals(cloudConfigString)) {
            PrefsUtil.getPrefs(AppContextHolder.appContext, "template_tab_cloud_config_cache").putString("tab_cloud_config_key", jsonString);
        }
        return null;
    }

}
