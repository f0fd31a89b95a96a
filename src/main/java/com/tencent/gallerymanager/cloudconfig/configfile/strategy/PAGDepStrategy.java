/*
 * When the PAG config file parses to a non-null value, asks the online dependency loader to update
 * using the PAGDepConfig instance; otherwise it does nothing. The parsed value itself is not
 * passed on.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.strategy;

import com.tencent.gallerymanager.cloudconfig.configfile.parser.ConfigFileAccessor;
import com.tencent.gallerymanager.onlinedepend.model.PAGDepConfig;
import com.tencent.gallerymanager.prefs.OnlineDependLoader;

class PAGDepStrategy implements ConfigFileStrategy {
    @Override
    public void execute() {
        loadPAGDep();
    }

    private void loadPAGDep() {
        if (null != ConfigFileAccessor.getPagConfig()) {
            OnlineDependLoader.getInstance()
                    .updateConfig(PAGDepConfig.instance());
        }
    }
}
