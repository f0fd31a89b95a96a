/*
 * Sends a person's name, head image URL and relation for a head id to the server, and reports 0 or
 * -1 to a callback with the same params. Only one request runs at a time: calls are dropped while
 * one is pending or when params is null. The command id is fixed at 7608, and replies are accepted
 * for 7608 or 17608. onFinish checks the transport code, processResult checks the response code,
 * and every path through onFinish ends by clearing the callback, params and busy flag.
 */
package com.tencent.gallerymanager.ui.main.cloudspace.facecluster;

import FENRENIA.SetHeadNameAndRelationReq;
import FENRENIA.SetHeadNameAndRelationResp;

import BELVELIA.MobileInfo;

import com.qq.taf.jce.JceStruct;
import com.tencent.gallerymanager.net.http.ResponseCallback;
import com.tencent.gallerymanager.net.http.SharkNetworkManager;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;

public class SetHeadNameRelationSender implements ResponseCallback {
    private FaceClusterCallback callback;
    private SharkNetworkManager netClient;
    /**
     * Holds the params of the request in flight so notifyResult can return them with the result.
     * It becomes null once onFinish completes.
     */
    public HeadNameRelationParams params;
    private boolean requesting;

    public SetHeadNameRelationSender() {
        this.netClient = SharkNetworkManager.getInstance();
        this.requesting = false;
    }

    private void processResult(JceStruct resp) {
        if (resp != null && resp instanceof SetHeadNameAndRelationResp) {
            SetHeadNameAndRelationResp rsp = (SetHeadNameAndRelationResp) resp;
            if (rsp == null) {
                notifyResult(-1);
                return;
            }
            if (rsp.retcode != 0) {
                String msg = "[processResult] resp return error, code:" + rsp.retcode;
                notifyResult(-1);
                return;
            }

            notifyResult(0);
            return;
        }

        notifyResult(-1);
    }

    private void notifyResult(int code) {
        if (callback != null) {
            callback.onRequestFinish(code, params);
        }
    }

    /**
     * Only null params are rejected. The name and URL are sent as given, and clusterId is not
     * sent.
     */
    public void sendRequest(HeadNameRelationParams params, FaceClusterCallback callback) {
        if (requesting) return;

        if (params == null) return;
        this.params = params;
        this.callback = callback;

        MobileInfo sendprobe = DeviceInfoUtil.buildMobileInfo(SharkNetworkManager.getInstance().getGuid());
        SetHeadNameAndRelationReq req = new SetHeadNameAndRelationReq(sendprobe, this.params.headId,
                this.params.name, this.params.headUrl, this.params.relation);
        SetHeadNameAndRelationResp resp = new SetHeadNameAndRelationResp();
        netClient.sendRequest(7608, 0, req, resp, this);

        requesting = true;
    }

    @Override
    public void onFinish(
            int seqNo, int seviceCmdId, int retCode, int dataRetCode, JceStruct inJceRequest) {
        String message = "[onFinish] sendSharkData notify seqNo = " + seqNo + " , cmdId = " + seviceCmdId + " , retCode = " + retCode + " , dataRetCode = " + dataRetCode;

        // A reply for another command clears the state without notifying.
        if (seviceCmdId != 7608
                && seviceCmdId != 17608) {
            this.callback = null;
            this.requesting = false;
            this.params = null;
            return;
        }

        if (retCode != 0) {
            String msg = "[onFinish] return error, retCode:" + retCode;
            notifyResult(-1);
            this.callback = null;
            this.requesting = false;
            this.params = null;
            return;
        }

        // The callback runs before params is cleared, so it still receives them. Processing and
        // the reset run while holding the network manager's monitor.
        synchronized (this.netClient) {
            processResult(inJceRequest);
            this.callback = null;
            this.requesting = false;
            this.params = null;
        }
    }

    public static class HeadNameRelationParams {
        public String headUrl; 	///< 头像
        public String name;   ///< 人名
        public int relation; ///< 关系
        public int headId;  ///< 人ID
        public int clusterId; ///< cluster the person is shown as; not sent, for the result event's receiver
    }
}
