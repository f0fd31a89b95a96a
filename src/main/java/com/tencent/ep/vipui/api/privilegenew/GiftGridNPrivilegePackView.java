/*
 * Shows a privilege pack whose body is a WelfareView instead of the usual clickable card. The
 * header from PrivilegePackView stays, but the details button and the card click are removed. The
 * welfare content is started separately through bindWelfare.
 */
package com.tencent.ep.vipui.api.privilegenew;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import app.service.ServiceManager;
import app.service.contract.ThreadManager;

import com.tencent.ep.vip.api.privilegenew.PrivilegePack;
import com.tencent.ep.vipui.api.welfare.WelfareView;

public class GiftGridNPrivilegePackView extends PrivilegePackView {

    private static final String TAG = "VIP-" + GiftGridNPrivilegePackView.class.getSimpleName();

    private Context context3;

    private WelfareView welfareView;

    public GiftGridNPrivilegePackView(Context context) {
        super(context);
        initView(context);
    }

    public GiftGridNPrivilegePackView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        context3 = context;

        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        welfareView = new WelfareView((Activity) context3);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        contentLayout.addView(welfareView, params);
    }

    @Override
    public void bindPack(PrivilegePack pack, PrivilegeActionListener callback) {
        super.bindPack(pack, callback);

        // This must run after super.bindPack, which installs the pack click listener. Clearing it
        // afterwards leaves the card without the onPackClick callback.
        setOnClickListener(null);

        rightButton.setVisibility(GONE);
    }

    public void bindWelfare(com.tencent.ep.vipui.api.welfare.WelfareListener welfareListener) {
        welfareView.setWelfareListener(welfareListener);

        ThreadManager threadManager = ServiceManager.getService(ThreadManager.class);
        // Queues doResumeRunnable as a ThreadManager task named sendReportData, only after the
        // welfare listener has been set.
        threadManager.addTask(new Runnable() {
            @Override
            public void run() {
                welfareView.doResumeRunnable();
            }
        }, "sendReportData");
    }
}
