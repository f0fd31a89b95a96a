/*
 * Handles one alarm broadcast action. It records a report event, initialises ReportService, starts
 * that service with an upload extra of 2 and stores the current time in PrefStore. Intents that
 * are null, have no action or have any other action are ignored.
 */
package com.tencent.gallerymanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.gallerymanager.util.LogUtil;
import common.foundation.platform.app.base.context.AppContextHolder;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.service.ReportService;
import com.tencent.gallerymanager.analytics.report.ReportFacade;

public class AlarmReceiver extends BroadcastReceiver
{
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    if (paramIntent == null)
      return;
    String action = paramIntent.getAction();
    if (TextUtils.isEmpty(action))
      return;
    LogUtil.info("testABC", "AlarmReceiver onReceive():" + action);
    if ("com.tencent.gallerymanager.action.ALARM_NETWORK_SOFTWARE_REPORT".equals(action))
    {
      // The event is reported before the service starts, so it is counted even if the service
      // later fails.
      ReportFacade.report(80115);
      ReportService.init(paramContext);
      sendDailyReport();
    }
  }

  private void sendDailyReport()
  {
    LogUtil.info("testABC", "dataReport()");
    Intent localIntent = new Intent(AppContextHolder.context, ReportService.class);
    localIntent.putExtra("upLoadReportInService", 2);
    AppContextHolder.context.startService(localIntent);
    // The timestamp is saved right after startService returns, not when the service finishes its
    // upload.
    PrefStore.getInstance().putLong("S_U_A_L", System.currentTimeMillis());
  }
}
