/*
 * Sends an event report request through the request sender service and turns the outcome into a
 * success or failure callback. A missing request or a missing sender service fails at once with
 * code -1. Otherwise the result arrives later in the sender's finish callback, where code 0 means
 * success and any other code is passed on.
 */
package dralerex;

import Protocol.AuroraClient.EventReportRequest;

import com.qq.taf.jce.JceStruct;

import app.jce.JceFinishCallback;
import app.jce.JceRequestSender;
import app.config.ComponentManager;

public class EventSender {
    public interface Callback2 {
        void onSuccess(EventReportRequest request);

        void onFailure(int code, EventReportRequest request);
    }

    public void send(final EventReportRequest request, final Callback2 callback) {
        // With no callback there is no one to tell the outcome, so nothing is sent.
        if (callback == null) {
            return;
        }
        if (request == null) {
            callback.onFailure(-1, request);
            return;
        }
        final JceRequestSender jceRequestSender = ComponentManager.getService(JceRequestSender.class);
        if (jceRequestSender == null) {
            callback.onFailure(-1, request);
            return;
        }
        // The callback runs when sending finishes; the request itself is handed back so the caller
        // can store its events again.
        jceRequestSender.sendRequest(2153, request, null, 0, new JceFinishCallback() {
            @Override
            public void onFinish(int sendId, int servantId, int code, int subCode, JceStruct response) {
                if (code == 0) {
                    callback.onSuccess(request);
                } else {
                    callback.onFailure(code, request);
                }
            }
        });
    }
}
