/*
 * Implements JceTransport on the SharkNetworkManager from getInstance, fetched once per adapter.
 * Requests go out through sendRequest or sendRequestWithTimeout. Their FinishListener is wrapped
 * first as a Kotlin function reference and then in a SharkFinishForwarder the manager can call.
 * Push replies go through SharkPushResultAdapter and push registration through SharkPushAdapter,
 * and the guid also serves as the device id.
 */
package app.bootstrap;

import com.qq.taf.jce.JceStruct;
import com.tencent.gallerymanager.net.http.GuidCallback;
import com.tencent.gallerymanager.net.http.SharkNetworkManager;
import app.service.contract.transport.FinishListener;
import app.service.contract.transport.JceTransport;
import app.service.contract.transport.PushListener;
import app.service.contract.transport.TransportErrorCallback;
import kotlin.jvm.internal.Intrinsics;

public final class SharkNetworkAdapter implements JceTransport {
    private final SharkNetworkManager netManager = SharkNetworkManager.getInstance();

    @Override
    public void sendOneWay(int cmd, long enableVIPBily, int seqNo, JceStruct jceStruct) {
        // A new function reference is made per call. The typed invoke receives the four values in
        // this order and passes them in the same positions to replyPush.
        SharkPushResultAdapter pushResultAdapter = new SharkPushResultAdapter(this.netManager);
        pushResultAdapter.invoke(cmd, enableVIPBily, seqNo, jceStruct);
    }

    @Override
    public void sendAsync(int cmd, JceStruct jceStruct, JceStruct rspStruct, int timeout, FinishListener iSharkCallBack) {
        Intrinsics.checkNotNullParameter(jceStruct, "jceStruct");
        Intrinsics.checkNotNullParameter(iSharkCallBack, "iSharkCallBack");
        SharkNetworkManager manager = this.netManager;
        SharkFinishCallbackAdapter finishAdapter = new SharkFinishCallbackAdapter(iSharkCallBack);
        // Wrapped twice, as a function reference and then a SharkFinishForwarder, so the manager's
        // ResponseCallback reaches iSharkCallBack.onFinish with the same five values.
        manager.sendRequest(cmd, 0, jceStruct, rspStruct, new SharkFinishForwarder(finishAdapter));
    }

    @Override
    public String getDeviceId() {
        String guid = netManager.getGuid();
        // Throws NullPointerException if the manager has no guid; getGuid behaves the same.
        Intrinsics.checkNotNullExpressionValue(guid, "netManager.getGuid()");
        return guid;
    }

    @Override
    public void setTimeout(int cmd, int timeout) {

    }

    @Override
    public void setErrorListener(TransportErrorCallback errorListener) {
        // The result of the guid fetch is reported through errorListener.onError with code 0.
        GuidCallback guidCallback = new SharkGuidCallback(errorListener);
        this.netManager.fetchGuid(guidCallback);
    }

    @Override
    public void sendAsyncWithTimeout(int cmd, JceStruct jceStruct, JceStruct rspStruct, int timeout, FinishListener iSharkCallBack, long timeoutMs) {
        Intrinsics.checkNotNullParameter(jceStruct, "jceStruct");
        Intrinsics.checkNotNullParameter(iSharkCallBack, "iSharkCallBack");
        SharkNetworkManager manager = this.netManager;
        SharkFinishAdapter finishAdapter = new SharkFinishAdapter(iSharkCallBack);
        // Like sendAsync, but timeoutMs goes on to sendRequestWithTimeout.
        manager.sendRequestWithTimeout(cmd, 0, jceStruct, rspStruct, new SharkFinishForwarder(finishAdapter), timeoutMs);
    }

    @Override
    public void registerPushListener(int cmd, JceStruct jceStruct, int seq, PushListener iSharkPushListener) {
        Intrinsics.checkNotNullParameter(jceStruct, "jceStruct");
        Intrinsics.checkNotNullParameter(iSharkPushListener, "iSharkPushListener");

        SharkPushAdapter sharkPushAdapter = new SharkPushAdapter(iSharkPushListener);
        netManager.registerPush(cmd, jceStruct, sharkPushAdapter);
    }

    @Override
    public String getGuid() {
        String guid = netManager.getGuid();
        Intrinsics.checkNotNullExpressionValue(guid, "netManager.getGuid()");
        return guid;
    }
}
