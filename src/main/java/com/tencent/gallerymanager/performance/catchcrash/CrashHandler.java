/*
 * Catches crashes on threads with no handler of their own: the single instance, created at class
 * initialization, sets itself as the default uncaught-exception handler and, on each crash, shows
 * a model of it in a detail activity, then kills the process.
 */
package com.tencent.gallerymanager.performance.catchcrash;

import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.tencent.gallerymanager.R;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
  public static int theme = R.style.SpiderManTheme_Light;
  
  private static CrashHandler instance = new CrashHandler();
  
  private static Context context;
  
  private CrashHandler() {
    Thread.setDefaultUncaughtExceptionHandler(this);
  }
  
  private void startDetailActivity(CrashModel paramCrashModel) {
    Intent intent = new Intent(context, CrashInfoDetailActivity.class);
    intent.putExtra("crash_model", paramCrashModel);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }
  
  /**
   * Call this before any crash: startDetailActivity needs the stored context, and each call
   * replaces it.
   */
  public static CrashHandler getInstance(Context paramContext) {
    context = paramContext;
    return instance;
  }
  
  @Override
  public void uncaughtException(Thread paramThread, Throwable paramThrowable) {
    startDetailActivity(CrashInfoCollector.buildCrashModel(paramThread, paramThrowable));
    Process.killProcess(Process.myPid());
  }
}
