package booster;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public interface ResponseAppender {
    void appendResonseData(Intent intent, JSONObject extra) throws JSONException;
}
