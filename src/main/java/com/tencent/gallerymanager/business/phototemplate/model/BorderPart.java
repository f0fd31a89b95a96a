/*
 * Describes one frame part read from a JSON object: its order number, image address and position.
 * toJson writes the same six keys that parseFrom reads, and equality compares those JSON texts.
 */
package com.tencent.gallerymanager.business.phototemplate.model;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模板相框部件信息。
 */
public class BorderPart extends PositionedItem {
    /**
     * 序号。
     */
    public int index;
    /**
     * 对应相框图片的网络地址。
     */
    public String urlString;

    public BorderPart(JSONObject jsonObject) {
        parseFrom(jsonObject);
    }

    /**
     * 从{@param jsonObject}中解析相框信息。
     */
    private void parseFrom(JSONObject jsonObject) {
        // Missing keys default to 0 for numbers and to the empty string for urlString, because the
        // opt readers are used.
        index = jsonObject.optInt("index");
        urlString = jsonObject.optString("urlString");
        width = jsonObject.optInt("width");
        height = jsonObject.optInt("height");
        x = jsonObject.optInt("x");
        y = jsonObject.optInt("y");
    }

    /**
     * 将相框数据转换成Json。
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("index", index);
            jsonObject.put("urlString", urlString);
            jsonObject.put("width", width);
            jsonObject.put("height", height);
            jsonObject.put("x", x);
            jsonObject.put("y", y);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof BorderPart)) {
            return false;
        }

        // Compares the serialized texts, which are built with the same key order on both sides, so
        // all six written values must match.
        return toJson().toString().equals(((BorderPart) obj).toJson().toString());
    }

    @Override
    public int hashCode() {
        // Hashes a subset of the values that equals compares, so equal parts get equal hashes.
        return Objects.hash(height, index, urlString);
    }

}
