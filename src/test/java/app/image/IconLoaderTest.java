package app.image;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/** The "app_icon:" and "apk_icon:" loaders: cache first, the package or APK next, the result cached. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IconLoaderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PackageInfo game;

    @Before
    public void setUp() {
        AppContextHolder.init(app);
        game = new PackageInfo();
        game.packageName = "com.example.game";
        game.applicationInfo = new android.content.pm.ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        shadowOf(app.getPackageManager()).installPackage(game);
        shadowOf(app.getPackageManager()).setApplicationIcon(game.packageName,
                new BitmapDrawable(app.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
    }

    private Request request(String uri) {
        return new Request(Uri.parse(uri), 0, 0);
    }

    @Test
    public void appIconComesFromThePackageThenFromTheCacheUntilThePackageIsUpdated() throws Exception {
        String uri = "app_icon:com.example.game";
        File cached = new File(IconUtils.getIconPath(app, uri));

        AppIconLoader first = new AppIconLoader(null);
        assertNotNull(first.load(request(uri)));
        assertFalse(first.isCacheHit());
        assertTrue(cached.exists());

        AppIconLoader second = new AppIconLoader(null);
        assertNotNull(second.load(request(uri)));
        assertTrue(second.isCacheHit());

        // Updated after the icon was cached (both in the past): the cache is dropped and the icon reloaded.
        cached.setLastModified(System.currentTimeMillis() - 60_000);
        game.lastUpdateTime = System.currentTimeMillis() - 1_000;
        shadowOf(app.getPackageManager()).installPackage(game);
        AppIconLoader third = new AppIconLoader(null);
        assertNotNull(third.load(request(uri)));
        assertFalse(third.isCacheHit());
    }

    @Test
    public void unknownPackageFailsAndCachesNothing() {
        String uri = "app_icon:com.example.missing";
        assertThrows(Exception.class, () -> new AppIconLoader(null).load(request(uri)));
        assertFalse(new File(IconUtils.getIconPath(app, uri)).exists());
    }

    @Test
    public void unreadableApkGetsTheDefaultIconWhichIsCached() throws Exception {
        String uri = "apk_icon:" + new File(app.getCacheDir(), "none.apk").getAbsolutePath();
        assertNotNull(new ApkIconLoader(null).load(request(uri)));
        assertTrue(new File(IconUtils.getIconPath(app, uri)).exists());
    }
}
