package com.tencent.gallerymanager.ui.main.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.cloud.cache.StorageInfoFetcher2;
import com.tencent.gallerymanager.net.http.SharkNetworkManager;
import com.tencent.gallerymanager.photobackup.sdk.object.ProfileHolder;
import com.tencent.gallerymanager.ui.main.account.login.VipExpiryNotifier;
import com.tencent.gallerymanager.util.MobileInfoFactory;
import com.tencent.tmf.shark.server.CloudServer;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * What the tests that sign in share (one test class a job: the app's event bus and singletons live for
 * the whole JVM): the server replacement on this machine, a Wi-Fi network, signing in as a user does.
 */
public final class SignInHost {
    public static final long QUOTA = 8 << 20;
    public static CloudServer server;
    public static Application app;

    /** The host's bind of the transfer service (TransmitService, which uploads), created as the host creates it. */
    public static void bindTransmitService() {
        com.tencent.gallerymanager.transmitcore.TransmitService transmit = Robolectric.buildService(
                com.tencent.gallerymanager.transmitcore.TransmitService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app,
                com.tencent.gallerymanager.transmitcore.TransmitService.class), transmit.onBind(new android.content.Intent()));
    }

    public static void setUp() throws Exception {
        com.tencent.gallerymanager.host.PhotoDevice.touchGraphics();
        server = CloudServer.start(0, QUOTA);
        System.setProperty("gallery.server", server.url());
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        AppManager.getInstance().application = app;
        SharkNetworkManager.getInstance().init(app, false);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    public static void tearDown() {
        System.clearProperty("gallery.server");
        server.stop();
    }

    /** Runs the main looper (and its clock) until done, for at most 15 s; tells whether it got done. */
    public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (long until = System.currentTimeMillis() + 15000; !done.getAsBoolean() && System.currentTimeMillis() < until; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    /** Adds the text of each visible TextView under the view, in layout order. */
    public static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    public static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The login screen with the agreement ticked; QQ offered first. */
    public static LoginSelectActivity loginScreen() {
        VipExpiryNotifier.saveLoginType(0);
        LoginSelectActivity screen = Robolectric.buildActivity(LoginSelectActivity.class).setup().get();
        screen.findViewById(R.id.login_user_check).performClick();
        return screen;
    }

    /** "Log in with QQ"; the screen closes once signed in. */
    public static void signInWithQq() throws Exception {
        LoginSelectActivity screen = loginScreen();
        screen.findViewById(R.id.qq_login_btn_text).performClick();
        waitFor(screen::isFinishing);
        assertTrue(screen.isFinishing());
    }

    /** Draws the activity's window into target/screens/{name}.png. */
    public static void picture(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()),
                Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The storage profile as the app asks for it, with the signed-in account's key. */
    public static ProfileHolder profile(AtomicInteger retCode) {
        return StorageInfoFetcher2.queryStorageInfo(MobileInfoFactory.buildAccountMobileInfo(""), retCode);
    }
}
