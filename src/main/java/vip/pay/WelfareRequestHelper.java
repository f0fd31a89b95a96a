/*
 * Sends the three welfare requests asynchronously through the JceTransport service. sendCommand
 * uses command 4815 with a RightBundle response, sendQuery uses 4817 with RightList, and
 * sendUpdate uses 4816 with ErrorInfo. Each builds its request struct from the login info and
 * arguments, then hands the transport status and the returned response to the caller's
 * ResponseCallback. A null info, or an empty phone or order id, returns before anything is sent,
 * so the callback is never called.
 */
package vip.pay;

import android.text.TextUtils;

import app.service.ServiceManager;
import app.service.contract.transport.FinishListener;
import app.service.contract.transport.JceTransport;
import com.qq.taf.jce.JceStruct;

public class WelfareRequestHelper {

	private static final String TAG = "VIP-" + WelfareRequestHelper.class.getSimpleName();
	public interface ResponseCallback {
		/**
		 * result is the transport status, and callers treat 0 as success; resultStruct is the
		 * response the transport hands back.
		 */
		void onResult(int result, JceStruct resultStruct);
	}


	public static void sendCommand(PrivilegeInfo info, int status, final ResponseCallback callback) {
		if (info == null) {
			return;
		}
		AuthInfoWrapper request = new AuthInfoWrapper();
        request.header = info;
		request.status = status;
        JceTransport transport = ServiceManager.getService(JceTransport.class);
		RightBundle response = new RightBundle();
		transport.sendAsync(4815,
				request, response, 0, new FinishListener() {
					@Override
					public void onFinish(int cmdId, int seq, int status, int timeCost, JceStruct response) {
						// The value passed on as the result is the listener's status argument, not
						// cmdId or seq.
						callback.onResult(status, response);
					}
				});
	}

	public static void sendQuery(String phone, int status, PrivilegeInfo info, final ResponseCallback callback) {
		if (TextUtils.isEmpty(phone))
			return;
		if (info == null)
			return;

		AuthRequest request = new AuthRequest();
		request.extra = phone;
		request.info = info;
		request.type = status;
        JceTransport transport = ServiceManager.getService(JceTransport.class);
		RightList response = new RightList();
		transport.sendAsync(4817,
				request, response, 0, new FinishListener() {
					@Override
					public void onFinish(int cmdId, int seq, int status, int timeCost, JceStruct response) {
						callback.onResult(status, response);
					}
				});
	}

	public static void sendUpdate(String orderId, int status, PrivilegeInfo info, final ResponseCallback callback) {
		if (TextUtils.isEmpty(orderId))
			return;
		if (info == null)
			return;

		AuthResponse request = new AuthResponse();
		request.extra = orderId;
		request.info = info;
		request.type = status;
        JceTransport transport = ServiceManager.getService(JceTransport.class);
		ErrorInfo response = new ErrorInfo();
		transport.sendAsync(4816,
				request, response, 0, new FinishListener() {
					@Override
					public void onFinish(int cmdId, int seq, int status, int timeCost, JceStruct response) {
						callback.onResult(status, response);
					}
				});
	}

}
