package com.tencent.gallerymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.tencent.gallerymanager.host.PhotoDevice;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.prefs.VersionStateHelper;
import com.tencent.gallerymanager.pullsecure.PackageReceiver;
import com.tencent.gallerymanager.ui.UserGuideActivity;
import com.tencent.gallerymanager.ui.dialog.UserProtocolDialog;
import com.tencent.gallerymanager.ui.main.FrameActivity;
import com.tencent.gallerymanager.ui.main.splash.SplashActivity;
import com.tencent.gallerymanager.util.DeviceInfo2;
import com.tencent.gallerymanager.util.PackageQuery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start as the host runs it: the manifest's application, the launcher, the consent and the
 * main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private UserGuideActivity guideActivity;

    @Before
    public void freshInstall() {
        // Consent and version state are process-wide latches, and the application's start has
        // already stored this version: each test starts as a new install.
        DeviceInfo2.setAgreed(false);
        PrefStore.getInstance().clearAll();
        VersionStateHelper.reset();
    }

    private UserProtocolDialog openConsent() {
        assertTrue(app instanceof GalleryAppLike);
        assertNotNull(GalleryAppLikeProxy.instance());
        assertFalse(DeviceInfo2.hasAgreed());

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(UserGuideActivity.class.getName(), guide.getComponent().getClassName());

        guideActivity = Robolectric.buildActivity(UserGuideActivity.class, guide).setup().get();
        guideActivity.findViewById(R.id.enter_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UserProtocolDialog);
        assertTrue(dialog.isShowing());
        return (UserProtocolDialog) dialog;
    }

    @Test
    public void agreeingOpensTheMainScreenWithItsTabs() {
        UserProtocolDialog consent = openConsent();
        consent.findViewById(R.id.dialog_button_button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(DeviceInfo2.hasAgreed());
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(FrameActivity.class.getName(), main.getComponent().getClassName());

        FrameActivity frame = Robolectric.buildActivity(FrameActivity.class, main).setup().get();
        int[] tabs = {R.id.tv_frame_float_time_line, R.id.tv_frame_float_classify, R.id.tv_frame_float_story,
                R.id.tv_frame_float_moment, R.id.tv_frame_float_mine};
        String[] titles = {"Photos", "Albums", "Stories", "Moments", "Me"};
        for (int i = 0; i < tabs.length; i++) {
            TextView tab = frame.findViewById(tabs[i]);
            assertTrue(tab.isShown());
            assertEquals(titles[i], tab.getText().toString());
        }
        assertTrue(frame.findViewById(R.id.tv_frame_float_time_line).isSelected());
        assertEquals(0, frame.getCurrentTab());

        // The started app takes the device's package broadcasts: a package removed from the device
        // leaves the app's package list once its broadcast reaches the receiver the start registers.
        assertTrue(PhotoDevice.await(() -> shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(r -> r.broadcastReceiver instanceof PackageReceiver)));
        PackageInfo garden = new PackageInfo();
        garden.packageName = "org.example.gardenlog";
        shadowOf(app.getPackageManager()).installPackage(garden);
        assertTrue(listed(garden.packageName));
        shadowOf(app.getPackageManager()).removePackage(garden.packageName);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + garden.packageName)));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(listed(garden.packageName));
    }

    private boolean listed(String packageName) {
        return PackageQuery.getInstalledPackages(app, 0).stream().anyMatch(p -> p.packageName.equals(packageName));
    }

    @Test
    public void disagreeingStopsTheStart() {
        UserProtocolDialog consent = openConsent();
        // The first refusal only warns; the second closes the guide.
        consent.findViewById(R.id.dialog_button_button2).performClick();
        assertTrue(consent.isShowing());
        consent.findViewById(R.id.dialog_button_button2).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(consent.isShowing());
        assertFalse(DeviceInfo2.hasAgreed());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(guideActivity.isFinishing());
    }

    @Test
    public void returningUserGoesFromSplashStraightToTheMainScreen() {
        DeviceInfo2.setAgreed(true);
        VersionStateHelper.setWelcomeShown(false);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        shadowOf(Looper.getMainLooper()).idle();

        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(FrameActivity.class.getName(), main.getComponent().getClassName());
    }
}
