package com.tencent.gallerymanager.ui.main.yearreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.host.DeviceMediaStore;
import com.tencent.gallerymanager.host.PhotoDevice;
import com.tencent.gallerymanager.ui.main.FrameActivity;
import com.tencent.gallerymanager.ui.main.yearreport.pieGraph.PieChartUtil;
import com.tencent.gallerymanager.ui.main.yearreport.pieGraph.PieGraphView;
import com.tencent.gallerymanager.ui.main.yearreport.cards.ClassifyReportCard;
import com.tencent.gallerymanager.ui.view.VerticalViewPager;
import com.tencent.gallerymanager.util.DeviceInfo2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/**
 * The year report on the user's photos: the report year is 2018 (ClassifyReportCard), so three photos
 * of 2018 taken at three times of day give the classify page a count of 3 in three groups.
 */
@RunWith(RobolectricTestRunner.class)
public class YearReportActivityTest {

    private static long time(int year, int month, int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, hour, 30);
        return calendar.getTimeInMillis();
    }

    @Test
    public void classifyPageShowsTheYearsPhotos() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceMediaStore.install();
        DeviceMediaStore.putPhoto(app, "DCIM/Camera", "a.jpg", time(2018, 3, 10, 9), 0xff3f7fbf, 1280, 960);
        DeviceMediaStore.putPhoto(app, "DCIM/Camera", "b.jpg", time(2018, 7, 21, 14), 0xff4caf50, 1280, 960);
        DeviceMediaStore.putPhoto(app, "DCIM/Camera", "c.jpg", time(2018, 7, 21, 20), 0xffe0a030, 1280, 960);
        DeviceMediaStore.putPhoto(app, "DCIM/Camera", "d.jpg", time(2024, 7, 21, 20), 0xffd05050, 1280, 960);
        DeviceInfo2.setAgreed(true);
        AppManager.getInstance().onCreate();
        FrameActivity frame = Robolectric.buildActivity(FrameActivity.class).setup().get();
        PhotoDevice.idle();

        YearReportActivity.start(frame);
        YearReportActivity report = Robolectric.buildActivity(YearReportActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        VerticalViewPager pager = report.findViewById(R.id.vp_year_report);
        assertTrue(PhotoDevice.await(() -> pager.getAdapter().getCount() > 1));
        pager.setCurrentItem(1, false);
        PhotoDevice.idle();

        TextView sum = pager.findViewById(R.id.tv_sum_num);
        assertEquals("3", sum.getText().toString());
        assertTrue(sum.isShown());
        PieGraphView pie = pager.findViewById(R.id.pic_classify_pie_view);
        assertTrue(pie.getHeight() > 0);
        assertNotNull(pie.getSegment(2));
        assertNull(pie.getSegment(3));
        assertEquals(View.VISIBLE, pager.findViewById(R.id.iv_page_year_report_tips_msg1).getVisibility());
    }

    /** A tap on the middle of the classify page's pie (which has no click listener) leaves the page working. */
    @Test
    public void tapOnThePieCentreKeepsThePage() {
        PieGraphView pie = new PieGraphView(RuntimeEnvironment.getApplication());
        pie.enableLabels();
        pie.setPieSegments(PieChartUtil.buildSegments(new ClassifyReportCard()));
        pie.layout(0, 0, 200, 200);
        pie.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        long now = SystemClock.uptimeMillis();
        assertTrue(pie.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0)));
        assertTrue(pie.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0)));
    }
}
