package com.tencent.gallerymanager.ui.main.localsearch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.host.DeviceMediaStore;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * The search typed with an hour, on photos of one day (3 am, 9 am, 3 pm) and of the night after (3 am).
 * Every case holds the same photos: the app loads them once per process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalSearchByHourTest {
    private LocalSearchActivity screen;

    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute);
        return calendar.getTimeInMillis();
    }

    @Before
    public void setUp() throws Exception {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        ActivityStack.getInstance().init();
        Application app = RuntimeEnvironment.getApplication();
        DeviceMediaStore.install();
        File[] photos = {
                DeviceMediaStore.putPhoto(app, "DCIM/Camera", "early.jpg", at(2016, 3, 5, 3, 20), 0xffe0a030, 64, 48),
                DeviceMediaStore.putPhoto(app, "DCIM/Camera", "morning.jpg", at(2016, 3, 5, 9, 0), 0xff3f7fbf, 64, 48),
                DeviceMediaStore.putPhoto(app, "DCIM/Camera", "afternoon.jpg", at(2016, 3, 5, 15, 20), 0xffd05050, 64, 48),
                DeviceMediaStore.putPhoto(app, "DCIM/Camera", "next_night.jpg", at(2016, 3, 6, 3, 20), 0xff4caf50, 64, 48)};
        ImageManager.getInstance().startLoad();
        for (File photo : photos) {
            for (int i = 0; i < 100 && ImageManager.getInstance().getImageByPath(photo.getAbsolutePath()) == null; i++) {
                Thread.sleep(50);
            }
        }
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        LocalSearchActivity.start(caller);
        screen = Robolectric.buildActivity(LocalSearchActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    /** An afternoon hour written the 24-hour way ("下午15点", 3 pm) finds the photo of that afternoon. */
    @Test
    public void afternoonHourInTwentyFourHourFormFindsThatAfternoon() throws Exception {
        assertEquals(List.of("afternoon.jpg"), LocalSearchActivityTest.search(screen, "2016年3月5日下午15点"));
    }

    /** An hour without morning or afternoon ("3点") finds the photos of that day at 3 am and at 3 pm. */
    @Test
    public void hourAloneFindsThatHourInTheMorningAndInTheAfternoon() throws Exception {
        List<String> found = LocalSearchActivityTest.search(screen, "2016年3月5日3点");
        Collections.sort(found);
        assertEquals(List.of("afternoon.jpg", "early.jpg"), found);
    }
}
