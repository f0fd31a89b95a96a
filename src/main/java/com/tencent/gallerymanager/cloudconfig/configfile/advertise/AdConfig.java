/*
 * Carries the advertising config result: a switch flag, the parsed ad list and the ad version
 * number.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.advertise;

import com.tencent.gallerymanager.business.advertisement.base.BaseAd;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.model.ConfigResult;

import java.util.List;

public class AdConfig extends ConfigResult {

    public boolean hasSwitch;
    public List<BaseAd> adList;
    public int adVersion;
}
