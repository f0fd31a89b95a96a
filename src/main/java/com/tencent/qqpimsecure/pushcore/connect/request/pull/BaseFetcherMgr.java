/*
 * Base class for fetch managers that send one JCE request through the transport and turn its
 * asynchronous result into a single ret code for an IFetchNotifyDataCallBack. requestDataByShark
 * arms a 20 s timer on a main-looper handler and sends the request. Its onFinish cancels the
 * timer, lets the subclass decode the body through checkRetCodeAndResp, maps transport failures to
 * ret codes and reports to the stat hooks. It then either delivers the result or schedules one
 * retry after 1 s. The timer message calls the callback's onTimeOut, and the retry message looks
 * up the callback in mRetryTasks and calls its onRetry; a shared retry counter that callers reset
 * and increment limits retries to one round.
 */
package com.tencent.qqpimsecure.pushcore.connect.request.pull;

import android.os.Message;
import android.util.SparseArray;

import app.service.ServiceManager;
import app.service.contract.transport.FinishListener;
import app.service.contract.transport.IdSplitter;
import app.service.contract.transport.JceTransport;

import com.qq.taf.jce.JceStruct;
import com.tencent.qqpimsecure.pushcore.common.ObviLixProxy;
import com.tencent.qqpimsecure.pushcore.common.WeakReferenceHandler;
import com.tencent.qqpimsecure.pushcore.common.util.NetworkUtil;
import com.tencent.qqpimsecure.pushcore.common.util.PhoneInfoUtil;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseFetcherMgr {
    /**
     * Preference passed to requestDataByShark; getSharkFlagByFetchNetworkType turns it into the
     * transport flag.
     */
    public static interface FetcherNetworkType {
        public static final int NETWORK_DEFAULT = 0;
        public static final int NETWORK_MOBILE = 1;
        public static final int NETWORK_WIFI_AND_MOBILE = 2;
    }

    private static final int ADD_TIME_OUT_TASK = 0x2001;
    private static final int RETRY_2_FETCH = ADD_TIME_OUT_TASK + 1;
    /**
     * With a value of 1, canRetry2FetchData passes only while the counter is 0, so there is one
     * retry round after each reset.
     */
    private static final int FETCH_RETRY_ROUND = 1;

    /**
     * Static, so key ids are unique across every subclass instance; the first incrementAndGet
     * returns 2.
     */
    protected static final AtomicInteger mKeyId = new AtomicInteger(1);

    /**
     * Both in milliseconds; LONG_TIME_OUT (20000) is the fixed length of the manager's own timer,
     * separate from the timeout handed to the transport.
     */
    protected final int TIME_OUT = 10 * 1000;
    protected final int LONG_TIME_OUT = 2 * TIME_OUT;
    public AtomicInteger mFetchActionRetryCounter = new AtomicInteger(0);
    /**
     * Static: a subclass constructor that assigns it changes it for every manager.
     */
    protected static String TAG = "_Fetch";

    /**
     * Callbacks waiting for a delayed retry, keyed by the key id carried in the message's arg1;
     * every access holds this map's lock.
     */
    private final SparseArray<IFetchNotifyDataCallBack> mRetryTasks = new SparseArray<IFetchNotifyDataCallBack>();
    public AtomicBoolean mIsFetching = new AtomicBoolean(false);
    /**
     * Runs on the main looper, so onTimeOut and onRetry are called on the main thread.
     */
    protected WeakReferenceHandler<BaseFetcherMgr> mHandler = new WeakReferenceHandler<BaseFetcherMgr>(this, ObviLixProxy.getApplicationContext().getMainLooper()) {
        @Override
        @SuppressWarnings("unchecked")
        protected void handleMessage(BaseFetcherMgr reference, Message msg) {
            if (reference == null) {
                return;
            }
            switch (msg.what) {
                case ADD_TIME_OUT_TASK:
                    if (msg.obj != null) {
                        ((IFetchNotifyDataCallBack) msg.obj).onTimeOut();
                    }
                    break;
                case RETRY_2_FETCH:
                    // The entry is removed before onRetry runs, so nothing is left in the map for
                    // it; a missing entry, such as one already taken out by removeRetry2FetchTask,
                    // skips the retry.
                    IFetchNotifyDataCallBack callBack = getRetryTask(msg.arg1);
                    removeRetryTask(msg.arg1);
                    if (callBack != null) {
                        // msg.obj is the boxed no-SIM flag set by addRetry2FetchTask.
                        callBack.onRetry((Boolean) msg.obj, callBack);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public static interface IFetchNotifyDataCallBack {
        public <T> void onRequestFinish(int ret, T t);

        public void onTimeOut();

        public void onRetry(boolean hasSimCard, IFetchNotifyDataCallBack callBack);
    }

    private void addRetryTask(int msgId, IFetchNotifyDataCallBack callBack) {
        synchronized (mRetryTasks) {
            mRetryTasks.put(msgId, callBack);
        }
    }

    private IFetchNotifyDataCallBack getRetryTask(int msgId) {
        synchronized (mRetryTasks) {
            return mRetryTasks.get(msgId, null);
        }
    }

    private boolean removeRetryTask(int msgId) {
        boolean rlt = false;
        synchronized (mRetryTasks) {
            // getRetryTask takes the same lock again, which Java monitors allow; the result tells
            // whether a callback was stored.
            rlt = getRetryTask(msgId) != null;
            mRetryTasks.delete(msgId);
        }
        return rlt;
    }

    public boolean canRetry2FetchData() {
        return mFetchActionRetryCounter.get() < FETCH_RETRY_ROUND;
    }

    /**
     * Drops every pending handler message, timeouts and retries alike; entries in mRetryTasks
     * stay.
     */
    protected void clearCacheData() {
        mHandler.removeCallbacksAndMessages(null);
    }

    @SuppressWarnings("unchecked")
    protected <K extends JceStruct, T extends JceStruct> void requestDataByShark(final int requestId, final int cmdid, K request, T response, final IFetchNotifyDataCallBack callBack,
                                                                                 long timeOut, final boolean isRetry2Fetch, int networkType) {
        // A null request finishes at once with ret 1 and arms no timer.
        if (request == null) {
            if (callBack != null) {
                callBack.onRequestFinish(1, null);
            }
            return;
        }
        final long startTimeInNanos = System.nanoTime();

        // The timer always uses LONG_TIME_OUT, while timeOut goes to the transport; arming it
        // cancels any timer already pending on this manager.
        addFetchActionTimeOutTask(LONG_TIME_OUT, requestId, callBack);

        ServiceManager services = null;

        JceTransport jceTransport = services.getService(JceTransport.class);

        int sharkFlag = getSharkFlagByFetchNetworkType(networkType);
        jceTransport.sendAsyncWithTimeout(cmdid, request, response, sharkFlag, new FinishListener() {

            @Override
            public void onFinish(int cmd, int seqno, final int retcode, int dataVersion, JceStruct body) {
                // True when the timer had not fired yet, that is, the result came in time.
                final boolean notTimeOut = removeTimeoutCheck();

                removeRetry2FetchTask(requestId);

                boolean isRetry2FetchTask = false;

                boolean isRetry2FetchNoSIM = false;

                // Starts at -1, so a body the subclass does not accept keeps a failure code.
                final AtomicInteger ret = new AtomicInteger(-1);

                T resp = checkRetCodeAndResp(retcode, body, ret);

                int networkClass = NetworkUtil.getNetworkClass();
                // ret 0 is success; ret 8 may be retried once; ret 9 and 10 are recorded through
                // statSuccess without a retry.
                if (ret.get() == 0) {
                    statSuccess(networkClass, startTimeInNanos, true);
                } else if (ret.get() == 8) {
                    isRetry2FetchTask = canRetry2FetchData();
                    if (!isRetry2FetchTask) {
                        statSuccess(networkClass, startTimeInNanos, false);
                    }
                } else if (ret.get() == 10 || ret.get() == 9) {
                    statSuccess(networkClass, startTimeInNanos, false);
                } else {
                    IdSplitter idSplitter = null;
                    int internalPair1 = idSplitter.getPairOne(retcode);
                    switch (internalPair1) {
                        case -3:
                        case -4:
                            ret.set(6);
                            break;
                        case -6:
                            ret.set(7);
                            break;
                        case -15:
                            ret.set(8);
                            break;
                        case -17:
                            ret.set(6);
                            break;
                        case -2:
                            ret.set(7);
                            break;
                        default:
                            ret.set(-1);
                    }

                    // Example: on wifi (networkClass 1) with a first part of -4, counter 0 and a
                    // SIM present, ret becomes 6 and a retry is scheduled with isRetry2FetchNoSIM
                    // true; with a first part of -6 on networkClass 0, ret becomes 7 and the retry
                    // carries no SIM flag.
                    boolean isWifi = networkClass == 1;
                    boolean isLimitedNetworkClass = networkClass == -1 || networkClass == 0 || networkClass == 2;
                    // on wifi only a -4 failure is retried, elsewhere every failure is
                    isRetry2FetchTask = !(isWifi && !isLimitedNetworkClass && internalPair1 != -4);
                    isRetry2FetchTask = isRetry2FetchTask && canRetry2FetchData();

                    // Only the wifi -4 case can ask the retry to go over the mobile network.
                    isRetry2FetchNoSIM = isWifi && internalPair1 == -4 && canRetry2FetchData()
                            && PhoneInfoUtil.hasSIM(ObviLixProxy.getApplicationContext());
                    if (!isRetry2FetchTask) {
                        // When no retry follows, these four values of the third code part are
                        // recorded through statNoNetSuccess instead of statFailed.
                        int internalPair3 = idSplitter.getPairThree(retcode);
                        if (internalPair3 == -220000 || internalPair3 == -450000 || internalPair3 == -540000 || internalPair3 == -160000) {
                            statNoNetSuccess(networkClass, startTimeInNanos);
                        } else {
                            statFailed(networkClass, retcode, startTimeInNanos);
                        }
                    }
                }

                // The callback hears nothing while a retry is pending. After the timer has fired,
                // a result is delivered only when no retry round is left, and resp is passed only
                // for ret 0.
                if (callBack != null && !isRetry2FetchTask && (notTimeOut || !canRetry2FetchData())) {
                    callBack.onRequestFinish(ret.get(), ret.get() == 0 ? resp : null);
                }

                if (isRetry2FetchTask) {
                    // The retry is stored under a new key id and fires after 1 s on the handler;
                    // the counter is not raised here but left to onRetry.
                    addRetry2FetchTask(1 * 1000, mKeyId.incrementAndGet(), callBack, isRetry2FetchNoSIM);
                } else {
                    statStart(networkClass, startTimeInNanos);
                }
            }
        }, timeOut);
    }

    /**
     * The subclass decodes the body, sets ret (0 on success) and returns the typed response or
     * null.
     */
    protected abstract <T> T checkRetCodeAndResp(int retcode, JceStruct body, AtomicInteger ret);

    protected abstract void statSuccess(int networkClass, long startTimeInNanos, boolean isRetryNext);

    protected abstract void statStart(int networkClass, long startTimeInNanos);

    protected abstract void statFailed(int networkClass, int retcode, long startTimeInNanos);

    protected abstract void statNoNetSuccess(int networkClass, long startTimeInNanos);

    /**
     * NETWORK_MOBILE and NETWORK_WIFI_AND_MOBILE give flag 8192; NETWORK_DEFAULT or any other
     * value gives 1.
     */
    protected int getSharkFlagByFetchNetworkType(int networkType) {
        return (networkType == FetcherNetworkType.NETWORK_MOBILE || networkType == FetcherNetworkType.NETWORK_WIFI_AND_MOBILE) ? 8192
                : 1;
    }

    protected void addFetchActionTimeOutTask(long timeout, int requestId, IFetchNotifyDataCallBack callBack) {
        // Without a callback there is nothing to notify, so no timer is armed.
        if (callBack == null) {
            return;
        }
        removeTimeoutCheck();
        Message msg = mHandler.obtainMessage(ADD_TIME_OUT_TASK);
        msg.obj = callBack;
        msg.arg1 = requestId;

        mHandler.sendMessageDelayed(msg, timeout);
    }

    protected boolean removeTimeoutCheck() {
        // Removes every pending timeout message regardless of request id, so one timer is tracked
        // per manager; it returns whether one was pending.
        boolean ret = mHandler.hasMessages(ADD_TIME_OUT_TASK);
        mHandler.removeMessages(ADD_TIME_OUT_TASK);
        return ret;
    }

    protected void addRetry2FetchTask(long delayTime, int requestId, IFetchNotifyDataCallBack callBack, boolean retryNoSIM) {
        if (callBack == null) {
            return;
        }
        // The callback is stored before the message is posted so the handler finds it when the
        // delay ends.
        addRetryTask(requestId, callBack);
        Message msg = mHandler.obtainMessage(RETRY_2_FETCH);
        msg.arg1 = requestId;
        msg.obj = retryNoSIM;
        mHandler.sendMessageDelayed(msg, delayTime);
    }

    protected boolean removeRetry2FetchTask(int requestId) {
        return removeRetryTask(requestId);
    }
}
