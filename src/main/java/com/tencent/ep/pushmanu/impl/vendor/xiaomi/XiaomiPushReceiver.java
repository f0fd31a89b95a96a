/*
 * Receives Xiaomi push callbacks and forwards them to the ManufacturePushClient from
 * ManufacturePushManager. Arrived and clicked notifications go through toTMFPushMessage and are
 * passed on as events 1 and 3. Non-empty pass-through payloads go on as plain strings, and the
 * register result becomes either a token or a failure. onCommandResult only records successful
 * command arguments in fields and forwards nothing. The client is fetched on first need and cached
 * in mClient, so once it is cached, a different client later returned by the manager is not picked
 * up.
 */
package com.tencent.ep.pushmanu.impl.vendor.xiaomi;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.tmf.push.api.TMFPushMessage;
import com.tencent.ep.pushmanu.impl.ManufacturePushManager;
import com.tencent.ep.pushmanu.impl.report.EventReportHelper;
import com.tencent.ep.pushmanu.impl.vendor.ManufacturePushClient;
import com.xiaomi.mipush.sdk.s;
import com.xiaomi.mipush.sdk.t;
import com.xiaomi.mipush.sdk.x;

import java.util.List;
import java.util.Map;

/**
 * 小米推送消息接收回调.
 *
 */
public class XiaomiPushReceiver extends x {

    private static final String TAG = "PushManu_Xiaomi";
    /**
     * Each holds the first argument of the latest successful command result of its kind. Unset
     * commands store their argument too, so mAlias after unset-alias holds the removed alias
     * rather than null.
     */
    private String mRegId;
    private String mAlias;
    private String mAccount;
    /**
     * Set together from the first and second arguments of an accept-time result.
     */
    private String mStartTime;
    private String mEndTime;
    private String mTopic;
    private ManufacturePushClient mClient;


    private TMFPushMessage toTMFPushMessage(t msg) {
        TMFPushMessage tmfMsg = new TMFPushMessage();
        tmfMsg.setTitle(msg.k());
        tmfMsg.setContent(msg.d());
        tmfMsg.setJumpType(4);

        // With null extras the message keeps jump type 4 and gets no jump parameter, JSON extra or
        // tmf_kv.
        Map<String, String> extra = msg.e();
        if (extra != null) {
            String intentUri = extra.get("intent_uri");
            String webUri = extra.get("web_uri");
            // intent_uri wins over web_uri: LAUNCHER gives 1, any other non-empty intent_uri gives
            // 3, and otherwise a non-empty web_uri gives 2. With both keys set, the result is 3
            // and the intent_uri is the parameter.
            if (!TextUtils.isEmpty(intentUri)) {
                if ("LAUNCHER".equals(intentUri)) {
                    tmfMsg.setJumpType(1);
                } else {
                    tmfMsg.setJumpType(3);
                }
                tmfMsg.setJumpParam(intentUri);
            } else if (!TextUtils.isEmpty(webUri)) {
                tmfMsg.setJumpType(2);
                tmfMsg.setJumpParam(webUri);
            }

            // custom_kv is taken as the JSON extra string as is, unlike the vivo conversion, which
            // builds JSON from single params; a missing key leaves null.
            tmfMsg.setJsonExtra(extra.get("custom_kv"));
            tmfMsg.setTmfKv(extra.get("tmf_kv"));
        }

        // Source is 2 here against 4 in the vivo classes, and only this conversion also copies a
        // notify id.
        tmfMsg.setSource(2);
        tmfMsg.setNotifyId(msg.h());
        String toStr = "MiPushMessage to :" + tmfMsg.toString();
        return tmfMsg;
    }

    /**
     * A leading space comes first and each item is followed by a space, so {"a", "b"} gives " a b
     * " and an empty array gives a single space; a null array throws.
     */
    public String arrayToString(String[] items) {
        int length = items.length;
        String result = " ";
        for (int i = 0; i < length; i++) {
            result += (items[i] + " ");
        }
        return result;
    }

    @Override
    public void onNotificationMessageArrived(Context context, t miPushMessage) {
        String logStr = "xiaomi onNotificationMessageArrived is called. " + miPushMessage.toString();
        if (mClient == null) {
            mClient = ManufacturePushManager.getInstance().getManufacturePushClient();
        }
        if (mClient != null) {
            // Arrival uses event code 1 and a click below uses 3; each callback builds a fresh
            // TMFPushMessage.
            mClient.onNotificationMsgEvent(context, toTMFPushMessage(miPushMessage), 1);
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, t miPushMessage) {
        String logStr = "xiaomi onNotificationMessageClicked is called. " + miPushMessage.toString();
        if (mClient == null) {
            mClient = ManufacturePushManager.getInstance().getManufacturePushClient();
        }
        if (mClient != null) {
            mClient.onNotificationMsgEvent(context, toTMFPushMessage(miPushMessage), 3);
        }
    }


    @Override
    public void onReceivePassThroughMessage(Context context, t miPushMessage) {
        String logStr = "receive xiaomi manu push, message: " + miPushMessage.toString();
        String msg = miPushMessage.c();
        // Null or empty payloads are dropped before the client lookup.
        if (!TextUtils.isEmpty(msg)) {
            if (mClient == null) {
                mClient = ManufacturePushManager.getInstance().getManufacturePushClient();
            }
            if (mClient != null) {
                mClient.onPassThroughMessageReceived(msg);
            }
        }
    }

    @Override
    public void onCommandResult(Context context, s message) {
        String logStr = "xiaomi onCommandResult is called. " + message.toString();
        String command = message.c();
        List<String> arguments = message.d();
        // A missing list or too few entries gives null arguments instead of throwing.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            // Every branch treats f() == 0 as success; on failure the fields keep their earlier
            // values.
            if (message.f() == 0) {
                mRegId = cmdArg1;
                logStr = "Register push success. mRegId = " + mRegId;
            } else {
                logStr = "Register push fail， mRegId = " + cmdArg1 + ", reason：" + message.e();
            }

        } else if ("set-alias".equals(command)) {
            if (message.f() == 0) {
                mAlias = cmdArg1;
                logStr = "Set alias " + mAlias + " success.";
            } else {
                logStr = "Set alias fail for " + message.e() + ".";
            }
        } else if ("unset-alias".equals(command)) {
            if (message.f() == 0) {
                mAlias = cmdArg1;
                logStr = "Unset alias " + mAlias + " success.";
            } else {
                logStr = "Unset alias fail for " + message.e() + ".";
            }
        } else if ("set-account".equals(command)) {
            if (message.f() == 0) {
                mAccount = cmdArg1;
                logStr = "Set account " + mAccount + " success.";
            } else {
                logStr = "Set account fail for " + message.e() + ".";
            }
        } else if ("unset-account".equals(command)) {
            if (message.f() == 0) {
                mAccount = cmdArg1;
                logStr = "Unset account " + mAccount + " success.";
            } else {
                logStr = "Unset account fail for " + message.e() + ".";
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.f() == 0) {
                mTopic = cmdArg1;
                logStr = "Subscribe topic " + mTopic + " success.";
            } else {
                logStr = "Subscribe topic fail for " + message.e() + ".";
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.f() == 0) {
                mTopic = cmdArg1;
                logStr = "Unsubscribe topic " + mTopic + " success.";
            } else {
                logStr = "Unsubscribe topic fail for " + message.e() + ".";
            }
        } else if ("accept-time".equals(command)) {
            if (message.f() == 0) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
                logStr = "Set accept time " + mStartTime + " - " + mEndTime + " success.";
            } else {
                logStr = "Set accept time fail for " + message.e() + ".";
            }
        } else {
            logStr = message.e();
        }
        String msg = "xiaomi onCommandResult log: " + logStr;
    }

    @Override
    public void onReceiveRegisterResult(Context context, s message) {
        String logStr = "xiaomi onReceiveRegisterResult is called. " + message.toString();
        String command = message.c();
        List<String> arguments = message.d();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        // The lookup runs before the command check, so even a non-register result caches the
        // client.
        if (mClient == null) {
            mClient = ManufacturePushManager.getInstance().getManufacturePushClient();
        }
        if ("register".equals(command)) {
            if (message.f() == 0) {
                mRegId = cmdArg1;
                logStr = "Register push success. mRegId = " + mRegId;
                if (mClient != null) {
                    mClient.onToken(mRegId);
                }
            } else {
                // The failure is reported to EventReportHelper even when no client is available,
                // and the same f() and e() values go to onRegisterFailed.
                EventReportHelper.getInstance().reportTokenFailed(message.f(), message.e());
                logStr = "Register push fail.";
                if (mClient != null) {
                    mClient.onRegisterFailed(message.f(), message.e());
                }
            }
        } else {
            logStr = message.e();
        }
        String msg = "xiaomi onReceiveRegisterResult log: " + logStr;
    }

    @Override
    public void onRequirePermissions(Context context, String[] permissions) {
        super.onRequirePermissions(context, permissions);

        // arrayToString throws on a null permissions array, after the base call has already run.
        String logStr = "xiaomi onRequirePermissions is called. need permission" + arrayToString(permissions);

        int version = android.os.Build.VERSION.SDK_INT;
        // API 23, Android 6.0, is the first level with runtime permissions; only from that level
        // on is the target SDK version read into a local.
        if (version >= 23) {
            int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;

        }
    }
}
