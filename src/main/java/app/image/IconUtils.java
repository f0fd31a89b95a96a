package app.image;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Helpers of the icon loaders: where an icon is cached (one PNG per uri under the cache dir), an
 * installed package's last update, and an APK file's icon and resources.
 */
final class IconUtils {

    private IconUtils() {
    }

    /** The cache file of the icon of this "app_icon:" or "apk_icon:" uri. */
    static String getIconPath(Context context, String uri) {
        File dir = new File(context.getCacheDir(), "icons");
        return new File(dir, Integer.toHexString(uri.hashCode()) + ".png").getAbsolutePath();
    }

    /** Writes the bitmap as PNG; a failure leaves no cache file. */
    static void saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                file.delete();
            }
        } catch (IOException e) {
            file.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** When the package was last installed or updated; 0 when it is not installed. */
    static long getIconLastModified(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info.lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0L;
        }
    }

    /** PackageManager.getApplicationIcon answers on every supported API level. */
    static boolean hasPackageIconApi() {
        return true;
    }

    static int getDefaultIconRes(Context context) {
        return android.R.drawable.sym_def_app_icon;
    }

    /** The icon resource id the APK at this path declares, 0 when it cannot be read. */
    static int getIconResId(Context context, String apkPath) {
        ApplicationInfo info = archiveInfo(context, apkPath);
        return info == null ? 0 : info.icon;
    }

    /** The resources of the APK at this path (falls back to the app's own). */
    static Resources getIconResources(Context context, String apkPath) {
        ApplicationInfo info = archiveInfo(context, apkPath);
        if (info != null) {
            try {
                return context.getPackageManager().getResourcesForApplication(info);
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return context.getResources();
    }

    private static ApplicationInfo archiveInfo(Context context, String apkPath) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        if (info == null || info.applicationInfo == null) {
            return null;
        }
        info.applicationInfo.sourceDir = apkPath;
        info.applicationInfo.publicSourceDir = apkPath;
        return info.applicationInfo;
    }
}
