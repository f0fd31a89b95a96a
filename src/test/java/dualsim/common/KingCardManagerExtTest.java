package dualsim.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Order checks wait for the carrier SDK to initialise: on the main thread they retry 20 times, 200 ms apart, then answer -1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KingCardManagerExtTest {

    @Test
    public void checksRetryWhileTheSdkIsNotReadyThenAnswerMinusOne() {
        Application app = RuntimeEnvironment.getApplication();
        List<Integer> codes = new ArrayList<>();
        IKingCardInterface kc = KingCardManagerExt.getInstance();

        kc.checkOrderAuto(app, result -> codes.add(result.errorCode));
        kc.checkOrder(app, "13800000000", result -> codes.add(result.errorCode));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200 * 20));
        assertEquals(List.of(), codes);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(List.of(-1, -1), codes);

        List<Integer> phone = new ArrayList<>();
        kc.fetchPhoneNumber(result -> phone.add(result.errorCode));
        assertEquals(List.of(-9), phone);
        assertNull(kc.getGuid());
    }
}
