/*
 * Holds a frame's id and its parts, parsed from a JSON array, and writes those parts back out as a
 * JSON array. The parts list is built once in the constructor. Later, updateFrom replaces the
 * list's contents in place from another instance with the same id and reports whether anything
 * changed. Equality combines the inherited position fields with the frame id only, so two frames
 * with different parts can still be equal.
 */
package com.tencent.gallerymanager.business.phototemplate.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模板相框信息。
 */
public class BorderInfo extends PositionedItem {
    /**
     * 相框ID。
     */
    public long borderId;
    /**
     * 相框组成部件。
     */
    public List<BorderPart> parts;

    public BorderInfo(long borderId, JSONArray jsonArray) {
        this.borderId = borderId;
        parseParts(jsonArray);
    }

    /**
     * 解析相框部件。
     */
    private void parseParts(JSONArray jsonArray) {
        try {
            // Parts stays null when the array is null or empty. If an element is not an object,
            // the exception ends the loop and parts keeps the elements read before it.
            if (jsonArray != null && jsonArray.length() > 0) {
                parts = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject partInfo = jsonArray.getJSONObject(i);
                    BorderPart part = new BorderPart(partInfo);
                    parts.add(part);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将相框数据转换成Json。
     */
    public JSONArray toJson() {
        // Returns an empty array when parts is null or empty, so the result is never null.
        JSONArray jsonArray = new JSONArray();

        // 相框部件数组
        if (parts != null && !parts.isEmpty()) {
            for (BorderPart part : parts) {
                jsonArray.put(part.toJson());
            }
        }

        return jsonArray;
    }

    /**
     * 以{@param info}相框数据更新自身数据。
     */
    public boolean updateFrom(BorderInfo info) {
        // Returns false without changes when the other frame is missing or has a different id.
        if (info == null || borderId != info.borderId) {
            return false;
        }

        boolean updated = false;

        // A null list on either side means no merge and no change reported, so a frame parsed from
        // an empty array never receives parts here.
        if (parts == null || info.parts == null) {
            return false;
        } else if (parts.size() != info.parts.size()) {
            updated = true;
            parts.clear();
            parts.addAll(info.parts);
        } else {
            // With equal sizes, the lists count as different only when some incoming part is not
            // contained here. Because contains uses BorderPart.equals, the same parts in a new
            // order cause no replacement.
            for (BorderPart item : info.parts) {
                if (!parts.contains(item)) {
                    parts.clear();
                    parts.addAll(info.parts);
                    updated = true;
                    break;
                }
            }
        }

        return updated;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof BorderInfo)) {
            return false;
        }

        if (!super.equals(obj)) {
            return false;
        }

        BorderInfo other = (BorderInfo) obj;
        return borderId == other.borderId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), borderId);
    }

}
