package com.tencent.gallerymanager.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.gallerymanager.event2.MediaEvent;
import com.tencent.gallerymanager.util.NetworkUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/** The connectivity broadcast, delivered to the receiver the manifest registers, posts the network type. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<NetworkUtils.NetworkType2> posted = new ArrayList<>();

    @Subscribe
    public void onEvent(MediaEvent event) {
        posted.add(event.mediaInfo);
    }

    @Before
    public void register() {
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    private void setActiveNetwork(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    private void broadcast() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setPackage(app.getPackageName()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void wifiConnectionPostsWifi() {
        setActiveNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        broadcast();
        assertEquals(1, posted.size());
        assertEquals(NetworkUtils.NetworkType2.WIFI, posted.get(0));
    }

    @Test
    public void lostConnectionPostsNone() {
        setActiveNetwork(null);
        broadcast();
        assertEquals(1, posted.size());
        assertEquals(NetworkUtils.NetworkType2.NONE, posted.get(0));
    }
}
