/*
 * Starts vivo push: onManufactureInit checks device support, initializes the vivo PushClient and
 * turns push on. The outcome arrives in the listener, which reports the init state to
 * EventReportHelper. The listener then either forwards the registration id as a token or calls
 * onRegisterFailed with the state as the code. An unsupported device or a VivoPushException fails
 * with code 101 and a failure report.
 */
package com.tencent.ep.pushmanu.impl.vendor.vivo;

import android.content.Context;

import com.tencent.ep.pushmanu.impl.ManufacturePushManager;
import com.tencent.ep.pushmanu.impl.report.EventReportHelper;
import com.tencent.ep.pushmanu.impl.vendor.ManufacturePushClient;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.util.VivoPushException;

/**
 * vivo推送客户端
 */
public class VivoPushClient extends ManufacturePushClient {
    private static final String TAG = "PushManu_Vivo";

    @Override
    public void onManufactureInit(final Context context) {
        if (PushClient.getInstance(context).isSupport()) {
            try {
                PushClient.getInstance(context).initialize();
                PushClient.getInstance(context).turnOnPush(new IPushActionListener() {
                    @Override
                    public void onStateChanged(int state) {
                        // Any non-zero state counts as failure; the state is both the error code
                        // and part of the message.
                        if (state != 0) {
                            String msg = "打开vivo push异常[" + state + "]";
                            VivoPushClient.this.onRegisterFailed(state, "errorCode: " + state);
                            EventReportHelper.getInstance().reportInitState(false, "vivo error: " + state);
                        } else {
                            EventReportHelper.getInstance().reportInitState(true, null);
                            String regId = PushClient.getInstance(context).getRegId();
                            // Unlike the failure branch, which calls this instance, the token goes
                            // to whatever client the manager returns at that moment.
                            ManufacturePushManager.getInstance().getManufacturePushClient().onToken(regId);
                            String msg = "vivo init success , token : " + regId;
                        }
                    }
                });
            } catch (VivoPushException e) {
                // On this exception registration fails with code 101 and the init failure is reported.
                e.printStackTrace();
                onRegisterFailed(101L, "vivo init exception: " + e.getMessage());
                EventReportHelper.getInstance().reportInitState(false, "vivo exception: " + e.getMessage());
            }
        } else {
            // Both failure paths use code 101, so only the message tells them apart.
            onRegisterFailed(101L, "Not support vivo push");
            EventReportHelper.getInstance().reportInitState(false, "vivo not support");
        }
    }
}
