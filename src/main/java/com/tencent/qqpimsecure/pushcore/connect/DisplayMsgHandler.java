/*
 * Display-side counterpart of CoreMsgHandler: it creates push controls from requests the core
 * sends and forwards their events back. IServiceCallback hooks become DisplayHandler messages that
 * set mServiceProxy and mClientUp, and sendRequest checks both. Failed sends are queued and
 * followed by a broadcast that the core side listens for. The queue is flushed when the client
 * comes up. Each C2D_START_TO_SHOW bundle is re-read with a business class loader, the named
 * PushControl is instantiated and listed, and it gets a sender that stamps the business id and
 * parser key onto its requests.
 */
package com.tencent.qqpimsecure.pushcore.connect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;

import com.tencent.qqpimsecure.pushcore.api.handle.PushBundle;
import com.tencent.qqpimsecure.pushcore.api.proxy.IDataParser;
import com.tencent.qqpimsecure.pushcore.common.ObviLixProxy;
import com.tencent.qqpimsecure.pushcore.ui.ActivityPush;
import com.tencent.qqpimsecure.pushcore.ui.FloatWindowPush;
import com.tencent.qqpimsecure.pushcore.ui.PushControl;

import java.util.ArrayList;
import java.util.List;

/**
 * Display-side end. It reaches the core through the IServiceProxy given to onCreate and sends only
 * while the client is up. Messages run on ObviLixProxy's worker looper.
 */
public class DisplayMsgHandler extends IAsyncConnection {

    /**
     * Handles lifecycle messages in order on the worker looper.
     */
    private class DisplayHandler extends Handler {
        private DisplayHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CLIENT_UP:
                    mClientUp = true;
                    // The client coming up is the point where queued requests can succeed, so they
                    // are flushed here.
                    processPendingTasks();
                    break;
                case MSG_CLIENT_DOWN:
                    mClientUp = false;
                    break;
                case MSG_BIND_CONNECTION:
                    // This side does not bind by itself. It broadcasts within its own package to
                    // CoreMsgHandler's receiver, which binds and flushes on that side.
                    Intent intent = new Intent();
                    intent.setPackage(mAppContext.getPackageName());
                    intent.setAction("push_core_to_connect_broadcast");
                    mAppContext.sendBroadcast(intent);
                    break;
                case MSG_SERVICE_PROXY:
                    Object srv = msg.obj;
                    // Null comes from onDestroy and clears the proxy. Objects of any other type
                    // are ignored.
                    if (srv == null) {
                        mServiceProxy = null;
                    } else if (srv instanceof IServiceProxy) {
                        mServiceProxy = (IServiceProxy) srv;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private Context mAppContext;
    private DisplayHandler mHandler;
    private static final String TAG = "ObviLix_DisplayHandler";
    private static final int MSG_CLIENT_UP = 1;
    private static final int MSG_CLIENT_DOWN = 2;
    private static final int MSG_BIND_CONNECTION = 3;
    private static final int MSG_SERVICE_PROXY = 4;
    private volatile IServiceProxy mServiceProxy;
    /**
     * Controls created by handleToPush. Every access, including iteration, synchronizes on the
     * list itself.
     */
    private final List<PushControl> mPushList = new ArrayList<PushControl>();
    /**
     * Written only in handleMessage and read in sendRequest, both on the worker looper in the
     * shown paths.
     */
    private boolean mClientUp;
    private IServiceCallback mServiceCallback = new IServiceCallback() {

        @Override
        public void onCreate(IServiceProxy serviceProxy) {

            // The context is stored at once rather than through the handler, so it is already set
            // when the proxy message runs.
            mAppContext = serviceProxy.getContext().getApplicationContext();

            Message msg = mHandler.obtainMessage();
            msg.what = MSG_SERVICE_PROXY;
            msg.obj = serviceProxy;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onDestroy() {
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_SERVICE_PROXY;
            msg.obj = null;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onClientUp() {
            mHandler.removeMessages(MSG_CLIENT_UP);
            mHandler.sendEmptyMessage(MSG_CLIENT_UP);
        }

        @Override
        public void onClientDown() {
            mHandler.removeMessages(MSG_CLIENT_DOWN);
            mHandler.sendEmptyMessage(MSG_CLIENT_DOWN);
        }

        @Override
        public void onRequestReceived(int funcId, int[] simpleData, final Bundle input,
                Bundle output) {
            // Requests from the core side; only the two C2D ids are acted on.
            switch (funcId) {
                case FUNCTION_ID.C2D_START_TO_SHOW:
                    IDataParser dataParser = ObviLixProxy.getBusinessDataParser();
                    // The push is built with this class's loader when there is no parser, or
                    // unless simpleData is exactly two ints with a non-negative key. For example,
                    // {7, -1} skips the parser.
                    if (dataParser == null
                            || simpleData == null
                            || simpleData.length != 2 || simpleData[1] < 0) {
                        final ClassLoader classLoader = getClass().getClassLoader();
                        handleToPush(input, classLoader);
                        break;
                    }
                    // The parser answers asynchronously. onFailed drops the push, and onContinue
                    // builds it with the given loader, or with this class's loader when none is
                    // given.
                    IDataParser.IParserCallback parseCallback = new IDataParser.IParserCallback() {

                        @Override
                        public void onFailed() {
                        }

                        @Override
                        public void onContinue(ClassLoader classLoader) {
                            if (classLoader != null) {
                                handleToPush(input, classLoader);
                            } else {
                                classLoader = DisplayMsgHandler.this.getClass().getClassLoader();
                                handleToPush(input, classLoader);
                            }
                        }
                    };
                    dataParser.onParser(simpleData[0], simpleData[1], parseCallback);
                    break;
                case FUNCTION_ID.C2D_CLEAR_PUSH:
                    // Asks every listed control to clear itself; the controls stay in the list.
                    synchronized (mPushList) {
                        for (PushControl control : mPushList) {
                            control.onPushClear();
                        }
                    }
                default:
                    break;
            }
        }

        // Posts the work to the worker looper. The bundle is re-read with classLoader so that
        // business Parcelables resolve.
        private void handleToPush(final Bundle input, final ClassLoader classLoader) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        Parcel p = Parcel.obtain();
                        Bundle bundle = new Bundle();
                        try {
                            p.writeBundle(input);
                            p.setDataPosition(0);
                            bundle.putAll(p.readBundle(classLoader));
                        } finally {
                            p.recycle();
                        }

                        final PushBundle pushBundle = new PushBundle(bundle);
                        // The bundle names the PushControl class; when it is absent, nothing is
                        // shown.
                        String pushClazz = pushBundle.getPushControlClazz();
                        if (pushClazz != null) {
                            // The class is loaded and initialized through the business loader and
                            // built with its no-arg constructor. A missing class, a failed cast or
                            // a constructor error is caught below, and the push is dropped.
                            Class<?> cls = Class
                                    .forName(pushClazz, true, classLoader);
                            final PushControl control = (PushControl) cls.newInstance();
                            // Listed before onCreate so that lookups can find the control while it
                            // starts.
                            synchronized (mPushList) {
                                mPushList.add(control);
                            }
                            // Wraps DisplayMsgHandler.sendAsyncRequest for this control and
                            // captures the business id and parser key once.
                            IConnectionSender sender = new IConnectionSender() {
                                int businessId = pushBundle.getBusinessId();
                                int businessDataParserKey = pushBundle
                                        .getBusinessDataParserKey();

                                @Override
                                public void sendAsyncRequest(int functionId, int[] simpleData,
                                        Bundle input, IPCCallBack callBack) {
                                    Bundle newInput = new Bundle();
                                    // A shallow copy, so the control's own bundle is not the one
                                    // held in a pending task.
                                    newInput.putAll(input);
                                    // An event sent while the control's step is anything but 4
                                    // drops the control from mPushList, so later lookups and
                                    // clears skip it.
                                    if (functionId == FUNCTION_ID.D2C_PUSH_EVENT_SEND
                                            && control.getCurrentStep() != 4) {
                                        synchronized (mPushList) {
                                            mPushList.remove(control);
                                        }
                                    }
                                    // A missing or wrong-sized array is replaced, and a two-int
                                    // array is overwritten in place. Slots 0 and 1 then match what
                                    // CoreMsgHandler's client reads to choose its class loader.
                                    if (simpleData == null
                                            || simpleData.length != 2) {
                                        simpleData = new int[2];
                                    }
                                    simpleData[0] = businessId;
                                    simpleData[1] = businessDataParserKey;
                                    DisplayMsgHandler.this.sendAsyncRequest(functionId,
                                            simpleData, newInput, callBack);
                                }
                            };
                            // Runs on the worker looper with the application context stored in
                            // onCreate.
                            control.onCreate(mAppContext, pushBundle, sender);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    private DisplayMsgHandler() {
        // ObviLixProxy's worker handler must exist when getInstance is first called.
        mHandler = new DisplayHandler(ObviLixProxy.getWorkerHandler().getLooper());
        mClientUp = false;
    }

    private interface DisplayInstanceHolder {
        DisplayMsgHandler instance = new DisplayMsgHandler();
    }

    public static DisplayMsgHandler getInstance() {
        return DisplayInstanceHolder.instance;
    }

    /**
     * Returns the first ActivityPush in creation order whose step is 0, or null if there is none.
     */
    public ActivityPush getActivityPush() {
        synchronized (mPushList) {
            for (PushControl control : mPushList) {
                if (control instanceof ActivityPush) {
                    if (control.getCurrentStep() == 0) {
                        return (ActivityPush) control;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same search, for FloatWindowPush.
     */
    public FloatWindowPush getFloatWindowPush() {
        synchronized (mPushList) {
            for (PushControl control : mPushList) {
                if (control instanceof FloatWindowPush) {
                    if (control.getCurrentStep() == 0) {
                        return (FloatWindowPush) control;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Its onCreate must deliver the proxy before any send can succeed.
     */
    public IServiceCallback getServiceCallback() {
        return mServiceCallback;
    }

    /**
     * Same flow as CoreMsgHandler's, except that a failure asks for a bind by broadcast. The
     * callback then runs later from processPendingTasks when the client comes up.
     */
    @Override
    public void sendAsyncRequest(final int functionId, final int[] simpleData, final Bundle input,
            final IPCCallBack callBack) {
        mHandler.post(new Runnable() {
            @Override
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
     * Succeeds only when a proxy is set, the client is up and the proxy reports success. The reply
     * is then re-read with this class's loader into output. A false result makes sendAsyncRequest
     * queue the request.
     */
    protected boolean sendRequest(int funcId, int[] simpleData, Bundle input, Bundle output) {
        boolean res = false;
        if (mServiceProxy != null) {
            if (mClientUp) {
                Bundle realOutput = null;
                realOutput = new Bundle();
                res = mServiceProxy.sendRequest(funcId, simpleData, input, realOutput);
                if (res) {
                    if (output != null) {
                        Parcel p = Parcel.obtain();
                        p.writeBundle(realOutput);
                        p.setDataPosition(0);
                        output.putAll(p.readBundle(getClass().getClassLoader()));
                        p.recycle();
                    }
                }
            }
        }
        return res;
    }
}
