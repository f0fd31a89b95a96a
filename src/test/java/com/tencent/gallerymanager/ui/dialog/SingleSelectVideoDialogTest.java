package com.tencent.gallerymanager.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.tencent.gallerymanager.event2.TitledCodeEvent;
import com.tencent.gallerymanager.util.ResourceUtils;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The upload-quality picker answers the payment's result events (4 paid, 5 paid through H5). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SingleSelectVideoDialogTest {

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aPaidEventSavesOriginalQualityAndClosesButOtherCodesAreIgnored() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final Boolean[] chosen = {null};
        SingleSelectVideoDialog dialog = new SingleSelectVideoDialog(activity);
        dialog.setOnSelectListener(original -> chosen[0] = original);
        dialog.show();

        EventBus.getDefault().post(new TitledCodeEvent(6, "")); // payment failed
        assertTrue(dialog.isShowing());
        assertEquals(-1, ResourceUtils.getUploadVideoQuality());

        EventBus.getDefault().post(new TitledCodeEvent(4, ""));
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals(1, ResourceUtils.getUploadVideoQuality());
        assertEquals(Boolean.TRUE, chosen[0]);
        assertFalse(EventBus.getDefault().isRegistered(dialog));
    }
}
