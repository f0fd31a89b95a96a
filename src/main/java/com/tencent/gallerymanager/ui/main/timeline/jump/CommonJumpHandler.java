/*
 * Joins a "host" string and a "path" JSON object into one URL and passes it to UniJumper. It then
 * records a report item when the source is 1 or 2.
 */
package com.tencent.gallerymanager.ui.main.timeline.jump;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.jump.router.UniJumper;

import org.json.JSONObject;

public class CommonJumpHandler extends JumpHandler {

    private Context context;

    public CommonJumpHandler(Context context) {
        super(JUMP_TYPE_COMMON);
        this.context = context;
    }

    public void jump(JSONObject data, int source) {
        // Null data, an empty host, or a "path" that is not an object all return silently, with no
        // jump and no report.
        if (data == null)
            return;
        String logMsg = "CommonJump=" + data.toString();

        String host = data.optString("host");
        if (TextUtils.isEmpty(host)) {
            return;
        }

        JSONObject path = data.optJSONObject("path");
        if (path == null) {
            return;
        }
        String urlStr = host + "&p=" + path.toString();

        UniJumper.jumpFromContext(context, urlStr);

        // Any other source value still jumps but reports nothing.
        if (source == 1) {
            ReportFacade.addItem(84983);
        } else if (source == 2) {
            ReportFacade.addItem(85098);
        }
    }
}
