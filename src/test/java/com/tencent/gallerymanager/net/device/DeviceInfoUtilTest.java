package com.tencent.gallerymanager.net.device;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.tencent.gallerymanager.prefs.ChannelManager;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The client details sent with coupon requests. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceInfoUtilTest {
    @Test
    public void couponInfoCarriesTheAppChannel() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        assertEquals(ChannelManager.getInstance().getChannel(), DeviceInfoUtil.getCouponMobileInfo("guid").channel);
    }
}
