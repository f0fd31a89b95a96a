/*
 * Copies the current config file's raw text into app config under the key AU_CL_JS. A missing item
 * or empty content leaves the stored value unchanged, and an exception while storing is printed
 * and otherwise ignored.
 */
package com.tencent.gallerymanager.usage.config;

import android.text.TextUtils;

import com.tencent.gallerymanager.cloudconfig.configfile.parser.ConfigFileAccessor;
import com.tencent.gallerymanager.cloudconfig.configfile.strategy.ConfigFileStrategy;
import com.tencent.gallerymanager.config.AppConfig;

import common.foundation.platform.app.base.context.AppContextHolder;

public class UsageConfigStrategy implements ConfigFileStrategy {

    @Override
    public void execute() {
        ConfigFileItem item = ConfigFileAccessor.getConfigFileItem();
        if (item != null && !TextUtils.isEmpty(item.content)) {
            try {
                AppConfig.putString(AppContextHolder.appContext, "AU_CL_JS", item.content);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
