package com.tencent.gallerymanager.ui.main.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.CloudConfigReader;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The coupon center page the coupon sign-in flow opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CouponCenterActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppContextHolder.init(app);
        ActivityStack.getInstance().init(); // as the app does at start
    }

    private CouponCenterActivity open(String url) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CouponCenterActivity.startCouponCenter(caller, true, url, "coupon_dialog");
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(10000, started.requestCode);
        return Robolectric.buildActivity(CouponCenterActivity.class, started.intent).setup().get();
    }

    /** Loads the given page under the coupon-center title, or the configured page when none is given; "add" shows the how-to dialog. */
    @Test
    public void loadsTheGivenOrConfiguredPageAndExplainsAddingACoupon() {
        CouponCenterActivity a = open("https://coupon.example/center");
        assertEquals(a.getString(R.string.my_coupon_center),
                ((TextView) a.findViewById(R.id.main_title_tv)).getText().toString());
        WebView web = a.findViewById(R.id.web_view);
        assertEquals("https://coupon.example/center", shadowOf(web).getLastLoadedUrl());

        a.findViewById(R.id.coupon_add_btn).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        CouponCenterActivity b = open("");
        assertEquals(CloudConfigReader.getCloudAlbumConfigUrl(),
                shadowOf((WebView) b.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
