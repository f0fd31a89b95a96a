/*
 * Describes a font effect whose id, name, download URL and hash are read from a JSON object; the
 * id is then mapped to a FontType. FontType.getFontFace turns a type name into a Typeface, loading
 * one font from assets and the others through MomentFontUtil.
 */
package com.tencent.gallerymanager.ui.main.drawman.dynamiceffect;

import android.content.Context;
import android.graphics.Typeface;

import com.tencent.gallerymanager.ui.main.drawman.effect.BaseEffect;
import com.tencent.gallerymanager.ui.main.moment.MomentFontUtil;

import org.json.JSONObject;

public class FontEffect extends BaseEffect {

    public int fontId;

    public String fontName;

    public FontType fontType;

    //加载.json配置信息
    public void loadFromJson(JSONObject js) {
        if (js == null)
            return;

        // optInt gives 0 for a missing key, so an absent font_id maps to FANGZHENG_LANDA_BLOD;
        // missing strings become empty.
        fontId = js.optInt("font_id");
        fontName = js.optString("font_name");
        // downloadUrl and sha are fields inherited from BaseEffect.
        downloadUrl = js.optString("font_url");
        sha = js.optString("font_sha");

        fontType = FontType.toType(fontId);
    }

    public enum FontType {

        NONE(-1),                // 默认
        FANGZHENG_LANDA_BLOD(0),  // 方正兰大黑
        HUAKANG_WAWATI(1),        // 华康娃娃体
        HANYI_RUNYUAN(2),      // 汉仪润缘体
        TENCENT(3);              // 腾讯体


        private int id;

        private FontType(int id) {
            this.id = id;
        }

        public int toInt() {
            return id;
        }

        /**
         * Only ids 0 and 1 resolve to a named font; any other id, 2 and 3 included, gives NONE.
         */
        public static FontType toType(int id) {
            if (id == FANGZHENG_LANDA_BLOD.id)
                return FANGZHENG_LANDA_BLOD;
            else if (id == HUAKANG_WAWATI.id)
                return HUAKANG_WAWATI;
            else
                return NONE;
        }

        /**
         * Matches the exact constant name; name must not be null, since switching on a null String
         * throws NullPointerException.
         */
        public static FontType toType(String name) {
            FontType fontType;
            switch (name) {
                case "FANGZHENG_LANDA_BLOD":
                    fontType = FANGZHENG_LANDA_BLOD;
                    break;
                case "HUAKANG_WAWATI":
                    fontType = HUAKANG_WAWATI;
                    break;
                case "HANYI_RUNYUAN":
                    fontType = HANYI_RUNYUAN;
                    break;
                case "TENCENT":
                    fontType = TENCENT;
                    break;
                default:
                    fontType = NONE;
                    break;
            }
            return fontType;
        }

        /**
         * NONE, as from an unknown or misspelled name, returns null.
         */
        public static Typeface getFontFace(Context ctx, String fontType) {
            Typeface typeface = null;
            //腾讯体从assets下的tttgb-medium.ttf加载
            if (toType(fontType) == TENCENT) {
                typeface = Typeface.createFromAsset(ctx.getAssets(), "tttgb-medium.ttf");
            } else if (toType(fontType) != NONE) {
                typeface = MomentFontUtil.getTypeface(toType(fontType));
            }
            return typeface;
        }
    }

}
