/*
 * Holds one effect's settings and moves them between three forms: a JSON config entry, a database
 * row via ContentValues and Cursor, and values the drawing code reads, such as Android gravity and
 * padding. Packages get their children from JSON, while the database form keeps only the
 * children's ids, in a &~&-joined column that readFromCursor splits back into childIds. Identity
 * rests on effectId alone.
 */
package com.tencent.gallerymanager.ui.main.drawman.effect;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.Gravity;

import com.tencent.gallerymanager.ui.main.drawman.base.ShapeType;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表示一个动图
 */
public class EffectInfo {
    /**
     * Holds the database id from readFromCursor, or the list index when defaults are loaded from
     * the raw resource.
     */
    public int rowId;// 数据库id

    public int effectId; // 动图id
    public ShapeType effectType; // 动效类型
    public String defaultText; // 默认动图文字
    public String effectName; // 名称
    public float scale; // 缩放比例
    public String tips; // tips内容
    public String padding;    // 文字padding
    public int gravity; // 对齐方式
    public String previewUrl; // 预览小图
    public String srcUrl;
    public String srcPath; // 动图文件地址
    /**
     * Compared, trimmed and ignoring case, with the MD5 of the downloaded file, and also used as
     * that file's name.
     */
    public String srcSha;
    public String fileType;

    public boolean borderProtect;

    /**
     * For a child parsed from JSON, this is the effectId of the enclosing package; top-level
     * entries from the config parser get -1.
     */
    public int parentId;

    public boolean isPackage; // 是否是分组

    /**
     * Filled by readFromCursor and loadDefaultEffects. readFromCursor leaves children as an empty
     * list, so code reading a stored package must use these ids.
     */
    public List<Integer> childIds; // 内部动图id列表

    public List<EffectInfo> children; // 内部动图列表


    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("effect_id", effectId);
        cv.put("effect_type", effectType.toInt());
        cv.put("effect_default_text", defaultText);
        cv.put("effect_name", effectName);
        cv.put("effect_scale", scale);
        cv.put("effect_tips", tips);
        cv.put("effect_padding", padding);
        cv.put("effect_gravity", gravity);
        cv.put("preview_url", previewUrl);
        cv.put("src_url", srcUrl);
        cv.put("src_path", srcPath);
        cv.put("src_sha", srcSha);
        cv.put("type", fileType);
        cv.put("is_border_protect", borderProtect);
        cv.put("parent", parentId);
        cv.put("is_package", isPackage ? 1 : 0);
        // The child column joins the children's effectIds with &~&, so 11, 12 and 13 become
        // 11&~&12&~&13, and it is an empty string when there are no children. childIds itself is
        // not written.
        StringBuilder sb = new StringBuilder();
        if (children != null && children.size() > 0) {
            for (int i = 0; i < children.size(); i++) {
                sb.append(children.get(i).effectId);
                if (i != children.size() - 1) {
                    sb.append("&~&");
                }
            }
        }
        cv.put("child", sb.toString());
        return cv;
    }

    /**
     * Columns are looked up by name, so the cursor must hold every column toContentValues writes,
     * plus id.
     */
    public void readFromCursor(Cursor cursor) {
        if (cursor != null) {
            rowId = cursor.getInt(cursor.getColumnIndex("id"));
            effectId = cursor.getInt(cursor.getColumnIndex("effect_id"));
            effectType = ShapeType.fromInt(cursor.getInt(cursor.getColumnIndex("effect_type")));
            defaultText = cursor.getString(cursor.getColumnIndex("effect_default_text"));
            effectName = cursor.getString(cursor.getColumnIndex("effect_name"));
            scale = cursor.getFloat(cursor.getColumnIndex("effect_scale"));
            tips = cursor.getString(cursor.getColumnIndex("effect_tips"));
            padding = cursor.getString(cursor.getColumnIndex("effect_padding"));
            gravity = cursor.getInt(cursor.getColumnIndex("effect_gravity"));
            previewUrl = cursor.getString(cursor.getColumnIndex("preview_url"));
            srcUrl = cursor.getString(cursor.getColumnIndex("src_url"));
            srcPath = cursor.getString(cursor.getColumnIndex("src_path"));
            srcSha = cursor.getString(cursor.getColumnIndex("src_sha"));
            fileType = cursor.getString(cursor.getColumnIndex("type"));
            borderProtect = cursor.getInt(cursor.getColumnIndex("is_border_protect")) != 0;
            parentId = cursor.getInt(cursor.getColumnIndex("parent"));
            String childStr = cursor.getString(cursor.getColumnIndex("child"));
            isPackage = cursor.getInt(cursor.getColumnIndex("is_package")) == 1;
            if (isPackage) {
                children = new ArrayList<>();
                if (!TextUtils.isEmpty(childStr)) {
                    childIds = new ArrayList<>();
                    // Integer.parseInt throws NumberFormatException for any non-numeric piece, and
                    // this method does not catch it.
                    String[] childIdStrs = childStr.split("&~&");
                    for (String childIdStr : childIdStrs) {
                        childIds.add(Integer.parseInt(childIdStr));
                    }
                }
            } else {
                isPackage = false;
            }
        }
    }

    /**
     * Returns false only when effect_analyst_version exceeds 2. Missing keys fall back to org.json
     * defaults: 0 for ints, an empty string for strings and NaN for effect_scale.
     */
    public boolean parseFromJson(JSONObject json, int parentId) {
        if (json == null) {
            return true;
        }
        try {
            int analyst_version = json.optInt("effect_analyst_version");
            if (analyst_version > 2) { //配置版本比本地版本高，不解析
                return false;
            }
            effectId = json.optInt("effect_id");
            defaultText = json.optString("effect_default_text");
            effectName = json.optString("effect_name");
            scale = (float) (json.optDouble("effect_scale"));
            tips = json.optString("effect_tips");
            padding = json.optString("effect_padding");
            gravity = json.optInt("effect_gravity");
            json.optInt("effect_analyst_version");
            previewUrl = json.optString("preview_url");
            srcUrl = json.optString("src_url");
            srcSha = json.optString("src_sha");
            fileType = json.optString("type");
            borderProtect = json.optInt("is_border_protect") != 0;
            effectType = ShapeType.fromInt(json.optInt("effect_type"));

            this.parentId = parentId;
            JSONArray childJson = json.optJSONArray("effect_extend");
            if (childJson != null && childJson.length() > 0) {
                isPackage = true;
                children = new ArrayList<>();
                // Children are parsed recursively with this effectId as their parentId, and
                // rejected children are skipped. A non-object entry throws JSONException, which is
                // caught, so the children read so far are kept and the method still returns true.
                for (int i = 0, size = childJson.length(); i < size; i++) {
                    JSONObject child = childJson.getJSONObject(i);
                    EffectInfo childEffect = new EffectInfo();
                    boolean success = childEffect.parseFromJson(child, effectId);
                    if (success) {
                        children.add(childEffect);
                    }
                }
            } else {
                isPackage = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    public boolean isGif() {
        return "GIF".equalsIgnoreCase(fileType);
    }

    /**
     * Null for empty text; otherwise the lines from GalleryActionUtils.splitLines.
     */
    public List<String> getDefaultTextList() {
        return TextUtils.isEmpty(defaultText) ? null : GalleryActionUtils.splitLines(defaultText);
    }

    /**
     * Equality and hashing use effectId only, so two objects with the same id but different
     * content match in maps and sets.
     */
    @Override
    public int hashCode() {
        return effectId;
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj instanceof EffectInfo && effectId == ((EffectInfo) obj).effectId;
    }

    /**
     * Codes 1 to 9 walk a 3x3 grid row by row from the top left, so 6 gives CENTER_VERTICAL |
     * RIGHT; 0 or any other value gives CENTER.
     */
    public int toGravity() {
        int g = Gravity.CENTER;
        switch (gravity) {
            case 1://左上
                g = Gravity.LEFT | Gravity.TOP;
                break;
            case 2://中上
                g = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                break;
            case 3://右上
                g = Gravity.RIGHT | Gravity.TOP;
                break;
            case 4://左中
                g = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                break;
            case 5://正中
                g = Gravity.CENTER;
                break;
            case 6://右中
                g = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                break;
            case 7://左下
                g = Gravity.BOTTOM | Gravity.LEFT;
                break;
            case 8://中下
                g = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                break;
            case 9://右下
                g = Gravity.BOTTOM | Gravity.RIGHT;
                break;
        }
        return g;
    }

    /**
     * 获取padding
     */
    public int[] getPadding() {
        // Splits on an ASCII comma, or on a full-width comma only when no ASCII one is present,
        // and fills up to four values. For example, 4,8,4 gives [4,8,4,0], while a lone 8 with no
        // comma gives all zeros.
        int[] pads = {0, 0, 0, 0};
        if (TextUtils.isEmpty(padding)) {
            return pads;
        }
        String[] padStrs = null;
        if (padding.contains(",")) {
            padStrs = padding.split(",");
        } else if (padding.contains("，")) {
            padStrs = padding.split("，");
        }
        if (padStrs != null) {
            for (int i = 0; i < padStrs.length && i < 4; i++) {
                try {
                    // Unparsable pieces, including ones with spaces such as " 8", leave their slot
                    // at 0; pieces past the fourth are ignored.
                    pads[i] = Integer.parseInt(padStrs[i]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return pads;
    }
}
