/*
 * Keeps a short-lived binding from this side to a proxy service and exchanges push requests over
 * it. Binder callbacks, the bind broadcast and sendAsyncRequest all become messages or runnables
 * on CoreHandler, so mConnection and mClientRegistered change on the looper passed to init. A
 * request that cannot be sent is queued in the inherited pending list and a bind is started. Once
 * connected, the client stub is registered and the queue is flushed. Each exchange restarts a
 * 20-second timer that unbinds when traffic stops, and init must run before any other use because
 * every path posts to mHandler.
 */
package com.tencent.qqpimsecure.pushcore.connect;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.text.TextUtils;

import app.push.ipc.PushClient;
import app.push.ipc.PushConnection;
import app.push.notify.PushDispatcher;

import com.tencent.qqpimsecure.pushcore.api.PushServiceCenter;
import com.tencent.qqpimsecure.pushcore.api.handle.IPushHandleService;
import com.tencent.qqpimsecure.pushcore.api.handle.PushBundle;

public class CoreMsgHandler extends IAsyncConnection {
    private static final int MSG_BIND_CONNECTION = 0;
    private static final int MSG_SERVICE_CONNECTED = 1;
    private static final int MSG_SERVICE_DISCONNECTED = 2;
    private static final int MSG_UNBIND_CONNECTION = 3;
    /**
     * Idle delay in milliseconds (20 s). Every send, received request or new connection pushes
     * MSG_UNBIND_CONNECTION back by this much.
     */
    private static final int BIND_CONNECTION_TIME = 20000;
    private Context mAppContext;
    private CoreHandler mHandler;
    private PushConnection mConnection;
    /**
     * True once mClient is registered on the current mConnection. It is cleared on disconnect or
     * unbind so that a new connection registers again.
     */
    private boolean mClientRegistered;
    /**
     * The system callbacks only post messages, so connection state changes on CoreHandler's
     * looper. Removing queued duplicates first leaves at most one pending message of each kind.
     */
    private ServiceConnection mConnectionBridge = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mHandler.removeMessages(MSG_SERVICE_CONNECTED);
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_SERVICE_CONNECTED;
            msg.obj = service;
            mHandler.sendMessage(msg);
        }

        public void onServiceDisconnected(ComponentName className) {
            mHandler.removeMessages(MSG_SERVICE_DISCONNECTED);
            mHandler.sendEmptyMessage(MSG_SERVICE_DISCONNECTED);
        }
    };
    /**
     * Stub handed to the remote connection, whose sendRequest the other side calls. simpleData[0]
     * is taken as the business id and simpleData[1] as the parser key, and together they pick the
     * class loader for input. Fewer than two ints, or a failed parse, drops the request.
     */
    private PushClient.Stub mClient = new PushClient.Stub() {
        public void sendRequest(int funcId, int[] simpleData, Bundle input, Bundle output) {
            if (simpleData == null
                    || simpleData.length < 2) {
                return;
            }
            // handleDataParser runs on the caller's thread before anything is posted.
            final Bundle parsed = handleDataParser(simpleData[0], simpleData[1], input);
            if (parsed == null) {
                return;
            }
            switch (funcId) {
                case FUNCTION_ID.D2C_PUSH_EVENT_SEND:
                    // Both push kinds are handled on mHandler's looper. The event case passes the
                    // response type and business id taken from the parsed PushBundle.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            PushBundle push = new PushBundle(parsed);
                            IPushHandleService pushHandle = (IPushHandleService) PushServiceCenter.getInstance()
                                    .getService(10003);
                            pushHandle.handlePushEvent(push.getResponseType(),
                                    push.getBusinessId(), push);
                        }
                    });
                    break;
                case FUNCTION_ID.D2C_PUSH_NOTIFICATION:
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            PushBundle push = new PushBundle(parsed);
                            // The same service id is fetched and cast to PushDispatcher to show
                            // the notification.
                            IPushHandleService pushHandle = (IPushHandleService) PushServiceCenter.getInstance()
                                    .getService(10003);
                            ((PushDispatcher) pushHandle).showNotification(push);
                        }
                    });

                    break;
                default:
                    break;
            }

            // Any parsed incoming request, including one with an unknown funcId, keeps the binding
            // alive for another BIND_CONNECTION_TIME.
            mHandler.removeMessages(MSG_UNBIND_CONNECTION);
            mHandler.sendEmptyMessageDelayed(MSG_UNBIND_CONNECTION, BIND_CONNECTION_TIME);
        }
    };
    /**
     * Registered in init with mHandler as scheduler, so onReceive runs on the handler's looper.
     * DisplayMsgHandler sends this action when its own send fails, which makes this side bind and
     * flush.
     */
    private BroadcastReceiver mConnectionBroadcast = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (action.equals("push_core_to_connect_broadcast")) {
                mHandler.removeMessages(MSG_BIND_CONNECTION);
                mHandler.sendEmptyMessage(MSG_BIND_CONNECTION);
            }
        }
    };

    /**
     * Re-reads input with the business's class loader so that custom Parcelable values resolve.
     * The bundle is written to a Parcel, rewound and read back with that loader, falling back to
     * this class's loader. A null input yields an empty Bundle. Any Throwable, such as a missing
     * dispatcher service, yields null, and the caller then drops the request.
     */
    private Bundle handleDataParser(int businessId, int businessDataParserKey, Bundle input) {
        Bundle parsed = null;
        try {
            PushDispatcher dispatcher = (PushDispatcher) PushServiceCenter.getInstance()
                    .getService(10003);
            ClassLoader loader = dispatcher.getBusinessClassLoader(businessId);
            if (loader == null) {
                loader = getClass().getClassLoader();
            }
            parsed = new Bundle();
            if (input != null) {
                Parcel p = Parcel.obtain();
                try {
                    p.writeBundle(input);
                    p.setDataPosition(0);
                    parsed.putAll(p.readBundle(loader));
                } finally {
                    // Recycled in finally so the pooled Parcel is returned even if reading throws.
                    p.recycle();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
        return parsed;
    }

    /**
     * Runs every connection state change on the looper given to init.
     */
    private class CoreHandler extends Handler {
        private CoreHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_BIND_CONNECTION:
                    bindForeOrPendingTask();
                    break;
                case MSG_SERVICE_CONNECTED:
                    // Replaces any earlier proxy. Registration happens once per connection because
                    // both disconnect and unbind reset mClientRegistered.
                    mConnection = PushConnection.Stub.asInterface((IBinder) msg.obj);
                    if (!mClientRegistered) {
                        try {
                            // If register throws, the flag stays false and the next connected
                            // message tries again. Queued tasks are still flushed.
                            mConnection.register(mClient);
                            mClientRegistered = true;
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    // Flushes tasks queued while bindService was in progress, then starts the
                    // idle-unbind timer.
                    processPendingTasks();

                    mHandler.removeMessages(MSG_UNBIND_CONNECTION);
                    mHandler.sendEmptyMessageDelayed(MSG_UNBIND_CONNECTION, BIND_CONNECTION_TIME);
                    break;
                case MSG_SERVICE_DISCONNECTED:
                    // Only forgets the proxy and keeps the binding itself, so the system may
                    // deliver onServiceConnected again when the service returns.
                    mConnection = null;
                    mClientRegistered = false;
                    break;
                case MSG_UNBIND_CONNECTION:
                    // Unbinds only while a connection is held.
                    if (mConnection != null) {
                        tryToUnBind();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles MSG_BIND_CONNECTION. A held connection whose binder is dead is torn down first. With
     * no connection it binds the proxy service and, on success, returns and leaves the flush to
     * MSG_SERVICE_CONNECTED. If the connection is live, or binding is refused or throws, the queue
     * is flushed now; without a connection each task then fails and its callback gets false.
     */
    private void bindForeOrPendingTask() {
        if (mConnection != null) {
            IBinder binder = mConnection.asBinder();
            if (binder == null
                    || !binder.isBinderAlive()) {
                tryToUnBind();
            }
        }
        if (mConnection == null) {
            Intent intent = new Intent();
            intent.setClassName(mAppContext,
                    "com.tencent.qqpimsecure.obvilix.connect.PushProxyService");
            try {
                // BIND_NOT_FOREGROUND stops this binding from raising the service process to
                // foreground priority.
                boolean result = mAppContext.bindService(intent, mConnectionBridge,
                        Context.BIND_AUTO_CREATE | Context.BIND_NOT_FOREGROUND);
                if (result) {
                    return;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        processPendingTasks();
    }

    /**
     * Unregisters the client if it is registered, unbinds, and clears mConnection. Exceptions at
     * each step are only logged, so the later steps still run.
     */
    private void tryToUnBind() {
        if (mClientRegistered) {
            try {
                mConnection.unregister(mClient);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mClientRegistered = false;
        }
        try {
            mAppContext.unbindService(mConnectionBridge);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mConnection = null;
    }

    private CoreMsgHandler() {
        mClientRegistered = false;
    }

    /**
     * Its field is created when getInstance first touches the holder, which gives a lazily built
     * singleton without locking.
     */
    private interface CoreInstanceHolder {
        CoreMsgHandler instance = new CoreMsgHandler();
    }

    public static CoreMsgHandler getInstance() {
        return CoreInstanceHolder.instance;
    }

    /**
     * Must be called before anything posts to mHandler. It keeps the application context so that a
     * passed Activity is not retained. It registers the receiver with mHandler so the receiver
     * runs on appLooper, and a failed registration is only logged.
     */
    public void init(Context context, Looper appLooper) {
        this.mAppContext = context.getApplicationContext();
        this.mHandler = new CoreHandler(appLooper);
        IntentFilter filter = new IntentFilter();
        filter.addAction("push_core_to_connect_broadcast");
        try {
            mAppContext.registerReceiver(mConnectionBroadcast, filter, null, mHandler);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the send on mHandler's looper and makes an output Bundle only when a callback wants it.
     * On failure the request is queued and a bind is requested. The callback then fires later from
     * processPendingTasks, or never if the task is 60 s old when flushed.
     */
    @Override
    public void sendAsyncRequest(final int functionId, final int[] simpleData, final Bundle input,
            final IPCCallBack callBack) {
        mHandler.post(new Runnable() {
            public void run() {
                Bundle output = null;
                if (callBack != null) {
                    output = new Bundle();
                }

                boolean result = sendRequest(functionId, simpleData, input, output);
                if (result) {
                    if (callBack != null) {
                        callBack.onCallBack(true, output);
                    }
                } else {
                    PendingTask task = PendingTask
                            .create(functionId, simpleData, input, callBack);
                    addPendingTask(task);
                    mHandler.removeMessages(MSG_BIND_CONNECTION);
                    mHandler.sendEmptyMessage(MSG_BIND_CONNECTION);
                }
            }
        });
    }

    /**
     * Sends only when the held binder is alive; otherwise it returns false without touching the
     * connection. The reply is re-read through a Parcel with this class's loader into the caller's
     * output. A successful send restarts the idle-unbind timer.
     */
    protected boolean sendRequest(int funcId, int[] simpleData, Bundle input, Bundle output) {
        IBinder binder = null;
        boolean isAlive = false;
        if (mConnection != null) {
            binder = mConnection.asBinder();
            if (binder != null) {
                isAlive = binder.isBinderAlive();
            }
        }
        boolean res = false;
        if (isAlive) {
            try {
                Bundle realOutput = null;
                realOutput = new Bundle();
                mConnection.sendRequest(funcId, simpleData, input, realOutput);
                // the request has gone out; a failure while copying the reply still counts as sent
                res = true;
                if (output != null) {
                    Parcel p = Parcel.obtain();
                    p.writeBundle(realOutput);
                    p.setDataPosition(0);
                    output.putAll(p.readBundle(getClass().getClassLoader()));
                    p.recycle();
                }

                mHandler.removeMessages(MSG_UNBIND_CONNECTION);
                mHandler.sendEmptyMessageDelayed(MSG_UNBIND_CONNECTION, BIND_CONNECTION_TIME);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return res;
    }
}
