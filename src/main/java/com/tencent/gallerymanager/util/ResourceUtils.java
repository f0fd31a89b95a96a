package com.tencent.gallerymanager.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.tencent.gallerymanager.permission.PermissionManager;
import com.tencent.gallerymanager.prefs.AccountPrefs;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.dialog.ProhibitDialog;

import common.foundation.platform.app.base.context.AppContextHolder;

/**
 * Resource lookups through the app context, the media permission check before photo work, the
 * stored video upload quality and the account prohibition check.
 */
public final class ResourceUtils {
    /** Permission types of the callers: 1 saving to the album, 3 reading photos. */
    public static final int TYPE_WRITE = 1;
    public static final int TYPE_READ = 3;
    private static final int REQUEST_CODE = 0x5201;

    /** Results of a permission check; callers override the pair they use. */
    public interface ResultCallback {
        default void onSuccess() {
        }

        default void onFail() {
        }

        default void onPermissionGranted() {
        }

        default void onPermissionDenied() {
        }
    }

    public interface RequestPermissionListener {
        void onRequestPermissionSuccess();

        void onRequestPermissionError();
    }

    private ResourceUtils() {
    }

    public static String getString(int resId) {
        return AppContextHolder.context.getString(resId);
    }

    public static int dpToPx(float dp) {
        return (int) (dp * AppContextHolder.context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(float dp) {
        return dpToPx(dp);
    }

    private static String[] permissions(int type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
        }
        if (type == TYPE_WRITE) {
            return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    private static boolean granted(Activity activity, int type) {
        for (String p : permissions(type)) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Granted: onSuccess at once. Otherwise the system request is started (unless silent) and
     * onFail tells the caller to wait for it.
     */
    public static void requestPermission(Activity activity, int type, boolean silent, boolean force, ResultCallback callback) {
        if (granted(activity, type)) {
            callback.onSuccess();
            return;
        }
        if (!silent) {
            PermissionManager.requestPermissions(activity, permissions(type), REQUEST_CODE);
        }
        callback.onFail();
    }

    public static void requestPermission(Activity activity, int type, boolean silent, boolean force, RequestPermissionListener listener) {
        if (granted(activity, type)) {
            listener.onRequestPermissionSuccess();
            return;
        }
        if (!silent) {
            PermissionManager.requestPermissions(activity, permissions(type), REQUEST_CODE);
        }
        listener.onRequestPermissionError();
    }

    public static void checkPermission(Activity activity, int type, boolean silent, boolean force, ResultCallback callback) {
        if (granted(activity, type)) {
            callback.onPermissionGranted();
            return;
        }
        if (!silent) {
            PermissionManager.requestPermissions(activity, permissions(type), REQUEST_CODE);
        }
        callback.onPermissionDenied();
    }

    /** 1 original, 0 high quality, -1 not chosen yet. */
    public static int getUploadVideoQuality() {
        return PrefStore.getInstance().getInt("U_V_Q", -1);
    }

    public static void setUploadVideoQuality(int quality) {
        PrefStore.getInstance().putInt("U_V_Q", quality);
    }

    /**
     * True, with the notice shown, when the server has marked this account as barred from the
     * action ("A_P_" + type in the account store).
     */
    public static boolean isProhibited(Activity activity, ProhibitDialog.Type type) {
        if (!AccountPrefs.getInstance().getBoolean("A_P_" + type.name(), false)) {
            return false;
        }
        if (activity != null && !activity.isFinishing()) {
            new ProhibitDialog(activity, type).show();
        }
        return true;
    }
}
