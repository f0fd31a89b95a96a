package com.tencent.gallerymanager.promo.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.tencent.gallerymanager.promo.db.TaskDao;
import com.tencent.gallerymanager.promo.model.TaskInfo;
import com.tencent.gallerymanager.promo.model.TaskResult;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

/** Which promotion task the AI page shows next. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TaskSelectorTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppContextHolder.init(app);
        Field f = TaskSelector.class.getDeclaredField("lastShowTime"); // the selector is a process-wide singleton
        f.setAccessible(true);
        f.setLong(TaskSelector.getInstance(), 0L);
    }

    private static TaskResult task(int id) {
        return new TaskResult(new TaskInfo(id, "t" + id, 1));
    }

    /** First task neither clicked nor clicked within two hours wins, else a 6001/6002/8001 fallback; right after a show only task 8001 may appear. */
    @Test
    public void picksTheFirstFreshTaskAndHoldsOthersBackAfterAShow() {
        TaskSelector s = TaskSelector.getInstance();
        assertNull(s.selectTask(null));
        assertNull(s.selectTask(Collections.emptyList()));

        TaskResult clicked = task(97001);
        clicked.onConfirm(null, null);
        TaskResult recent = task(97002);
        TaskDao.getInstance(app).recordShow(recent); // stores a click time of now
        TaskResult fresh = task(97003);
        assertEquals(97003, s.selectTask(Arrays.asList(clicked, recent, fresh, task(97004))).taskId);

        TaskResult clicked6001 = task(6001);
        clicked6001.onConfirm(null, null);
        assertEquals(6001, s.selectTask(Arrays.asList(clicked, clicked6001)).taskId); // kept as a fallback

        s.markShown(97003);
        assertNull(s.selectTask(Arrays.asList(task(97004), task(6001))));
        assertEquals(8001, s.selectTask(Arrays.asList(task(97004), task(8001))).taskId);
    }
}
