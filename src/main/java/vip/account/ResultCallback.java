/*
 * Turns a transport finish event into a StatusCallback call. On transport result 0 it passes the
 * reply's code and message; on any other result it passes -1001 and a null message.
 */
package vip.account;

import app.service.contract.transport.FinishListener;
import app.callback.StatusCallback;

import com.qq.taf.jce.JceStruct;

final class ResultCallback implements FinishListener {
    StatusCallback callback;

    @Override
    public void onFinish(int requestId, int commandId, int resultCode, int msgId, JceStruct jceStruct) {
        if (resultCode == 0) {
            ResultMessage resultMessage = (ResultMessage) jceStruct;
            this.callback.onStatus(resultMessage.code, resultMessage.message);
            return;
        }
        this.callback.onStatus(-1001, null);
    }
}
