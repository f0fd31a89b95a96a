/*
 * Reacts to the system date-change broadcast. It records a report event, initialises
 * ReportService, starts the service with an upload extra of 1 (AlarmReceiver passes 2) and then
 * tells StatManager that the date changed. A null intent or action is logged and ignored, and
 * other actions do nothing.
 */
package com.tencent.gallerymanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.gallerymanager.util.LogUtil;
import common.foundation.platform.app.base.context.AppContextHolder;
import com.tencent.gallerymanager.service.ReportService;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.stat.StatManager;

public class DateChangeReceiver extends BroadcastReceiver
{
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    if (paramIntent == null)
    {
      LogUtil.warn("DateChangeReceiver", "onReceive() intent null");
      return;
    }
    String action = paramIntent.getAction();
    if (action == null)
    {
      LogUtil.warn("DateChangeReceiver", "onReceive() action null");
      return;
    }
    if (action.equals("android.intent.action.DATE_CHANGED"))
    {
      LogUtil.info("testABC", "DateChangeReceiver do report");
      ReportFacade.report(80116);
      ReportService.init(paramContext);
      // The service is started through the holder's application context rather than the receiver's
      // context argument, although ReportService.init receives the argument.
      Intent localIntent = new Intent(AppContextHolder.context, ReportService.class);
      localIntent.putExtra("upLoadReportInService", 1);
      AppContextHolder.context.startService(localIntent);
      StatManager.getInstance().onDateChanged();
    }
  }
}
