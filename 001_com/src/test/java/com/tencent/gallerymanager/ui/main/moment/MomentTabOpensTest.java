package com.tencent.gallerymanager.ui.main.moment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.host.PhotoDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MomentTabOpensTest {

    /** The Moments tab opens and resumes (its player pool starts the players it holds). */
    @Test
    public void momentsTabOpens() throws Exception {
        PhotoDevice device = new PhotoDevice().start();
        device.frame.findViewById(R.id.tv_frame_float_moment).performClick();
        PhotoDevice.idle();
        assertEquals(3, device.frame.getCurrentTab());
        Fragment tab = null;
        for (Fragment f : device.frame.getSupportFragmentManager().getFragments()) {
            if (f instanceof MomentTabFragment) {
                tab = f;
            }
        }
        assertTrue(tab != null && tab.isResumed());
    }
}
