package com.tencent.gallerymanager.ui.main.localsearch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.host.DeviceMediaStore;
import com.tencent.gallerymanager.ui.main.account.SignInHost;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;
import java.util.List;

/** On a phone set to Chinese, "圣诞节" finds the photo of Christmas Eve 2018, and no photo of another day. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "zh-rCN")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HolidaySearchTest {

    @Test
    public void chineseHolidayNameFindsChristmasEvePhoto() throws Exception {
        com.tencent.gallerymanager.host.PhotoDevice.touchGraphics();
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        ActivityStack.getInstance().init();
        DeviceMediaStore.install();
        Calendar eve = Calendar.getInstance();
        eve.clear();
        eve.set(2018, Calendar.DECEMBER, 24, 20, 0);
        DeviceMediaStore.putPhoto(app, "DCIM/Camera", "eve.jpg", eve.getTimeInMillis(), 0xffd05050, 64, 48);
        eve.set(Calendar.DAY_OF_MONTH, 27);
        DeviceMediaStore.putPhoto(app, "DCIM/Camera", "after.jpg", eve.getTimeInMillis(), 0xff3f7fbf, 64, 48);
        ImageManager.getInstance().startLoad();
        for (int i = 0; i < 100 && ImageManager.getInstance().getLocalImages("xx_media_type_all").size() < 2; i++) {
            Thread.sleep(50);
        }
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        LocalSearchActivity.start(caller);
        LocalSearchActivity screen = Robolectric.buildActivity(LocalSearchActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();

        assertEquals(List.of("eve.jpg"), LocalSearchActivityTest.search(screen, "圣诞节"));
        SignInHost.picture(screen, "holiday-search");
    }
}
