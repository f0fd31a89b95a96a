/*
 * Declares a report call that carries an event, a JSON payload, an id and a count, answered
 * through ReportCallback's code and JSON message.
 */
package app.service.contract;

import org.json.JSONObject;

/**
 * 上报服务
 */
public interface StatReporter {
    void report(String event, String comm, JSONObject jSONObject, String eventId, int num, ReportCallback callback);


    interface ReportCallback {
        void onReportResult(int code, JSONObject msg);
    }
}
