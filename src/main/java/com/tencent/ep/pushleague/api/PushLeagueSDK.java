/*
 * Static entry point for the push module: init stores the context in AppContextHolder and the
 * retry count in PushConfig, then creates the MusicDataManager singleton, and the other methods
 * forward to that singleton.
 */
package com.tencent.ep.pushleague.api;

import android.content.Context;

import common.foundation.platform.app.base.context.AppContextHolder;
import app.service.contract.transport.PushListener;

import com.qq.taf.jce.JceStruct;

import lanrotix.PushConfig;
import lanrotix.MusicDataManager;

public class PushLeagueSDK {

    public PushLeagueSDK() {
    }

    public static void init(Context context, int retryCount) {
        AppContextHolder.context = context;
        PushConfig.retryCount = retryCount;
        // The result is discarded; the call only forces the singleton to be created during init.
        MusicDataManager.getInstance();
    }

    public static PushListener registerCoroSharkPush(int pushId, JceStruct jceStruct, int clientCmd, PushListener listener, boolean isMultipleListener) {
        return MusicDataManager.getInstance().registerSharkPush2(pushId, jceStruct, clientCmd, listener, isMultipleListener);
    }

    public static PushListener unregisterCoroSharkPush(int pushId, int clientCmd) {
        return MusicDataManager.getInstance().unregisterSharkPush(pushId, clientCmd);
    }

    public static void setPushStatisticListener(IPushStatisticListener listener) {
        MusicDataManager.getInstance().setStatisticListener(listener);
    }



}
