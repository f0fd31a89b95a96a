/*
 * Sends story operation events to the backend without blocking the caller. Each public method
 * queues a task on the shared legacy pool; the task builds a StoryOperationReportReq holding
 * device info derived from the network GUID and one or two StoryOperationItem entries, then sends
 * it through SharkSender under command 7616. Items differ only in album, template and type
 * identifiers, and eventType is 0 in every item. Nothing about the outcome reaches the caller; the
 * response is checked only for null.
 */
package com.tencent.gallerymanager.ui.main.moment.report;

import BELVELIA.StoryOperationItem;
import BELVELIA.StoryOperationReportReq;
import BELVELIA.StoryOperationReportResp;

import com.tencent.gallerymanager.backup.request.SharkSender;
import com.tencent.gallerymanager.net.http.SharkNetworkManager;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.util.ArrayList;

/**
 * Story 上报
 */
public class StoryReport {

    /**
     * Returns at once; the arguments are captured by the lambda and the request is built and sent
     * on a pool thread, so no failure surfaces here.
     */
    public static void reportOperation(int typeId, int entry, int albumId, String ext) {
        ThreadPoolManager.getInstance().submitLegacyCommon(() -> sendReport(typeId, entry, albumId, ext));
    }

    /**
     * Album-scoped report: albumId carries the album and templateId is left as an empty string.
     */
    private static void sendReport(int typeId, int entry, int albumId, String ext) {
        StoryOperationReportReq req = new StoryOperationReportReq();
        // Device info is rebuilt from the current GUID on every report rather than kept between
        // calls.
        req.mobileInfo = DeviceInfoUtil.getMobileInfo(SharkNetworkManager.getInstance().getGuid());
        // A fresh list is created for each request and carries a single item in this method.
        req.opList = new ArrayList<>();
        StoryOperationItem item = new StoryOperationItem();
        item.albumId = albumId;
        item.eventType = 0;
        item.ext = ext;
        item.templateId = "";
        item.typeId = typeId;
        item.scene = entry;
        req.opList.add(item);

        // sendData runs on the pool thread, and the response is used only when non-null.
        StoryOperationReportResp resp = (StoryOperationReportResp) SharkSender.sendData(7616, req, new StoryOperationReportResp());
        if (resp != null) {
            String msg = "resp code is " + resp.retcode;
        }
    }

    /**
     * Template-scoped counterpart of reportOperation; it also returns immediately.
     */
    public static void reportTemplateOperation(int typeId, int entry, int templateId, String ext) {
        ThreadPoolManager.getInstance().submitLegacyCommon(() -> sendTemplateReport(typeId, entry, templateId, ext));
    }

    private static void sendTemplateReport(int typeId, int entry, int templateId, String ext) {
        StoryOperationReportReq req = new StoryOperationReportReq();
        req.mobileInfo = DeviceInfoUtil.getMobileInfo(SharkNetworkManager.getInstance().getGuid());
        req.opList = new ArrayList<>();
        StoryOperationItem item = new StoryOperationItem();
        // albumId is fixed at 0 and the numeric template id travels as its decimal string, e.g.
        // 305 becomes "305".
        item.albumId = 0;
        item.eventType = 0;
        item.ext = ext;
        item.templateId = templateId + "";
        item.typeId = typeId;
        item.scene = entry;
        req.opList.add(item);

        StoryOperationReportResp resp = (StoryOperationReportResp) SharkSender.sendData(7616, req, new StoryOperationReportResp());
        if (resp != null) {
            String msg = "resp code is " + resp.retcode;
        }
    }

    /**
     * Sends two items in one request, type 20 followed by type 13, sharing the same scene,
     * template and ext; a single sendData call carries both.
     */
    public static void reportType20And13(int entry, int templateId, String ext) {
        ThreadPoolManager.getInstance().submitLegacyCommon(() -> {
            StoryOperationReportReq req = new StoryOperationReportReq();
            req.mobileInfo = DeviceInfoUtil.getMobileInfo(SharkNetworkManager.getInstance().getGuid());
            req.opList = new ArrayList<>();
            StoryOperationItem item = new StoryOperationItem();
            item.albumId = 0;
            item.eventType = 0;
            item.ext = ext;
            item.templateId = templateId + "";
            item.typeId = 20;
            item.scene = entry;
            req.opList.add(item);

            // The second item copies every field of the first except typeId.
            StoryOperationItem item2 = new StoryOperationItem();
            item2.albumId = 0;
            item2.eventType = 0;
            item2.ext = ext;
            item2.templateId = templateId + "";
            item2.typeId = 13;
            item2.scene = entry;
            req.opList.add(item2);

            StoryOperationReportResp resp = (StoryOperationReportResp) SharkSender.sendData(7616, req, new StoryOperationReportResp());
            if (resp != null) {
                String msg = "resp code is " + resp.retcode;
            }
        });
    }

    /**
     * Same shape as reportType20And13, with the pair 21 then 14.
     */
    public static void reportType21And14(int entry, int templateId, String ext) {
        ThreadPoolManager.getInstance().submitLegacyCommon(() -> {
            StoryOperationReportReq req = new StoryOperationReportReq();
            req.mobileInfo = DeviceInfoUtil.getMobileInfo(SharkNetworkManager.getInstance().getGuid());
            req.opList = new ArrayList<>();
            StoryOperationItem item = new StoryOperationItem();
            item.albumId = 0;
            item.eventType = 0;
            item.ext = ext;
            item.templateId = templateId + "";
            item.typeId = 21;
            item.scene = entry;
            req.opList.add(item);

            StoryOperationItem item2 = new StoryOperationItem();
            item2.albumId = 0;
            item2.eventType = 0;
            item2.ext = ext;
            item2.templateId = templateId + "";
            item2.typeId = 14;
            item2.scene = entry;
            req.opList.add(item2);

            StoryOperationReportResp resp = (StoryOperationReportResp) SharkSender.sendData(7616, req, new StoryOperationReportResp());
            if (resp != null) {
                String msg = "resp code is " + resp.retcode;
            }
        });
    }

    /**
     * Same shape again, with the pair 22 then 15.
     */
    public static void reportType22And15(int entry, int templateId, String ext) {
        ThreadPoolManager.getInstance().submitLegacyCommon(() -> {
            StoryOperationReportReq req = new StoryOperationReportReq();
            req.mobileInfo = DeviceInfoUtil.getMobileInfo(SharkNetworkManager.getInstance().getGuid());
            req.opList = new ArrayList<>();
            StoryOperationItem item = new StoryOperationItem();
            item.albumId = 0;
            item.eventType = 0;
            item.ext = ext;
            item.templateId = templateId + "";
            item.typeId = 22;
            item.scene = entry;
            req.opList.add(item);

            StoryOperationItem item2 = new StoryOperationItem();
            item2.albumId = 0;
            item2.eventType = 0;
            item2.ext = ext;
            item2.templateId = templateId + "";
            item2.typeId = 15;
            item2.scene = entry;
            req.opList.add(item2);

            StoryOperationReportResp resp = (StoryOperationReportResp) SharkSender.sendData(7616, req, new StoryOperationReportResp());
            if (resp != null) {
                String msg = "resp code is " + resp.retcode;
            }
        });
    }

    /**
     * Same shape with the pair 23 then 16; in every paired method the list puts the higher type
     * first.
     */
    public static void reportType23And16(int entry, int templateId, String ext) {
        ThreadPoolManager.getInstance().submitLegacyCommon(() -> {
            StoryOperationReportReq req = new StoryOperationReportReq();
            req.mobileInfo = DeviceInfoUtil.getMobileInfo(SharkNetworkManager.getInstance().getGuid());
            req.opList = new ArrayList<>();
            StoryOperationItem item = new StoryOperationItem();
            item.albumId = 0;
            item.eventType = 0;
            item.ext = ext;
            item.templateId = templateId + "";
            item.typeId = 23;
            item.scene = entry;
            req.opList.add(item);

            StoryOperationItem item2 = new StoryOperationItem();
            item2.albumId = 0;
            item2.eventType = 0;
            item2.ext = ext;
            item2.templateId = templateId + "";
            item2.typeId = 16;
            item2.scene = entry;
            req.opList.add(item2);

            StoryOperationReportResp resp = (StoryOperationReportResp) SharkSender.sendData(7616, req, new StoryOperationReportResp());
            if (resp != null) {
                String msg = "resp code is " + resp.retcode;
            }
        });
    }
}
