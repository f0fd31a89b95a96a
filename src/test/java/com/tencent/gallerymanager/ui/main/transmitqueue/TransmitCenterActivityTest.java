package com.tencent.gallerymanager.ui.main.transmitqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.R;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TransmitCenterActivityTest {

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        ActivityStack.getInstance().init();
        AppManager.getInstance().application = RuntimeEnvironment.getApplication();
    }

    private TransmitCenterActivity open(boolean upload) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        if (upload) {
            TransmitCenterActivity.startUploadCenter(caller, 80);
        } else {
            TransmitCenterActivity.startDownloadCenter(caller, 83);
        }
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(TransmitCenterActivity.class, intent).setup().get();
    }

    /** Opened for upload: the upload tab and page are shown; tapping download switches page and highlight. */
    @Test
    public void uploadCenterOpensUploadPageAndDownloadTabSwitches() {
        TransmitCenterActivity screen = open(true);
        ViewPager pager = screen.findViewById(R.id.vp_trans_queue);
        View upload = screen.findViewById(R.id.tv_upload);
        View download = screen.findViewById(R.id.tv_download);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(upload.isSelected());
        assertFalse(download.isSelected());

        download.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(download.isSelected());
        assertFalse(upload.isSelected());
    }

    /** Opened for download (e.g. from the tips): the download page is shown, with both queue pages built. */
    @Test
    public void downloadCenterOpensDownloadPage() {
        TransmitCenterActivity screen = open(false);
        ViewPager pager = screen.findViewById(R.id.vp_trans_queue);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(screen.findViewById(R.id.tv_download).isSelected());
        assertFalse(screen.findViewById(R.id.tv_upload).isSelected());
        assertEquals(2, pager.getAdapter().getCount());
        boolean hasDownload = false;
        for (androidx.fragment.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
            hasDownload |= f instanceof DownloadQueueFragment && f.getView() != null;
        }
        assertTrue(hasDownload);
    }
}
