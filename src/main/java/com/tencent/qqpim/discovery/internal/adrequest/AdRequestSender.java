/*
 * Builds the wire requests for fetching secure ads and for reporting ad events, and hands each one
 * to the JceTransport service through sendRequest. sendRequest collapses the transport and data
 * return codes into 0, 1 or 2 before it calls the caller's ResponseCallback. Ad fetches use
 * command 4004 with the caller's timeout, while event reports (4003) and SDK-side reports (4005)
 * pass -1 as the timeout. reportAdStep and reportBatch record the URLs or entries with
 * ReportRecorder as soon as the send call returns, whatever the response turns out to be.
 */
package com.tencent.qqpim.discovery.internal.adrequest;

import app.service.ServiceManager;
import app.service.contract.transport.FinishListener;
import app.service.contract.transport.JceTransport;
import com.qq.taf.jce.JceStruct;
import com.tencent.qqpim.discovery.AdRequestData;
import com.tencent.qqpim.discovery.DiscoverySdk;
import com.tencent.qqpim.discovery.ResponseCallback;
import com.tencent.qqpim.discovery.ad.AdInfo;
import com.tencent.qqpim.discovery.internal.model.AdReportEntry;
import com.tencent.qqpim.discovery.internal.model.ClickDataModel;
import com.tencent.qqpim.discovery.internal.protocol.AdReportItem;
import com.tencent.qqpim.discovery.internal.protocol.AdvPositonReq;
import com.tencent.qqpim.discovery.internal.protocol.CSAdReport;
import com.tencent.qqpim.discovery.internal.protocol.CSGDTSDKAdReport;
import com.tencent.qqpim.discovery.internal.protocol.CSGetSecureAdvertise;
import com.tencent.qqpim.discovery.internal.protocol.ExternalEventTrackingUrl;
import com.tencent.qqpim.discovery.internal.protocol.GDTSDKReportItem;
import com.tencent.qqpim.discovery.internal.protocol.SCAdReport;
import com.tencent.qqpim.discovery.internal.protocol.SCGDTSDKAdReport;
import com.tencent.qqpim.discovery.internal.protocol.SCGetSecureAdvertise;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdRequestSender
{
    /**
     * Data Access Interface
     * 用于发送加密广告请求
     */
    public static void requestAds(
            final List<AdRequestData> positions, final ResponseCallback callback, long timeoutMillis)
    {
        // Creates one AdvPositonReq per requested position, in input order. An empty positions
        // list still sends a request, with no positions in it.
        ArrayList<AdvPositonReq> vecAdvPositonReq = new ArrayList<AdvPositonReq>();
        for (AdRequestData data : positions)
        {
            AdvPositonReq req = new AdvPositonReq();
            req.advNum = data.count;
            req.positionId = data.adId;
            req.vecPositionFormatTypes = data.styles;
            // Each position gets its own additionalParam map keyed by numeric parameter codes.
            // Every value is sent as text, and numbers become strings by having an empty string
            // appended.
            req.additionalParam = new HashMap<Integer, String>();
            req.additionalParam.put(100002, DiscoverySdk.getInstance().getSubProductId() + "");
            req.additionalParam.put(100004, AdUtils.getParam100004() + "");
            req.additionalParam.put(100005, AdUtils.getParam100005() + "");
            req.additionalParam.put(100006, data.param100006 + "");
            req.additionalParam.put(100007, data.param100007 + "");
            // A user agent supplied by the caller takes priority. Otherwise the cached value from
            // UserAgent is used, and that value stays null until UserAgent.initUserAgent has run.
            req.additionalParam.put(100003, (null != data.userAgent ? data.userAgent : UserAgent.getUserAgent()));
            vecAdvPositonReq.add(req);
        }

        CSGetSecureAdvertise csGetSecureAdvertise = new CSGetSecureAdvertise();
        csGetSecureAdvertise.vecAdvPositionReq = vecAdvPositonReq;
        csGetSecureAdvertise.isAdvance = true;
        csGetSecureAdvertise.isSupportDeepLink = true;
        // Command 4004 is sent with a fresh SCGetSecureAdvertise as the response object, and the
        // caller's timeout is passed through unchanged.
        sendRequest(4004, csGetSecureAdvertise, new SCGetSecureAdvertise(), callback, timeoutMillis);
    }

    /**
     * Data Access Interface
     * 用于上报单个link的事件
     * @param adInfo        广告信息
     * @param reportType    上报事件类型
     * @param clickInfo     点击信息
     */
    public static void reportAdStep(AdInfo adInfo, int reportType, ClickDataModel clickInfo)
    {
        ArrayList<String> urls = null;
        // Phases 5, 6 and 7 send the ad's stored URL lists exactly as they are. Phase 4 is the
        // only phase whose URLs are filled with click data. Any other reportType, or phase 4 with
        // null phase4Urls, returns without sending or recording anything.
        if (reportType == 5) {
            urls = adInfo.phase5Urls;
        } else if (reportType == 6) {
            urls = adInfo.phase6Urls;
        } else if (reportType == 7) {
            urls = adInfo.phase7Urls;
        } else {
            if (reportType != 4 || null == adInfo.phase4Urls) {
                return;
            }
            // A new list is built here, so the ad's own phase4Urls keep their unfilled form.
            urls = new ArrayList<String>();
            for (String url : adInfo.phase4Urls) {
                url = AdReportEntry.fillUrl(url, clickInfo);
                urls.add(url);
            }
        }
        AdReportItem reportItem = new AdReportItem();
        reportItem.reportUrls = new ExternalEventTrackingUrl();
        reportItem.reportUrls.urls = urls;
        reportItem.phase = reportType;
        reportItem.context = adInfo.context;
        // The timestamp is in seconds, the same unit used for ad expire times.
        reportItem.timeStamp = System.currentTimeMillis() / 1000;
        reportItem.positionId = adInfo.positionId;

        ArrayList<AdReportItem> reportItems = new ArrayList<AdReportItem>();
        reportItems.add(reportItem);			
        // The single-item report is sent with a callback that only logs the combined return code,
        // so the caller never sees the outcome.
        sendAdReports(reportItems, new ResponseCallback() {
				@Override
                public void onResponse(int errCode, JceStruct sc) {
                    Logger.debug("sendAdReport", "outer interrface : " + errCode);
                }
            });
        // The URLs are recorded under the same reportType after the send call returns, whatever
        // the later response.
        ReportRecorder.recordUrls(urls, reportType);
    }

    /**
     * Data Access Interface
     * 批量上报
     */
    public static void reportBatch(ArrayList<AdReportEntry> items, ResponseCallback callback)
    {
        ArrayList<AdReportItem> vecAdReportItem = new ArrayList<>();
        // Type 0 entries are always sent. Other types are dropped when reportUrls or its url list
        // is null, but recordEntries below still receives the full, unfiltered list.
        for(AdReportEntry item: items){
            if(item.type == 0){
                vecAdReportItem.add(item.reportItem);
            } else {
                // 非0类型需要判断URL地址列表是否为空
                if(item.reportItem.reportUrls != null && item.reportItem.reportUrls.urls != null){
                    vecAdReportItem.add(item.reportItem);
                }
            }
        }
        sendAdReports(vecAdReportItem, callback);
        ReportRecorder.recordEntries(items);
    }

    public static void sendAdReports(ArrayList<AdReportItem> vecAdReportItem, ResponseCallback callback)
    {
        CSAdReport csAdReport = new CSAdReport();
        csAdReport.vecAdReportItem = vecAdReportItem;
        
        SCAdReport scAdReport = new SCAdReport();
        // Logs each item's position, phase and context length, using -1 for a null context so it
        // stands apart from an empty one.
        for(AdReportItem i: vecAdReportItem){
            int contextLen = -1;
            if(null != i.context){
                contextLen = i.context.length;
            }
            Logger.info("sendAdReportData : positionId : " + i.positionId + " , phase : " + i.phase + " context.length : " + contextLen);
        }

        // Reports use command 4003 and pass -1 as the timeout rather than a caller value.
        sendRequest(4003, csAdReport, scAdReport, callback, -1);
    }

    public static void reportGdtItem(GDTSDKReportItem item)
    {
        ArrayList<GDTSDKReportItem> vec = new ArrayList<GDTSDKReportItem>();
        // The sub product id is written into the caller's own item before the item is wrapped in a
        // one-element list, so the object passed in is modified.
        item.subProductId = DiscoverySdk.getInstance().getSubProductId();
        vec.add(item);
        Logger.debug("sendADGDTReport", item.toString());
        Logger.info("sendADGDTReport  state:" + item.reportState + " ,type : " + item.sdkType);

        CSGDTSDKAdReport csGetSecureAdvertise = new CSGDTSDKAdReport();
        csGetSecureAdvertise.vecAdItem = vec;

        // Command 4005 is sent with a callback that only logs the combined code.
        sendRequest(4005, csGetSecureAdvertise, new SCGDTSDKAdReport(), new ResponseCallback() {
			@Override
            public void onResponse(int errCode, JceStruct sc) {
                Logger.debug("sendADGDTReport", "errorcode : " + errCode);
            }
        }, -1);
    }

    private static void sendRequest(
            int cmdID, JceStruct outParam, final JceStruct inParam, final ResponseCallback callback, long timeoutMillis)
    {
        // The listener logs every finish and adds an info log when either code is nonzero. It then
        // calls the callback on success and failure alike, with sharkInfo as the response struct.
        FinishListener listener = new FinishListener()
        {
            @Override
            public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, JceStruct sharkInfo)
            {
                Logger.debug("sharkInfo", "seqNo : " + seqNo + " , cmdID : " + cmdId + " , retCode : " + retCode + " ,dataRetCode : " + dataRetCode);
                if (retCode != 0 || dataRetCode != 0)
                {
                    Logger.info("网络错误 ,retCode : " + retCode + " ,dataRetCode : " + dataRetCode + " ,id : " + cmdId);
                }
                callback.onResponse(combineRetCodes(retCode, dataRetCode), sharkInfo);
            }

        };

        // The transport is fetched from ServiceManager on every send instead of being cached.
        JceTransport jceTransport = ServiceManager.getService(JceTransport.class);
        jceTransport.sendAsyncWithTimeout(cmdID, outParam, inParam, 0, listener, timeoutMillis);
    }

    /**
     * 合并retCode和dataRetCode
     * @param retCode retCode错误码
     * @param dataRetCode dataRetCode错误码
     * @return 合并后的错误码
     */
    private static int combineRetCodes(int retCode, int dataRetCode)
    {
        // A transport failure takes precedence. retCode 3 with dataRetCode 5 yields 1, retCode 0
        // with dataRetCode 5 yields 2, and only two zeros yield 0, so the raw codes never reach
        // the callback.
        if (retCode != 0)
        {
            return 1;
        }
        else if (dataRetCode != 0)
        {
            return 2;
        }
        else
        {
            return 0;
        }
    }
}
