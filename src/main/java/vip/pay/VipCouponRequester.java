/*
 * Requests a coupon over JCE command 171 and reduces the reply to a code and message for a
 * ResultCallback. Success gives 0 with the reply's message; any transport or server error gives -1
 * with null.
 */
package vip.pay;

import com.qq.taf.jce.JceStruct;

import app.service.ServiceManager;
import app.service.contract.transport.FinishListener;
import app.service.contract.transport.JceTransport;

public class VipCouponRequester {

    public VipCouponRequester() {
    }

    /**
     * When callback is null, nothing is sent at all. type is sent as the single int of the
     * request.
     */
    public void requestCoupon(final ResultCallback callback, int type) {
        if (callback == null) {
            return;
        }
        IntStruct request = new IntStruct();
        request.value = type;
        // The ErrorInfo passed here is the reply template the transport decodes into, and 8000L is
        // passed as the timeout argument.
        ServiceManager.getService(JceTransport.class).sendAsyncWithTimeout(
                171,
                request, new ErrorInfo(), 0,
                new FinishListener() {
                    @Override
                    public void onFinish(int seqNo, int cmdCode, int errorCode, int status,
                                         JceStruct response) {
                        if (errorCode != 0 || response == null) {
                            if (callback != null) callback.onResult(-1, null);
                        } else {
                            ErrorInfo couponResponse = (ErrorInfo) response;
                            // A decoded reply with a non-zero code counts as failure, the same as
                            // a transport error, so callers only ever see -1 or 0.
                            if (couponResponse.code != 0) {
                                callback.onResult(-1, null);
                            } else {
                                callback.onResult(0, couponResponse.message);
                            }
                        }
                    }
                }, 8000L);
    }

    public interface ResultCallback {
        void onResult(int code, String message);
    }
}
