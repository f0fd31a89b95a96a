/*
 * Static wrapper around the splash ad SDK that keeps one process-wide initialized flag. initAd
 * sets the flag only after the SDK setup and a first preload, and leaves it false on incompatible
 * devices. Every other wrapper checks the flag first. Before a successful init, or on such
 * devices, preload, fetch, pause, resume and release therefore do nothing.
 */
package com.tencent.gallerymanager.ui.main.splash;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.ep.splashAD.adpublic.SplashADListener;
import com.tencent.ep.splashAD.adpublic.SplashADProxy;
import com.tencent.ep.splashAD.inner.Log;
import com.tencent.gallerymanager.appinfo.AppInfoProvider;
import com.tencent.gallerymanager.ui.main.splash.ad.SplashAdManager;
import com.tencent.gallerymanager.ui.main.splash.ad2.SplashAdListener;
import core.foundation.module.device.DeviceCompat;

import java.util.concurrent.atomic.AtomicBoolean;

public class SplashAdHelper {
  /**
   * Read by isInitialized, which SplashActivity uses to fall back to home when no ad can be shown.
   */
  private static volatile AtomicBoolean initialized = new AtomicBoolean(false);

  public SplashAdHelper() {}

  public static void initAd(Context context) {
    if (!DeviceCompat.isCompatible()) {
      return;
    }
    SplashAdListener.initGdtSdk();
    SplashAdManager.initAdSdk();
    Log.LOG_ENABLE = true;
    SplashADProxy.init(AppInfoProvider.getAppContext(context), 92001001, "YOUR_AD_APP_ID",
            "YOUR_AD_POS_ID");
    SplashADProxy.preLoadGDTAD();
    // Set last, so no wrapper reaches the SDK before the init calls and the first preload have
    // run.
    initialized.set(true);
  }

  public static void preloadAd() {
    if (initialized.get()) {
      SplashADProxy.preLoadGDTAD();
    }

  }

  public static void fetchAndShowAd(Activity activity, ViewGroup adContainer, View skipView,
                                    View bottomView, View bottomBackupView, SplashADListener listener) {
    if (initialized.get()) {
      SplashADProxy.getInstance().fetchAndShow(activity, adContainer, skipView, bottomView, bottomBackupView,
              listener);
    }
  }

  public static void pauseAd() {
    if (initialized.get()) {
      SplashADProxy.getInstance().onPause();
    }
  }

  public static void resumeAd() {
    if (initialized.get()) {
      SplashADProxy.getInstance().onResume();
    }
  }

  public static void releaseAd() {
    if (initialized.get()) {
      SplashADProxy.getInstance().releaseSlashAD();
    }
  }

  public static boolean isInitialized() {
    return initialized.get();
  }
}
