package com.tencent.gallerymanager.monitor.albumlock.ui;

import static com.tencent.gallerymanager.ui.main.account.SignInHost.picture;
import static com.tencent.gallerymanager.ui.main.account.SignInHost.waitFor;
import static com.tencent.gallerymanager.ui.main.privacy.PrivacySpaceTest.bindPhone;
import static com.tencent.gallerymanager.ui.main.privacy.PrivacySpaceTest.draw;
import static com.tencent.gallerymanager.ui.main.privacy.PrivacySpaceTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.monitor.albumlock.model.LockedPackageStore;
import com.tencent.gallerymanager.monitor.albumlock.model.LockedPackageUtil;
import com.tencent.gallerymanager.monitor.service.MonService;
import com.tencent.gallerymanager.privacygesture.ui.GesturePasswordActivity;
import com.tencent.gallerymanager.privacygesture.ui.PhoneNumberActivity;
import com.tencent.gallerymanager.ui.main.account.SignInHost;
import com.tencent.gallerymanager.ui.main.account.info.PersonalStorageActivity;
import com.tencent.gallerymanager.util.DeviceInfo2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The album lock turned on after a QQ sign-in (its gesture password set, the secure phone bound);
 * a screen of the album opened afterwards asks for the password.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumLockTest {

    @Before
    public void setUp() throws Exception {
        SignInHost.setUp();
        ActivityStack.getInstance().init();
        DeviceInfo2.setAgreed(true);
        AppManager.getInstance().onCreate();
        // The host runs the album lock's monitor service in this process, as the device would.
        Intent monitor = new Intent(SignInHost.app, MonService.class);
        shadowOf(SignInHost.app).setComponentNameAndServiceForBindServiceForIntent(monitor, monitor.getComponent(),
                Robolectric.buildService(MonService.class).create().get().onBind(monitor));
        SignInHost.signInWithQq();
    }

    @After
    public void tearDown() {
        SignInHost.tearDown();
    }

    @Test
    public void lockTurnedOnAsksForThePassword() throws Exception {
        // A second app that opens photos: the album lock offers it beside the gallery itself.
        PackageInfo viewer = new PackageInfo();
        viewer.packageName = "com.example.viewer";
        viewer.applicationInfo = new ApplicationInfo();
        viewer.applicationInfo.packageName = viewer.packageName;
        viewer.applicationInfo.nonLocalizedLabel = "Photo viewer";
        shadowOf(SignInHost.app.getPackageManager()).installPackage(viewer);
        IntentFilter photos = new IntentFilter(Intent.ACTION_VIEW);
        photos.addCategory(Intent.CATEGORY_DEFAULT);
        photos.addDataType("image/jpeg");
        ComponentName view = new ComponentName(viewer.packageName, "View");
        shadowOf(SignInHost.app.getPackageManager()).addActivityIfNotPresent(view);
        shadowOf(SignInHost.app.getPackageManager()).addIntentFilterForActivity(view, photos);
        AlbumLockMainActivity lock = Robolectric.buildActivity(AlbumLockMainActivity.class,
                new Intent(SignInHost.app, AlbumLockMainActivity.class)).setup().get();
        View start = lock.findViewById(R.id.soft_lock_start);
        // The button is enabled from the layout on; it starts the flow once the app list is loaded.
        RecyclerView apps = lock.findViewById(R.id.soft_lock_app_list);
        waitFor(() -> apps.getAdapter() != null && start.isEnabled());
        picture(lock, "album-lock");
        // The user has granted the album usage access in the system settings.
        shadowOf(SignInHost.app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), SignInHost.app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        start.performClick();
        GesturePasswordActivity set = next(GesturePasswordActivity.class);
        View pattern = set.findViewById(R.id.lpv_lock_pattern_view);
        draw(pattern, 0, 4, 8, 5, 2);
        draw(pattern, 0, 4, 8, 5, 2);
        bindPhone(next(PhoneNumberActivity.class));
        waitFor(set::isFinishing);
        assertTrue(LockedPackageStore.isAlbumLockEnabled(lock));
        assertTrue(waitFor(() -> LockedPackageUtil.getLockedPackages(lock).contains("com.example.viewer")));
        assertEquals("2 apps protected", ((TextView) lock.findViewById(R.id.soft_lock)).getText().toString());
        picture(lock, "album-lock-on");

        Robolectric.buildActivity(PersonalStorageActivity.class).setup();
        AlbumLockPasswordActivity ask = next(AlbumLockPasswordActivity.class);
        picture(ask, "album-lock-password");
    }
}
