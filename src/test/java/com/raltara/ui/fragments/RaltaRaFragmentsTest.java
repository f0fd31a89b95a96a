package com.raltara.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.raltara.ui.R;
import com.raltara.ui.WifiSDKUIApi;
import com.raltara.ui.view.DownloadButtonController;
import com.tencent.wifisdk.TMSDKWifiManager;
import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;

import wf7.EntranceTracker;
import wf7.SdkEnv;

/**
 * The Wi-Fi SDK's screens, each a fragment whose behaviour is the impl WifiSDKUIApi builds for its
 * id, hosted in an activity as the SDK's host activity adds them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RaltaRaFragmentsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<Activity> host;

    @Before
    public void setUp() {
        AppContextHolder.init(app);
        host = Robolectric.buildActivity(Activity.class).setup();
    }

    private BaseFragment show(BaseFragment fragment, Bundle args) {
        fragment.setArguments(args);
        host.get().getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    private TextView text(BaseFragment f, int id) {
        return (TextView) f.getView().findViewById(id);
    }

    private Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void boosterRunsItsProgressThenShowsTheResultAndBackFinishes() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        BaseFragment f = show(new RaltaRaBoosterFragment(), null);
        assertTrue(f.fragImpl instanceof RaltaRaBoosterFragImpl);
        assertEquals("Network booster", text(f, R.id.pelmelix_wifi_title_text).getText().toString());
        assertTrue(SdkEnv.isUiForeground());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // Offline, the gain shown is always 1 %.
        assertEquals("1%", text(f, R.id.pelmelix_wifi_boost_done_tv).getText().toString());
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.pelmelix_wifi_boost_done_tv_container).getVisibility());
        assertEquals(View.GONE, text(f, R.id.pelmelix_wifi_boosting_tv).getVisibility());
        assertTrue(text(f, R.id.pelmelix_wifi_booster_tx_primary).getText().toString().startsWith("Closed "));

        text(f, R.id.pelmelix_wifi_title_back_text).performClick();
        assertTrue(host.get().isFinishing());
    }

    @Test
    public void guideAutoStartFollowsTheStoredFlagThenTheNetwork() throws Exception {
        SdkEnv.getPreferences().edit().putInt("wfk70101", 1).commit();
        BaseFragment forced = show(new RaltaRaGuideFragment(), null);
        assertTrue(((DownloadButtonController) field(forced.fragImpl, "guideButton")).autoStart);
        assertEquals(8, ((DownloadButtonController) field(forced.fragImpl, "guideButton")).scene);

        SdkEnv.getPreferences().edit().putInt("wfk70101", 2).commit();
        BaseFragment off = show(new RaltaRaGuideFragment(), null);
        assertFalse(((DownloadButtonController) field(off.fragImpl, "guideButton")).autoStart);

        // No flag: only on Wi-Fi does the download start by itself (Robolectric's default network is mobile).
        SdkEnv.getPreferences().edit().remove("wfk70101").commit();
        BaseFragment byNetwork = show(new RaltaRaGuideFragment(), null);
        assertFalse(((DownloadButtonController) field(byNetwork.fragImpl, "guideButton")).autoStart);
    }

    @Test
    public void guideShowsTheCustomBackgroundAndRecyclesItOnDestroy() {
        Bitmap bg = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        WifiSDKUIApi.sCustomDownloadBg = bg;
        BaseFragment f = show(new RaltaRaGuideFragment(), null);
        assertSame(bg, ((BitmapDrawable) f.getView().getBackground()).getBitmap());

        host.pause().stop().destroy();
        assertTrue(bg.isRecycled());
        assertNull(WifiSDKUIApi.sCustomDownloadBg);
    }

    @Test
    public void mainListKeepsTheSceneRunsTheUpdateTaskWhileShownAndReleasesAllOnDestroy() {
        TMSDKWifiManager wifi = TMSDKWifiManager.getInstance();
        Bundle args = new Bundle();
        args.putInt("uiapi_k101", 7);
        BaseFragment f = show(new RaltaRaMainFragment(), args);

        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(host.get()).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(7, EntranceTracker.getInstance().getEntrance());
        assertEquals(1, wifi.listListeners.size());
        assertEquals(2, wifi.eventListeners.size());
        assertTrue(wifi.updateTaskRunning);
        assertEquals(Integer.MAX_VALUE, wifi.maxLoopCount);

        f.onNewIntent(new Intent());
        assertEquals(7, EntranceTracker.getInstance().getEntrance());
        f.onNewIntent(new Intent().putExtra("uiapi_k101", 9));
        assertEquals(9, EntranceTracker.getInstance().getEntrance());

        host.pause();
        assertFalse(wifi.fgUpdateTask);
        assertFalse(SdkEnv.isUiForeground());
        host.stop().destroy();
        assertFalse(wifi.updateTaskRunning);
        assertEquals(0, wifi.listListeners.size());
        assertEquals(0, EntranceTracker.getInstance().getEntrance());
    }
}
