package com.tencent.gallerymanager.ui.main.yearreport;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.host.DeviceMediaStore;
import com.tencent.gallerymanager.host.PhotoDevice;
import com.tencent.gallerymanager.ui.main.FrameActivity;
import com.tencent.gallerymanager.ui.main.account.SignInHost;
import com.tencent.gallerymanager.ui.view.VerticalViewPager;
import com.tencent.gallerymanager.util.DeviceInfo2;
import com.tencent.gallerymanager.util.TimelineDateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;

/** The year report's "earliest photo" page names the photo taken earliest in its day (07:15 before 11:00). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EarliestPhotoReportTest {

    private static long time(int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2018, month - 1, day, hour, minute);
        return calendar.getTimeInMillis();
    }

    @Test
    public void earliestPageShowsTheSevenFifteenPhoto() throws Exception {
        com.tencent.gallerymanager.host.PhotoDevice.touchGraphics();
        Application app = RuntimeEnvironment.getApplication();
        DeviceMediaStore.install();
        // The later day's photo is taken earliest in its day: the list starts with it.
        DeviceMediaStore.putPhoto(app, "DCIM/Camera", "early.jpg", time(12, 1, 7, 15), 0xff3f7fbf, 1280, 960);
        DeviceMediaStore.putPhoto(app, "DCIM/Camera", "late.jpg", time(3, 1, 11, 0), 0xff4caf50, 1280, 960);
        DeviceInfo2.setAgreed(true);
        AppManager.getInstance().onCreate();
        FrameActivity frame = Robolectric.buildActivity(FrameActivity.class).setup().get();
        PhotoDevice.idle();

        YearReportActivity.start(frame);
        YearReportActivity report = Robolectric.buildActivity(YearReportActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        VerticalViewPager pager = report.findViewById(R.id.vp_year_report);
        assertTrue(PhotoDevice.await(() -> pager.getAdapter().getCount() > 1));
        TextView title = null;
        for (int i = 0; i < pager.getAdapter().getCount() && title == null; i++) {
            pager.setCurrentItem(i, false);
            PhotoDevice.idle();
            View most = pager.findViewById(R.id.tv_page_year_report_most_title_1);
            while (most != null && most.getParent() != pager) {
                most = (View) most.getParent();
            }
            // The page in view: the pager lays its pages side by side and scrolls to the current one.
            if (most != null && most.getWidth() > 0 && most.getLeft() == pager.getScrollX()) {
                title = most.findViewById(R.id.iv_page_year_report_tips_msg1);
            }
        }
        assertNotNull("no earliest-photo page", title);
        String expected = new TimelineDateUtil().formatMonthDayTimeFull(app, time(12, 1, 7, 15));
        assertTrue(title.getText().toString(), title.getText().toString().contains(expected));
        SignInHost.picture(report, "year-report-earliest");
    }
}
