package com.tencent.gallerymanager.ui.main.moment;

import android.graphics.Typeface;

import com.tencent.gallerymanager.ui.main.drawman.dynamiceffect.FontEffect;
import com.tencent.gallerymanager.ui.main.drawman.font.FontConfig;

/**
 * Typefaces of the downloadable fonts for the effect font types (same names as FontConfig's).
 */
public class MomentFontUtil {

    /**
     * Null for NONE, or while the font file is not downloaded.
     */
    public static Typeface getTypeface(FontEffect.FontType fontType) {
        if (fontType == null || fontType == FontEffect.FontType.NONE) {
            return null;
        }
        FontConfig.FontType type = FontConfig.FontType.toType(fontType.name());
        if (type == FontConfig.FontType.NONE) {
            return null;
        }
        return FontManager.loadTypeface(type);
    }
}
