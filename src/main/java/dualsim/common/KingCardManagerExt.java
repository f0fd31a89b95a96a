/*
 * Wraps the IKingCardInterface held by TMDUALSDKManager in a lazily created singleton that copes
 * with the SDK not being initialized yet. Most calls act only in mode 0, forward to the underlying
 * interface when it exists and swallow any Throwable, returning null or false. Before forwarding,
 * worker threads block in checkNeedWait for up to about four seconds. The main thread instead
 * posts retries to a main-looper Handler every 200 ms and reports result -1 once 20 retries pass
 * without init. Per-callback retry counts live in maps touched only on the main thread.
 */
package dualsim.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

import pelmelix.common.ShellEnv;
import pelmelix.common.TMDUALSDKManager;
import pelmelix.common.nsd.KingCardNsdClientCallback;

public class KingCardManagerExt implements IKingCardInterface {
    /**
     * Created on the first getInstance call and never replaced afterwards.
     */
    private static KingCardManagerExt sInstance = null;

    /**
     * Message what codes for mInitCheckHandler; each retry message carries the same code as the
     * request that posted it.
     */
    private static final int MSG_CHECK_PHONENUMBER = 100;
    private static final int MSG_CHECK_ORDER = 101;
    private static final int MSG_CHECK_ORDER_MANUALLY = 102;

    private KingCardManagerExt() {
    }

    /**
     * The outer check skips locking after the first call; the inner one stops two threads that
     * both saw null from creating two instances.
     */
    public static IKingCardInterface getInstance() {
        if (sInstance == null) {
            synchronized (KingCardManagerExt.class) {
                if (sInstance == null) {
                    sInstance = new KingCardManagerExt();
                }
            }
        }
        return sInstance;
    }

    private Map<Object, Integer> mPhoneNumberCheckTime = new HashMap<Object, Integer>();
    /**
     * Retry counts keyed by the callback object, automatic checks here and manual checks in the
     * next map; each new main-thread request resets its entry to 0.
     */
    private Map<Object, Integer> mOrderCheckTime = new HashMap<Object, Integer>();
    private Map<Object, Integer> mOrderCheckManuallyTime = new HashMap<Object, Integer>();
    /**
     * Bound to the main looper, so retries and their counters run on the same thread as the
     * main-thread code that starts them.
     */
    private Handler mInitCheckHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    case MSG_CHECK_ORDER: {
                        CheckOrderCallback callback = null;
                        if (msg.obj != null && msg.obj instanceof CheckOrderCallback) {
                            callback = (CheckOrderCallback) msg.obj;
                        }
                        if (callback != null) {
                            if (TMDUALSDKManager.mHasManagerInit) {
                                // Re-enters checkOrderAuto on the main thread, which resets the
                                // count and, with init done, forwards the call.
                                checkOrderAuto(ShellEnv.getContext(), callback);
                            } else {
                                // A missing count means the callback was never registered by
                                // checkOrderAuto's main-thread path, and the message is dropped
                                // without calling it back.
                                Integer time = mOrderCheckTime.get(msg.obj);
                                if (time != null) {
                                    time++;
                                    // The first check runs 200 ms after the request, and each
                                    // failing one reposts while the incremented count stays at 20
                                    // or below, so the 21st check, about 4.2 s in, reports -1.
                                    if (time <= 20) {
                                        Message message = Message.obtain();
                                        message.what = MSG_CHECK_ORDER;
                                        message.obj = msg.obj;
                                        mInitCheckHandler.sendMessageDelayed(message, 200);
                                    } else {
                                        callback.onFinish(new OrderCheckResult(-1));
                                    }
                                    mOrderCheckTime.put(msg.obj, time);
                                }
                            }
                        }
                        break;
                    }
                    case MSG_CHECK_ORDER_MANUALLY: {
                        CheckOrderCallback callback = null;
                        String phoneNumber = null;
                        if (msg.obj != null && msg.obj instanceof Map) {
                            // The map built in checkOrder carries the phone number and the
                            // callback; the retry count is keyed by the callback, not by this map.
                            callback = (CheckOrderCallback) ((Map) msg.obj).get("callback");
                            phoneNumber = (String) ((Map) msg.obj).get("phone");
                        }
                        if (callback != null) {
                            if (TMDUALSDKManager.mHasManagerInit) {
                                // Re-enters checkOrder on the main thread, which resets the count
                                // to 0 and, now that init is done, forwards directly.
                                checkOrder(ShellEnv.getContext(), phoneNumber, callback);
                            } else {
                                Integer time = mOrderCheckManuallyTime.get(callback);
                                if (time != null) {
                                    time++;
                                    if (time <= 20) {
                                        Message message = Message.obtain();
                                        message.what = MSG_CHECK_ORDER_MANUALLY;
                                        message.obj = msg.obj;
                                        mInitCheckHandler.sendMessageDelayed(message, 200);
                                    } else {
                                        callback.onFinish(new OrderCheckResult(-1));
                                    }
                                    mOrderCheckManuallyTime.put(callback, time);
                                }
                            }
                        }
                        break;
                    }
                }
            } catch (Throwable e) {
            }
        }
    };

    /**
     * Polls mHasManagerInit every 200 ms, then lets the caller continue whether or not init
     * finished, so later code must still handle a null interface.
     */
    private void checkNeedWait() {
        // Only worker threads block here, waiting for the SDK to finish initializing
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            return;
        }

        if (TMDUALSDKManager.mHasManagerInit) {
            return;
        }
        int waitTimeout = 20;
        // The post-decrement test lets the body run for 20, 19 down to 1, giving 20 checks and up
        // to about 4 s of sleeping.
        while (waitTimeout-- > 0) {
            if (TMDUALSDKManager.mHasManagerInit) {
                return;
            }
            try {
                Thread.sleep(200);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void fetchPhoneNumber(PhoneNumberCallback callback) {
        try {
            // Answers -9 on every call without asking the SDK.
            callback.onFinish(new PhoneGetResult(-9));
        } catch (Throwable e) {
        }
    }

    @Override
    public void checkOrder(Context context, String phoneNumber, CheckOrderCallback callback) {
        try {
            // The main thread is never blocked: while init is pending the request is queued with a
            // fresh count of 0 and this returns; once init is done it falls through and forwards.
            if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                mOrderCheckManuallyTime.put(callback, 0);
                if (!TMDUALSDKManager.mHasManagerInit) {
                    Message message = Message.obtain();
                    message.what = MSG_CHECK_ORDER_MANUALLY;
                    Map<String, Object> value = new HashMap<String, Object>();
                    value.put("phone", phoneNumber);
                    value.put("callback", callback);
                    message.obj = value;
                    mInitCheckHandler.sendMessageDelayed(message, 200);
                    return;
                }
            } else {
                checkNeedWait();
            }
            // The interface can still be null after waiting, which the callback receives as -1.
            IKingCardInterface kingCard = TMDUALSDKManager.getInstance().getKingCardInterface();
            if (kingCard != null) {
                kingCard.checkOrder(context, phoneNumber, callback);
            }  else {
                callback.onFinish(new OrderCheckResult(-1));
            }
        } catch (Throwable e) {
            // Any Throwable, including one thrown by the forwarded call or by the -1 callback, is
            // reported as -3; a throw from this last callback is ignored.
            try {
                callback.onFinish(new OrderCheckResult(-3));
            } catch (Throwable error) {
            }
        }
    }

    @Override
    public String getGuid() {
        String guid = null;
        try {
            // Outside mode 0, with no interface, or on any error, the result stays null.
            if (TMDUALSDKManager.getInstance().getMode() == 0) {
                IKingCardInterface kingCard = TMDUALSDKManager.getInstance().getKingCardInterface();
                if (kingCard != null) {
                    guid = kingCard.getGuid();
                }
            }
        } catch (Throwable e) {
        }
        return guid;
    }

    @Override
    public String getAuthorizedH5Url() {
        String h5Url = null;
        // Unlike the mode-gated forwarders, this neither checks the mode nor catches exceptions,
        // so SDK errors reach the caller.
        IKingCardInterface kingCard = TMDUALSDKManager.getInstance().getKingCardInterface();
        if (kingCard != null) {
            h5Url = kingCard.getAuthorizedH5Url();
        }
        return h5Url;
    }

    @Override
    public boolean hasManualLogin() {
        // Stays false outside mode 0, when the interface is absent or when the call throws.
        boolean isManual = false;
        try {
            if (TMDUALSDKManager.getInstance().getMode() == 0) {
                IKingCardInterface kingCard = TMDUALSDKManager.getInstance().getKingCardInterface();
                if (kingCard != null) {
                    isManual = kingCard.hasManualLogin();
                }
            }
        } catch (Throwable e) {
        }
        return isManual;
    }

    @Override
    public IKcLoginViewer getManuallyLoginView(Context context, KcLoginCallback callback) {
        // Null means mode is not 0, no interface exists, or the call threw.
        IKcLoginViewer loginView = null;
        try {
            if (TMDUALSDKManager.getInstance().getMode() == 0) {
                IKingCardInterface kingCard = TMDUALSDKManager.getInstance().getKingCardInterface();
                if (kingCard != null) {
                    loginView = kingCard.getManuallyLoginView(context, callback);
                }
            }
        } catch (Throwable e) {
        }
        return loginView;
    }

    @Override
    public IKcUserCenterViewer getUserCenter(Context appContext) {
        // Null here likewise covers a mode other than 0, an absent interface or a thrown error.
        IKcUserCenterViewer usercenterView = null;
        try {
            if (TMDUALSDKManager.getInstance().getMode() == 0) {
                IKingCardInterface kingCard = TMDUALSDKManager.getInstance().getKingCardInterface();
                if (kingCard != null) {
                    usercenterView = kingCard.getUserCenter(appContext);
                }
            }
        } catch (Throwable e) {
        }
        return usercenterView;
    }

    @Override
    public void clearManuallyLoginCache() {
        try {
            // Outside mode 0 this does nothing, and errors are silently dropped.
            if (TMDUALSDKManager.getInstance().getMode() == 0) {
                IKingCardInterface kingCard = TMDUALSDKManager.getInstance().getKingCardInterface();
                if (kingCard != null) {
                    kingCard.clearManuallyLoginCache();
                }
            }
        } catch (Throwable e) {
        }
    }

    @Override
    public void clearKingCardCache() {
        try {
            if (TMDUALSDKManager.getInstance().getMode() == 0) {
                IKingCardInterface kingCard = TMDUALSDKManager.getInstance().getKingCardInterface();
                if (kingCard != null) {
                    kingCard.clearKingCardCache();
                }
            }
        } catch (Throwable e) {
        }
    }

    @Override
    public void checkOrderAuto(Context context, CheckOrderCallback callback) {
        try {
            // Outside mode 0 the callback is never invoked at all.
            if (TMDUALSDKManager.getInstance().getMode() == 0) {
                if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                    // Same flow as checkOrder, except the retry message carries the callback
                    // itself and uses the automatic-check counter.
                    mOrderCheckTime.put(callback, 0);
                    if (!TMDUALSDKManager.mHasManagerInit) {
                        Message message = Message.obtain();
                        message.what = MSG_CHECK_ORDER;
                        message.obj = callback;
                        mInitCheckHandler.sendMessageDelayed(message, 200);
                        return;
                    }
                } else {
                    checkNeedWait();
                }
                IKingCardInterface kingCard = TMDUALSDKManager.getInstance().getKingCardInterface();
                if (kingCard != null) {
                    kingCard.checkOrderAuto(context, callback);
                } else {
                    // No interface, whether init timed out or not, is reported as -1.
                    callback.onFinish(new OrderCheckResult(-1));
                }
            }
        } catch (Throwable e) {
            try {
                callback.onFinish(new OrderCheckResult(-3));
            } catch (Throwable e1) {
            }
        }
    }

    @Override
    public OrderCheckResult checkOrderAutoSyn() {
        try {
            if (TMDUALSDKManager.getInstance().getMode() == 0) {
                // Blocks a worker thread up to about 4 s, but on the main thread it does not wait,
                // so before init it can return null.
                checkNeedWait();
                IKingCardInterface kingCard = TMDUALSDKManager.getInstance().getKingCardInterface();
                if (kingCard != null) {
                    return kingCard.checkOrderAutoSyn();
                }
            }
        } catch (Throwable e) {
        }
        return null;
    }

    @Override
    public void startCheckGWKingCard(Context context, KingCardNsdClientCallback callback) {
        try {
            if (TMDUALSDKManager.getInstance().getMode() == 0) {
                // Waits for init only off the main thread; if the interface is still absent the
                // request is silently dropped.
                checkNeedWait();
                IKingCardInterface kingCard = TMDUALSDKManager.getInstance().getKingCardInterface();
                if (kingCard != null) {
                    kingCard.startCheckGWKingCard(context, callback);
                }
            }
        } catch (Throwable e) {
        }
    }

    @Override
    public void stopCheckGWKingCard(Context context) {
        try {
            if (TMDUALSDKManager.getInstance().getMode() == 0) {
                // As with starting, a missing interface means nothing is stopped and no error is
                // reported.
                checkNeedWait();
                IKingCardInterface kingCard = TMDUALSDKManager.getInstance().getKingCardInterface();
                if (kingCard != null) {
                    kingCard.stopCheckGWKingCard(context);
                }
            }
        } catch (Throwable e) {
        }
    }
}
