/*
 * Describes a template: identity, author text, preview addresses, filter, size, content area,
 * stickers, frame, portraits, tags and category ids. Instances are read from a JSON object or
 * rebuilt field by field through the string setters. parseInto turns a whole "templatesInfo" text
 * into a list and passes the category list to TemplateCategories. updateFrom merges a copy with
 * the same id into this one, using BorderInfo.updateFrom for the frame and PositionedItem.syncFrom
 * for size and position, and reports whether anything changed.
 */
package com.tencent.gallerymanager.business.phototemplate.model;

import android.graphics.Rect;
import android.text.TextUtils;

import com.tencent.gallerymanager.business.phototemplate.cache.TemplateCategories;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模板项目信息。
 */

public class TemplateInfo extends PositionedItem {
    /**
     * 模板ID。
     */
    public long templateId;
    /**
     * 模板类型。
     */
    public int templateType = 0;
    /**
     * Android端构建版本号。
     */
    public int buildNo;
    /** 模板在集合中的顺序。*/
    public int index;
    /**用户名。*/
    public String username;
    /**模板描述。*/
    public String description;
    /**模板头像网络地址。*/
    public String profileUrl;
    /**模板预览图网络地址。*/
    public String previewUrl;
    /**模板默认使用的滤镜类型。*/
    public int filterType;
    /**
     * 模板内容块位置数据。
     */
    public Rect contentRect;
    /**
     * 贴纸列表。
     */
    public ArrayList<StickerInfo> stickers;
    /**
     * 相框数据。
     */
    public BorderInfo border;
    /**
     * 扩展信息。
     */
    public JSONObject extendedInfo = new JSONObject();
    /**
     * 保存模板人像信息的JsonArray。
     */
    public JSONArray portraits = new JSONArray();
    /**
     * 模板来源类型。
     */
    public int sourceType;
    /**
     * Starts empty and is changed only through setLabel; it is not read from JSON, compared or
     * printed.
     */
    public String label = "";
    /**
     * 模板tag列表。
     */
    private JSONArray tags = new JSONArray();
    /**
     * May become null after parsing a JSON object without the key; getCategoryIds replaces null
     * with an empty array.
     */
    private JSONArray categoryIds = new JSONArray();

    public TemplateInfo() {
    }

    /**
     * Builds from one element of the "templatesInfo" array, where index is that element's
     * position; a null object leaves every field at its default.
     */
    public TemplateInfo(JSONObject jsonObject, int index) {
        if (jsonObject != null) {
            templateId = jsonObject.optLong("templateID");
            // Missing text keys give empty strings here, as optString returns one when the key is
            // absent.
            username = jsonObject.optString("username");
            description = jsonObject.optString("userDescription", "");
            profileUrl = jsonObject.optString("profileURLString", "");
            previewUrl = jsonObject.optString("previewURLString", "");
            filterType = jsonObject.optInt("filterType");
            // Only width and height come from "size"; x and y are not read and stay 0.
            setSize(jsonObject.optJSONObject("size"));
            templateType = jsonObject.optInt("templateType");
            buildNo = jsonObject.optInt("buildNoAndroid", 0);
            this.index = index;
            // A missing contentRect key leaves contentRect null.
            setContentRect(jsonObject.optJSONObject("contentRect"));
            // A frame object is always created, even when there are no parts; its parts then stay
            // null.
            setBorderFromArray(
                    jsonObject.optLong("borderID"),
                    jsonObject.optJSONArray("borderPartsInfo")
            );
            // Stickers stays null when the array is missing or empty.
            setStickers(jsonObject.optJSONArray("stickers"));
            // These opt calls return null for missing keys and replace the empty defaults;
            // getPortraits, getTagsJson, getExtendedInfo and getCategoryIds handle that.
            portraits = jsonObject.optJSONArray("portraits");
            tags = jsonObject.optJSONArray("templateTags");
            extendedInfo = jsonObject.optJSONObject("extendedInfo");
            categoryIds = jsonObject.optJSONArray("templateCategoryIDs");
        }
    }

    public static List<TemplateInfo> parseList(String jsonString) {
        List<TemplateInfo> list = new ArrayList<>();
        parseInto(list, jsonString);
        return list;
    }

    /**
     * 从jsonString中将模板信息解析到列表{@param templates}中。
     */
    public static void parseInto(List<TemplateInfo> templates,
                                 String jsonString) {
        if (templates == null) {
            templates = new ArrayList<>();
        }

        // Null or empty text adds nothing.
        if (TextUtils.isEmpty(jsonString)) {
            return;
        }

        try {
            JSONObject jsonObjectSAD = new JSONObject(jsonString);
            JSONArray jsonArrayTIL = jsonObjectSAD.optJSONArray("templatesInfo");
            if (jsonArrayTIL != null && jsonArrayTIL.length() > 0) {
                for (int i = 0; i < jsonArrayTIL.length(); i++) {
                    JSONObject jsonObjectTI = jsonArrayTIL.optJSONObject(i);
                    // A template is kept when the JSON text of its "platform" array contains
                    // "android" anywhere, or when it has no platform array; for example
                    // ["ios","android"] is kept and ["ios"] is skipped.
                    JSONArray jsonArrayTIP = jsonObjectTI.optJSONArray("platform");
                    if (jsonArrayTIP != null) {
                        if (jsonArrayTIP.toString().contains("android")) {
                            // The index is the position in the full response array, so skipped
                            // entries leave gaps: if entry 0 is skipped, the next kept template
                            // gets index 1.
                            templates.add(new TemplateInfo(jsonObjectTI, i));
                        } else {
                            String result = "ios data:";
                            result += i;
                        }
                    } else { // 没有平台字段，默认添加
                        templates.add(new TemplateInfo(jsonObjectTI, i));
                    }
                }
            }
            // 处理分类信息
            JSONArray categoryArray = jsonObjectSAD.optJSONArray("showCategoryList");
            // The category list is saved as JSON text only when present, and only if the outer
            // text parsed; it is saved even when no template was added.
            if (categoryArray != null) {
                TemplateCategories.saveCategories(categoryArray.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces a null array with an empty one and keeps it, so callers never get null.
     */
    public JSONArray getCategoryIds() {
        if (categoryIds == null) {
            categoryIds = new JSONArray();
        }
        return categoryIds;
    }

    /**
     * 将模板内容区域数据{@link #contentRect}，转换成Json数据。
     */
    public JSONObject getContentRectJson() {
        // Returns an empty object when contentRect is null; otherwise x, y, width and height use
        // the keys setContentRect reads, so the two round-trip.
        JSONObject jsonObjectRect = new JSONObject();
        if (contentRect != null) {
            try {
                jsonObjectRect.put("x", contentRect.left);
                jsonObjectRect.put("y", contentRect.top);
                jsonObjectRect.put("width", contentRect.width());
                jsonObjectRect.put("height", contentRect.height());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsonObjectRect;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof TemplateInfo)) {
            return false;
        }

        if (!super.equals(obj)) {
            return false;
        }

        TemplateInfo other = (TemplateInfo) obj;
        // Content area, stickers, frame and text fields do not take part in equality.
        return templateId == other.templateId
                && templateType == other.templateType;
    }

    public JSONObject getExtendedInfo() {
        return extendedInfo == null ? new JSONObject() : extendedInfo;
    }

    public JSONArray getPortraits() {
        // Returns a fresh empty array for null without storing it, unlike getTagsJson, which keeps
        // the array it creates.
        return portraits == null ? new JSONArray() : portraits;
    }

    public JSONObject getSizeJson() {
        // Writes width and height in the shape setSize reads.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("width", width);
            jsonObject.put("height", height);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal templates hash alike.
        return Objects.hash(
                super.hashCode(),
                templateId,
                templateType
        );
    }

    /**
     * 将模板内贴纸转换成Json数据。
     */
    public JSONArray getStickersJson() {
        JSONArray jsonArraySTL = new JSONArray();
        // Returns an empty array when there are no stickers.
        if (stickers != null && !stickers.isEmpty()) {
            for (StickerInfo sticker : stickers) {
                jsonArraySTL.put(sticker.toJson());
            }
        }
        return jsonArraySTL;
    }

    /**
     * 获取{@link #tags} Json对象。
     */
    public JSONArray getTagsJson() {
        if (tags == null) {
            tags = new JSONArray();
        }
        return tags;
    }

    public void setBorderFromString(long borderId, String jsonString) {
        JSONArray jsonBorders = null;
        // Text that does not parse leaves jsonBorders null, which still produces a frame whose
        // parts are null.
        try {
            jsonBorders = new JSONArray(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setBorderFromArray(borderId, jsonBorders);
    }

    /**
     * 将JSONArray对象数据设置为{@link #border}。
     */
    public void setBorderFromArray(long borderId, JSONArray jsonBorders) {
        // Replaces the frame object instead of merging into the existing one.
        border = new BorderInfo(borderId, jsonBorders);
    }

    /**
     * 将Json分类ID数据设置给{@link #categoryIds}。
     */
    public void setCategoryIds(String idsJsonString) {
        try {
            // Invalid text keeps the previous ids.
            categoryIds = new JSONArray(idsJsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setContentRectFromString(String string) {
        try {
            // Invalid text leaves contentRect unchanged.
            JSONObject jsonObjectRect = new JSONObject(string);
            setContentRect(jsonObjectRect);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将JSONObject对象数据设置为{@link #contentRect}。
     *
     * @param jsonObjectRect 如果为null，则不修改{@link #contentRect}。
     */
    public void setContentRect(JSONObject jsonObjectRect) {
        if (jsonObjectRect == null) {
            return;
        }

        int width = jsonObjectRect.optInt("width");
        int height = jsonObjectRect.optInt("height");
        int rectX = jsonObjectRect.optInt("x");
        int rectY = jsonObjectRect.optInt("y");
        // Converts the x/y/width/height form to edges: x=10, y=20, width=100, height=50 gives
        // Rect(10, 20, 110, 70), whose width() and height() return 100 and 50 again.
        contentRect = new Rect(rectX, rectY, rectX + width, rectY + height);
    }

    public void setExtendedInfo(String jsonString) {
        try {
            // Invalid text keeps the previous extended data.
            extendedInfo = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setPortraits(String jsonString) {
        try {
            // Invalid text keeps the previous portraits.
            portraits = new JSONArray(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将Json尺寸数据设置给{@link #width}和{@link #height}。
     */
    public void setSizeFromString(String sizeJsonString) {
        // Empty text leaves the size unchanged, as does a null object passed to setSize.
        if (TextUtils.isEmpty(sizeJsonString)) {
            return;
        }

        try {
            JSONObject jsonObjectSize = new JSONObject(sizeJsonString);
            setSize(jsonObjectSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置模板尺寸。
     */
    public void setSize(JSONObject sizeJson) {
        if (sizeJson == null) {
            return;
        }

        width = sizeJson.optInt("width");
        height = sizeJson.optInt("height");
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    @Override
    public String toString() {
        return "PETemplateInfo{"
                + "templateID=" + templateId
                + ", templateType=" + templateType
                + ", buildNo=" + buildNo
                + ", index=" + index
                + ", username='" + username + '\''
                + ", description='" + description + '\''
                + ", profileUrl='" + profileUrl + '\''
                + ", previewUrl='" + previewUrl + '\''
                + ", filterType=" + filterType
                + ", contentRect=" + contentRect
                + ", stickerInfos=" + stickers
                + ", borderInfo=" + border
                + ", extendedInfo=" + extendedInfo
                + ", portraits=" + portraits
                + ", tags=" + tags
                + ", categoryIDs=" + categoryIds
                + '}';
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * 将Json贴纸数据设置给{@link #stickers}。
     */
    public void setStickersFromString(String stickersJsonString) {
        try {
            // Invalid text leaves stickers as they were, and so does a valid empty array, since
            // setStickers replaces the list only for a non-empty array.
            JSONArray jsonArraySTL = new JSONArray(stickersJsonString);
            setStickers(jsonArraySTL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将Json贴纸数据设置给{@link #stickers}。
     */
    public void setStickers(JSONArray jsonArraySTL) {
        if (jsonArraySTL != null && jsonArraySTL.length() > 0) {
            // A non-empty array replaces the whole list; an entry that is not an object is skipped
            // and the rest are still read.
            stickers = new ArrayList<>();

            for (int i = 0; i < jsonArraySTL.length(); i++) {
                try {
                    JSONObject jsonObjectST = jsonArraySTL.getJSONObject(i);
                    StickerInfo sticker = new StickerInfo(jsonObjectST);
                    stickers.add(sticker);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 将Json tag数据设置给{@link #tags} 。
     */
    public void setTags(String tagsJsonString) {
        try {
            tags = new JSONArray(tagsJsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 以{@param info}模板数据更新自身数据。
     */
    public boolean updateFrom(TemplateInfo info) {
        // Only a copy with the same template id is merged; otherwise nothing changes and false is
        // returned.
        if (info == null || templateId != info.templateId) {
            return false;
        }

        boolean updated = false;

        if (templateType != info.templateType) {
            templateType = info.templateType;
            updated = true;
        }
        if (buildNo != info.buildNo) {
            buildNo = info.buildNo;
            updated = true;
        }
        if (filterType != info.filterType) {
            filterType = info.filterType;
            updated = true;
        }
        if (index != info.index) {
            index = info.index;
            updated = true;
        }
        if (!TextUtils.equals(username, info.username)) {
            username = info.username;
            updated = true;
        }
        if (!TextUtils.equals(description, info.description)) {
            description = info.description;
            updated = true;
        }
        if (!TextUtils.equals(profileUrl, info.profileUrl)) {
            profileUrl = info.profileUrl;
            updated = true;
        }
        if (!TextUtils.equals(previewUrl, info.previewUrl)) {
            previewUrl = info.previewUrl;
            updated = true;
        }
        // The content area is taken from info when either side is null or any of left, top, width
        // or height differ. The reference check below keeps two nulls from counting as a change.
        if (contentRect == null
                || info.contentRect == null
                || contentRect.left != info.contentRect.left
                || contentRect.top != info.contentRect.top
                || contentRect.width() != info.contentRect.width()
                || contentRect.height() != info.contentRect.height()) {
            if (contentRect != info.contentRect) {
                contentRect = info.contentRect;
                updated = true;
            }
        }
        // Size and position are synced as in PositionedItem.syncFrom, which covers width, height,
        // x and y.
        if (super.syncFrom(info)) {
            updated = true;
        }

        // 比较扩展信息
        if (extendedInfo == null
                || info.extendedInfo == null
                || !extendedInfo.toString().equals(info.extendedInfo.toString())) {
            if (extendedInfo != info.extendedInfo) {
                extendedInfo = info.extendedInfo;
                updated = true;
            }
        }

        // 比较人像信息
        if (portraits == null
                || info.portraits == null
                || !portraits.toString().equals(info.portraits.toString())) {
            if (portraits != info.portraits) {
                portraits = info.portraits;
                updated = true;
            }
        }

        // When both frames exist, their parts are merged in place through BorderInfo.updateFrom,
        // which changes nothing if the frame ids differ. If either frame is missing, the incoming
        // frame object is taken as it is.
        if (border != null && info.border != null) {
            if (border.updateFrom(info.border)) {
                updated = true;
            }
        } else {
            if (border != info.border) {
                border = info.border;
                updated = true;
            }
        }

        // Stickers are merged only when both lists exist. A size change, or any incoming sticker
        // not found here by JSON equality, replaces the whole list with the incoming elements.
        if (stickers != null && info.stickers != null) {
            if (stickers.size() != info.stickers.size()) {
                updated = true;
                stickers.clear();
                stickers.addAll(info.stickers);
            } else {
                for (StickerInfo item : info.stickers) {
                    if (!stickers.contains(item)) {
                        stickers.clear();
                        stickers.addAll(info.stickers);
                        updated = true;
                        break;
                    }
                }
            }
        }
        // getTagsJson turns a null in info into an empty array, so the comparison runs whenever
        // this template has tags. The tags are then parsed again from text, giving this template
        // its own array.
        if (tags != null
                && info.getTagsJson() != null
                && !TextUtils.equals(tags.toString(), info.getTagsJson().toString())) {
            setTags(info.tags.toString());
            updated = true;
        }
        // Category ids are compared the same way, but only when both arrays are non-null; a null
        // on either side leaves them unchanged.
        if (categoryIds != null
                && info.categoryIds != null
                && !TextUtils.equals(categoryIds.toString(),
                info.categoryIds.toString())) {
            setCategoryIds(info.categoryIds.toString());
            updated = true;
        }

        return updated;
    }

}
