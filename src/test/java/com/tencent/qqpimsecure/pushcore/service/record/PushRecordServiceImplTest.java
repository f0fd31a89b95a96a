package com.tencent.qqpimsecure.pushcore.service.record;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;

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

    @Test
    public void aBusinessLastShowTimeIsItsNewestShow() {
        RecordDatabase.getInstance().init(RuntimeEnvironment.getApplication());
        // shows of business 9 at minutes 1, 3 and 2: the newest has neither the lowest nor the highest id
        long[][] shows = {{10L, 60000L}, {20L, 180000L}, {30L, 120000L}};
        for (long[] show : shows) {
            ContentValues values = new ContentValues();
            values.put("id", show[0]);
            values.put("bid", 9);
            values.put("show_time", show[1]);
            values.put("current_step", 4);
            RecordTable.getInstance().insert("outer_push_record", values);
        }

        for (BusinessRecord record : RecordTable.getInstance().queryBusinessRecords()) {
            if (record.bid == 9) {
                assertEquals(180000L, record.lastShowTime);
                return;
            }
        }
        throw new AssertionError("no record for business 9");
    }
}
