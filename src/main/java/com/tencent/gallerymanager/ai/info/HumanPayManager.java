package com.tencent.gallerymanager.ai.info;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.taf.jce.JceStruct;
import com.tencent.gallerymanager.ai.select.RetInfoChecker;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;
import com.tencent.gallerymanager.net.http.ResponseCallback;
import com.tencent.gallerymanager.net.http.SharkNetworkManager;
import com.tencent.gallerymanager.ui.main.payment.business.PaymentManager;

import java.util.List;

import TMGR_DRAW.MemberPrivileges;
import TMGR_DRAW.PermissionVerifyReq;
import TMGR_DRAW.PermissionVerifyResp;
import TMGR_DRAW.PurchasedInfo;

/**
 * Purchase side of the AI portrait feature. The user's quota and purchases (MemberPrivileges) come
 * from the server's permission answer (command 3262); buying a single creation goes through the
 * app's own payment flow (PaymentManager, source "ai_pay"). The purchase is in force: a creation
 * counts as paid only while the server lists a purchased creation that has not expired, so without
 * such an answer the manager answers unpaid and the caller's continuation does not run.
 */
public class HumanPayManager {

    private static final int CMD_PERMISSION_VERIFY = 3262;

    private volatile MemberPrivileges memberPrivileges;
    /** Server time in seconds from the last answer; 0 while none is known. */
    private volatile long serverTime = 0L;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static HumanPayManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public MemberPrivileges getMemberPrivileges() {
        return memberPrivileges;
    }

    public long getServerTime() {
        return serverTime;
    }

    /**
     * Paid when the last answer lists a purchased creation whose expiry, in seconds, is still
     * ahead of the server time.
     */
    public boolean isPaid() {
        MemberPrivileges privileges = memberPrivileges;
        if (privileges == null || privileges.vec_purchased_new_dh == null) {
            return false;
        }
        long now = serverTime != 0L ? serverTime : System.currentTimeMillis() / 1000;
        List<PurchasedInfo> purchased = privileges.vec_purchased_new_dh;
        for (PurchasedInfo info : purchased) {
            if (info != null && info.expire_timestamp > now) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks the server for the user's quota and purchases. onDone runs on the main thread once the
     * answer (or its failure) is in; a failed answer keeps what was known before.
     */
    public void refresh(Context context, final Runnable onDone) {
        SharkNetworkManager.getInstance().sendRequest(CMD_PERMISSION_VERIFY, 0,
                new PermissionVerifyReq(DeviceInfoUtil.getMobileInfo()), new PermissionVerifyResp(),
                new ResponseCallback() {
                    @Override
                    public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, JceStruct rsp) {
                        if (retCode == 0 && dataRetCode == 0 && rsp instanceof PermissionVerifyResp) {
                            PermissionVerifyResp resp = (PermissionVerifyResp) rsp;
                            if (RetInfoChecker.isSuccess(resp.ret_info)) {
                                memberPrivileges = resp.member_privileges;
                                serverTime = resp.server_ts;
                            }
                        }
                        if (onDone != null) {
                            mainHandler.post(onDone);
                        }
                    }
                });
    }

    /**
     * Opens the purchase, then reads the purchases back from the server; onPaid runs only when
     * they show a creation paid for.
     */
    public void startPay(Activity activity, final Runnable onPaid) {
        PaymentManager.getInstance().startPay(activity, "ai_pay");
        refresh(activity, new Runnable() {
            @Override
            public void run() {
                if (isPaid() && onPaid != null) {
                    onPaid.run();
                }
            }
        });
    }

    private static class SingletonHolder {
        private static final HumanPayManager INSTANCE = new HumanPayManager();
    }
}
