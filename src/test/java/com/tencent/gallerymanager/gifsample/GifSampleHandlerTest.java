package com.tencent.gallerymanager.gifsample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.tencent.gallerymanager.prefs.PrefStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;

import MConch.Conch;
import common.foundation.platform.app.base.context.AppContextHolder;

/** The GIF sample cloud command (822): parsed, stored, and when the sample image is fetched again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GifSampleHandlerTest {
    private final PrefStore prefs = PrefStore.getInstance();

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        prefs.clearAll();
    }

    @Test
    public void commandIsStoredUnderTheKeysTheManagerReads() {
        long stop = System.currentTimeMillis() / 1000L + 3600;
        GifSampleHandler handler = new GifSampleHandler();
        Object data = handler.fetchData(Arrays.asList(
                "http://127.0.0.1/v.mp4", "3", "4", "on", "5", "100", String.valueOf(stop), ""));
        handler.onBusinessEvent(0, new Conch(), data, 0, 0);

        assertEquals(3, prefs.getInt("C_M_G_S_B_O_C", 0));
        assertEquals(4, prefs.getInt("C_M_G_S_B_C_O_C", 0));
        assertEquals("on", prefs.getString("C_M_G_S_T_O_S", ""));
        assertEquals(5, prefs.getInt("C_M_G_S_T_O_C", 0));
        assertEquals("http://127.0.0.1/v.mp4", prefs.getString("C_M_G_S_V_O_U", ""));
        assertEquals(stop, prefs.getInt("C_M_G_S_O_S_T", 0));
        assertTrue(prefs.getBoolean("C_P_I_G_S_O_N_U_2", false));
    }

    @Test
    public void shortOrBadPayloads() {
        GifSampleHandler handler = new GifSampleHandler();
        assertNull(handler.fetchData(Arrays.asList("v", "1")));
        assertNull(handler.fetchData(Arrays.asList("v", "x", "4", "on", "5", "100", "200", "g")));
    }

    @Test
    public void sampleIsFetchedOnlyInTimeWithUrlAndWhenNewOrMissing() throws Exception {
        int future = (int) (System.currentTimeMillis() / 1000L + 3600);
        prefs.putString("C_M_G_S_G_O_U", "http://127.0.0.1/s.gif");
        assertFalse(GifSampleManager.isSampleReady());
        prefs.putInt("C_M_G_S_O_S_T", future);
        assertTrue(GifSampleManager.isSampleReady());

        File f = new File(GifSampleManager.getSampleDir());
        f.getParentFile().mkdirs();
        f.createNewFile();
        assertFalse(GifSampleManager.isSampleReady());
        GifSampleManager.setSampleOperateNotified(true);
        assertTrue(GifSampleManager.isSampleReady());

        prefs.putString("C_M_G_S_G_O_U", "");
        assertFalse(GifSampleManager.isSampleReady());
    }
}
