/*
 * Maps a transport result onto a PresentedCallback, which must be set first. A response code of
 * -1004 calls onFail, and any other code goes to onSelected. A failed call or a null response
 * reports onSelected(-1).
 */
package vip.pay;

import com.qq.taf.jce.JceStruct;

import app.presented.PresentedCallback;
import app.service.contract.transport.FinishListener;
import vip.account.ResultCode;

final class SubscribeCallback implements FinishListener {

    PresentedCallback listener;

    @Override
    public void onFinish(int reqId, int serviceId, int ret, int extra, JceStruct response) {
        if (ret == 0 && response != null) {
            int code = ((ResultCode) response).code;
            if (code == -1004) {
                listener.onFail();
                return;
            }
            listener.onSelected(code);
        } else {
            listener.onSelected(-1);
        }
    }
}
