package com.tencent.goldsystem.baopi.config;

import com.tencent.gallerymanager.settings.impl.SettingsManager;

/**
 * Switches of the gold center kept on the device, next to the crystal time "G_C_T" that
 * GoldCrystalPresenter stores in the same settings.
 */
public class GoldConfig {

    /**
     * True when the daily crystal animation is switched off; the gold-get animation plays instead.
     * Off by default, so the crystal plays.
     */
    public static boolean isCrystalAnimationDisabled() {
        return SettingsManager.getInstance().getBoolean("G_C_A_D", false);
    }
}
