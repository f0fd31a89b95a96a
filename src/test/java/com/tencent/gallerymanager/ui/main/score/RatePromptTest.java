package com.tencent.gallerymanager.ui.main.score;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.settings.impl.SettingsManager;
import com.tencent.gallerymanager.util.Base64Util;

import app.storage.TeaCrypto;
import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rating prompt's event counting, fed the way the editing and GIF screens feed it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RatePromptTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppContextHolder.init(app);
        // Cloud thresholds: event 6 (drawing saved) prompts from its 3rd time, event 7 is switched off.
        SettingsManager.getInstance().putString("C_C_G_S_TH",
                Base64Util.encode(TeaCrypto.encryptString("0;0;0;0;0;0;3;0;0;0")));
        PrefStore.getInstance().putBooleanValue("G_S_L", false);
        PrefStore.getInstance().putIntValue("S_D_M", 0);
        PrefStore.getInstance().putIntValue("A_T_S_F", 0);
    }

    private void installStore() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.tencent.android.qqdownloader";
        shadowOf(app.getPackageManager()).installPackage(store);
    }

    /** Events count only with a store installed, never when their threshold is 0, and stop once the user rated. */
    @Test
    public void countsEventsOnlyWhileAStoreExistsAndTheUserHasNotRated() {
        RatePrompt.onEventTriggered(6, 0);
        assertEquals(0, PrefStore.getInstance().getInt("S_D_M", 0));

        installStore();
        RatePrompt.onEventTriggered(6, 0);
        RatePrompt.onEventTriggered(6, 0);
        assertEquals(2, PrefStore.getInstance().getInt("S_D_M", 0));
        RatePrompt.onEventTriggered(7, 26);
        assertEquals(0, PrefStore.getInstance().getInt("A_T_S_F", 0));

        PrefStore.getInstance().putBooleanValue("G_S_L", true);
        RatePrompt.onEventTriggered(6, 0);
        assertEquals(2, PrefStore.getInstance().getInt("S_D_M", 0));
    }
}
