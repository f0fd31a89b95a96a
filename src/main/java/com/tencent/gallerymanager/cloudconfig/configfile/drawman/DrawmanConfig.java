/*
 * Holds the drawing effects list and the font config for each font type, plus a count that starts
 * at zero.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.drawman;

import com.tencent.gallerymanager.cloudconfig.configfile.parser.model.ConfigResult;
import com.tencent.gallerymanager.ui.main.drawman.effect.EffectInfo;
import com.tencent.gallerymanager.ui.main.drawman.font.FontConfig;

import java.util.List;
import java.util.Map;

public class DrawmanConfig extends ConfigResult {
    public List<EffectInfo> drawmanList;
    public Map<FontConfig.FontType, FontConfig> styleMap;
    public int count = 0;
}
