package app.bootstrap;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import MConch.Conch;
import MConch.TimeCtrl;
import MConch.TipsInfo;

import app.service.contract.tree.ViewTree;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConchPushReceiverTest {

    @Test
    public void aCommandsTimingAndTipsReachThePushInfo() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        Conch conch = new Conch();
        conch.cmdId = 2211;
        conch.time = new TimeCtrl();
        conch.time.validEndTime = 1700000000;
        conch.tips = new TipsInfo();
        conch.tips.title = "New frames";
        conch.tips.msg = "Try them on your photos";
        conch.tips.type = 2;

        ViewTree info = new ConchPushReceiver().createPushInfo(conch, Collections.singletonList("1"), 0L, 0L);

        assertEquals(2211, info.root.cmdId);
        assertEquals(1700000000, info.root.style.validEndTime);
        assertEquals("New frames", info.root.extra.title);
        assertEquals("Try them on your photos", info.root.extra.msg);
        assertEquals(2, info.root.extra.type);
    }
}
