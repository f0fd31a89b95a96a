package com.tencent.gallerymanager.permission.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.view.MotionEvent;

import com.tencent.gallerymanager.guide.GuideConfig;
import com.tencent.gallerymanager.guide.GuideType;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FloatingPopupTest {

    /** A guide without close button that the user touched away is shown again by the next show(). */
    @Test
    public void guideTouchedAwayIsShownAgain() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        GuideConfig config = new GuideConfig.Builder(GuideType.TEXT).setGuideStr("Allow").build();
        GuideWindow.getInstance().show(app, config, false);
        windows.getViews().get(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        GuideWindow.getInstance().show(app, config, false);
        assertEquals(1, windows.getViews().size());
    }
}
