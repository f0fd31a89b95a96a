/*
 * Routes server pushes to per-cmdid listeners through one shared delegate registered with the
 * JceTransport. registerPush stores the listener, sets that cmdid's transport timeout to 0 and
 * registers the delegate. Incoming pushes reach processCallBack, which looks the listener up by
 * cmdid. unregisterPush drops only the local listener and sets the timeout again, so a later push
 * for that cmdid finds no listener in processCallBack.
 */
package com.tencent.qqpimsecure.pushcore.connect.request.push;

import android.util.SparseArray;

import app.service.ServiceManager;
import app.service.contract.transport.JceTransport;
import app.service.contract.transport.Triple;
import app.service.contract.transport.PushListener;

import com.qq.taf.jce.JceStruct;

public class CommonPushService {
    private static final String TAG = "PiPushManager_ComPush";
    /**
     * Listeners keyed by cmdid; every read and write holds this map's lock.
     */
    private final SparseArray<PushListener> mPushListeners = new SparseArray<PushListener>();

    public static CommonPushService getInstance() {
        return CommonPushServiceHolder.instance;
    }

    private interface CommonPushServiceHolder {
        CommonPushService instance = new CommonPushService();
    }

    /**
     * This one delegate is registered with the transport for every cmdid. It always hands the push
     * back as a Triple, even when no listener matches.
     */
    private PushListener mDelegatePushListener = new app.service.contract.transport.PushListener() {
        @Override
        public Triple<Long, Integer, JceStruct> onRecvPush(int pushId, long seqNo, int cmdid, JceStruct body) {
            processCallBack(pushId, seqNo, cmdid, body);
            return new Triple<Long, Integer, JceStruct>(seqNo, cmdid, body);
        }
    };
    /**
     * Fetched once when the singleton is built.
     */
    private JceTransport mShark = ServiceManager.getService(JceTransport.class);

    private CommonPushService() {
    }

    private PushListener getPushListener(int cmdid) {
        PushListener listener = null;
        synchronized (mPushListeners) {
            listener = mPushListeners.get(cmdid);
        }
        return listener;
    }

    /**
     * A cmdid with no stored listener is ignored.
     */
    public void processCallBack(int pushId, long seqno, int cmdid, JceStruct body) {
        PushListener callBack = getPushListener(cmdid);
        if (callBack != null) {
            callBack.onRecvPush(pushId, seqno, cmdid, body);
        }
    }

    /**
     * Registering the same cmdid again replaces the earlier listener in the map.
     */
    public void registerPush(int cmdid, PushListener receiver, JceStruct requestBody) {
        synchronized (mPushListeners) {
            mPushListeners.put(cmdid, receiver);
        }
        mShark.setTimeout(cmdid, 0);
        mShark.registerPushListener(cmdid, requestBody, 0, mDelegatePushListener);
    }

    public void unregisterPush(int cmdid) {
        synchronized (mPushListeners) {
            mPushListeners.delete(cmdid);
        }
        mShark.setTimeout(cmdid, 0);
    }
}
