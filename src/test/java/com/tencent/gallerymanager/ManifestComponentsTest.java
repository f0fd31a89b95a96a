package com.tencent.gallerymanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Every component the manifest declares is started as its host starts it: each activity is
 * created and shown, each service created, each receiver handed a broadcast and each provider
 * attached. A component whose start throws fails its own case.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ManifestComponentsTest {
    /**
     * Screens that only their callers start, always with the album or items those put in the
     * intent; started bare they have nothing to show, so they are left to the callers.
     */
    private static final List<String> CALLER_EXTRAS_ONLY = Arrays.asList(
            "com.tencent.gallerymanager.business.babyalbum.ui.BabyAlbumSimilarActivity",
            "com.tencent.gallerymanager.ui.main.cloudalbum.AlbumDetailActivity",
            "com.tencent.gallerymanager.ui.main.cloudalbum.share.addnew.CreateFeedActivity");

    private final String kind;
    private final String name;

    public ManifestComponentsTest(String kind, String name) {
        this.kind = kind;
        this.name = name;
    }

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0} {1}")
    public static Collection<Object[]> components() throws Exception {
        // Read from the manifest file itself: the parameters are made before the host starts.
        Element app = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/AndroidManifest.xml")).getElementsByTagName("application").item(0);
        List<Object[]> out = new ArrayList<>();
        for (String kind : new String[]{"activity", "service", "receiver", "provider"}) {
            NodeList nodes = app.getElementsByTagName(kind);
            for (int i = 0; i < nodes.getLength(); i++) {
                String name = ((Element) nodes.item(i)).getAttribute("android:name");
                name = name.startsWith(".") ? "com.tencent.gallerymanager" + name : name;
                if (!CALLER_EXTRAS_ONLY.contains(name)) {
                    out.add(new Object[]{kind, name});
                }
            }
        }
        return out;
    }

    @Before
    public void mediaPlayersAsOnADevice() {
        // A device's MediaPlayer hands a call made in the wrong state to its error listener.
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
    }

    @Test
    public void starts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Class<?> cls = Class.forName(name);
        switch (kind) {
            case "activity":
                Intent intent = new Intent().setClassName(app, name);
                ActivityController<? extends Activity> controller =
                        Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).create();
                // As on a device, a screen that finishes itself in onCreate is not started or resumed.
                if (!controller.get().isFinishing()) {
                    controller.start().postCreate(null).resume().visible();
                }
                break;
            case "service":
                Robolectric.buildService(cls.asSubclass(Service.class)).create();
                break;
            case "receiver":
                ((BroadcastReceiver) cls.getDeclaredConstructor().newInstance()).onReceive(app, new Intent());
                break;
            default:
                ProviderInfo provider = app.getPackageManager().resolveContentProvider(
                        providerAuthority(app, name), 0);
                Robolectric.buildContentProvider(cls.asSubclass(ContentProvider.class))
                        .create(provider != null ? provider : new ProviderInfo());
                break;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String providerAuthority(Application app, String name) throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo p : info.providers) {
            if (p.name.equals(name)) {
                return p.authority.split(";")[0];
            }
        }
        return name;
    }
}
