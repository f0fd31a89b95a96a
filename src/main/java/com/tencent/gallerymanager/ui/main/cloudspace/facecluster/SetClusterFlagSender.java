/*
 * Asks the server to set the cloud face-clustering flag and, once it succeeds, updates the local
 * setting through FaceClusterManager. Only one request runs at a time. The callback and flag are
 * stored in sendRequest, the request goes out through the shared network manager, and onFinish
 * checks the command id and codes before passing 0 or -1 to the callback. Failures leave the local
 * setting as it was.
 */
package com.tencent.gallerymanager.ui.main.cloudspace.facecluster;

import FENRENIA.SetClouldClusterFlagReq;
import FENRENIA.SetClouldClusterFlagResp;

import BELVELIA.MobileInfo;

import com.qq.taf.jce.JceStruct;
import com.tencent.gallerymanager.net.http.ResponseCallback;
import com.tencent.gallerymanager.net.http.SharkNetworkManager;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;

public class SetClusterFlagSender implements ResponseCallback {
    private FaceClusterCallback callback;
    private final SharkNetworkManager netClient;

    private int cmdId = 7578; // 发送的cmdId
    private int respCmdId = 17578;

    private boolean requesting;
    /**
     * Starts at -1 and is overwritten by each sent request. processResult reads it after success:
     * 0 enables clustering locally and any other value disables it.
     */
    private int flag;

    public SetClusterFlagSender() {
        netClient = SharkNetworkManager.getInstance();
        requesting = false;
        flag = -1;
    }


    /**
     * The callback always gets null as its second argument. setFaceClusterEnabled runs only when
     * the response has the expected type and retCode is 0.
     */
    private void processResult(JceStruct resp) {
        if (resp != null && resp instanceof SetClouldClusterFlagResp) {
            SetClouldClusterFlagResp rsp = (SetClouldClusterFlagResp) resp;
            if (rsp.retCode != 0) {
                String msg = "[processResult] resp return error, code:" + rsp.retCode;
                if (callback != null) {
                    callback.onRequestFinish(-1, null);
                }
                return;
            }

            FaceClusterManager.setFaceClusterEnabled(flag == 0);
            if (callback != null) {
                callback.onRequestFinish(0, null);
            }
            return;
        }

        if (callback != null) {
            callback.onRequestFinish(-1, null);
        }
    }

    public void sendRequest(int flag, FaceClusterCallback callback) {
        // The flag value is not checked. While a request is pending, later calls are dropped
        // without a callback.
        if (requesting) return;

        this.callback = callback;
        this.flag = flag;
        MobileInfo sendprobe = DeviceInfoUtil.buildMobileInfo(SharkNetworkManager.getInstance().getGuid());
        SetClouldClusterFlagReq req = new SetClouldClusterFlagReq(sendprobe, flag);
        SetClouldClusterFlagResp resp = new SetClouldClusterFlagResp();
        netClient.sendRequest(cmdId, 0, req, resp, this);

        requesting = true;
    }

    @Override
    public void onFinish(
            int seqNo, int seviceCmdId, int retCode, int dataRetCode, JceStruct inJceRequest) {
        String message = "[onFinish] sendSharkData notify seqNo = " + seqNo + " , cmdId = " + seviceCmdId + " , retCode = " + retCode + " , dataRetCode = " + dataRetCode;

        //返回的不是我们要的响应，直接返回
        if (seviceCmdId != cmdId && seviceCmdId != respCmdId) {
            // A reply for another command resets the busy flag and callback silently, and flag
            // keeps its last value.
            this.callback = null;
            this.requesting = false;
            return;
        }

        if (retCode != 0) {
            String msg = "[onFinish] return error, retCode:" + retCode;
            if (this.callback != null) {
                this.callback.onRequestFinish(-1, null);
            }
            this.callback = null;
            this.requesting = false;
            return;
        }

        // The local setting and callback come first, then the reset, all while holding the network
        // manager's monitor.
        synchronized (this.netClient) {
            processResult(inJceRequest);
            this.callback = null;
            this.requesting = false;
        }
    }
}
