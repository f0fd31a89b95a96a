// Stand-in for the vendor permission-guide SDK (pelmelix.common.module.pgsdk.PermissionGuide): this device has no vendor guide or adapter solution; checks answer from Android's own permission state.
package pelmelix.common.module.pgsdk;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import Protocol.MGuide.MSolution;

import pelmelix.common.module.pgsdk.manager.ITaijiFactory;
import pelmelix.common.module.pgsdk.manager.ITaijiPrivacyManager;

public final class PermissionGuide {
    /** Granted. */
    private static final int STATE_GRANTED = 0;
    /** Denied. */
    private static final int STATE_DENIED = -1;
    /** Cannot be checked on this device. */
    private static final int STATE_UNKNOWN = 2;

    private static ITaijiFactory factory;
    private static ITaijiPrivacyManager privacyManager;
    private static PageCallback pageCallback;
    private static WindowCallback windowCallback;

    private PermissionGuide() {
    }

    public static void init(String appId, ITaijiFactory taijiFactory) {
        factory = taijiFactory;
    }

    public static void setTaijiPrivacyManager(ITaijiPrivacyManager manager) {
        privacyManager = manager;
    }

    public static void setLogEnable(boolean enable) {
    }

    /** No adapter-solution server here: nothing to pull. */
    public static void pullAdapterSolution() {
    }

    public static void setPageCallback(PageCallback callback) {
        pageCallback = callback;
    }

    public static void setWindowCallback(WindowCallback callback) {
        windowCallback = callback;
    }

    /** 0 = no vendor solution for this permission. */
    public static int hasAdapterSolution(int permissionId) {
        return 0;
    }

    public static boolean isPermissionDefaultEnable(int permissionId) {
        return false;
    }

    /** No vendor permission names are known here. */
    public static String getPermissionName(int permissionId) {
        return null;
    }

    /** No vendor manual solutions are known here. */
    public static MSolution getManualSolution(int permissionId) {
        return null;
    }

    public static int[] checkPermissions(int... permissionIds) {
        int[] states = new int[permissionIds.length];
        for (int i = 0; i < permissionIds.length; i++) {
            states[i] = checkPermission(permissionIds[i]);
        }
        return states;
    }

    /** 0 granted, -1 denied, 2 when Android has no check for the id. */
    public static int checkPermission(int permissionId) {
        Context context = currentContext();
        if (context == null) {
            return STATE_UNKNOWN;
        }
        if (permissionId == 5) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return STATE_UNKNOWN;
            }
            return Settings.canDrawOverlays(context) ? STATE_GRANTED : STATE_DENIED;
        }
        if (permissionId == 6) {
            // Usage access, which the user grants in the system settings.
            return context.getSystemService(AppOpsManager.class).checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED ? STATE_GRANTED : STATE_DENIED;
        }
        String[] permissions = manifestPermissions(permissionId);
        if (permissions == null) {
            return STATE_UNKNOWN;
        }
        for (String permission : permissions) {
            if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return STATE_DENIED;
            }
        }
        return STATE_GRANTED;
    }

    public static Request build(int... permissionIds) {
        return new Request(permissionIds);
    }

    /** A guide request: with no vendor guide it answers with the current states at once. */
    public static final class Request {
        private final int[] permissionIds;

        Request(int[] permissionIds) {
            this.permissionIds = permissionIds;
        }

        public void request(RequestCallback callback) {
            if (callback != null) {
                callback.onCallback(permissionIds, checkPermissions(permissionIds));
            }
        }
    }

    private static String[] manifestPermissions(int permissionId) {
        switch (permissionId) {
            case 1:
                return new String[]{Manifest.permission.READ_PHONE_STATE};
            case 2:
                return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            case 24:
                return new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};
            case 29:
                return new String[]{Manifest.permission.CAMERA};
            case 30:
                return new String[]{Manifest.permission.RECORD_AUDIO};
            default:
                return null;
        }
    }

    private static Context currentContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
