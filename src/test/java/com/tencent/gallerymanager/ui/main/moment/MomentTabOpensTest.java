package com.tencent.gallerymanager.ui.main.moment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ViewIds;
import com.tencent.gallerymanager.host.PhotoDevice;
import com.tencent.gallerymanager.ui.main.account.SignInHost;
import com.tencent.gallerymanager.videoplay.OnlineVideoPlayActivity;
import com.tencent.tmf.shark.server.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MomentTabOpensTest {

    /**
     * The Moments tab opens and resumes (its player pool starts the players it holds), and its first
     * topic shows the server's banner for that topic (7637), its picture fetched from the server; a
     * tap on it opens the topic's template (the banner's jump).
     */
    @Test
    public void momentsTabOpensWithItsBanner() throws Exception {
        CloudServer server = CloudServer.start(0, 64L << 20);
        System.setProperty("gallery.server", server.url());
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4_000_000, 2_000_000, 2_000_000);
        try {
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
            assertTrue(PhotoDevice.await(() -> {
                View header = device.frame.findViewById(ViewIds.recycle_header);
                ImageView image = device.frame.findViewById(R.id.banner_img);
                return header != null && header.getVisibility() == View.VISIBLE && header.getHeight() > 0
                        && image != null && image.getDrawable() != null;
            }));
            SignInHost.picture(device.frame, "moment-banner");
            View page = device.frame.findViewById(R.id.banner_img);
            while (!(page.getTag() instanceof Integer)) {
                page = (View) page.getParent(); // the banner's page, which takes the tap
            }
            page.performClick();
            PhotoDevice.idle();
            assertEquals(OnlineVideoPlayActivity.class.getName(),
                    shadowOf(device.app).getNextStartedActivity().getComponent().getClassName());
        } finally {
            System.clearProperty("gallery.server");
            server.stop();
        }
    }
}
