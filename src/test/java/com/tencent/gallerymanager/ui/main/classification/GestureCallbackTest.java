package com.tencent.gallerymanager.ui.main.classification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.privacygesture.ui.PhoneNumberActivity;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GestureCallbackTest {

    public static class Page extends BaseFragmentTintBarActivity {
    }

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        ActivityStack.getInstance().init();
    }

    /** After a first gesture setup from the lock dialog, the lock flow goes on from the page that asked, not the closed gesture screen. */
    @Test
    public void finishedGestureSetupContinuesTheLockFlowOnTheAskingPage() {
        Page asking = Robolectric.buildActivity(Page.class).setup().get();
        Page gestureScreen = Robolectric.buildActivity(Page.class).setup().get();
        ArrayList<AbsImageInfo> idPhotos = new ArrayList<>();
        ImageInfo idPhoto = new ImageInfo();
        idPhoto.path = "/sdcard/DCIM/id_card.jpg";
        idPhotos.add(idPhoto);
        GestureCallback callback = new GestureCallback(new GestureVerifyRunnable(new LoginLockCallback(asking, idPhotos)));

        callback.onVerified(gestureScreen, null);

        // With no backup name yet, the flow goes through the phone check, whose answer resumes it on the page it holds.
        Intent next = shadowOf(asking).getNextStartedActivity();
        assertEquals(PhoneNumberActivity.class.getName(), next.getComponent().getClassName());
        assertSame(asking, ((PhoneVerifyCallback) PhoneNumberActivity.Launcher.takeCallback()).activity);
    }
}
