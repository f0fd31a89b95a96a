package com.tencent.gallerymanager.cloudconfig.configfile.lanvalio;

import com.tencent.gallerymanager.cloudconfig.configfile.parser.model.ConfigResult;

import app.guard.LanvaLioConfig;

/**
 * Holds a lanvalio version and its info. LanvalioConfigParser never builds one.
 */
public class LanvalioConfig extends ConfigResult {

    public int lanvalioVersion;
    public LanvaLioConfig lanvalioInfo;
}
