/*
 * When the OpenCV config file parses to a non-null value, asks the online dependency loader to
 * update using the OpenCVDepConfig instance; otherwise it does nothing. The parsed value itself is
 * not passed on.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.strategy;

import com.tencent.gallerymanager.cloudconfig.configfile.parser.ConfigFileAccessor;
import com.tencent.gallerymanager.onlinedepend.model.OpenCVDepConfig;
import com.tencent.gallerymanager.prefs.OnlineDependLoader;

class OpenCVDepStrategy implements ConfigFileStrategy {
    @Override
    public void execute() {
        loadOpenCVDep();
    }

    private void loadOpenCVDep() {
        if (null != ConfigFileAccessor.getOpenCVConfig()) {
            OnlineDependLoader.getInstance().updateConfig(OpenCVDepConfig.instance());
        }
    }
}
