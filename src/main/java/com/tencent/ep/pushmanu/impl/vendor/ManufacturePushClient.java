/*
 * Base for vendor push clients: it keeps the context, activity and business receiver it is given,
 * and turns vendor callbacks into receiver calls and event reports. manufactureInit must run
 * first, because it stores the receiver that the later callbacks use, and only then calls the
 * subclass hook onManufactureInit. Notification arrivals and clicks go through
 * onNotificationMsgEvent, which also starts the jump on a click. Pass-through payloads go from
 * onPassThroughMessageReceived to resolvePushMsg, which checks a double MD5 value before it sends
 * a request on the shared service and reports the result.
 */
package com.tencent.ep.pushmanu.impl.vendor;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.qq.taf.jce.JceStruct;
import com.tencent.d.n.a.c;
import com.tencent.d.n.a.f_2;
import com.tencent.tmf.push.api.TMFPushMessage;
import com.tencent.ep.pushmanu.api.config.IPushRcvService;
import com.tencent.ep.pushmanu.impl.GlobalConstants;
import com.tencent.ep.pushmanu.impl.PushConfigDao;
import com.tencent.ep.pushmanu.impl.PushJumpProcessor;
import com.tencent.ep.pushmanu.impl.PushReporterV2;
import com.tencent.ep.pushmanu.impl.report.EventReportHelper;
import com.tencent.ep.pushmanu.impl.util.Md5Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息
 */
public abstract class ManufacturePushClient {
    private static final String TAG = "PushManu_PushClient";

    /**
     * Command ids are passed on unchanged: Cmd_NoticePush goes to the request in resolvePushMsg
     * and Cmd_SCPushNormalMsg goes to reportPushMsgResult.
     */
    private static final int Cmd_SCPushNormalMsg = 13406;
    private static final int Cmd_NoticePush = 160;
    private final EventReportHelper mReporter = EventReportHelper.getInstance();
    /**
     * Stays null until manufactureInit gets non-null arguments; onNotificationMsgEvent and
     * onRegisterFailed call it without a null check, so init must come first.
     */
    private IPushRcvService mBusinessPushService;
    private Activity mMainActivity = null;
    private Context mContext = null;

    public Activity getActivity() {
        return mMainActivity;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * A null context or receiver leaves the fields untouched and skips onManufactureInit. The
     * fields are set before the hook, so callbacks the subclass fires during registration, such as
     * onRegisterFailed, already find the receiver.
     */
    public void manufactureInit(Context context, IPushRcvService businessPushService) {
        if (null == context || null == businessPushService) {
            return;
        }

        mContext = context;
        mBusinessPushService = businessPushService;

        onManufactureInit(context);
    }

    public void setActivity(Activity activity) {
        this.mMainActivity = activity;
        onActivityChanged(activity);
    }


    public abstract void onManufactureInit(Context context);


    public void onActivityChanged(Activity activity) {
    }

    /**
     * 消息事件跳转时调用
     */
    public void onNotificationMsgEvent(Context context, TMFPushMessage tmfPushMessage, int type) {
        if (tmfPushMessage == null) {
            return;
        }

        String logInfo = "onNotificationMsgEvent=" + type + "," + tmfPushMessage.toString();

        String customer_message = tmfPushMessage.getJsonExtra();
        int bid = tmfPushMessage.getBid();
        int cmd = tmfPushMessage.getCmd();

        // Type 1 forwards an arrival and reports event 7 with the notify id, and type 3 forwards a
        // click and reports event 10. Any other type does nothing, both here and in the jump
        // below.
        if (type == 1) {
            logInfo = "onNotificationMsgArrived cmd:" + cmd;
            logInfo = "onNotificationMsgArrived bid:" + bid;
            logInfo = "onNotificationMsgArrived jsonExtra:" + customer_message;

            mBusinessPushService.onNotificationMsgArrived(cmd, bid, customer_message);
            mReporter.reportMessageEvent(7, String.valueOf(tmfPushMessage.getNotifyId()), "");
        } else if (type == 3) {
            logInfo = "onNotificationMsgClicked cmd:" + cmd;
            logInfo = "onNotificationMsgClicked bid:" + bid;
            logInfo = "onNotificationMsgClicked jsonExtra:" + customer_message;

            // An extra that starts with errorCode= is replaced by cmd 0, bid 0 and an empty
            // string, e.g. errorCode=5 gives onNotificationMsgClicked(0, 0, "").
            if (customer_message != null && customer_message.startsWith("errorCode=")) {
                try {
                    String[] errorCode = customer_message.split("=");

                    String strErrorCode = errorCode[1];
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                mBusinessPushService.onNotificationMsgClicked(0, 0, "");
            } else {
                if (customer_message == null) {
                    customer_message = "";
                }

                mBusinessPushService.onNotificationMsgClicked(cmd, bid, customer_message);
            }

            mReporter.reportMessageEvent(10, String.valueOf(tmfPushMessage.getNotifyId()), "");
        }

        // Only a click with a non-zero jump type starts a jump. The jump result picks 1 or 5 for
        // reportNCEvent and event 12 or 13, e.g. a failed jump reports 5 and 13.
        if (type == 3 && tmfPushMessage.getJumpType() != 0) {
            boolean ret = PushJumpProcessor.doPushJump(context, tmfPushMessage.getJumpType(), tmfPushMessage.getJumpParam());

            PushReporterV2.getInstance().reportNCEvent(tmfPushMessage, type, ret ? 1 : 5);
            mReporter.reportMessageEvent((ret ? 12 : 13), String.valueOf(tmfPushMessage.getNotifyId()), "");
        }

    }

    /**
     * 透传消息
     */
    public void onPassThroughMessageReceived(String message) {
        String logInfo = "onReceivePushMsg msg=" + message;

        // message must be a JSON object with string fields data and tmf_kv; bad JSON or a missing
        // field is caught here, and then nothing is resolved.
        try {
            JSONObject itemObj = new JSONObject(message);

            String data = itemObj.getString("data");
            String tmfKv = itemObj.getString("tmf_kv");

            resolvePushMsg(data, tmfKv);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化注册失败时回调
     */
    public void onRegisterFailed(long errorCode, String errorReason) {
        String logInfo = "onRegisterFailed errorCode: " + errorCode + ", errorReason: " + errorReason;
        mBusinessPushService.onRegisterFailed(errorCode, errorReason);
    }

    public void onToken(String token) {
        String logInfo = "onToken:" + token;

        if (TextUtils.isEmpty(token)) {
            return;
        }

        if (mBusinessPushService != null) {
            mBusinessPushService.onToken(token);
        }

        // onToken is forwarded on every call, but onNewToken only when the token differs from the
        // one stored in PushConfigDao. The new token is saved first, so a repeat of the same token
        // does not fire onNewToken again.
        if (!PushConfigDao.getInstance().getPushToken().equals(token)) {
            PushConfigDao.getInstance().setPushToken(token);

            logInfo = "onNewToken:" + token;
            mBusinessPushService.onNewToken(token);
        }
    }

    public void resolvePushMsg(String data, String tmfKv) {
        String logInfo = "resolvePushMsg data:" + data + ",tmf_kv:" + tmfKv;

        String t_tid = "";
        long t_sno = 0;
        long t_pushid = 0;
        String t_check = "";
        int t_biz = 0;

        // A JSONException keeps the fields already read and leaves the rest at their defaults. A
        // non-numeric t_sno, t_biz or t_pushid throws NumberFormatException, which this catch does
        // not take, so it reaches the caller.
        try {
            JSONObject jsonObject = new JSONObject(tmfKv);

            t_tid = jsonObject.getString("t_tid");
            t_sno = Long.parseLong(jsonObject.getString("t_sno"));
            t_biz = Integer.parseInt(jsonObject.getString("t_biz"));
            t_pushid = Long.parseLong(jsonObject.getString("t_pushid"));
            t_check = jsonObject.getString("t_check");
        } catch (JSONException e) {
            logInfo = "resolvePushMsg exception:" + e.getMessage();
            e.printStackTrace();
        }

        logInfo = "data:" + data + ", t_tid:" + t_tid + ", t_sno:" + t_sno + ", t_pushId:" + t_pushid + ", t_check:" + t_check;

        // check push md5 result
        if (!checkPushMsg(t_tid, t_sno, t_pushid, t_check)) {
            return;
        }

        // Only a verified message whose data equals notification goes on; anything else returns
        // with no request and no report.
        if (!"notification".equals(data)) {
            return;
        }

        final f_2 sharkService = GlobalConstants.sSharkService;
        if (null == sharkService) {
            return;
        }

        // Sends Cmd_NoticePush with no structs and flag 0x400. The callback does not act on the
        // outcome, and the report below runs as soon as b returns, without waiting.
        sharkService.b(Cmd_NoticePush, null, null, 0x400, new c() {
            @Override
            public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, JceStruct jceStruct) {
                String logInfo = "seqNo:" + seqNo + "  cmdId:" + cmdId + "  retCode:" + retCode + "  dataRetCode:" + dataRetCode;
            }
        });
        // 上报
        PushReporterV2.getInstance().reportPushMsgResult(sharkService, t_tid, t_sno, t_pushid, t_biz, Cmd_SCPushNormalMsg);
    }

    /**
     * Rebuilds the check as MD5(MD5(tid + pushId) + sno) using string concatenation and compares
     * it exactly with check. For example, tid "a", pushId 5 and sno 7 hash "a5", append 7 to that
     * hash, and hash again.
     */
    private boolean checkPushMsg(String tid, long sno, long pushId, String check) {
        String tidPushId = tid + pushId;
        String tidPushIdMd5 = Md5Utils.getStringMd5(tidPushId);

        String tidPushIdSno = tidPushIdMd5 + sno;
        String tidPushIdSnoMd5 = Md5Utils.getStringMd5(tidPushIdSno);

        String logInfo = "push msg md5 result=" + tidPushIdSnoMd5;

        return tidPushIdSnoMd5.equals(check);
    }
}
