/*
 * Classifies connectivity by probing two URLs on a background thread and delivering a NetStatus
 * plus a short description on the main thread. check answers straight from the cached status and
 * message when the last result is under four seconds old; otherwise it submits a CheckTask to a
 * low-priority pool. CheckTask first tests local connectivity, then fetches a probe expecting 204,
 * then a second page expecting 200 with "mmgr" in the body. Each outcome is posted as a Message
 * whose what selects the status and whose arg2 names the stage (1 or 2). The main-thread handler
 * writes the shared status, message and lastCheckTime, then calls the callback.
 */
package com.tencent.gallerymanager.transmitcore.network;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.gallerymanager.util.NetworkUtils;
import common.foundation.platform.app.base.context.AppContextHolder;
import com.tencent.gallerymanager.ad.cache.AdCacheManager;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetworkChecker {
    private static final String TAG = "e";
    /**
     * Set once by getInstance under a lock; volatile so other threads see the finished object.
     */
    private static volatile NetworkChecker instance;
    /**
     * status, message and lastCheckTime form the cache read by isCanDirectRet; only the
     * main-thread handler writes them.
     */
    private NetStatus status = NetStatus.unknowable;
    private String message = "";
    private long lastCheckTime = 0L;
    private OkHttpClient client;
    private Handler handler;

    public NetworkChecker(OkHttpClient client) {
        this.client = client;
        // Bound to the main looper, so every callback from a fresh check runs on the main thread
        // and cache writes happen on one thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Stamped before the switch, so any message, even one with an unmatched what,
                // refreshes the cache age.
                lastCheckTime = System.currentTimeMillis();
                switch (msg.what) {
                    // what 1, available: stage 2 with code 200 gives "B_200".
                    case 1:
                        if (msg.obj != null && msg.obj instanceof NetCheckCallback) {
                            NetCheckCallback callback = (NetCheckCallback) msg.obj;
                            int code = msg.arg1;
                            status = NetStatus.available;
                            message = statusPrefix(msg.arg2) + code;
                            callback.onResult(status, message);
                        }
                        break;
                    // what 2, disable, in three text forms: arg1 of -1 gives "B_UNKNOWN_-1"; a
                    // Bundle gives the prefix plus its "exs" text; anything else gives the prefix
                    // plus the code, such as "B_500".
                    case 2:
                        if (msg.obj != null && msg.obj instanceof NetCheckCallback) {
                            NetCheckCallback callback = (NetCheckCallback) msg.obj;
                            int code = msg.arg1;
                            // Tested before the Bundle, so a -1 code always wins over attached
                            // text.
                            if (code == -1) {
                                status = NetStatus.disable;
                                message = statusPrefix(msg.arg2) + "UNKNOWN_" + code;
                            } else if (msg.peekData() != null) {
                                status = NetStatus.disable;
                                message = statusPrefix(msg.arg2) + msg.peekData().getString("exs");
                            } else {
                                message = statusPrefix(msg.arg2) + code;
                            }
                            status = NetStatus.disable;
                            callback.onResult(status, message);
                        }
                        break;
                    // what 3, no_network: "A_no_network" when the device reported no connection
                    // before the first probe, "B_no_network" when it did so before the second.
                    case 3:
                        if (msg.obj != null && msg.obj instanceof NetCheckCallback) {
                            NetCheckCallback callback = (NetCheckCallback) msg.obj;
                            status = NetStatus.no_network;
                            message = statusPrefix(msg.arg2) + "no_network";
                            callback.onResult(status, message);
                        }
                        break;

                    // what 4, need_pass: a first probe that answers 200 instead of 204 gives
                    // "A_200".
                    case 4:
                        if (msg.obj != null && msg.obj instanceof NetCheckCallback) {
                            NetCheckCallback callback = (NetCheckCallback) msg.obj;
                            int code = msg.arg1;
                            status = NetStatus.need_pass;
                            message = statusPrefix(msg.arg2) + code;
                            callback.onResult(status, message);
                        }
                        break;
                }
            }
        };
    }

    /**
     * Trims, turns spaces, pipes and commas into underscores and keeps at most 20 characters; null
     * or empty input comes back unchanged. For example, "failed to connect to host" becomes
     * "failed_to_connect_to_host" (25 chars), which is cut to "failed_to_connect_to".
     */
    private String sanitize(String erroMsg) {
        String targetStr = erroMsg;
        if (!TextUtils.isEmpty(targetStr)) {
            targetStr = targetStr.trim();
            targetStr = targetStr.replace(" ", "_");
            targetStr = targetStr.replace("|", "_");
            targetStr = targetStr.replace(",", "_");
            if (targetStr.length() > 20) {
                targetStr = targetStr.substring(0, 20);
            }
        }
        return targetStr;
    }


    /**
     * Takes the lock on every call, not just the first. The shared client gives up after 3 seconds
     * on each of connect, read and write.
     */
    public static NetworkChecker getInstance() {
        synchronized (AdCacheManager.class) {
            if (instance == null) {
                OkHttpClient.Builder build = new OkHttpClient.Builder();
                build.connectTimeout(3, TimeUnit.SECONDS).readTimeout(3, TimeUnit.SECONDS)
                        .writeTimeout(3, TimeUnit.SECONDS);
                instance = new NetworkChecker(build.build());
            }
        }
        return instance;
    }

    /**
     * True when the last result is under 4000 ms old, known and non-empty. With lastCheckTime
     * 10000, a call at 13999 (diff 3999) reuses the cache, but one at 14000 probes again. Since
     * lastCheckTime starts at 0, the first check always probes.
     */
    private boolean isCanDirectRet() {
        long current = System.currentTimeMillis();
        return (current - lastCheckTime < 4000L) && (status != NetStatus.unknowable) && !TextUtils
                .isEmpty(message);
    }

    /**
     * Runs the call synchronously, so it blocks its thread and is only reached from CheckTask. On
     * IOException the response stays null and errorMessage holds the sanitized exception text.
     */
    private NetworkCheckResult request(String url) {
        NetworkCheckResult ret = new NetworkCheckResult();
        Request request = new Request.Builder().url(url).get().build();
        try {
            Call call = client.newCall(request);
            ret.response = call.execute();
        } catch (IOException e) {
            ret.errorMessage = sanitize(e.getMessage());
            e.printStackTrace();
        }
        return ret;

    }


    /**
     * Error with a numeric code: what 2, code in arg1, stage in arg2.
     */
    private void sendError(int retCode, NetCheckCallback callback, int type) {
        Message message = handler.obtainMessage();
        message.what = 2;
        message.obj = callback;
        message.arg1 = retCode;
        message.arg2 = type;

        handler.sendMessage(message);
    }

    /**
     * Error carried as text under "exs", the key the handler reads. arg1 is not set here, so the
     * handler reaches the Bundle branch.
     */
    private void sendErrorMessage(String msgStr, NetCheckCallback callback, int type) {
        Bundle bundle = new Bundle();
        bundle.putString("exs", msgStr);
        Message message = handler.obtainMessage();
        message.what = 2;
        message.obj = callback;
        message.arg2 = type;
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * Available: what 1.
     */
    private void sendAvailable(int retCode, NetCheckCallback callback, int type) {
        Message message = handler.obtainMessage();
        message.what = 1;
        message.obj = callback;
        message.arg1 = retCode;
        message.arg2 = type;
        handler.sendMessage(message);
    }

    /**
     * Needs passing: what 4.
     */
    private void sendNeedPass(int retCode, NetCheckCallback callback, int type) {
        Message message = handler.obtainMessage();
        message.what = 4;
        message.obj = callback;
        message.arg1 = retCode;
        message.arg2 = type;
        handler.sendMessage(message);
    }

    /**
     * No network: what 3; the handler does not read arg1 for this case.
     */
    private void sendNoNetwork(int retCode, NetCheckCallback callback, int type) {
        Message message = handler.obtainMessage();
        message.what = 3;
        message.obj = callback;
        message.arg1 = retCode;
        message.arg2 = type;
        handler.sendMessage(message);
    }

    /**
     * Two-stage probe run on a pool thread; each branch ends by posting exactly one message.
     */
    private class CheckTask implements Runnable {
        final NetCheckCallback callback;

        public CheckTask(NetCheckCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {

            Response response = null;
            String errMsg = "";
            //执行第一次网络请求
            boolean netWork = NetworkUtils.isNetworkAvailable(AppContextHolder.appContext);
            if (netWork) {
                // 204 means open internet, and -1 (no response) still falls through to the second
                // probe. Any other code, such as 200 or 302, reports need_pass for stage 1 and
                // stops.
                NetworkCheckResult result2 = request("https://connectivity-probe.example");
                response = result2.response;
                int retCodeRs1 = -1;
                if (response != null) {
                    retCodeRs1 = response.code();
                    // Only the status code is needed, so the response is closed at once.
                    response.close();
                }
                String codeLog = "check retCodeRs1 == " + retCodeRs1;
                if (retCodeRs1 == 204) {
                } else if (retCodeRs1 == -1) {

                } else {
                    sendNeedPass(retCodeRs1, callback, 1);
                    return;
                }
                
                int retCodeRs2 = -1;
                // Connectivity is checked again, because it may have dropped during the first
                // probe.
                if (NetworkUtils.isNetworkAvailable(AppContextHolder.appContext)) {
                    NetworkCheckResult rs2 = request("https://static-cdn.example/net/probe.html");
                    response = rs2.response;
                    // Reset so a non-200, non-302 response with a body reports its code, not
                    // earlier text.
                    errMsg = null;
                    String rsBody = null;
                    if (response != null) {
                        retCodeRs2 = response.code();
                        try {
                            // A read failure leaves rsBody null, which turns a 200 into need_pass
                            // below.
                            rsBody = rs2.response.body().source().readUtf8();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (!TextUtils.isEmpty(rs2.errorMessage)) {
                            errMsg = rs2.errorMessage;
                        }
                    }
                    // 200 counts as available only when the body contains "mmgr"; 200 without it
                    // and any 302 mean need_pass. Other codes are errors: with no response and an
                    // IOException such as "timeout", the result is "B_timeout"; with no text at
                    // all, it is "B_UNKNOWN_-1".
                    if (retCodeRs2 == 200) {
                        if (rsBody != null && rsBody.contains("mmgr")) {
                            sendAvailable(retCodeRs2, callback, 2);
                        } else {
                            sendNeedPass(retCodeRs2, callback, 2);

                        }

                    } else if (retCodeRs2 == 302) {
                        sendNeedPass(retCodeRs2, callback, 2);
                    } else {
                        if (!TextUtils.isEmpty(errMsg)) {
                            String errorLog = "check mmgr is on error :" + errMsg;
                            sendErrorMessage(errMsg, callback, 2);
                        } else {
                            sendError(retCodeRs2, callback, 2);
                        }

                    }
                } else {
                    sendNoNetwork(-1, callback, 2);
                }
            } else {
                sendNoNetwork(-1, callback, 1);
            }
        }
    }

    /**
     * 做一轮网络检查
     */
    public void check(NetCheckCallback callback) {
        // A null callback returns at once, and no check runs.
        if (callback == null) {
            return;
        }
        String infoLog = "start check isCanDirectRet() :" + isCanDirectRet();
        // A cached result is delivered synchronously on the caller's thread; a fresh check
        // delivers it later on the main thread.
        if (isCanDirectRet()) {
            callback.onResult(status, message);
        } else {
            ThreadPoolManager.getInstance().submitLowPriority(
                    new CheckTask(callback),"NetworkChecker");
        }
    }

    /**
     * Maps the stage number to a prefix: 1 gives "A_", 2 gives "B_", any other value gives "UN_".
     */
    private String statusPrefix(int type) {
        if (type == 1) {
            return "A_";
        } else if (type == 2) {
            return "B_";
        } else {
            return "UN_";
        }
    }
}
