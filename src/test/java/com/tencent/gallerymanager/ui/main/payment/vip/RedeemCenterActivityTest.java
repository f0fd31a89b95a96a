package com.tencent.gallerymanager.ui.main.payment.vip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.util.ToastUtils;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** The redeem-code page the VIP center's menu opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RedeemCenterActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppContextHolder.init(app);
        // The tip toast is cached process-wide; one built on an earlier test's application is recorded there.
        Field cached = ToastUtils.class.getDeclaredField("sToast");
        cached.setAccessible(true);
        cached.set(null, null);
        ActivityStack.getInstance().init(); // as the app does at start
    }

    private static String tip() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.tv_toast)).getText().toString();
    }

    /** An empty code is refused with a tip and nothing is sent; the history link opens the redeem history. */
    @Test
    public void refusesAnEmptyCodeAndOpensTheHistory() {
        RedeemCenterActivity a = Robolectric.buildActivity(RedeemCenterActivity.class,
                new Intent(app, RedeemCenterActivity.class)).setup().get();

        a.findViewById(R.id.redeem_btn).performClick();
        assertEquals("兑换码不能为空", tip());
        assertEquals(null, shadowOf(app).peekNextStartedActivity());

        a.findViewById(R.id.tv_history).performClick();
        assertEquals(RedeemHistoryActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
