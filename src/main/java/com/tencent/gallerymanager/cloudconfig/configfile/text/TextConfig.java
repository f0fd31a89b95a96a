/*
 * Wraps a config file's full text as a single string.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.text;

import com.tencent.gallerymanager.cloudconfig.configfile.parser.model.ConfigResult;

public class TextConfig extends ConfigResult  {
    public String value;
}
