/*
 * Sends Shark requests either as HTTP through ChannelSender or through the TCP manager, and
 * reports outcomes to a DispatchCallback. sendRequest picks the route from the SharkNetwork
 * environment flags, the command and the request's own flags. The HTTP route builds the payload
 * with the current token, reports event 50 with its size and sends it. When the reply comes back
 * it reports event 52 with the return code and calls onResponse. dispatch, the StateListener
 * method, always takes the HTTP route for the requests it accepts. The TCP manager exists only if
 * TCP was enabled at construction, and it receives this object as its listener.
 */
package shark.impl;

import android.content.Context;

public class ChannelDispatcher implements NetworkStats.StateListener {
    private DispatchCallback callback;
    private com.tencent.tmf.shark.api.SharkListener channelConfig;
    private SharkNetwork requestState;
    private NetworkInfo channelFactory;
    private ChannelSender sender;
    private NetworkStats tcpManager;

    public ChannelDispatcher(Context context, com.tencent.tmf.shark.api.SharkListener listener, int id,
                             DispatchCallback dispatchCallback, SharkNetwork network) {
        this.callback = dispatchCallback;
        this.channelConfig = listener;
        this.requestState = network;
        this.channelFactory = new NetworkInfo(context, id, listener, network);
        this.sender = new ChannelSender(context, listener, this.channelFactory, this.requestState);
        // tcpManager stays null when TCP is off at construction; the null checks in the HTTP
        // callback and in tcpNotReady rely on that.
        if (this.requestState.environment.isTcpEnabled()) {
            this.tcpManager = new NetworkStats(listener, this.channelFactory, dispatchCallback, this,
                    this.requestState);
        }
    }

    /**
     * Disabled, cmd 1024 and deferred requests go back to the callback as onError(true, status)
     * with the status they came with. All others are sent over HTTP even when TCP is available.
     */
    @Override
    public void dispatch(final SharkNetwork.Request2 request, int status) {
        if (request == null)
            return;

        if (!this.requestState.environment.isEnabled()) {
            callback.onError(true, status, request);
            return;
        } else if (request.cmd == 1024) {
            callback.onError(true, status, request);
            return;
        } else if (request.isDeferred()) {
            callback.onError(true, status, request);
            return;
        } else {
            // isClosed is false on both HTTP routes and true on the TCP route.
            request.isClosed = false;
            byte[] bytes = this.requestState.buildPayload(request, false,
                    this.requestState.getToken(), this.channelConfig);
            if (bytes == null) {
                // A payload that cannot be built is reported with onError(false, ...) and nothing
                // is sent.
                callback.onError(false, -42000021, request);
                return;
            }

            // Event 50 carries the payload length before sending; event 52, in the callback,
            // carries the return code.
            this.requestState.reportEvent(request, 50, 0, bytes.length);
            this.sender.send(request, bytes, new ResponseSink.Callback() {
                @Override
                public void onResult(int ret, byte[] result) {
                    requestState.reportEvent(request, 52, ret, 0);
                    callback.onResponse(false, ret, result, request);
                }
            });
        }
    }

    /**
     * Throws when TCP is currently off. When TCP is on, it returns whatever was built at
     * construction, which is null if TCP was off then.
     */
    public NetworkStats getTcpNetworkManager2() {
        if (this.requestState.environment.isTcpEnabled()) {
            return this.tcpManager;
        }
        throw new RuntimeException("getTcpNetworkManager(), without TcpChannel!");
    }

    /**
     * Synchronized, so route decisions and TCP submissions from different threads happen one at a
     * time.
     */
    public synchronized void sendRequest(final SharkNetwork.Request2 request) {
        if (request == null)
            return;

        boolean useHttp;
        if (this.requestState.environment.isEnabled() && !request.isDeferred()
                && request.cmd != 1024) {
            // Example: long connection and TCP on, cmd 100, not flushed and the TCP manager ready
            // gives useHttp false. The same request with cmd 512, or sent while the manager is not
            // ready, goes over HTTP.
            boolean tcpNotReady = this.tcpManager != null && !this.tcpManager.isReady();
            if (this.requestState.environment.isLongConnectionEnabled()
                    && this.requestState.environment.isTcpEnabled()) {
                // these commands, flushed requests and an unready TCP channel go over HTTP
                useHttp = request.cmd == 2560 || request.cmd == 2048 || request.cmd == 512
                        || request.flushed || tcpNotReady;
            } else {
                useHttp = true;
            }
        } else {
            // Disabled, deferred and cmd 1024 requests may only use TCP, so they fail with
            // -30001400 unless both long connection and TCP are on.
            if (!this.requestState.environment.isLongConnectionEnabled()
                    || !this.requestState.environment.isTcpEnabled()) {
                callback.onError(true, -30001400, request);
                return;
            }
            useHttp = false;
        }

        if (useHttp) {
            request.isClosed = false;
            byte[] bytes = this.requestState.buildPayload(request, false,
                    this.requestState.getToken(), this.channelConfig);

            if (bytes == null) {
                callback.onError(false, -30000021, request);
                return;
            }
            this.requestState.reportEvent(request, 50, 0, bytes.length);
            this.sender.send(request, bytes, new ResponseSink.Callback() {
                @Override
                public void onResult(int ret, byte[] result) {
                    // A successful HTTP reply is also reported to the TCP manager through
                    // onSuccess.
                    if (ret == 0 && tcpManager != null) {
                        tcpManager.onSuccess();
                    }

                    requestState.reportEvent(request, 52, ret, 0);
                    callback.onResponse(false, ret, result, request);
                }
            });
            return;
        }

        request.isClosed = true;
        // Direct and local-only requests go straight to submitSend; all other TCP requests are put
        // in the high-priority queue.
        if (request.isDirect) {
            this.tcpManager.submitSend(request);
            return;
        }
        if (request.isLocalOnly()) {
            this.tcpManager.submitSend(request);
        } else {
            this.tcpManager.enqueueHighPriority(request);
        }
    }


    /**
     * onResponse receives HTTP results. onError is called with true for requests rejected before
     * sending and with false when the payload could not be built.
     */
    public interface DispatchCallback {
        void onResponse(boolean success, int status, byte[] data, SharkNetwork.Request2 request);

        void onError(boolean success, int status, SharkNetwork.Request2 request);
    }
}
