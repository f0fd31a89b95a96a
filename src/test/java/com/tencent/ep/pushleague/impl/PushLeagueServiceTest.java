package com.tencent.ep.pushleague.impl;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import app.bootstrap.ModuleInitializer;

import com.tencent.ep.booster.ICorpPushConn;
import com.tencent.ep.pushleague.api.PushLeagueSDK;
import com.tencent.qqpimsecure.pushcore.common.util.JceStructUtil;

import common.foundation.platform.app.base.context.AppContextHolder;

import lanrotix.PushInfo;
import lanrotix.PushInfoList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushLeagueServiceTest {
    private ICorpPushConn conn;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // start-up: the context, the app's services, then the league (PushManager2.initPushLeague)
        AppContextHolder.init(app);
        ModuleInitializer.initModules(app, false);
        PushLeagueSDK.init(app, 30);
        // another app of the maker binds the service and hands over its pushes
        PushLeagueService service = Robolectric.buildService(PushLeagueService.class).create().get();
        conn = ICorpPushConn.Stub.asInterface(service.onBind(new Intent("com.tencent.ep.pushleague.CORP_PUSH")));
    }

    private static Bundle pushes(PushInfo... infos) {
        PushInfoList list = new PushInfoList();
        list.pushInfos = new ArrayList<>();
        for (PushInfo info : infos) {
            list.pushInfos.add(info);
        }
        Bundle bundle = new Bundle();
        bundle.putByteArray("coro_ps_b", JceStructUtil.encode(list));
        return bundle;
    }

    private static PushInfo push(long id, int method) {
        PushInfo info = new PushInfo();
        info.pushId = id;
        info.method = method;
        info.appTag = "guid";
        return info;
    }

    @Test
    public void pushesHandedOverByAnotherAppAreTakenForDispatch() throws Exception {
        assertEquals(0, conn.call("com.example.partner", pushes(push(1L, 0), push(2L, 0))));
    }

    @Test
    public void theAnswerTellsTheCallerWhatWasWrongWithItsBuffer() throws Exception {
        // a push with a method set is still dispatched, but answered -3
        assertEquals(-3, conn.call(null, pushes(push(3L, 0), push(4L, 1))));
        // an empty list or a buffer that does not decode: -1
        assertEquals(-1, conn.call("com.example.partner", pushes()));
        Bundle garbage = new Bundle();
        garbage.putByteArray("coro_ps_b", new byte[]{1, 2, 3});
        assertEquals(-1, conn.call("com.example.partner", garbage));
        // no bundle at all: -2
        assertEquals(-2, conn.call("com.example.partner", null));
    }
}
