/*
 * Holds process-wide static state for the push core: the application context, config, build mode,
 * pluggable services and the screen and user-presence flags, all read through static getters.
 * initCoreService must run before the getters that use the context. It stores the context and
 * config, then initialises the record database, message handler, notifier and core channel. It
 * counts launches on the shared "Push-Core" worker thread and registers a ScreenReceiver. The
 * receiver keeps sScreenOn and sUserPresent current and forwards screen and network changes to
 * ReportDataManager. Crash upload and image loading use do-nothing defaults until the setters
 * replace them.
 */
package com.tencent.qqpimsecure.pushcore.common;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.ImageView;

import app.push.notify.PushNotifier;

import com.tencent.qqpimsecure.pushcore.api.IObviLixConfig;
import com.tencent.qqpimsecure.pushcore.api.proxy.ICrashUploadService;
import com.tencent.qqpimsecure.pushcore.api.proxy.IDataParser;
import com.tencent.qqpimsecure.pushcore.api.proxy.IImageLoader;
import com.tencent.qqpimsecure.obvilix.common.BaseReceiver;
import com.tencent.qqpimsecure.pushcore.common.configdao.ConfigDao;
import com.tencent.qqpimsecure.pushcore.connect.CoreMsgHandler;
import com.tencent.qqpimsecure.obvilix.connect.multiprocess.CoreChannel;
import com.tencent.qqpimsecure.pushcore.connect.request.ReportDataManager;
import com.tencent.qqpimsecure.pushcore.service.record.RecordDatabase;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public final class ObviLixProxy
{
  /**
   * Volatile, so a context stored on one thread is seen by readers on the worker thread without
   * locking.
   */
  private static volatile Context sAppContext;
  private static String sAppVersionName;
  /**
   * Starts empty, and setBuildMode ignores null, so getBuildMode returns null only if nothing else
   * assigns this field.
   */
  private static String sBuildMode = "";
  private static IDataParser sDataParser;
  private static Handler sHandler;
  /**
   * Default crash handler that drops every report; setCrashUploadService replaces it with whatever
   * it is given, including null.
   */
  private static ICrashUploadService sCrashUploadServiceProxy = new ICrashUploadService()
  {
    public void handleCatchException(Thread thread, Throwable throwable, String message, byte[] data) {}
  };
  /**
   * Default loader: get returns null and load leaves the view untouched, so image requests have no
   * effect until setImageLoader supplies a real loader.
   */
  private static IImageLoader sIImageLoaderProxy = new IImageLoader()
  {
    public Bitmap get(String url, int width, int height)
    {
      return null;
    }

    public void load(String url, ImageView imageView) {}
  };
  private static ScreenReceiver sMeriBroadcastReceiver;
  private static IObviLixConfig sObviLixConfig;
  /**
   * initCoreService sets this true; after that only ScreenReceiver changes it. isScreenOn ORs it
   * with the live PowerManager state.
   */
  private static boolean sScreenOn;
  /**
   * -1 means the uid has not been looked up yet; getUid replaces it with the real uid, or with 0
   * on failure.
   */
  private static int sUid = -1;
  /**
   * Set true by initCoreService and by USER_PRESENT, cleared by SCREEN_OFF; isUserPresent ORs it
   * with the live keyguard state.
   */
  private static boolean sUserPresent;

  /**
   * Only IMPORTANCE_FOREGROUND counts. Process names are matched with contains,
   * so a secondary process named after the package also counts.
   */
  public static boolean getAppOnTop()
  {
    ActivityManager activityManager = (ActivityManager)getApplicationContext().getSystemService("activity");
    if (activityManager == null) {
      return false;
    }
    // A null process list is treated the same as not being in the foreground.
    List processes = activityManager.getRunningAppProcesses();
    if (processes == null) {
      return false;
    }
    Iterator iterator = processes.iterator();
    while (iterator.hasNext())
    {
      ActivityManager.RunningAppProcessInfo processInfo = (ActivityManager.RunningAppProcessInfo)iterator.next();
      if ((processInfo.processName.contains(getApplicationContext().getPackageName())) && (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)) {
        return true;
      }
    }
    return false;
  }

  public static String getAppVersionName()
  {
    return sAppVersionName;
  }

  public static Context getApplicationContext()
  {
    return sAppContext;
  }

  public static String getBuildMode()
  {
    return sBuildMode;
  }

  public static IDataParser getBusinessDataParser()
  {
    return sDataParser;
  }

  public static ICrashUploadService getCrashUploadService()
  {
    return sCrashUploadServiceProxy;
  }

  public static IImageLoader getImageLoader()
  {
    return sIImageLoaderProxy;
  }

  public static IObviLixConfig getObviLixConfig()
  {
    return sObviLixConfig;
  }

  /**
   * Resolved once and cached. A failure caches 0, so the lookup is not
   * retried.
   */
  public static int getUid()
  {
    if (sUid < 0)
    {
      PackageManager packageManager = sAppContext.getPackageManager();
      try
      {
        sUid = packageManager.getApplicationInfo(sAppContext.getPackageName(), PackageManager.GET_META_DATA).uid;
      }
      catch (Throwable e)
      {
        e.printStackTrace();
        sUid = 0;
      }
    }
    return sUid;
  }

  /**
   * Lazily creates one "Push-Core" HandlerThread under a class lock with a double check. Every
   * caller shares its Looper, so posted work runs one task at a time in post order.
   */
  public static Handler getWorkerHandler()
  {
    if (sHandler == null) {
      synchronized (ObviLixProxy.class)
      {
        if (sHandler == null)
        {
          HandlerThread handlerThread = new HandlerThread("Push-Core");
          handlerThread.start();
          // getLooper blocks until the new thread has prepared its looper, so the Handler is not
          // built on a null looper.
          Looper looper = handlerThread.getLooper();
          sHandler = new Handler(looper);
        }
      }
    }
    return sHandler;
  }

  /**
   * Stores the context exactly as given; setApplicationContext, by contrast, stores
   * context.getApplicationContext().
   */
  public static void initCoreService(Context context, IObviLixConfig config)
  {
    sAppContext = context;
    sObviLixConfig = config;
    // Both flags start true, so the core assumes the screen is on and the user is present until
    // the first SCREEN_OFF arrives.
    sScreenOn = true;
    sUserPresent = true;
    RecordDatabase.getInstance().init(sAppContext);
    // The message handler runs on the same worker looper as the launch-counting task below, so the
    // two never run at the same time.
    CoreMsgHandler.getInstance().init(sAppContext, getWorkerHandler().getLooper());
    PushNotifier.getInstance().init(sAppContext);
    CoreChannel.getInstance().init();
    // Launch counting runs on the worker thread. YEAR and DAY_OF_YEAR are compared,
    // so only a launch on the same calendar day adds to today's count.
    getWorkerHandler().post(new Runnable()
    {
      public void run()
      {
        long now = System.currentTimeMillis();
        long lastLaunchTime = ConfigDao.getInstance().getLong("core_process_launch_time", 0L);
        if (lastLaunchTime != 0L)
        {
          Calendar lastCalendar = Calendar.getInstance();
          Calendar nowCalendar = Calendar.getInstance();
          lastCalendar.setTimeInMillis(lastLaunchTime);
          nowCalendar.setTimeInMillis(now);
          int todayCount = ConfigDao.getInstance().getInt("today_launch_count", 0);
          // Example: the last launch was on day 100 of a year with a count of 3, and this launch
          // is on day 101. The else branch stores last_day_launch_counts=3 and resets
          // today_launch_count to 1.
          if ((lastCalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR)) && (lastCalendar.get(Calendar.DAY_OF_YEAR) == nowCalendar.get(Calendar.DAY_OF_YEAR)))
          {
            ConfigDao.getInstance().putInt("today_launch_count", todayCount + 1);
          }
          else
          {
            ConfigDao.getInstance().putInt("last_day_launch_counts", todayCount);
            ConfigDao.getInstance().putInt("today_launch_count", 1);
          }
          // Keeps the previous launch time under a separate key, because core_process_launch_time
          // is overwritten with now just below.
          ConfigDao.getInstance().putLong("core_process_last_launch_time", lastLaunchTime);
        }
        else
        {
          // A first launch, with no stored time, starts today's count at 1 and leaves the last-day
          // count untouched.
          ConfigDao.getInstance().putInt("today_launch_count", 1);
        }
        ConfigDao.getInstance().putLong("core_process_launch_time", now);
      }
    });
    // The version lookup and receiver registration share one try. If getPackageInfo throws,
    // sAppVersionName stays null and no ScreenReceiver is registered.
    try
    {
      sAppVersionName = sAppContext.getPackageManager().getPackageInfo(sAppContext.getPackageName(), 0).versionName;
      sMeriBroadcastReceiver = new ScreenReceiver();
      sMeriBroadcastReceiver.register(sAppContext);
      return;
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
    return;
  }

  /**
   * True when either the cached flag or the live state says the screen is on. The live state comes
   * from isInteractive on API 21 and later, and from isScreenOn before that.
   */
  public static boolean isScreenOn()
  {
    PowerManager powerManager = (PowerManager)sAppContext.getSystemService("power");
    boolean interactive = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? powerManager.isInteractive() : powerManager.isScreenOn();
    return (sScreenOn) || (interactive);
  }

  /**
   * True when USER_PRESENT was seen since the last screen-off, or when the keyguard is not
   * currently restricting input.
   */
  public static boolean isUserPresent()
  {
    KeyguardManager keyguardManager = (KeyguardManager)sAppContext.getSystemService("keyguard");
    return (sUserPresent) || (!keyguardManager.inKeyguardRestrictedInputMode());
  }

  public static void setApplicationContext(Context context)
  {
    // Keeps only the application context, so passing an Activity does not hold that Activity in
    // this static field.
    sAppContext = context.getApplicationContext();
  }

  public static void setBuildMode(String buildMode)
  {
    if (buildMode != null) {
      sBuildMode = buildMode;
    }
  }

  public static void setBusinessDataParser(IDataParser dataParser)
  {
    sDataParser = dataParser;
  }

  public static void setCrashUploadService(ICrashUploadService crashUploadService)
  {
    sCrashUploadServiceProxy = crashUploadService;
  }

  public static void setImageLoader(IImageLoader imageLoader)
  {
    sIImageLoaderProxy = imageLoader;
  }

  /**
   * One receiver instance is registered with four filters. It updates the shared flags on
   * ObviLixProxy and notifies ReportDataManager.
   */
  static class ScreenReceiver
    extends BaseReceiver
  {
    /**
     * Static, so the guard in register applies to every instance. Only register sets it, and
     * nothing here clears it.
     */
    public static boolean registered = false;

    public void doOnReceive(Context context, Intent intent)
    {
      if (intent == null) {
        return;
      }
      String action = intent.getAction();
      if ("android.intent.action.SCREEN_ON".equals(action))
      {
        ObviLixProxy.sScreenOn = true;
        ReportDataManager.getInstance().onScreenOn();
      }
      else if ("android.intent.action.SCREEN_OFF".equals(action))
      {
        // Turning the screen off also clears presence. Only a later USER_PRESENT sets it back;
        // until then isUserPresent depends on the keyguard check.
        ObviLixProxy.sScreenOn = false;
        ObviLixProxy.sUserPresent = false;
        ReportDataManager.getInstance().onScreenOff();
      }
      else if ("android.intent.action.PACKAGE_CHANGED".equals(action)) {}
      else if ("android.intent.action.USER_PRESENT".equals(action))
      {
        ObviLixProxy.sUserPresent = true;
      }
      else if ("android.net.wifi.WIFI_STATE_CHANGED".equals(action)) {}
      else if ("android.net.wifi.STATE_CHANGE".equals(action))
      {
        // Any failure while reading the parcel extra is printed and swallowed, so it does not
        // propagate out of the receiver.
        try
        {
          // "networkInfo" is the key of the NetworkInfo extra that Android attaches to
          // android.net.wifi.STATE_CHANGE.
          NetworkInfo networkInfo = (NetworkInfo)intent.getParcelableExtra("networkInfo");
          // only wifi (1) or mobile (0, mapped to 16) connections trigger a report
          int netType = -1;
          if ((networkInfo != null) && (networkInfo.isAvailable()) && (networkInfo.isConnected()))
          {
            int type = networkInfo.getType();
            if (type == 1) {
              netType = 1;
            } else if (type == 0) {
              netType = 16;
            }
          }
          if (netType != -1) {
            ReportDataManager.getInstance().doReport();
          }
        }
        catch (Throwable e)
        {
          e.printStackTrace();
        }
      }
      else if ("android.net.wifi.RSSI_CHANGED".equals(action)) {}
    }

    /**
     * The static flag makes repeat calls no-ops.
     */
    public synchronized void register(Context context)
    {
      if (!registered)
      {
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction("android.intent.action.SCREEN_ON");
        screenFilter.addAction("android.intent.action.SCREEN_OFF");
        // The maximum priority puts this receiver first for ordered delivery of these actions.
        screenFilter.setPriority(Integer.MAX_VALUE);
        context.registerReceiver(this, screenFilter);
        IntentFilter userPresentFilter = new IntentFilter();
        userPresentFilter.addAction("android.intent.action.USER_PRESENT");
        userPresentFilter.setPriority(Integer.MAX_VALUE);
        context.registerReceiver(this, userPresentFilter);
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction("android.intent.action.PACKAGE_CHANGED");
        // PACKAGE_CHANGED intents carry a package: data URI, so the filter needs the "package"
        // scheme to match them.
        packageFilter.addDataScheme("package");
        context.registerReceiver(this, packageFilter);
        IntentFilter wifiFilter = new IntentFilter();
        wifiFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        wifiFilter.addAction("android.net.wifi.STATE_CHANGE");
        wifiFilter.addAction("android.net.wifi.RSSI_CHANGED");
        wifiFilter.setPriority(Integer.MAX_VALUE);
        context.registerReceiver(this, wifiFilter);
        // The flag is set only after all four registerReceiver calls have returned.
        registered = true;
      }
    }
  }
}
