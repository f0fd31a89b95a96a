/*
 * Drives device-info and push-status reports through the shared JceTransport service. A push on
 * command 13401 starts retrySendDeviceInfo, which polls for a device id every 3 seconds before
 * sending request 3400; only the response code is logged. sendReportInfo turns parallel lists of
 * pushes and statuses into one request 3402. When flag is set and the report fails, it hands the
 * reported ids to PushIdDao for storage. The retry counter and deviceFlag are static, so every
 * call shares them.
 */
package lanrotix;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import common.foundation.platform.app.base.context.AppContextHolder;
import app.framework.core.common.util.PushLogger;
import app.service.contract.transport.FinishListener;
import app.service.contract.transport.JceTransport;
import app.service.contract.transport.PushListener;
import app.service.contract.transport.Triple;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public class PushLeagueReporter
{

    public PushLeagueReporter()
    {
    }

    public static void registerDeviceInfoPush()
    {
        // PushMsg serves as the decode template for pushes on command 13401; the listener returns
        // null whether or not the decoded struct is a PushMsg.
        ServiceLocator.getInstance().getSharkService().registerPushListener(13401, new PushMsg(), 0, new PushListener() {

            public Triple<Long, Integer, JceStruct> onRecvPush(int i, long l, int j, JceStruct jcestruct)
            {
                PushLogger.log("PushLeagueReportUtil", (new StringBuilder()).append("registerDeviceInfoPush onRecvPush seqNo=").append(i).append("|pushId=").append(l).append("|cmdId=").append(j).toString());
                if(!(jcestruct instanceof PushMsg))
                {
                    return null;
                } else
                {
                    retrySendDeviceInfo();
                    PushLogger.log("PushLeagueReportUtil", "registerDeviceInfoPush onRecvPush success");
                    return null;
                }
            }

        }
);
    }

    /**
     * retryCount is decremented on each call and never reset: from 3 the calls leave 2, 1, 0 and
     * then -1, so the fourth call sends without a device id. Once the counter is below zero, every
     * later call sends at once.
     */
    public static void retrySendDeviceInfo()
    {
        // Waits for a device id, checking every 3s; once the retries run out it sends anyway
        try
        {
            retryCount--;
            if(retryCount < 0)
                sendDeviceInfo();
            else
            if(!TextUtils.isEmpty(ServiceLocator.getInstance().getSharkService().getDeviceId()))
                sendDeviceInfo();
            else
                (new Handler(Looper.myLooper())).postDelayed(new Runnable() {

                    public void run()
                    {
                        retrySendDeviceInfo();
                    }

                }
, 3000L);
        }
        catch(Throwable throwable) { }
    }

    /**
     * Fills the request from the application package name, the current static deviceFlag and type
     * 2. The callback only logs the transport code and, when a DeviceInfoRsp arrives, its retCode.
     */
    private static void sendDeviceInfo()
    {
        DeviceInfoReq deviceinforeq = new DeviceInfoReq();
        deviceinforeq.packageName = AppContextHolder.appContext.getPackageName();
        deviceinforeq.deviceFlag = deviceFlag;
        deviceinforeq.type = 2;
        JceTransport jcetransport = ServiceLocator.getInstance().getSharkService();
        jcetransport.sendAsync(3400, deviceinforeq, new DeviceInfoRsp(), 0, new FinishListener() {

            public void onFinish(int i, int j, int k, int l, JceStruct jcestruct)
            {
                PushLogger.log("PushLeagueReportUtil", (new StringBuilder()).append("sendDeviceInfo onFinish retCode=").append(k).append("|dataRetCode=").append(l).toString());
                if(k == 0 && (jcestruct instanceof DeviceInfoRsp))
                {
                    int retCode = ((DeviceInfoRsp)jcestruct).retCode;
                    PushLogger.log("PushLeagueReportUtil", (new StringBuilder()).append("sendDeviceInfo onFinish ret=").append(retCode).toString());
                }
            }

        }
);
    }

    /**
     * arraylist and arraylist1 are parallel: entry i's status is arraylist1[i]. Null lists, empty
     * lists or lists of unequal size send nothing.
     */
    public static void sendReportInfo(ArrayList<PushInfo> arraylist, String s, ArrayList<Integer> arraylist1, final boolean flag)
    {
        if(arraylist == null || arraylist.isEmpty() || arraylist1 == null || arraylist1.isEmpty() || arraylist.size() != arraylist1.size())
        {
            // The wording of the log message depends on flag.
            PushLogger.log("PushLeagueReportUtil", (new StringBuilder()).append(flag ? "\u6709\u6548" : "\u65e0\u6548").append("\u6570\u636e ,sendReportInfo invalid params").toString());
            return;
        }
        ReportReq reportreq = new ReportReq();
        reportreq.reportInfos = new ArrayList<ReportInfo>();
        // Gains an id only when its entry is actually added to the request, so a later save covers
        // exactly the reported pushes.
        final ArrayList cnPushIds = new ArrayList();
        for(int i = 0; i < arraylist.size(); i++)
        {
            PushInfo pushinfo = (PushInfo)arraylist.get(i);
            // A null push or a null status skips only that index, so the request can still be sent
            // with fewer entries, or none.
            if(pushinfo != null)
            {
                Integer integer = (Integer)arraylist1.get(i);
                if(integer != null)
                {
                    cnPushIds.add(Long.valueOf(pushinfo.pushId));
                    ReportInfo reportinfo = new ReportInfo();
                    reportinfo.sceneType = pushinfo.channel;
                    reportinfo.pushId = pushinfo.pushId;
                    reportinfo.reportType = 2;
                    reportinfo.sourceTag = s;
                    reportinfo.status = integer.intValue();
                    // The report time is taken per entry as the loop reaches it.
                    reportinfo.time = System.currentTimeMillis();
                    PushLogger.log("PushLeagueReportUtil", (new StringBuilder()).append("\u5373\u5c06\u4e0a\u62a5\uff0csendReportInfo push pushId = ").append(reportinfo.pushId).append("\uff0cstatus = ").append(integer).append(", time=").append(reportinfo.time).toString());
                    // Carries the push's context field into the report as is.
                    reportinfo.context = pushinfo.context;
                    reportreq.reportInfos.add(reportinfo);
                }
            }
        }

        PushLogger.log("PushLeagueReportUtil", "\u5f00\u59cb\u4e0a\u62a5 sendReportInfo");
        JceTransport jcetransport = ServiceLocator.getInstance().getSharkService();
        // Sends even when every entry was skipped and reportInfos is empty.
        jcetransport.sendAsync(3402, reportreq, new ReportRsp(), 0, new FinishListener() {

            public void onFinish(int i, int j, int k, int l, JceStruct jcestruct)
            {
                PushLogger.log("PushLeagueReportUtil", (new StringBuilder()).append("sendReportInfo onFinish retCode=").append(k).append("|dataRetCode=").append(l).toString());
                if(k == 0 && (jcestruct instanceof ReportRsp))
                {
                    int retCode = ((ReportRsp)jcestruct).retCode;
                    if(retCode == 0)
                    {
                        PushLogger.log("PushLeagueReportUtil", "\u4e0a\u62a5\u6210\u529f\uff0csendReportInfo onFinish ret= 0");
                        return;
                    }
                }
                // The report failed: remember these push ids
                if(flag)
                    PushIdDao.saveSkPushIds(AppContextHolder.appContext, cnPushIds);
            }
        }
);
    }

    /**
     * Read when sendDeviceInfo builds its request, so a change made before the send takes effect.
     */
    public static int deviceFlag = 0;
    /**
     * Shared by every retry chain and never restored, so it limits waiting for the whole process
     * lifetime.
     */
    private static int retryCount = 3;

}
