package com.tencent.gallerymanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.base.utils.log.LogUtil;
import com.tencent.foundation.app.core.context.AppContext;
import com.tencent.gallerymanager.config.AppConfig;
import com.tencent.gallerymanager.service.ReportService;
import com.tencent.gallerymanager.stat.DataReporter;

public class AlarmReceiver extends BroadcastReceiver
{
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    if (paramIntent == null)
      return;
    String str = paramIntent.getAction();
    // An intent with a null or empty action is ignored.
    if (TextUtils.isEmpty(str))
      return;
    LogUtil.info("testABC", "AlarmReceiver onReceive():" + str);
    // Only this action triggers work; any other action is only logged.
    if ("com.tencent.gallerymanager.action.ALARM_NETWORK_SOFTWARE_REPORT".equals(str))
    {
      DataReporter.report(80115);
      ReportService.init(paramContext);
      sendDailyReport();
    }
  }

  private void sendDailyReport()
  {
    LogUtil.info("testABC", "dataReport()");
    Intent localIntent = new Intent(AppContext.context, ReportService.class);
    // This path passes 2; DateChangeReceiver passes 1 for the same extra.
    localIntent.putExtra("upLoadReportInService", 2);
    AppContext.context.startService(localIntent);
    // The timestamp is saved as soon as the service start is requested, not when the report
    // finishes.
    AppConfig.getInstance().putLong("S_U_A_L", System.currentTimeMillis());
  }
}
