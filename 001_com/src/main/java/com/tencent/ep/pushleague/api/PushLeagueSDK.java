package com.tencent.ep.pushleague.api;

import android.content.Context;

import core.framework.base.common.util.ContextHolder;
import app.service.contract.transport.PushListener;

import com.qq.taf.jce.JceStruct;

import lanrotix.PushConfig;
import lanrotix.PushLeagueManager;

public class PushLeagueSDK {

    public PushLeagueSDK() {
    }

    /**
     * Sets the shared context and retry count before calling the manager's init, so both are
     * already in place if that init reads them.
     */
    public static void init(Context context, int retryCount) {
        ContextHolder.context = context;
        PushConfig.retryCount = retryCount;
        PushLeagueManager.getInstance().init();
    }

    /**
     * Delegates to the manager singleton and returns whatever listener it returns.
     */
    public static PushListener registerCoroSharkPush(int pushId, JceStruct jceStruct, int clientCmd, PushListener listener, boolean isMultipleListener) {
        return PushLeagueManager.getInstance().registerCoroSharkPush(pushId, jceStruct, clientCmd, listener, isMultipleListener);
    }

    public static PushListener unregisterCoroSharkPush(int pushId, int clientCmd) {
        return PushLeagueManager.getInstance().unregisterCoroSharkPush(pushId, clientCmd);
    }

    public static void setPushStatisticListener(IPushStatisticListener listener) {
        PushLeagueManager.getInstance().setPushStatisticListener(listener);
    }



}
