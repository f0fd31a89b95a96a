/*
 * Sends stat events through the reporter from ReporterProvider. It sets the reporter's user id
 * when constructed and wraps the caller's ReportCallback so the response code and JSON reach it.
 */
package app.bootstrap;

import app.service.contract.StatReporter;
import app.stat.ReporterProvider;

import org.json.JSONObject;

public class ReportAdapter implements StatReporter {
    public ReportAdapter() {
        // Runs on every construction, so the id is set before this instance reports.
        initReporter("gallery_adnroid_app");
    }

    @Override
    public void report(String category, String event, JSONObject extras, String subEvent, int rptTimes, final ReportCallback callback) {
        app.stat.StatReporter.ResultCallback reportCallback = new app.stat.StatReporter.ResultCallback() {
            @Override
            public void onResponse(int code, JSONObject result) {
                // A null ReportCallback is allowed; the response is then dropped.
                if (callback != null) {
                    callback.onReportResult(code, result);
                }
            }
        };
        ReporterProvider.getReporter().reportEvent(category, event, extras, subEvent, rptTimes, reportCallback);
    }

    public void initReporter(String userId) {
        ReporterProvider.getReporter().setUserId(userId);
    }
}
