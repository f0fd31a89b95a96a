/*
 * Turns the effect config JSON into a DrawmanConfig: its version number, a font map built from
 * effect_font_urls, and the list of effects that EffectInfo accepts.
 */
package com.tencent.gallerymanager.ui.main.drawman.effect;

import android.text.TextUtils;

import com.tencent.gallerymanager.cloudconfig.configfile.drawman.DrawmanConfig;
import com.tencent.gallerymanager.ui.main.drawman.font.FontConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EffectConfigParser {

    /**
     * 读取配置文件中的数据
     *
     * @param config 配置文件
     */
    public static void parseConfig(DrawmanConfig config, String json) {
        List<EffectInfo> effectInfos = new ArrayList<>();
        if (!TextUtils.isEmpty(json) && config != null) {

            try {
                // 解析动图内容
                JSONObject jsonObject = new JSONObject(json);
                // effect_version and effects are required. A missing one throws JSONException,
                // which is caught, so config keeps whatever was set before the throw; for example,
                // count and styleMap remain when effects is absent.
                config.count = jsonObject.getInt("effect_version");
                JSONArray fontArray = jsonObject.optJSONArray("effect_font_urls");
                if (fontArray != null && fontArray.length() > 0) {
                    config.styleMap = new HashMap<>();
                    for (int i = 0; i < fontArray.length(); i++) {
                        JSONObject fontJs = fontArray.getJSONObject(i);
                        FontConfig fc = new FontConfig();
                        fc.parseFromJson(fontJs);
                        // Fonts are keyed by fontType, so a later entry with the same type
                        // replaces an earlier one.
                        config.styleMap.put(fc.fontType, fc);
                    }
                }

                JSONArray array = jsonObject.getJSONArray("effects");
                if (array != null && array.length() > 0) {
                    for (int i = 0, size = array.length(); i < size; i++) {
                        JSONObject js = array.getJSONObject(i);
                        if (null != js) {
                            EffectInfo info = new EffectInfo();
                            boolean success = info.parseFromJson(js, -1);
                            // parseFromJson returns false for entries whose analyst version is
                            // above 2, so those effects are dropped.
                            if (success) {
                                effectInfos.add(info);
                            }
                        }
                    }
                    String countStr = effectInfos.size() + "";
                    // drawmanList is replaced only when effects is non-empty; an empty array
                    // leaves any earlier list in place.
                    config.drawmanList = effectInfos;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


}
