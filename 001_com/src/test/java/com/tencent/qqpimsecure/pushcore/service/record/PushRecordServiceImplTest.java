package com.tencent.qqpimsecure.pushcore.service.record;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushRecordServiceImplTest {

    @Test
    public void showsClicksAndClosesAreCountedPerBusiness() {
        RecordDatabase.getInstance().init(RuntimeEnvironment.getApplication());
        PushRecordServiceImpl service = new PushRecordServiceImpl();
        service.onCreate();
        PushRecordCache cache = PushRecordCache.getInstance();

        // push events as PushDispatcher.handlePushEvent saves them: shown (4), closed (2), clicked (3)
        cache.saveRecord(1L, 7, 0, 65536, 4);
        cache.saveRecord(2L, 7, 0, 65536, 4);
        cache.saveRecord(1L, 7, 0, 65536, 2);
        cache.saveRecord(2L, 7, 0, 65536, 2);

        assertEquals(2, service.getShowCountToday());
        assertEquals(2, service.getShowCountTodayByBid(7));
        assertEquals(2, service.getManualCloseCount(7));
        assertEquals(2, service.getContinuousManualCloseCount(7));

        cache.saveRecord(3L, 7, 0, 65536, 4);
        cache.saveRecord(3L, 7, 0, 65536, 3);
        assertEquals(1, service.getClickCountByBid(7));
        assertEquals(0, service.getContinuousManualCloseCount(7));
        assertEquals(3, service.getTotalCountByBid(7));
    }
}
