package com.tencent.gallerymanager.ui.main;

import static com.tencent.gallerymanager.ui.main.account.SignInHost.waitFor;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.util.FileSizeUtil;

import org.junit.Test;

/**
 * The storage tiers the server replacement sends at the start (7698): the Me tab shows a signed-out
 * user the free space the server grants (1 MiB here), not the app's built-in 500M.
 */
public class VipConfigTest extends MainScreenJobs {
    @Test
    public void meTabShowsTheServersFreeSpace() throws Exception {
        String free = FileSizeUtil.format(1024 * 1024);
        // The tab reads the tiers when it shows; the start asks for them, so open it once they came.
        waitFor(() -> free.equals(FileSizeUtil.format(
                com.tencent.gallerymanager.ui.main.account.login.VipConfigManager.getInstance().getMemberInfo(0).size)));
        frame.findViewById(R.id.tv_frame_float_mine).performClick();
        assertTrue(waitFor(() -> {
            TextView space = frame.findViewById(R.id.item_tv_cloud_spce);
            return space != null && space.isShown() && free.contentEquals(space.getText());
        }));
        picture(frame.getWindow().getDecorView(), "vip-config-me-tab.png");
    }
}
