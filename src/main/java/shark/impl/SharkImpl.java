/*
 * Front object for one Shark instance. It builds the transport, asynchronous and synchronous
 * senders and the RequestManager from a single config object, then routes requests and push
 * registrations to one of the two senders. Address and URL getters ask the listener's address
 * store with the instance's address key and the current network type. They return an empty list
 * instead of null, and URLs and domains fall back to the defaults when empty. Callback handlers
 * and a looper are each backed by a thread started on first use under the instance lock. Two plain
 * flags answer isEnabled and isLongConnectionEnabled.
 */
package shark.impl;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.qq.taf.jce.JceStruct;
import com.tencent.tmf.shark.api.SharkHttpEntity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SharkImpl {
    /**
     * Static and shared by all instances, so each construction appends to it: instances "a" then
     * "b" leave "SharkImpl-a-b".
     */
    private static String TAG = "SharkImpl";

    private AsyncSender asyncSender;
    private SyncSender syncSender;
    /**
     * Only the setters below change these two flags; they start true.
     */
    private boolean callbackEnabled = true;
    private boolean retryEnabled = true;
    private Looper looper = null;
    private Handler callbackHandler = null;
    private Handler outerCallbackHandler = null;
    public com.tencent.tmf.shark.api.SharkParams.CommentKind config;
    private RequestManager requestManager;
    private com.tencent.tmf.shark.api.Transport transport;

    /**
     * The factory is installed in SocketRegistry first, and the listener is initialised with the
     * settings before the transport and senders are built.
     */
    public SharkImpl(com.tencent.tmf.shark.api.SharkParams.CommentKind config) {
        TAG = TAG + "-" + config.instanceName;
        SocketRegistry.setFactory(config.factory);
        this.config = config;

        config.listener.init(config.settings);
        this.transport = config.factory.createTransport();
        asyncSender = new AsyncSender(config.context, config.listener, this);
        syncSender = new SyncSender(config.listener, this);
        requestManager = new RequestManager(config.listener, this);
    }

    public List<String> getAddresses() {
        // A fresh empty list is returned when the store gives null, so callers never see null.
        List<String> list = config.listener.getAddressStore().getAddresses(config.addressKey, NetworkInfo.getNetworkType());
        return list == null ? new ArrayList<>() : list;
    }

    public List<String> getBackupAddresses() {
        List<String> list = config.listener.getAddressStore().getBackupAddresses(config.addressKey, NetworkInfo.getNetworkType());
        return list == null ? new ArrayList<>() : list;
    }

    public List<String> getDefaultAddresses() {
        List<String> list = config.listener.getAddressStore().getDefaultAddresses(config.addressKey, NetworkInfo.getNetworkType());
        return list == null ? new ArrayList<>() : list;
    }

    public List<String> getDefaultUrls() {
        List<String> list = config.listener.getAddressStore().getDefaultUrls(config.addressKey, NetworkInfo.getNetworkType());
        return list == null ? new ArrayList<>() : list;
    }

    // falls back to the default urls when none are configured
    public List<String> getUrls() {
        List<String> list = config.listener.getAddressStore().getUrls(config.addressKey, NetworkInfo.getNetworkType());
        // An empty list counts as unset, just like null.
        return list == null || list.size() == 0 ? getDefaultUrls() : list;
    }

    public int getAddressMode() {
        return config.listener.getAddressStore().getAddressMode();
    }

    public boolean isEnabled() {
        return callbackEnabled;
    }

    public boolean isLongConnectionEnabled() {
        return retryEnabled;
    }

    /**
     * Fills the remaining dispatch arguments with defaults: this process's pid, ipcSeq 0, serial
     * 0, appKey 0 and caller ident 1.
     */
    public WeakReference<com.tencent.tmf.shark.api.SharkResponse> sendWithDeadline(int cmdId, JceStruct request, JceStruct response,
                                                                     int flag, com.tencent.tmf.shark.api.RequestCallback requestCallback,
                                                                     long timeout, long deadline, int timeoutSecondsStage2) {
        return dispatchRequest(android.os.Process.myPid(), 0, 0, 0L, 1L, cmdId, request, null, response, flag, requestCallback, null,
                timeout, deadline, timeoutSecondsStage2);
    }

    public void registerTcpPush(long callerIdent, int cmdId, JceStruct response, int flag,
                                com.tencent.tmf.shark.api.PushListener pushListener) {
        // Does nothing when TCP is off; otherwise it always registers through the asynchronous
        // sender as non-persistent.
        if (!isTcpEnabled()) {
            return;
        }
        asyncSender.registerPush(callerIdent, cmdId, response, flag, pushListener, false);
    }

    public void registerPush(long callerIdent, int cmdId, JceStruct response, int flag,
                             com.tencent.tmf.shark.api.PushListener pushListener, boolean persistent) {
        // The synchronous sender is used when useAsync is true; it ignores the persistent flag,
        // and its exceptions are swallowed.
        if (!config.useAsync) {
            asyncSender.registerPush(callerIdent, cmdId, response, flag, pushListener, persistent);
        } else {
            try {
                syncSender.registerPush(callerIdent, cmdId, response, flag, pushListener);
            } catch (Exception e) {
            }
        }
    }

    /**
     * The callback thread is created on the first call while holding the instance lock, and
     * runnables then run one after another in post order. The name argument is not used.
     */
    public void postCallback(Runnable runnable, String name) {
        synchronized (this) {
            if (callbackHandler == null) {
                HandlerThread thread = ThreadPools.newHandlerThread("Shark-Callback-Queue-" + config.instanceName, -1);
                thread.start();
                callbackHandler = new Handler(thread.getLooper());
            }
        }
        callbackHandler.post(runnable);
    }

    /**
     * Uses a second thread, separate from postCallback, so outer and inner callbacks queue
     * independently.
     */
    public void postOuterCallback(Runnable runnable, String name) {
        synchronized (this) {
            if (outerCallbackHandler == null) {
                HandlerThread thread = ThreadPools.newHandlerThread("Shark-Callback-Queue-Outer-" + config.instanceName, -1);
                thread.start();
                outerCallbackHandler = new Handler(thread.getLooper());
            }
        }
        outerCallbackHandler.post(runnable);
    }

    public String getClientId() {
        return config.listener.getClientId();
    }

    public void setNetworkListener(com.tencent.tmf.shark.api.NetworkListener networkListener) {
        asyncSender.setNetworkListener(networkListener);
    }

    /**
     * Starts a third dedicated thread on first use and returns the same looper afterwards.
     */
    public Looper getLooper() {
        synchronized (this) {
            if (looper == null) {
                HandlerThread thread = ThreadPools.newHandlerThread("Shark-Looper-" + config.instanceName, -1);
                thread.start();
                looper = thread.getLooper();
            }
        }
        return looper;
    }

    public com.tencent.tmf.shark.api.Transport getTransport() {
        return transport;
    }

    public boolean isConnected() {
        return asyncSender.isConnected();
    }

    public String getInstanceTag() {
        return config.moduleName + "-" + config.instanceName;
    }

    public RequestManager getRequestManager() {
        return requestManager;
    }

    public boolean isTcpEnabled() {
        return config.tcpEnabled;
    }

    public void autoStartIfNeeded() {
        if (config.autoStart) {
            asyncSender.start();
        }
    }

    public List<String> getBackupUrls() {
        List<String> list = config.listener.getAddressStore().getBackupUrls(config.addressKey, NetworkInfo.getNetworkType());
        return list == null ? new ArrayList<>() : list;
    }

    public List<String> getSecondaryUrls() {
        List<String> list = config.listener.getAddressStore().getSecondaryUrls(config.addressKey, NetworkInfo.getNetworkType());
        return list == null ? new ArrayList<>() : list;
    }

    public List<String> getDefaultDomains() {
        List<String> list = config.listener.getAddressStore().getDefaultDomains(config.addressKey, NetworkInfo.getNetworkType());
        return list == null ? new ArrayList<>() : list;
    }

    // falls back to the default domains when none are configured
    public List<String> getDomains() {
        List<String> list = config.listener.getAddressStore().getDomains(config.addressKey, NetworkInfo.getNetworkType());
        return list == null || list.size() == 0 ? getDefaultDomains() : list;
    }

    /**
     * Like sendWithDeadline, but with deadline 0 and stage-two timeout 0.
     */
    public WeakReference<com.tencent.tmf.shark.api.SharkResponse> sendWithTimeout(int cmdId, JceStruct request, JceStruct response,
                                                                     int flag, com.tencent.tmf.shark.api.RequestCallback requestCallback, long timeout) {
        return dispatchRequest(android.os.Process.myPid(), 0, 0, 0L, 1L, cmdId, request, null, response, flag, requestCallback, null, timeout, 0L, 0);
    }

    /**
     * Passes raw bytes and no request or response structure, so the sender works on the byte array
     * alone.
     */
    public WeakReference<com.tencent.tmf.shark.api.SharkResponse> sendBytes(int cmdId, byte[] requestData, int flag,
                                                                     com.tencent.tmf.shark.api.BytesCallback bytesCallback, long timeout) {
        return dispatchRequest(android.os.Process.myPid(), 0, 0, 0L, 1L, cmdId, null,
                requestData, null, flag, bytesCallback, null, timeout, 0L, 0);
    }

    public WeakReference<com.tencent.tmf.shark.api.SharkResponse> dispatchRequest(int myPid, int ipcSeq, int serial,
                                                                        long appKey, long uin, int cmdId, JceStruct request,
                                                                        byte[] requestData, JceStruct response, int flag,
                                                                        com.tencent.tmf.shark.api.RequestCallback callback,
                                                                        com.tencent.tmf.shark.api.ProgressCallback progressCallback,
                                                                        long bizTimeout, long deadline, int timeoutSecondsStage2) {
        String apiName = null;
        // apiName is read only from SharkHttpEntity requests; any exception while reading it
        // leaves it null.
        if (request != null && request instanceof SharkHttpEntity) {
            try {
                apiName = ((SharkHttpEntity) request).params.apiName;
            } catch (Exception e) {
                apiName = null;
            }
        }

        String reqInfo = " cmdId: " + cmdId + " apiName: " + apiName + " callerIdent: " + uin
                + " myPid: " + android.os.Process.myPid() + ", call from pid: " + myPid + " ipcSeqNo: " + ipcSeq
                + " flag: " + flag + " callBackTimeout: " + bizTimeout;

        // useAsync true with bit 0x1000 clear goes to the synchronous sender and returns null.
        // Example: flag 0x1001 skips this branch and uses the asynchronous sender, which returns a
        // weak reference.
        if (this.config.useAsync && (flag & 0x1000) == 0) {
            this.syncSender.sendSyncRequest(uin, serial, appKey, cmdId, request,
                    requestData, response, flag, callback, bizTimeout, deadline, timeoutSecondsStage2);
            return null;
        }
        return this.asyncSender.sendRequest(myPid, ipcSeq, serial, appKey, uin, cmdId, request, requestData, response,
                flag, callback, progressCallback, bizTimeout, deadline, timeoutSecondsStage2);
    }

    public void setCallbackEnabled(boolean enabled) {
        this.callbackEnabled = enabled;
    }

    public void setRetryEnabled(boolean enabled) {
        this.retryEnabled = enabled;
    }

    /**
     * Always resets the asynchronous sender's connection; it reconnects only when asked to and TCP
     * is on.
     */
    public void resetConnection(boolean shouldReconnectImmediately) {
        this.asyncSender.resetConnection();
        if (shouldReconnectImmediately) {
            reconnectTcp();
        }
    }

    public void reconnectTcp() {
        if (isTcpEnabled()) {
            this.asyncSender.reconnectTcp();
        }
    }
}
