package com.qq.e.tg.rewardvideo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.qq.e.comm.adevent.ADEvent;
import com.qq.e.comm.util.AdError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The reward-video ad's set-up failures and the SDK's event codes as the listener hears them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TangramRewardVideoADTest {
    private final List<String> heard = new ArrayList<>();

    private final TangramRewardVideoADListener listener = new TangramRewardVideoADListener() {
        public void onADLoad() { heard.add("load"); }
        public void onVideoCached() { heard.add("cached"); }
        public void onADShow() { heard.add("show"); }
        public void onADExpose() { heard.add("expose"); }
        public void onReward() { heard.add("reward"); }
        public void onADClick() { heard.add("click"); }
        public void onVideoComplete() { heard.add("complete"); }
        public void onADClose() { heard.add("close"); }
        public void onError(AdError error) { heard.add("error " + error.getErrorCode()); }
    };

    @Test
    public void badParamsAreOnlyLoggedAndUndeclaredSdkReports4002() {
        Application app = RuntimeEnvironment.getApplication();
        TangramRewardVideoAD noPos = new TangramRewardVideoAD(app, "1", "", listener);
        noPos.loadAD();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), heard);
        assertEquals(-1, noPos.getECPM());

        TangramRewardVideoAD ad = new TangramRewardVideoAD(app, "1", "pos", listener);
        ad.loadAD();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("error 4002"), heard);
    }

    @Test
    public void eventTypesMapToCallbacksAndMalformedErrorsAreDropped() {
        TangramRewardVideoAD.ADListenerAdapter adapter = new TangramRewardVideoAD.ADListenerAdapter(listener);
        for (int type = 1; type <= 8; type++) {
            adapter.onADEvent(new ADEvent(type));
        }
        adapter.onADEvent(new ADEvent(9, 5004));
        adapter.onADEvent(new ADEvent(9, "5004"));
        adapter.onADEvent(new ADEvent(9, 1, 2));
        adapter.onADEvent(new ADEvent(42));
        assertEquals(List.of("load", "cached", "show", "expose", "reward", "click", "complete", "close", "error 5004"), heard);
    }
}
