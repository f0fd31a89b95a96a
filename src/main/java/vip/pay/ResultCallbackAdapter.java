/*
 * Passes each statistics report result, status and JSON data unchanged, to the JsonCallback in
 * listener, which must be set before a result arrives.
 */
package vip.pay;

import org.json.JSONObject;

import app.service.contract.StatReporter;
import vip.callback.JsonCallback;

final class ResultCallbackAdapter implements StatReporter.ReportCallback {

    JsonCallback listener;

    @Override
    public void onReportResult(int status, JSONObject resultData) {
        listener.onJsonResult(status, resultData);

    }

}
