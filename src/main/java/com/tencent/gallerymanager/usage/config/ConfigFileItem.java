/*
 * Config result carrying the config file's raw text in content.
 */
package com.tencent.gallerymanager.usage.config;

import com.tencent.gallerymanager.cloudconfig.configfile.parser.model.ConfigResult;

public class ConfigFileItem extends ConfigResult {
    public String content;
}
