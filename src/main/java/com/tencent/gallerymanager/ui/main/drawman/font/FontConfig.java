/*
 * Describes a font effect. FontType maps numeric ids and string names to font kinds and turns them
 * into a Typeface. FontConfig fills its id, its type, and the download URL and hash it inherits
 * from EffectInfo from a JSON object. getFontFace loads the TENCENT face from a bundled asset,
 * loads any other known type through FontManager, and returns null for NONE.
 */
package com.tencent.gallerymanager.ui.main.drawman.font;

import android.content.Context;
import android.graphics.Typeface;

import com.tencent.gallerymanager.ui.main.drawman.effect.EffectInfo;
import com.tencent.gallerymanager.ui.main.moment.FontManager;

import org.json.JSONObject;

public class FontConfig extends EffectInfo {

  public enum FontType {
    NONE(-1),

    /**
     * 方正兰达粗黑
     */
    FANGZHENG_LANDA_BLOD(0),

    /**
     * 华康娃娃体
     */
    HUAKANG_WAWATI(1),

    /**
     * 汉仪润圆
     */
    HANYI_RUNYUAN(2),
    TENCENT(3),
    FANGSONG(4),
    DIDOT(5);

    private int id;

    FontType(int id) {
      this.id = id;
    }

    public int toInt() {
      return id;
    }

    /**
     * Only ids 0 and 1 are recognised; every other id, including the 2 to 5 held by the later
     * constants, maps to NONE.
     */
    public static FontType toType(int id) {
      if (id == FANGZHENG_LANDA_BLOD.id) {
        return FANGZHENG_LANDA_BLOD;
      } else if (id == HUAKANG_WAWATI.id) {
        return HUAKANG_WAWATI;
      }
      else {
        return NONE;
      }
    }

    /**
     * Names match exactly and are case-sensitive; the names for FANGSONG and DIDOT differ from the
     * constant names. A null name throws, since a String switch dereferences it.
     */
    public static FontType toType(String realName) {
      switch (realName) {
        case "HUAKANG_WAWATI": // 华康娃娃体
          return HUAKANG_WAWATI;
        case "FANGZHENG_LANDA_BLOD": // 方正兰达粗黑
          return FANGZHENG_LANDA_BLOD;
        case "HANYI_RUNYUAN": // 汉仪润圆
          return HANYI_RUNYUAN;
        case "TENCENT":
          return TENCENT;
        case "changfeng":
          return FANGSONG;
        case "Didot":
          return DIDOT;
      }
      return NONE;
    }

    /**
     * The id goes through toType(int), so only ids 0 and 1 reach FontManager; any other id becomes
     * NONE and the method returns null.
     */
    public static Typeface getFontFace(Context context, int id) {
      Typeface typeface = null;
      FontType type = FontType.toType(id);

      if (type == FontType.TENCENT) {
        typeface = Typeface.createFromAsset(context.getAssets(), "tttgb-medium.ttf");
      } else if (type != FontType.NONE) {
        // 如果字体id不为系统字体, 从本地加载拿字体
        typeface = FontManager.loadTypeface(FontType.toType(id));
      }

      return typeface;
    }

    public static Typeface getFontFace(Context context, String realName) {
      Typeface typeface = null;
      FontType type = FontType.toType(realName);

      if (type == FontType.TENCENT) {
        typeface = Typeface.createFromAsset(context.getAssets(), "tttgb-medium.ttf");
      } else if (type != FontType.NONE) {
        // 如果字体id不为系统字体, 从本地加载拿字体
        typeface = FontManager.loadTypeface(FontType.toType(realName));
      }

      return typeface;
    }
  }

  public int fontId;

  public FontType fontType;

  /**
   * A null json leaves every field unchanged. optInt gives 0 when font_id is missing or not
   * numeric, so such a config gets FANGZHENG_LANDA_BLOD.
   */
  public void parseFromJson(JSONObject json) {
    if (json != null) {
      this.fontId = json.optInt("font_id");
      json.optString("font_name");
      srcUrl = json.optString("font_url");
      srcSha = json.optString("font_sha");
      this.fontType = FontType.toType(fontId);

    }
  }


}
