/*
 * Fetches the user's face cluster heads from the server and converts them to FaceClusterHead rows
 * for a single FaceClusterCallback. requestClusterInfo stores the callback, sends the request with
 * the update time from FaceClusterManager.getFaceCount, and marks the object busy. onFinish checks
 * the command id and transport code, passes the response to processResult, then clears the
 * callback and busy flag. processResult turns server return codes and the finished and total
 * counts into callback codes 0, 1, 2, -1 and -2.
 */
package com.tencent.gallerymanager.ui.main.cloudspace.facecluster;

import FENRENIA.ClusterHeadInfo;
import FENRENIA.GetUserClusterInfoReq;
import FENRENIA.GetUserClusterInfoResp;
import FENRENIA.HeadInfo;

import BELVELIA.MobileInfo;

import com.qq.taf.jce.JceStruct;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.net.http.ResponseCallback;
import com.tencent.gallerymanager.net.http.SharkNetworkManager;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;

import java.util.ArrayList;

/**
 * 人脸分组相关 request
 */

public class FaceClusterRequest implements ResponseCallback {
    private final SharkNetworkManager netSender = SharkNetworkManager.getInstance();
    private int cmdIdPrimary = 7574;
    private int cmdIdSecondary = 17574;
    private FaceClusterCallback callback;
    /**
     * Set after a send and cleared in onFinish; while it is set, later requestClusterInfo calls
     * are dropped without calling their callback.
     */
    private boolean requesting = false;

    /**
     * Returns null when the entry or its head is missing. Every head gets the response's update
     * time, and the head's source sha becomes photoSha.
     */
    private FaceClusterHead convertHead(ClusterHeadInfo dataInfo, int updateTime) {
        if (null == dataInfo || null == dataInfo.head) {
            return null;
        }
        HeadInfo headInfo = dataInfo.head;
        FaceClusterHead head = new FaceClusterHead();
        head.clusterId = dataInfo.id;
        head.headSha = headInfo.headSha;
        head.date = headInfo.date;
        head.headUrl = headInfo.url;
        head.photoSha = headInfo.srcSha;
        head.updateTime = updateTime;
        head.name = headInfo.name;
        head.relation = headInfo.relationType;
        return head;
    }

    /**
     * A missing or wrong-type payload gives -1, retCode 15 gives 1, retCode 14 gives -2, and any
     * other nonzero code gives -1. With retCode 0, an empty list gives 2 if finishNum is below
     * totalNum and otherwise 0 with an empty list. A non-empty list gives 0 with the converted
     * heads.
     */
    private void processResult(JceStruct data) {
        if (null == data || !(data instanceof GetUserClusterInfoResp)) {
            if (null != callback) {
                callback.onRequestFinish(-1, null);
            }
            return;
        }

        GetUserClusterInfoResp result = (GetUserClusterInfoResp) data;
        if (result.retCode != 0) {
            if (result.retCode == 15) {
                if (null != callback) {
                    callback.onRequestFinish(1, null);
                }
                return;
            }

            if (result.retCode == 14) {
                if (null != callback) {
                    callback.onRequestFinish(-2, null);
                }
                return;
            }

            String errMsg = "[processResult] resp return error, code:" + result.retCode;
            if (null != callback) {
                callback.onRequestFinish(-1, null);
            }
            return;
        }

        ArrayList<ClusterHeadInfo> dataList = result.list;
        int toTalCount = result.totalNum;
        int finishCount = result.finishNum;
        int updateTime = result.updateTime;
        String outputMsg1 = "[processResult] totalNum:" + toTalCount;
        String outputMsg2 = "[processResult] finishNum:" + finishCount;
        String outputMsg3 = "[processResult] updateTime:" + updateTime;
        String outputMsg4 = "[processResult] header info list size:" + ((null == dataList) ? 0 : dataList.size());

        // Reports one of two items depending on whether finishNum reaches totalNum; e.g. 3
        // finished of 5 reports 81991.
        if (finishCount < toTalCount) {

            // 上报结果加载不完整
            ReportFacade.addItem(81991);
        } else {
            ReportFacade.addItem(81992);
        }

        if (null == dataList || dataList.isEmpty()) {
            if (finishCount < toTalCount) {
                if (null != callback) {
                    callback.onRequestFinish(2, null);
                    return;
                }
            } else {
                // A complete but empty result also reports 81993.
                ReportFacade.addItem(81993);
                ArrayList<FaceClusterHead> emptyList = new ArrayList<>();
                if (null != callback) {
                    callback.onRequestFinish(0, emptyList);
                    return;
                }
            }
        }

        // Null entries and entries without head info are skipped, so heads may be shorter than the
        // server list.
        ArrayList<FaceClusterHead> heads = new ArrayList<>(dataList.size());
        for (ClusterHeadInfo headInfo : dataList) {
            if (null == headInfo) {
                continue;
            }
            FaceClusterHead head = convertHead(headInfo, updateTime);
            if (null == head) {
                continue;
            }
            heads.add(head);
        }
        if (null != callback) {
            callback.onRequestFinish(0, heads);
        }
    }

    /**
     * If a request is already in flight on this object, returns without sending and without
     * calling cb.
     */
    public void requestClusterInfo(FaceClusterCallback cb) {
        if (requesting) {
            return;
        }
        callback = cb;

        MobileInfo mobileInfo = DeviceInfoUtil.getMobileInfo(SharkNetworkManager.getInstance().getGuid());

        // The stored maximum update time from the database goes into the request.
        int updateTime = FaceClusterManager.getInstance().getFaceCount();
        String msg = "updateTime:" + updateTime;
        GetUserClusterInfoReq request = new GetUserClusterInfoReq(mobileInfo, updateTime);

        netSender.sendRequest(
                cmdIdPrimary,
                0,
                request,
                new GetUserClusterInfoResp(),
                this);
        requesting = true;
    }

    /**
     * Accepts either command id. Any other id or a nonzero transport retCode reports -1.
     * dataRetCode is not checked, so the payload decides the outcome.
     */
    @Override
    public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, JceStruct data) {
        String logStr = "[onFinish] sendSharkData notify seqNo = " + seqNo + " , cmdId = " + cmdId + " , retCode = "
                + retCode + " , dataRetCode = " + dataRetCode;
        if ((cmdId != cmdIdPrimary && cmdId != cmdIdSecondary) || retCode != 0) {
            if (null != callback) {
                callback.onRequestFinish(-1, null);
            }
            callback = null;
            requesting = false;
            return;
        }

        // Handling and the reset of callback and busy flag run under the shared network manager's
        // lock.
        synchronized (netSender) {
            processResult(data);
            callback = null;
            requesting = false;
        }
    }
}
