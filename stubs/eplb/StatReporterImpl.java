// Stand-in for the EP stat-report SDK (eplb): no report server here; events go to the log and the callback hears -1 (not sent).
package eplb;

import android.util.Log;

import app.stat.StatReporter;

import org.json.JSONObject;

public class StatReporterImpl implements StatReporter {
    private static final StatReporterImpl INSTANCE = new StatReporterImpl();
    private String userId;

    public static StatReporterImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public void reportEvent(String webSite, String eventName, JSONObject params, String customParam, int priority, ResultCallback callback) {
        Log.d("StatReporter", userId + " " + webSite + " " + eventName + " " + params);
        if (callback != null) {
            callback.onResponse(-1, null);
        }
    }
}
