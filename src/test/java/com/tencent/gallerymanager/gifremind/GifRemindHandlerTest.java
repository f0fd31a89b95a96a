package com.tencent.gallerymanager.gifremind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.tencent.gallerymanager.event2.PlaceholderEvent;
import com.tencent.gallerymanager.prefs.PrefStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import MConch.Conch;
import common.foundation.platform.app.base.context.AppContextHolder;

/** The GIF reminder cloud command (823): parsed, stored, and the icon pull and reminder it drives. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GifRemindHandlerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PrefStore prefs = PrefStore.getInstance();
    private final List<PlaceholderEvent> posted = new ArrayList<>();

    @Subscribe
    public void onEvent(PlaceholderEvent event) {
        posted.add(event);
    }

    @Before
    public void setUp() {
        AppContextHolder.init(app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        prefs.clearAll();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private File iconFile() throws Exception {
        File f = new File(GifRemindManager.getGifRemindDir());
        f.getParentFile().mkdirs();
        f.createNewFile();
        return f;
    }

    @Test
    public void commandIsStoredAndQueuesTheIconPull() throws Exception {
        try {
            WorkManager.initialize(app, new Configuration.Builder().build());
        } catch (IllegalStateException alreadyInitialized) {
            // another test in this JVM set it up
        }
        GifRemindHandler handler = new GifRemindHandler();
        Object data = handler.fetchData(Arrays.asList("1", "http://127.0.0.1/icon.gif", "100", "200"));
        Conch conch = new Conch();
        conch.cmdId = 823;
        handler.onBusinessEvent(0, conch, data, 0, 0);

        assertTrue(prefs.getBoolean("C_G_R_S", false));
        assertEquals("http://127.0.0.1/icon.gif", prefs.getString("C_G_R_I_U", ""));
        assertEquals(100, prefs.getInt("C_G_R_B_T", 0));
        assertEquals(200, prefs.getInt("C_G_R_S_T", 0));
        assertTrue(prefs.getBoolean("R_D_GIF_ENTRY_2", false));
        assertTrue(GifRemindManager.isGifRemindDisabled());
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("GalroDorPullImageWorker").get();
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
    }

    @Test
    public void parsingRulesAndFailedCommands() {
        GifRemindHandler handler = new GifRemindHandler();
        GifRemindData two = (GifRemindData) handler.fetchData(Arrays.asList("2", "u", "1", "2"));
        assertFalse(two.enabled);
        GifRemindData shortList = (GifRemindData) handler.fetchData(Arrays.asList("1", "u"));
        assertFalse(shortList.enabled);
        assertEquals("", shortList.imageUrl);
        assertNull(handler.fetchData(Arrays.asList("1", "u", "soon", "2")));

        handler.onBusinessEvent(-1, new Conch(), two, 0, 0);
        assertFalse(prefs.contains("C_G_R_I_U"));
    }

    @Test
    public void pullDecisionFollowsUrlFlagAndFile() throws Exception {
        assertFalse(GifRemindManager.shouldShowGifRemind());
        prefs.putString("C_G_R_I_U", "http://127.0.0.1/icon.gif");
        assertTrue(GifRemindManager.shouldShowGifRemind());
        iconFile();
        assertFalse(GifRemindManager.shouldShowGifRemind());
        GifRemindManager.setGifRemindDisabled(true);
        assertTrue(GifRemindManager.shouldShowGifRemind());
    }

    @Test
    public void reminderShowsOnlyWithSwitchWindowAndFile() throws Exception {
        long now = System.currentTimeMillis() / 1000L;
        prefs.putBoolean("C_G_R_S", true);
        prefs.putInt("C_G_R_B_T", (int) now - 100);
        prefs.putInt("C_G_R_S_T", (int) now + 100);
        GifRemindManager.showGifRemind();
        assertEquals(0, posted.size());

        iconFile();
        GifRemindManager.showGifRemind();
        assertEquals(1, posted.size());
        assertTrue(prefs.getBoolean("R_D_MORE_ENTER", false));

        prefs.putInt("C_G_R_S_T", (int) now - 50);
        assertFalse(GifRemindManager.isInGifRemindWindow());
        prefs.putInt("C_G_R_S_T", (int) now + 100);
        prefs.putBoolean("C_G_R_S", false);
        GifRemindManager.showGifRemind();
        assertEquals(1, posted.size());
    }
}
