/*
 * When the Mnn config file parses to a non-null value, asks the online dependency loader to update
 * using the MnnIDAndSceneDepConfig instance. The parsed value itself is not passed on.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.strategy;

import com.tencent.gallerymanager.cloudconfig.configfile.parser.ConfigFileAccessor;
import com.tencent.gallerymanager.onlinedepend.model.MnnIDAndSceneDepConfig;
import com.tencent.gallerymanager.prefs.OnlineDependLoader;

public class MnnDepStrategy implements ConfigFileStrategy {
    @Override
    public void execute() {
        if (null != ConfigFileAccessor.getMnnConfig()) {
            OnlineDependLoader.getInstance()
                    .updateConfig(MnnIDAndSceneDepConfig.instance());
        }
    }
}
