/*
 * Receives results from the OPPO push SDK through the b_2 callback interface; most callbacks have
 * empty bodies. Registration results are forwarded to ManuPushManager. One two-int callback may
 * show a dialog on the activity that OppoPushClient stores here.
 */
package com.tencent.tmf.push.impl.oppo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.heytap.mcssdk.a_2;
import com.heytap.mcssdk.c.b_2;
import com.heytap.mcssdk.d.f_2;
import com.tencent.tmf.push.api.PushCenter;
import com.tencent.tmf.push.impl.ManuPushManager;

import java.util.List;

public class OppoPushCallback implements b_2 {
    /**
     * Set by OppoPushClient.initFirstActivity; while it is null, no dialog is shown.
     */
    public Activity activity;

    @Override
    public void a(int i, List<f_2> list) {

    }

    @Override
    public void b(int i, List<f_2> list) {

    }

    @Override
    public void c(int i, List<f_2> list) {

    }

    @Override
    public void d(int i, List<f_2> list) {

    }

    @Override
    public void e(int i, List<f_2> list) {

    }

    @Override
    public void f(int i, List<f_2> list) {

    }

    @Override
    public void g(int i, List<f_2> list) {

    }

    @Override
    public void h(int i, List<f_2> list) {

    }

    @Override
    public void i(int i, List<f_2> list) {

    }

    @Override
    public void a(int i, int i1) {

    }

    /**
     * Returns at once when both values are 0. Any other pair shows a confirm/cancel dialog, but
     * only if PushCenter allows resolving inner errors and an activity is set. Confirm calls
     * a_2.a().j() and then dismisses; cancel only dismisses.
     */
    @Override
    public void b(int i, int i1) {
        if (i == 0 && i1 == 0) {
            return;
        }
        if (PushCenter.isAllowResolveInnerError() && activity != null) {
            // Ask the user to open the notification settings page
            new AlertDialog.Builder(activity).setTitle("\u5f53\u524d\u901a\u77e5\u680f\u6743\u9650\u672a\u6253\u5f00\uff0c\u662f\u5426\u8df3\u8f6c\u5230\u8bbe\u7f6e\u9875\u9762\u6253\u5f00\u901a\u77e5\u6743\u9650").setPositiveButton("\u786e\u8ba4", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    a_2.a().j();
                    dialog.dismiss();
                }
            }).setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        }
    }

    /**
     * On resultCode 0 the token goes to onToken and is then cleared, so onRegisterResult receives
     * (0, ""). Any other code passes the code and the string unchanged, with no onToken call and
     * no a_2 calls.
     */
    @Override
    public void a(int resultCode, String token) {
        if (resultCode == 0) {
            ManuPushManager.getInstance().onToken(token);
            if (PushCenter.isAllowResolveInnerError()) {
                a_2.a().k();
                a_2.a().i();
            }
            token = "";
        }
        ManuPushManager.getInstance().onRegisterResult(resultCode, token);
    }

    @Override
    public void b(int i, String s) {

    }

    @Override
    public void a(int i) {

    }
}
