/*
 * Turns a JSON array of text-layer configs into DrawableData objects sized against the video
 * rectangle that VideoSizes.getHdRect returns for the given hd value. parseConfigs walks the array
 * and hands each object to parseConfig, which fills in position, text style, text strings and
 * timing. When a config has no centerOffset, getAnchorRect supplies a small box near the bottom or
 * the center of that rectangle, and RectMapUtils turns it into normalized center points.
 */
package com.tencent.gallerymanager.ui.main.moment.template;

import android.graphics.Color;
import android.graphics.RectF;
import android.text.TextUtils;

import com.tencent.gallerymanager.ui.main.moment.VideoSizes;
import com.tencent.gallerymanager.ui.main.moment.decoration.RectMapUtils;
import com.tencent.gallerymanager.ui.main.moment.editable.DrawableData;
import com.tencent.gallerymanager.ui.main.moment.editable.DrawableData.TextConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MomentConfigParser {
    /**
     * Builds a 20-wide box around the horizontal center. Anchor 2 makes it a 20x20 box at the
     * vertical center. Anchor 1 and every other value, including 0 from a missing "pos", give a
     * 20x10 box whose bottom edge sits on the rectangle's bottom.
     */
    private static RectF getAnchorRect(int anchor, int hd) {
        RectF rect = VideoSizes.getHdRect(hd);
        int offset = 10;
        RectF anchorRect = new RectF(rect.centerX() - offset, rect.bottom - offset, rect.centerX() + offset, rect.bottom);
        switch (anchor) {
            case 1:
                //底部标准坐标
                anchorRect = new RectF(rect.centerX() - offset, rect.bottom - offset, rect.centerX() + offset, rect.bottom);
                break;
            case 2:
                //中间标准坐标
                anchorRect = new RectF(rect.centerX() - offset, rect.centerY() - offset, rect.centerX() + offset, rect.centerY() + offset);
                break;
        }
        return anchorRect;
    }

    /**
     * 解析图层坐标信息
     *
     * @param baseConfigs json 数据
     * @return 图层表示
     */
    public static List<DrawableData> parseConfigs(JSONArray baseConfigs, int hd) {
        // Returns an empty list for a null or empty array. Otherwise it returns one entry per
        // element, in array order, and each element's index is passed as its id.
        List<DrawableData> list = new ArrayList<>();
        if (baseConfigs != null && baseConfigs.length() > 0) {
            for (int i = 0; i < baseConfigs.length(); i++) {
                JSONObject data = baseConfigs.optJSONObject(i);
                list.add(parseConfig(data, hd, i));
            }
        }
        return list;
    }

    private static DrawableData parseConfig(JSONObject config, int hd, int id) {
        DrawableData data = new DrawableData();
        // Every layer built here gets layerType 100.
        data.layerType = 100;
        RectF hdRect = VideoSizes.getHdRect(hd);
        // An explicit centerOffset pair takes priority over the pos anchor, and a missing pair
        // element becomes NaN through optDouble.
        if (config.has("centerOffset")) {
            JSONArray offset = config.optJSONArray("centerOffset");
            if (offset != null) {
                data.xPoints = new float[]{
                        (float) offset.optDouble(0),
                        (float) offset.optDouble(1)
                };
            }
            // Without centerOffset_V, the vertical points reuse the same array object as the
            // horizontal ones, so a change to one shows in both.
            if (config.has("centerOffset_V")) {
                JSONArray offsetV = config.optJSONArray("centerOffset_V");
                if (offsetV != null) {
                    data.yPoints = new float[]{
                            (float) offsetV.optDouble(0),
                            (float) offsetV.optDouble(1)
                    };
                }
            } else {
                data.yPoints = data.xPoints;
            }
            // Both offset arrays hold the video width twice, and xOffsets and yOffsets are a
            // single shared array.
            data.yOffsets = data.xOffsets = new int[]{
                    ((int) hdRect.width()),
                    ((int) hdRect.width())
            };
        } else {
            //按 pos 锚点计算坐标
            int anchor = config.optInt("pos");
            RectF anchorRect = getAnchorRect(anchor, hd);
            data.yPoints = data.xPoints = RectMapUtils.toNormalizedCenter(anchorRect, (int) hdRect.width(), (int) hdRect.height());
            data.yOffsets = data.xOffsets = new int[]{((int) hdRect.width()), ((int) hdRect.width())};
        }

        TextConfig textConfig = new TextConfig();
        textConfig.fontName = config.optString("font");
        textConfig.textSize = config.optInt("font-size");
        String color = config.optString("color");
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse. Nothing
        // here catches it, so parseConfigs ends without returning a list.
        if (!TextUtils.isEmpty(color)) {
            textConfig.textColor = Color.parseColor(color);
        }
        textConfig.shadowParams = config.optJSONArray("shadow");
        String shadowColor = config.optString("shadow_color");
        if (!TextUtils.isEmpty(shadowColor)) {
            textConfig.shadowColor = Color.parseColor(shadowColor);
        }
        // The language falls back to "en" when "translation" is absent.
        textConfig.lang = config.optString("translation", "en");
        textConfig.texts = new ArrayList<>();
        String text = config.optString("text");
        String translation = config.optString("text_translate");
        // The translation is only added after a non-empty text, so texts holds zero, one or two
        // strings, with the original first.
        if (!TextUtils.isEmpty(text)) {
            textConfig.texts.add(text);
            if (!TextUtils.isEmpty(translation)) {
                textConfig.texts.add(translation);
            }
        }
        data.tag = textConfig;

        // A missing start or duration reads as 0. Each value is divided by 33 and rounded, so
        // start 1000 gives 30 and duration 500 gives 15.
        int beginTime = config.optInt("start");
        int duration = config.optInt("duration");
        int beginFrame = Math.round(beginTime / 33f);
        int durationFrame = Math.round(duration / 33f);

        // The start frame and the frame count are stored in the width and height fields of the
        // DrawableData.
        data.width = beginFrame;
        data.height = durationFrame;
        // The "action" array is kept as raw JSON and is null when the key is absent.
        data.jsonData = config.optJSONArray("action");
        return data;
    }

}
