package com.tencent.gallerymanager.gallery.ui.imp;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TencentActionBarTest {

    /** After prepareAnim and startAnim the group switched to is shown. */
    @Test
    public void switchedGroupIsShown() {
        TencentActionBar bar = new TencentActionBar(RuntimeEnvironment.getApplication(), null);
        bar.prepareAnim();
        bar.startAnim(null, null);
        View group = bar.setCustomActionView(android.R.layout.simple_list_item_1);
        assertEquals(View.VISIBLE, group.getVisibility());
    }
}
