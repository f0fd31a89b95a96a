/*
 * Sends the two VIP list requests over JceTransport and hands the raw result to a
 * VipResponseCallback. Each sender wraps the login info in its own request struct and pairs it
 * with a fresh reply template for the transport to decode into. errorCode and the decoded struct
 * are forwarded untouched, so callers must cast the struct to that template type.
 */
package vip.pay;

import com.qq.taf.jce.JceStruct;

import app.service.ServiceManager;
import app.service.contract.transport.FinishListener;
import app.service.contract.transport.JceTransport;

public class VipRequestHelper {
    private static final String TAG = "VIP-" + VipRequestHelper.class.getSimpleName();

    public interface VipResponseCallback {
        void onResponse(int errorCode, JceStruct struct);
    }

    public static void sendPrivilegeRequest(int index, PrivilegeInfo privilegeInfo,
                                            final VipResponseCallback callback) {
        // Without login info nothing is sent and the callback is never called.
        if (privilegeInfo == null) return;
        WelfareRequest request = new WelfareRequest();
        request.info = privilegeInfo;
        // index travels in the request's code field.
        request.code = index;
        ServiceManager.getService(JceTransport.class).sendAsync(
                7653,
                request,
                new ItemListRequest(), 0,
                new FinishListener() {
            @Override
            public void onFinish(int seqNo, int cmdCode, int errorCode, int status,
                                 JceStruct response) {
                // callback must be non-null. It receives the transport's errorCode whatever its
                // value.
                callback.onResponse(errorCode, response);
            }
        });
    }

    public static void sendDetailRequest(String id, PrivilegeInfo privilegeInfo,
                                         final VipResponseCallback callback) {
        if (privilegeInfo == null) return;
        PayloadStruct orderRequest = new PayloadStruct();
        orderRequest.payload = privilegeInfo;
        orderRequest.name = id;
        ServiceManager.getService(JceTransport.class).sendAsync(
                7652,
                orderRequest,
                new VipRequestCode(),
                0,
                new FinishListener() {
            @Override
            public void onFinish(int seqNo, int cmdCode, int errorCode, int status,
                                 JceStruct response) {
                callback.onResponse(errorCode, response);
            }
        });
    }
}
