/*
 * Result type that carries the raw cloud cleanup config text in its single path field.
 */
package com.tencent.gallerymanager.ui.main.cleanup.clear.config;

import com.tencent.gallerymanager.cloudconfig.configfile.parser.model.ConfigResult;

public class ClearPathConfig extends ConfigResult {

    public String path;

}
