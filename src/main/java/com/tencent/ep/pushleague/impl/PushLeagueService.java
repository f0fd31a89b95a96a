/*
 * Bound service whose binder receives push data from other processes. The binder's call decodes a
 * byte array from the bundle into a PushInfoList, hands the whole list and the caller's name to
 * MusicDataManager.dispatchCoroPush, and returns a status code. The binder is created once in
 * onCreate under lock, returned from onBind and cleared in onDestroy, so onBind after destruction
 * returns null.
 */
package com.tencent.ep.pushleague.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.tencent.qqpimsecure.pushcore.common.util.JceStructUtil;
import app.framework.core.common.util.PushLogger;

import com.tencent.ep.booster.ICorpPushConn;

import lanrotix.PushInfo;
import lanrotix.PushInfoList;
import lanrotix.MusicDataManager;

import java.util.ArrayList;

public class PushLeagueService extends Service {

    private final Object lock = new Object();

    private PushLeagueBinder binder;

    public PushLeagueService() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        PushLogger.log("PushLeagueService", "onBind");
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PushLogger.log("PushLeagueService", "onCreate");
        synchronized (lock) {
            if (binder == null) {
                binder = new PushLeagueBinder();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        binder = null;
    }


    public class PushLeagueBinder extends ICorpPushConn.Stub {

        @Override
        public int call(String from, Bundle bundle) {
            PushLogger.log("PushLeagueService", "PushLeagueBinder call from : " + from);

            // A null caller name becomes an empty string, so dispatchCoroPush never receives null.
            if (from == null) {
                from = "";
            }

            int errCode = 0;

            // Any exception in this block, including one from a null bundle or a buffer that fails
            // to decode, reaches the catch block and yields -2.
            try {

                byte[] coroPushBuffer = bundle.getByteArray("coro_ps_b");

                PushInfoList pushInfoList = JceStructUtil.decode(coroPushBuffer, new PushInfoList(), false);
                // A null result, a null list or an empty list skips dispatch and returns -1.
                if (pushInfoList != null && pushInfoList.pushInfos != null && !pushInfoList.pushInfos.isEmpty()) {

                    boolean isEmpty = true;
                    // The scan stops at the first null entry or entry whose method is not 0; it
                    // only picks the return code and does not filter what is dispatched.
                    for (int i = 0; i < pushInfoList.pushInfos.size(); i++) {
                        PushInfo pushInfo = pushInfoList.pushInfos.get(i);
                        if (pushInfo == null || pushInfo.method != 0) {
                            isEmpty = false;
                            break;
                        }
                    }

                    ArrayList<PushInfo> pushInfos = pushInfoList.pushInfos;
                    MusicDataManager.getInstance().dispatchCoroPush(pushInfos, from);

                    // 存在空项或 method 非 0 的项时返回 -3
                    return isEmpty ? 0 : -3;
                }

                return -1;
            } catch (Throwable e) {
                e.printStackTrace();
                errCode = -2;
            }

            return errCode;
        }
    }


}
