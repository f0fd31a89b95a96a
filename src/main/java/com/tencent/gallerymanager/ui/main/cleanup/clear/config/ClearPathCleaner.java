/*
 * Copies the cloud cleanup config into local storage: when the accessor yields a config with a
 * non-empty path string, that string is written to the CloudClearPath file that CacheCleanItems
 * later reads.
 */
package com.tencent.gallerymanager.ui.main.cleanup.clear.config;

import android.text.TextUtils;

import com.tencent.gallerymanager.cloudconfig.configfile.parser.ConfigFileAccessor;
import com.tencent.gallerymanager.cloudconfig.configfile.strategy.ConfigFileStrategy;
import com.tencent.gallerymanager.ui.main.cleanup.clear.storage.ClearPathFile;

public class ClearPathCleaner implements ConfigFileStrategy {

    @Override
    public void execute() {
        ClearPathConfig configResult = ConfigFileAccessor.getCleanupConfig();
        // A null config or an empty path leaves whatever the file already holds untouched.
        if (configResult != null && !TextUtils.isEmpty(configResult.path)) {
            ClearPathFile file = new ClearPathFile("CloudClearPath");
            file.write(configResult.path);
        }
    }

}
