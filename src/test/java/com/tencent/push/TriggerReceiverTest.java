package com.tencent.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import app.service.ServiceManager;
import app.service.contract.PermissionChecker;

import com.tencent.qqpimsecure.pushcore.api.IObviLixConfig;
import com.tencent.qqpimsecure.pushcore.api.PushServiceCenter;
import com.tencent.qqpimsecure.pushcore.api.trigger.ITriggerService;
import com.tencent.qqpimsecure.pushcore.api.trigger.TriggerStrategy;
import com.tencent.qqpimsecure.pushcore.common.ObviLixProxy;
import com.tencent.qqpimsecure.pushcore.common.configdao.ConfigDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TriggerReceiverTest {

    @Test
    public void unlockBroadcastRunsTheTriggerStrategyOnThePushCore() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceManager.registerService(PermissionChecker.class, (PermissionChecker) permission -> 0);
        // the core process is started as PushManager2.init does
        ObviLixProxy.initCoreService(app, new IObviLixConfig() {
            @Override
            public int getParamType(int paramId) {
                return 1;
            }

            @Override
            public String getBuild() {
                return "1";
            }

            @Override
            public String getChannel() {
                return "test";
            }

            @Override
            public boolean judgeGlobalControl(int controlType, int value) {
                return true;
            }

            @Override
            public int getProductId() {
                return 30;
            }
        });
        final List<Integer> triggered = new ArrayList<>();
        ((ITriggerService) PushServiceCenter.getInstance().getService(10001)).setTriggerStrategy(new TriggerStrategy() {
            @Override
            public int onTrigger(int triggerId, int lastTriggerId, long lastTriggerTime) {
                triggered.add(triggerId);
                return 5; // a type that fetches nothing
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.USER_PRESENT");
        filter.addAction("android.intent.action.USER_UNLOCKED");
        app.registerReceiver(new TriggerReceiver(), filter);

        app.sendBroadcast(new Intent("android.intent.action.USER_PRESENT"));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ObviLixProxy.getWorkerHandler().getLooper()).idle();

        assertEquals(1, triggered.size());
        assertEquals(1002, (int) triggered.get(0));
        assertTrue(ConfigDao.getInstance().getLong("last_trigger_time", 0) > 0);
    }
}
