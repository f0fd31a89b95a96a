/*
 * When the Flutter config file parses to a non-null value, asks the online dependency loader to
 * update using the FlutterDepConfig instance; otherwise it does nothing. The parsed value itself
 * is not passed on.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.strategy;

import com.tencent.gallerymanager.cloudconfig.configfile.parser.ConfigFileAccessor;
import com.tencent.gallerymanager.onlinedepend.model.FlutterDepConfig;
import com.tencent.gallerymanager.prefs.OnlineDependLoader;

class FlutterDepStrategy implements ConfigFileStrategy {
    @Override
    public void execute() {
        loadFlutterDep();
    }

    private void loadFlutterDep() {
        if (null != ConfigFileAccessor.getFlutterConfig()) {
            OnlineDependLoader.getInstance()
                    .updateConfig(FlutterDepConfig.instance());
        }
    }
}
