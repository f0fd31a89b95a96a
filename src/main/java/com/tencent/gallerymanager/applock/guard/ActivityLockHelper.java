/*
 * Records the simple class names of the last paused and last resumed activity in static fields
 * and, on each resume, decides whether to put AlbumLockPasswordActivity in front of the app.
 * Activities report their lifecycle through onActivityPause and onActivityResume. markMainLaunch
 * and markDirectLaunch set flags from the launching intent, and the decision reads them. The
 * decision runs only when the account is logged in and the stored A_L_L_S flag is true. Tracking
 * only happens when isLollipopOrLater is true. Every activity in the process shares this state,
 * and nothing here synchronizes it.
 */
package com.tencent.gallerymanager.applock.guard;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.tencent.gallerymanager.monitor.albumlock.model.AppInfoCache;
import com.tencent.gallerymanager.monitor.albumlock.model.InstalledAppLoader;
import com.tencent.gallerymanager.monitor.albumlock.ui.AlbumLockPasswordActivity;
import com.tencent.gallerymanager.monitor.albumlock.ui.KeepAliveActivity;
import com.tencent.gallerymanager.monitor.albumlock.ui.model.LockAppInfo;
import com.tencent.gallerymanager.privacygesture.ui.GesturePasswordLockActivity;
import com.tencent.gallerymanager.privacygesture.ui.PhoneNumberLockActivity;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.main.FrameActivity;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import common.foundation.platform.app.base.context.AppContextHolder;

public class ActivityLockHelper {
    private static final String PASSWORD_ACTIVITY_NAME =
            AlbumLockPasswordActivity.class.getSimpleName();
    private static final String MAIN_ACTIVITY_NAME = FrameActivity.class.getSimpleName();
    private static final String GESTURE_ACTIVITY_NAME =
            GesturePasswordLockActivity.class.getSimpleName();
    private static final String PHONE_ACTIVITY_NAME =
            PhoneNumberLockActivity.class.getSimpleName();
    private static final String KEEP_ALIVE_ACTIVITY_NAME =
            KeepAliveActivity.class.getSimpleName();
    /**
     * Null until the first pause. While it is null, needCheckPassword keeps its default of true,
     * so the first qualifying resume opens the password screen.
     */
    private static String pausedActivity = null;
    private static String resumedActivity = null;
    /**
     * Both public flags are set by code outside this class. skipNextLock is cleared here when the
     * previous activity was one of the lock screens.
     */
    public static boolean skipNextLock = false;
    public static boolean unlockedOnce = false;
    public static boolean allowLock = false;
    /**
     * Set by markMainLaunch. When the decision reaches its branch, it clears the flag and leaves
     * needCheckPassword true, so a MAIN launch forces one prompt.
     */
    private static boolean mainLaunched = false;
    /**
     * Recomputed on every markDirectLaunch call. When true, it suppresses the prompt for any
     * transition that follows a recorded pause.
     */
    private static boolean directLaunch = false;


    /**
     * Clears directLaunch, then sets it only when the intent's component class equals the
     * activity's own class. The comparison uses full names, for example com.a.Foo against
     * com.a.Foo gives true. A null intent, component or activity leaves the flag false.
     */
    public static void markDirectLaunch(Activity activity, Intent intent) {
        directLaunch = false;
        if (intent != null && intent.getComponent() != null && activity != null) {
            String dest = intent.getComponent().getClassName();
            String current = activity.getClass().getName();
            if (null != current && current.equals(dest)) {
                directLaunch = true;
            }
        }
    }


    /**
     * Starts from "prompt" and lets the first matching transition rule override it. The rules are
     * tested in order, so moving a branch changes which case wins.
     */
    private static void showPasswordIfNeeded(Activity activity) {
        if (AccountInfoManager.getInstance().isLoggedIn() && PrefStore.getInstance().getBoolean("A_L_L_S", false)) {//是否开启了相册加锁模式
            boolean needCheckPassword = true;
            if (pausedActivity != null) {
                if (directLaunch) {
                    needCheckPassword = false;
                } else if (PHONE_ACTIVITY_NAME.equals(pausedActivity)) {
                    needCheckPassword = allowLock;
                } else if (resumedActivity != null && pausedActivity.equals(resumedActivity)) {
                    if (KEEP_ALIVE_ACTIVITY_NAME.equals(resumedActivity) || PHONE_ACTIVITY_NAME.equals(resumedActivity)) {
                        needCheckPassword = false;
                    }

                } else if (mainLaunched) {
                    mainLaunched = false;
                } else if (PASSWORD_ACTIVITY_NAME.equals(pausedActivity) || PHONE_ACTIVITY_NAME.equals(pausedActivity) || GESTURE_ACTIVITY_NAME.equals(pausedActivity)) {
                    if (MAIN_ACTIVITY_NAME.equals(resumedActivity)) {
                        // Returning to the main screen is exempt only while unlockedOnce is false
                        // and skipNextLock is set. skipNextLock is consumed either way.
                        if(!unlockedOnce && skipNextLock){
                            needCheckPassword = false;
                        }
                        skipNextLock = false;
                    } else if (PASSWORD_ACTIVITY_NAME.equals(resumedActivity) || KEEP_ALIVE_ACTIVITY_NAME.equals(resumedActivity)
                            || GESTURE_ACTIVITY_NAME.equals(resumedActivity)||GESTURE_ACTIVITY_NAME.equals(resumedActivity)
                            || PHONE_ACTIVITY_NAME.equals(resumedActivity)) {
                        needCheckPassword = false;
                    } else if (skipNextLock) {
                        needCheckPassword = false;
                        skipNextLock = false;
                    } else {
                        needCheckPassword = true;
                        skipNextLock = false;
                    }
                } else if (KEEP_ALIVE_ACTIVITY_NAME.equals(pausedActivity)) {
                    needCheckPassword = true;
                } else {
                    // A switch between two ordinary activities does not prompt.
                    needCheckPassword = false;
                }
            }
            // Skips the launch when the resumed activity is already the password screen, so it is
            // not opened on top of itself.
            if (needCheckPassword && !PASSWORD_ACTIVITY_NAME.equals(resumedActivity)) {
                try {
                    Intent i = new Intent(activity, AlbumLockPasswordActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 0);
                    // Describes this app's own package, so the prompt shows its own icon and
                    // label.
                    bundle.putSerializable("app", buildLockInfo(activity, AppContextHolder.getPackageName()));
                    i.putExtras(bundle);
                    activity.startActivity(i);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Looks up AppInfoCache first. On a miss it builds the info from the installed-app loader and
     * stores it in the cache. It returns null when no AppInfo can be obtained.
     */
    private static LockAppInfo buildLockInfo(Activity context, String packageName) {
        InstalledAppLoader appLoader = new InstalledAppLoader(context);
        ApplicationInfo applicationInfo = appLoader.getApplicationInfo(packageName);
        com.tencent.gallerymanager.monitor.albumlock.model.AppInfo appInfo = AppInfoCache.getInstance().getAppInfo(packageName);
        if (appInfo == null) {
            appInfo = appLoader.buildAppInfoWithIcon(applicationInfo);
            AppInfoCache.getInstance().putAppInfo(appInfo);
        }
        LockAppInfo appInfo2 = null;
        if (appInfo != null) {
            appInfo2 = new LockAppInfo(
                    appInfo.getIcon(),
                    appInfo.getLabel(),
                    appInfo.getPackageName(),
                    true
            );
        }
        return appInfo2;
    }

    /**
     * Flags a launcher-style start, meaning an ACTION_MAIN intent. The flag is set only when the
     * lock mode is active and the device passes isLollipopOrLater.
     */
    public static void markMainLaunch(Activity activity, Intent intent) {
        if (LockManager.isLollipopOrLater() && AccountInfoManager.getInstance().isLoggedIn() && PrefStore.getInstance().getBoolean("A_L_L_S", false)
                && intent != null && Intent.ACTION_MAIN.equals(intent.getAction())) {
            mainLaunched = true;
        }
    }

    /**
     * Only records the name. The decision waits for the next resume, which compares this value
     * with the resumed name.
     */
    public static void onActivityPause(Activity activity) {
        if (LockManager.isLollipopOrLater()) {
            String name = activity.getClass().getSimpleName();

            pausedActivity = name;
        }
    }

    public static void onActivityResume(Activity activity) {
        if (LockManager.isLollipopOrLater()) {
            String name = activity.getClass().getSimpleName();

            resumedActivity = name;
            // resumedActivity is updated before the check because the decision chain reads it.
            showPasswordIfNeeded(activity);
        }
    }
}
