/*
 * Forwards a transport finish event to a ResultCallback as one int. On transport result 0 it
 * passes the reply's code; on any other result it passes -1001.
 */
package vip.account;

import app.service.contract.transport.FinishListener;

import com.qq.taf.jce.JceStruct;

final class IntResultCallback implements FinishListener {
    app.callback.ResultCallback callback;

    @Override
    public void onFinish(int requestId, int commandId, int resultCode, int msgId, JceStruct jceStruct) {
        if (resultCode == 0) {
            // The reply struct must be a ResultCode, or this cast throws.
            ResultCode code = (ResultCode) jceStruct;
            this.callback.onResult(code.code);
            return;
        }
        this.callback.onResult(-1001);
    }
}
