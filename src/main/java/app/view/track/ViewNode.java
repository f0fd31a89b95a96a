/*
 * One child entry in a ViewInfo's add_child tree, holding an index, a class name, properties and
 * nested children. Its JSON conversion uses ViewInfo's property codec and recurses into each
 * child.
 */
package app.view.track;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewNode {
    public int index = 0;
    public String className;
    public HashMap<String, ArrayList<ViewInfo.PropertyParam>> properties = new HashMap<>();
    public ArrayList<ViewNode> children;

    /**
     * Never returns null: on an exception the partly filled object is returned. The properties and
     * add_child keys are written only when their fields are non-null.
     */
    public JSONObject toJson() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("index", this.index);
            jSONObject.put("class", this.className);
            if (this.properties != null) {
                jSONObject.put("properties", ViewInfo.encodeProperties(this.properties));
            }
            if (this.children != null) {
                JSONArray jSONArray = new JSONArray();
                for (ViewNode next : this.children) {
                    jSONArray.put(next.toJson());
                }
                jSONObject.put("add_child", jSONArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jSONObject;
    }

    public void fromJson(JSONObject jSONObject) {
        if (jSONObject != null) {
            try {
                // index and class are required; if either is missing, the throw is caught and the
                // later fields keep their previous values.
                this.index = jSONObject.getInt("index");
                this.className = jSONObject.getString("class");
                if (jSONObject.has("properties")) {
                    this.properties = ViewInfo.decodeProperties(jSONObject.getJSONObject("properties"));
                }
                if (jSONObject.has("add_child")) {
                    JSONArray jSONArray = jSONObject.getJSONArray("add_child");
                    // A child that fails to parse catches its own error and is still appended with
                    // whatever fields it read.
                    this.children = new ArrayList<>();
                    int length = jSONArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject jSONObject2 = jSONArray.getJSONObject(i);
                        ViewNode viewNode = new ViewNode();
                        viewNode.fromJson(jSONObject2);
                        this.children.add(viewNode);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
