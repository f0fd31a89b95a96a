/*
 * Opens the target of a clicked notification: the app's launch screen, an intent URI limited to
 * this app, or a web URL. It builds at most one Intent from the jump type and parameter, then
 * starts it, and the boolean result becomes the status that PushReporter sends.
 */
package com.tencent.tmf.push.impl;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.tmf.push.api.PushCenter;

import java.net.URISyntaxException;
import java.util.List;

public class PushActionLauncher {

  /**
   * @return LAUNCHER 参数不符、intent 不属于本应用或启动失败时返回 false
   */
  public static boolean launchJump(Context context, int action, String params) {
    // Starts as true, so empty params or an unknown action return true without starting anything;
    // a null launch intent or URL intent also returns true.
    boolean rs = true;
    Intent intent = null;
    if (!TextUtils.isEmpty(params)) {
      // 1: 启动页；3: intent URI；2: 网页链接
      if (action == 1) {
        if (ManuPushManager.LAUNCHER.equals(params)) {
          String packageName = context.getPackageName();
          PackageManager pm = context.getPackageManager();
          intent = pm.getLaunchIntentForPackage(packageName);
        } else {
          rs = false;
        }
      } else if (action == 3) {
        try {
          intent = Intent.parseUri(params, Intent.URI_INTENT_SCHEME);
          // Pinning the package and then checking with canResolveInApp keeps URI intents from
          // opening activities of other apps; an intent that does not resolve is dropped and
          // reported as false.
          intent.setPackage(context.getPackageName());
          // 过滤非本app内的intent
          rs = PushActionLauncher.canResolveInApp(context, intent);
          if(!rs){
            intent = null;
          }
        } catch (URISyntaxException e) {
          rs = false;
        }
      } else if (action == 2) {
        // A registered opener may supply its own intent; otherwise the URL goes into an
        // ACTION_VIEW intent.
        if (PushCenter.getOpenUrlImpl() != null) {
          intent = PushCenter.getOpenUrlImpl().getIntent2OpenUrl(context, params);
        } else {
          Uri uri = Uri.parse(params);
          intent = new Intent("android.intent.action.VIEW", uri);
        }
      }
    }

    if (intent != null) {
      // An intent with no flags gets FLAG_ACTIVITY_NEW_TASK, which starting an activity from a
      // non-activity context requires; intents that already carry flags keep them.
      if (0 == intent.getFlags()) {
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }
      intent.putExtra("source", "tmfpush");
      try {
        context.startActivity(intent);
      } catch (ActivityNotFoundException e) {
        rs = false;
      }
    }
    return rs;
  }

  /**
   * Returns true at the first resolved activity that belongs to this package, skipping entries
   * without activity info; any thrown error yields false.
   */
  private static boolean canResolveInApp(Context context, Intent intent){
    try {
      boolean isInApp = false;
      PackageManager pm = context.getPackageManager();
      List<ResolveInfo> infoList = pm.queryIntentActivities(intent, 0);
      if (infoList != null && infoList.size() > 0) {
        for (int i = 0; i < infoList.size(); i++) {
          if (infoList.get(i).activityInfo == null) {
            continue;
          }

          if (!context.getPackageName().equals(infoList.get(i).activityInfo.applicationInfo.packageName)) {
            continue;
          }

          isInApp = true;
          break;
        }
      }
      return isInApp;
    } catch (Throwable e){
      return false;
    }
  }
}
