/*
 * Reads the template id stored as JSON in a story record's remark and returns -1 when the record
 * or remark is missing or the remark is not valid JSON.
 */
package com.tencent.gallerymanager.ui.main.moment.template;

import android.text.TextUtils;

import com.tencent.gallerymanager.ui.main.story.object.StoryDbItem;

import org.json.JSONException;
import org.json.JSONObject;

public class StoryTemplateParser {

    public static int getTemplateId(StoryDbItem momentDb) {
        if (momentDb != null) {
            String text = momentDb.remark;
            if (!TextUtils.isEmpty(text)) {
                try {
                    // A remark that parses but has no templateId key gives 0, not -1, because
                    // optInt falls back to 0.
                    return new JSONObject(text).optInt("templateId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return -1;
    }

}
