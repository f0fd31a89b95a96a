/*
 * Requests one page of the cloud photo list, decodes it and packs the outcome into a
 * DownloadBatchResult. getPage is left to subclasses; fetchPage and requestPage are the protected
 * building blocks, the first for the non-agent case and the second taking an agent uin.
 * requestPage sends the request synchronously, calls itself again on a missing response or an
 * unsuccessful page, and inflates and decodes the photo list only when the server code is 0 and
 * data is present.
 */
package com.tencent.gallerymanager.cloud.page;

import BELVELIA.AgentInfo;
import BELVELIA.BatchGetPhotoListData;
import BELVELIA.BatchGetPhotoListPageReq;
import BELVELIA.BatchGetPhotoListPageResp;

import app.colorlog.ColorLogKt;

import com.qq.taf.jce.JceInputStream;
import com.tencent.gallerymanager.backup.convert.BackupConverter;
import com.tencent.gallerymanager.backup.request.SharkSender;
import com.tencent.gallerymanager.cloud.convert.CloudDataConverter;
import com.tencent.gallerymanager.model2.DownloadBatchResult;
import com.tencent.gallerymanager.photobackup.sdk.object.PMobileInfo;
import com.tencent.gallerymanager.photostate.PhotoStatus;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;

import crypto.digest.CompressUtil;

/**
 * 拉取一页照片的请求逻辑。
 */
public abstract class PhotoPageFetcher {
    private final static String LOG_TAG = "a";

    /**
     * Pass retry 0 to allow up to three attempts in total.
     */
    protected DownloadBatchResult fetchPage(int pageOffset, long updateTime, PMobileInfo mobileInfo, PhotoStatus photoStatus, int retry) {
        // 非代理模式，其操作人uid为-1
        return requestPage(pageOffset, updateTime, mobileInfo, photoStatus, -1, retry);
    }

    /**
     * 拉取一整页的照片数据。
     */
    protected DownloadBatchResult requestPage(int pageOffset, long updateTime, PMobileInfo mobileInfo, PhotoStatus photoStatus, long agentUin, int retry) {
        BatchGetPhotoListPageReq request = new BatchGetPhotoListPageReq();
        request.mobileInfo = DeviceInfoUtil.toMobileInfo(mobileInfo);
        request.updateTimeMs = updateTime;
        request.pageOffset = pageOffset;
        request.getType = CloudDataConverter.toStationCode(photoStatus);
        // An agent block is added only for a positive uin, so the -1 from fetchPage sends none.
        if (agentUin > 0) {
            request.agentInfo = new AgentInfo(true, 1, agentUin, "");
        }
        try {
            long startTime = System.currentTimeMillis();
            // Sent under command 7605; the call returns the reply object or null, and the null
            // case is retried below.
            BatchGetPhotoListPageResp response = (BatchGetPhotoListPageResp) SharkSender.sendData(7605, request, new BatchGetPhotoListPageResp());
            DownloadBatchResult result = new DownloadBatchResult();
            if (response == null) {
                // Example: starting from retry 0, three null replies in a row make attempts 0, 1
                // and 2, and the third sets 30002.
                if (retry < 2) {
                    // Retries go through requestPage with the same agent uin.
                    return requestPage(pageOffset, updateTime, mobileInfo, photoStatus, agentUin, retry + 1);
                } else {
                    result.setRetCode(30002);
                }
            } else {
                ColorLogKt.debug(LOG_TAG, "getCloudPhotoByPage() onResult() start use_time:" + (System.currentTimeMillis() - startTime));
                // The converted code is stored, but the success test below uses the raw server
                // code.
                result.setRetCode(BackupConverter.toErrorCode(response.retCode));
                result.setUpdateTime(response.updateTimeMs);
                result.setPageLength(response.pageLength);
                result.setPageOffset(response.pageOffset);
                result.setServerDate(response.serverDate);
                result.setRecycleExpireTime(response.recycleExpireTime);
                result.setTransferExpireTime(response.transferExpireTime);
                // The uin is recorded as passed, so non-agent pages carry -1.
                result.setUin(agentUin);
                if (response.retCode == 0 && response.photoData != null) {
                    BatchGetPhotoListData data = new BatchGetPhotoListData();
                    // photoData is compressed JCE data: it is inflated, then read with UTF-8
                    // strings into the photo list, the COS sign key config and the encrypt key.
                    byte[] responseData = CompressUtil.inflate(response.photoData);
                    JceInputStream jceInputStream = new JceInputStream(responseData);
                    jceInputStream.setServerEncoding("UTF-8");
                    data.readFrom(jceInputStream);
                    result.setDownloadPhotoInfos(data.photoInfoList);
                    result.setCosSignKeyConfig(data.cosKey);
                    result.setEncryptKey(data.encryptKey);
                } else {
                    // A non-zero code or a missing payload is retried under the same limit; after
                    // the last attempt the converted code is kept and no photo list is set.
                    if (retry < 2) {
                        ColorLogKt.debug(LOG_TAG, "getCloudPhotoByPage() onResult() end use_time:" + (System.currentTimeMillis() - startTime));
                        return requestPage(pageOffset, updateTime, mobileInfo, photoStatus, agentUin, retry + 1);
                    }
                    result.setRetCode(BackupConverter.toErrorCode(response.retCode));
                }
            }
            return result;
        } catch (Exception e) {
            // An exception is printed and null is returned instead of a result; a nested retry
            // catches its own exceptions the same way, so callers must handle null as well as
            // error codes.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Left to subclasses, which have fetchPage and requestPage available for the actual request.
     */
    public abstract DownloadBatchResult getPage(int pageOffset, long serverDate, PMobileInfo mobileInfo);
}
