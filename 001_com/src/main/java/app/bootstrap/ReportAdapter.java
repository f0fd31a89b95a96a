package app.bootstrap;

import app.sdk.base.service.adapter.contract.StatReporter;
import app.sdk.base.stat.reporter.Reporter;
import app.stat.ReporterProvider;

import org.json.JSONObject;

/**
 * Forwards stat events to the reporter from ReporterProvider.
 */
public class ReportAdapter implements StatReporter {
    public ReportAdapter() {
        // Every instance sets the reporter's user id to the same fixed string.
        initReporter("gallery_adnroid_app");
    }

    @Override
    public void report(String category, String event, JSONObject extras, String subEvent, int rptTimes, final ReportCallback callback) {
        Reporter.ResultCallback reportCallback = new Reporter.ResultCallback() {
            @Override
            public void onResponse(int code, JSONObject result) {
                // The callback is optional; with null, the report result is dropped.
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
