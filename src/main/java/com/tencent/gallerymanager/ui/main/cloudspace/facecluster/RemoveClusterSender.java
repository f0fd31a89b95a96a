/*
 * Sends one request to remove a list of face ids from a cluster and reports 0 or -1 to a callback,
 * along with the same params. sendRequest ignores calls while a request is outstanding or when
 * there are no face ids. Otherwise it stores the callback and params and sends through the shared
 * network manager, with this object as the response handler. onFinish checks the command id,
 * transport code and response code, notifies, then clears the callback, params and busy flag so a
 * new request can start.
 */
package com.tencent.gallerymanager.ui.main.cloudspace.facecluster;

import FENRENIA.RemoveClusterResultReq;
import FENRENIA.RemoveClusterResultResp;

import BELVELIA.MobileInfo;

import com.qq.taf.jce.JceStruct;
import com.tencent.gallerymanager.net.http.ResponseCallback;
import com.tencent.gallerymanager.net.http.SharkNetworkManager;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;

import java.util.ArrayList;

public class RemoveClusterSender implements ResponseCallback {
    private FaceClusterCallback callback;
    private final SharkNetworkManager netClient;

    /**
     * Replies are matched against this id or respCmdId.
     */
    private int cmdId = 7576; // 发送的cmdId
    private int respCmdId = 17576;

    private RemoveClusterParams params;
    private boolean requesting;

    public RemoveClusterSender() {
        netClient = SharkNetworkManager.getInstance();
        requesting = false;
    }

    /**
     * Success needs a response of the expected type with retCode 0. A null, wrong-type or
     * nonzero-code response gives -1.
     */
    private void processResult(JceStruct resp) {
        if (resp != null && resp instanceof RemoveClusterResultResp) {
            RemoveClusterResultResp rsp = (RemoveClusterResultResp) resp;
            if (rsp.retCode != 0) {
                String msg = "[processResult] resp return error, code:" + rsp.retCode;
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

    public void sendRequest(RemoveClusterParams params, FaceClusterCallback callback) {
        if (requesting) return;
        // Null params or an empty faceIds list return silently without calling the callback.
        if (params == null || params.faceIds == null || params.faceIds.isEmpty()) {
            return;
        }
        this.callback = callback;
        this.params = params;

        MobileInfo sendprobe = DeviceInfoUtil.buildMobileInfo(SharkNetworkManager.getInstance().getGuid());
        RemoveClusterResultReq req = new RemoveClusterResultReq(sendprobe, this.params.clusterId, this.params.faceIds);
        RemoveClusterResultResp resp = new RemoveClusterResultResp();
        netClient.sendRequest(cmdId, 0, req, resp, this);

        requesting = true;
    }

    @Override
    public void onFinish(
            int seqNo, int seviceCmdId, int retCode, int dataRetCode, JceStruct inJceRequest) {
        String message = "[onFinish] sendSharkData notify seqNo = " + seqNo + " , cmdId = " + seviceCmdId + " , retCode = " + retCode + " , dataRetCode = " + dataRetCode;
        //返回的不是我们要的响应，直接返回
        if (seviceCmdId != cmdId && seviceCmdId != respCmdId) {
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

        // The callback runs before params is cleared, so it receives the params it sent.
        // Processing and the reset run while holding the network manager's monitor.
        synchronized (this.netClient) {
            processResult(inJceRequest);
            this.callback = null;
            this.requesting = false;
            this.params = null;
        }
    }

    public static class RemoveClusterParams {
        public int clusterId;
        public ArrayList<String> faceIds;
    }
}
