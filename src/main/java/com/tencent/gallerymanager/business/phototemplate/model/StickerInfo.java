/*
 * Models a sticker placed on a template: id, image address, style, rotation angle, extra JSON data
 * and inherited position. It is read from a JSON object, or from the "stickersInfo" array of a
 * JSON text, and written back by toJson with the same keys. updateFrom changes it in place from
 * another sticker with the same id. Equality and hashing both use the toJson text, so every
 * written field takes part.
 */
package com.tencent.gallerymanager.business.phototemplate.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模板贴纸信息。
 */
public class StickerInfo extends PositionedItem {
    public long id;
    public String url;
    public int style = 0;
    public int angle;
    public JSONObject extendedInfo;

    public StickerInfo() {
    }

    public StickerInfo(JSONObject jsonObject) {
        parseFrom(jsonObject);
    }

    /**
     * 从{@param jsonObject}中解析贴纸信息。
     */
    private void parseFrom(JSONObject jsonObject) {
        // A null object leaves all fields at their defaults, such as style 0 and a null url.
        if (jsonObject == null) {
            return;
        }

        id = jsonObject.optLong("ID");
        width = jsonObject.optInt("width");
        height = jsonObject.optInt("height");
        x = jsonObject.optInt("x");
        y = jsonObject.optInt("y");
        // Reads the address from "urlString"; a missing key yields the empty string.
        url = jsonObject.optString("urlString", "");
        style = jsonObject.optInt("style");
        angle = jsonObject.optInt("angle");
        // Stays null when the key is absent or its value is not an object; getExtendedInfo covers
        // that case.
        extendedInfo = jsonObject.optJSONObject("extendedInfo");
    }


    /**
     * 将贴纸数据转换成Json。
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ID", id);
            jsonObject.put("width", width);
            jsonObject.put("height", height);
            jsonObject.put("x", x);
            jsonObject.put("y", y);
            jsonObject.put("urlString", url);
            jsonObject.put("style", style);
            jsonObject.put("angle", angle);

            // 扩展数据
            jsonObject.putOpt("extendedInfo", getExtendedInfo());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * 以{@param info}贴纸数据更新自身数据。
     */
    public boolean updateFrom(StickerInfo info) {
        // A sticker with a different id is not merged and nothing changes.
        if (info == null || id != info.id) {
            return false;
        }

        boolean updated = false;

        if (style != info.style) {
            style = info.style;
            updated = true;
        }
        if (angle != info.angle) {
            angle = info.angle;
            updated = true;
        }
        // 比较扩展信息
        if (extendedInfo == null
                || info.extendedInfo == null
                || !extendedInfo.toString().equals(info.extendedInfo.toString())) {
            extendedInfo = info.extendedInfo;
            updated = true;
        }

        if (!Objects.equals(url, info.url)) {
            url = info.url;
            updated = true;
        }

        // Position is synced last; the result is true if this step or any earlier one changed
        // something.
        if (super.syncFrom(info)) {
            updated = true;
        }

        return updated;
    }

    public JSONObject getExtendedInfo() {
        // Returns a new empty object when none is set without storing it, so edits to that object
        // are not kept.
        return extendedInfo == null ? new JSONObject() : extendedInfo;
    }

    /**
     * 将Json扩展数据设置给{@link #extendedInfo}。
     */
    public void setExtendedInfo(String jsonString) {
        try {
            // Text that is not valid JSON leaves the current value unchanged.
            extendedInfo = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof StickerInfo)) {
            return false;
        }

        // Because the output always includes extendedInfo, a sticker with null extra data equals
        // one with an empty object.
        return toJson().toString().equals(((StickerInfo) obj).toJson().toString());
    }

    @Override
    public int hashCode() {
        // Hashes the same text that equals compares, so equal stickers hash alike.
        return toJson().toString().hashCode();
    }

    public static List<StickerInfo> parseList(String jsonString) {
        // Always returns a list, empty when the text is empty or unreadable.
        List<StickerInfo> list = new ArrayList<>();
        parseInto(list, jsonString);
        return list;
    }

    /**
     * 从Json中解析贴纸列表数据到{@param list}。
     */
    public static void parseInto(List<StickerInfo> list, String jsonString) {
        // Appends to the given list without clearing it; null or empty text adds nothing.
        if (TextUtils.isEmpty(jsonString)) {
            return;
        }

        try {
            JSONObject jsonObjectSTSL = new JSONObject(jsonString);
            JSONArray jsonArraySTSL = jsonObjectSTSL.optJSONArray("stickersInfo");
            if (jsonArraySTSL != null && jsonArraySTSL.length() > 0) {
                for (int i = 0; i < jsonArraySTSL.length(); i++) {
                    // optJSONObject yields null for a non-object entry, and that entry becomes a
                    // sticker with default fields because parseFrom ignores null.
                    JSONObject jsonObjectST = jsonArraySTSL.optJSONObject(i);
                    list.add(new StickerInfo(jsonObjectST));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
