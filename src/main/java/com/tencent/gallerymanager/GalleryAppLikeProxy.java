/*
 * Runs the application lifecycle for the Tinker application shell. The constructor stores the
 * Application in AppContextHolder and AppManager and records itself as the instance returned by
 * instance(). onBaseContextAttached installs MultiDex, initialises MmkvPreferences, then installs
 * hotfix support once per process behind a static flag. onCreate always runs AppManager's base
 * setup but runs its full onCreate only when DeviceInfo2.hasAgreed() is true, and otherwise calls
 * the welcome-state check. The memory callbacks touch image memory under the same check.
 */
package com.tencent.gallerymanager;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.multidex.MultiDex;

import common.foundation.platform.app.base.context.AppContextHolder;
import sdk.ext.hotfix.tinker.config.TinkerConfigProvider;
import sdk.ext.hotfix.tinker.install.FeatureSwitchHelper;
import sdk.ext.hotfix.tinker.install.HotfixInstaller;
import sdk.ext.hotfix.tinker.listener.TinkerPatchController;
import sdk.ext.hotfix.tinker.log.HotfixLog;
import sdk.ext.hotfix.tinker.reporter.TinkerPatchListener;
import c.f.k.e.tinkerreport.TinkerLoadListener;

import com.tencent.gallerymanager.prefs.VersionStateHelper;
import com.tencent.gallerymanager.storage.MmkvPreferences;
import com.tencent.gallerymanager.util.DeviceInfo2;
import com.tencent.hotfix.tinker.callback.GalleryTinkerResultService;
import com.tencent.tinker.entry.DefaultApplicationLike;

public class GalleryAppLikeProxy extends DefaultApplicationLike {

    /**
     * Static, so a second call in the same process skips install. It is set only after both
     * install and FeatureSwitchHelper.init return, so if either throws, the next call tries again.
     */
    private static boolean isInstalled = false;
    private static GalleryAppLikeProxy sInstance;

    public GalleryAppLikeProxy(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
        // Done in the constructor so that AppContextHolder.application is already set when
        // onBaseContextAttached passes it to MultiDex.install.
        AppContextHolder.init(application);
        AppManager.getInstance().application = application;
        sInstance = this;
    }

    public static GalleryAppLikeProxy instance() {
        return sInstance;
    }

    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // MultiDex is installed before the other setup so that classes in secondary dex files can
        // be loaded by the calls that follow.
        MultiDex.install(AppContextHolder.application);

        MmkvPreferences.init(base);
        // These listeners are created before the guard, so they are built even on a call where
        // install is skipped.
        TinkerLoadListener loadReporter = new TinkerLoadListener(getApplication());
        TinkerPatchListener patchReporter = new TinkerPatchListener(getApplication());
        TinkerPatchController patchListener = new TinkerPatchController(getApplication());
        TinkerConfigProvider configListener = new TinkerConfigProvider();
        if (isInstalled) {
            HotfixLog.log("GalleryAppLikeProxy", "install tinker, but has installed, ignore");
            return;
        }
        HotfixInstaller.install(this,
                loadReporter, patchReporter, patchListener,
                GalleryTinkerResultService.class, configListener);
        FeatureSwitchHelper.init(getApplication());
        isInstalled = true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppManager.getInstance().onCreateBase();
        // The same check gates onLowMemory and onTrimMemory, so image memory is touched only when
        // the full onCreate has run.
        if (DeviceInfo2.hasAgreed()) {
            AppManager.getInstance().onCreate();
        } else {
            VersionStateHelper.shouldShowWelcome();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (DeviceInfo2.hasAgreed()) AppManager.getInstance().clearImageMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // The trim level is passed through as it is, so AppManager decides how much to release.
        if (DeviceInfo2.hasAgreed()) AppManager.getInstance().trimImageMemory(level);
    }
}
