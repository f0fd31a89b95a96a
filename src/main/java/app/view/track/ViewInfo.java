/*
 * Holds the tracking configuration for one view and converts it to and from JSON. Properties map a
 * name to a list of PropertyParam entries, and encodeProperties and decodeProperties form the
 * codec that ViewNode also calls. toJson writes the scalar fields, the properties and any ViewNode
 * children under add_child, and fromJson reads the same keys back, recursing into ViewNode for
 * each child. Errors are printed and swallowed rather than thrown.
 */
package app.view.track;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 每个View对应的配置
 *
 */
public class ViewInfo {
    /**
     * The map starts empty; fromJson replaces the whole map only when the JSON carries properties,
     * otherwise the existing entries stay.
     */
    public HashMap<String, ArrayList<PropertyParam>> properties = new HashMap<>();
    /**
     * Children stay null until fromJson sees add_child; while they are null, toJson writes no
     * add_child key.
     */
    public ArrayList<ViewNode> children;

    public long delayTime = 0;
    /**
     * startTime, endTime and viewClass are neither written by toJson nor read by fromJson.
     */
    public long startTime;
    public long endTime;
    public String viewId;
    public boolean needUsage;
    /**
     * Defaults to true and keeps that value when fromJson finds no stop_outer key; delayTime
     * likewise keeps 0.
     */
    public boolean stopOuter = true;
    public String viewClass;

    /**
     * view属性参数
     */
    public static class PropertyParam {
        public String type;
        public String value;
        public String key;
    }

   /**
    * Each entry becomes a key mapped to an array of objects holding type, value and, only when
    * non-null, key. An exception ends the loop, but the object built so far is still returned, so
    * the result may be partial.
    */
   public static JSONObject encodeProperties(HashMap<String, ArrayList<PropertyParam>> properties) {
        JSONObject object = new JSONObject();
        try {
            for (Map.Entry<String, ArrayList<PropertyParam>> pro : properties.entrySet()) {
                String key = pro.getKey();
                ArrayList<PropertyParam> params = pro.getValue();
                JSONArray array = new JSONArray();
                for (PropertyParam propertyParam : params) {
                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("type", propertyParam.type);
                    jsonParam.put("value", propertyParam.value);
                    if (propertyParam.key != null) {
                        jsonParam.put("key", propertyParam.key);
                    }
                    array.put(jsonParam);
                }
                object.put(key, array);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Null input yields an empty map. For example, {"text":[{"type":"t","value":"v"}]} gives text
     * mapped to one PropertyParam whose key is null. An entry missing type or value, or a value
     * that is not an array of objects, throws. The catch then stops decoding, keeping earlier keys
     * but dropping the current key's list, because that list is put only after its loop.
     */
    public static HashMap<String, ArrayList<PropertyParam>> decodeProperties(JSONObject properties) {
        HashMap<String, ArrayList<PropertyParam>> map = new HashMap<>();
        if (properties != null) {
            try {
                Iterator<String> key = properties.keys();
                while (key.hasNext()) {
                    String k = String.valueOf(key.next());
                    JSONArray values = (JSONArray) properties.get(k);
                    int valueCount = values.length();
                    ArrayList<PropertyParam> list = new ArrayList<>(valueCount);
                    if (valueCount > 0) {
                        for (int i = 0; i < valueCount; i++) {
                            JSONObject valueObj = (JSONObject) values.get(i);
                            PropertyParam propertyParam = new PropertyParam();
                            propertyParam.type = valueObj.getString("type");
                            propertyParam.value = valueObj.getString("value");
                            if (valueObj.has("key")) {
                                propertyParam.key = valueObj.getString("key");
                            }
                            list.add(propertyParam);
                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append("parseProperties: key = ").append(k);
                            stringBuilder.append(" propertyParam type = ").append(propertyParam.type).append(" v = ").append(propertyParam.value);
                        }
                    }
                    map.put(k, list);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Unlike encodeProperties, any exception here makes the method return null instead of a
     * partial object.
     */
    public JSONObject toJson() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("view_id", this.viewId);
            obj.put("need_usage", this.needUsage);
            obj.put("delay_time", this.delayTime);
            obj.put("stop_outer", this.stopOuter);
            obj.put("properties", encodeProperties(this.properties));
            if (this.children != null) {
                JSONArray array = new JSONArray();
                for (ViewNode n : this.children) {
                    array.put(n.toJson());
                }
                obj.put("add_child", array);
            }
            return obj;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void fromJson(JSONObject obj) {
        if (obj != null) {
            try {
                // view_id is required: if it is missing, getString throws and the catch leaves
                // every field unchanged.
                this.viewId = obj.getString("view_id");
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("init: viewid = ").append(this.viewId);
                // Fields are read in this order, so a failure part way through leaves earlier
                // fields updated and later ones at their old values.
                if (obj.has("properties")) {
                    this.properties = decodeProperties(obj.getJSONObject("properties"));
                }
                if (obj.has("need_usage")) {
                    this.needUsage = obj.getBoolean("need_usage");
                }
                if (obj.has("delay_time")) {
                    this.delayTime = obj.getLong("delay_time");
                }
                if (obj.has("stop_outer")) {
                    this.stopOuter = obj.getBoolean("stop_outer");
                }
                if (obj.has("add_child")) {
                    JSONArray array = obj.getJSONArray("add_child");
                    // A fresh list replaces any existing children. Each ViewNode.fromJson catches
                    // its own errors, so a malformed child is still added, partly filled.
                    this.children = new ArrayList<>();
                    int cCount = array.length();
                    stringBuilder = new StringBuilder();
                    stringBuilder.append("init: child count = ").append(cCount);
                    for (int i = 0; i < cCount; i++) {
                        JSONObject c = array.getJSONObject(i);
                        ViewNode node = new ViewNode();
                        node.fromJson(c);
                        this.children.add(node);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
