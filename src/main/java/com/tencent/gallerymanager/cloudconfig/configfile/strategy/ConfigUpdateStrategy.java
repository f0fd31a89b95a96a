/*
 * Handles its config file by calling getTemplateTabConfig on the accessor and ignoring the
 * returned value.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.strategy;

import com.tencent.gallerymanager.cloudconfig.configfile.parser.ConfigFileAccessor;

class ConfigUpdateStrategy implements ConfigFileStrategy {
    @Override
    public void execute() {
        loadConfigUpdate();
    }

    private void loadConfigUpdate() {
        ConfigFileAccessor.getTemplateTabConfig();
    }
}
