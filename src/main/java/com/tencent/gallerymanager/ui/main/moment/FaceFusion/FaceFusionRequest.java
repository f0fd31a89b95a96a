/*
 * Sends one image with a template id to the server and turns the reply into a FaceFusionInfo for a
 * Listener. submit validates the image, builds the request from the file's bytes and photo
 * metadata, stores the listener and marks the object busy. onFinish, called by the network
 * manager, routes the reply to handleResponse or straight to failure. Listener status is 0 for
 * success and -1 for every failure, and the listener and busy flag are cleared once a reply is
 * handled, so one instance serves one call at a time.
 */
package com.tencent.gallerymanager.ui.main.moment.FaceFusion;

import GMFF.FFPhotoInfo;
import GMFF.FaceFusionReq;
import GMFF.FaceFusionResp;

import android.text.TextUtils;

import com.qq.taf.jce.JceStruct;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.net.http.ResponseCallback;
import com.tencent.gallerymanager.net.http.SharkNetworkManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FaceFusionRequest implements ResponseCallback {

    private final SharkNetworkManager client;

    /**
     * Replies are accepted for either this id or retryCmdId; any other id is treated as a failure.
     */
    private int cmdId = 7651;
    private int retryCmdId = 17651;
    private Listener listener;
    /**
     * Set after sending and cleared in onFinish; while it is set, submit returns without calling
     * its listener.
     */
    private boolean busy = false;

    public FaceFusionRequest() {
        client = SharkNetworkManager.getInstance();
    }

    /**
     * Invalid input (a null image, an empty path, or an image that isStaticImage rejects) fails
     * synchronously with a message and status -1, without setting busy. The request sends
     * displayName in the sha field and tagIds as the tag list.
     */
    public void submit(ImageInfo imageInfo, int templateId, Listener listener) {

        if (busy) return;

        if (imageInfo == null || (TextUtils.isEmpty(imageInfo.path)) ||
                !ImageInfoUtils.isStaticImage(imageInfo)) {
            if (listener != null) {
                FaceFusionInfo info = new FaceFusionInfo();
                info.msg = "哎呀失败了，换张照片试试吧";
                listener.onResult(-1, info);
            }
            return;
        }
        FFPhotoInfo photoInfo = new FFPhotoInfo();
        photoInfo.filename = imageInfo.fileName;
        photoInfo.sha = imageInfo.displayName;
        photoInfo.tagList = imageInfo.tagIds;

        // data is null when the file is missing or unreadable; the request is still sent with it.
        byte[] data = readFileBytes(imageInfo);
        if (data != null) {
            int length = data.length;
        }
        // The listener is stored before sendRequest because onFinish reads it.
        this.listener = listener;
        final FaceFusionReq req = new FaceFusionReq(photoInfo, data, templateId);
        client.sendRequest(cmdId, 0, req, new FaceFusionResp(), this);
        busy = true;
    }

    /**
     * Returns the file's bytes, with the buffer sized from available() and filled by one read.
     * Returns null when the path is not an existing regular file or when reading throws. The
     * finally block closes the stream only if an exception skipped the normal close.
     */
    private byte[] readFileBytes(ImageInfo imageInfo) {
        byte[] bytes = null;
        File file = new File(imageInfo.path);
        if (file.exists() && file.isFile()) {
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file);
                bytes = new byte[inputStream.available()];
                inputStream.read(bytes);
                inputStream.close();
                inputStream = null;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return bytes;
    }

    @Override
    public void onFinish(final int unique, final int cmdId, final int resultCode, final int commonCode, final JceStruct resp) {
        String log = "[onFinish] sendSharkData notify seqNo = " + unique + " , cmdId = " + cmdId
                + " , retCode = " + resultCode + " , dataRetCode = " + commonCode;
        // Only a zero resultCode for one of the two accepted ids reaches handleResponse, under a
        // lock on the shared network manager instance. Other replies report -1 with null info.
        // Both paths clear the listener and busy so the instance can submit again.
        if ((cmdId == this.cmdId || cmdId == this.retryCmdId) && resultCode == 0) {
            synchronized (client) {
                handleResponse(resp);
                this.listener = null;
                busy = false;
            }
        } else {
            if (this.listener != null) {
                this.listener.onResult(-1, null);
            }
            this.listener = null;
            busy = false;
        }
    }

    /**
     * A reply of the wrong type fails with null info. A nonzero ret fails with the converted info,
     * so the caller still gets errUrl and msg. A ret of 0 reports success.
     */
    private void handleResponse(JceStruct resp) {
        if (resp == null || !(resp instanceof FaceFusionResp)) {
            if (listener != null) respFail(null);
            return;
        }
        FaceFusionResp response = (FaceFusionResp) resp;
        String log = "resp: [" + response.ret + " | " + response.url + " | " + response.errUrl + " | " + response.msg + "]";
        FaceFusionInfo info = toFaceFusionInfo(response);
        String faceFusionLog = "faceFusionInfo: " + info.toString();
        if (response.ret != 0) {
            String errorLog = "[processResult] resp return error, code:" + response.ret;
            respFail(info);
            return;
        }
        respOK(info);
    }

    /**
     * Copies only url, errUrl and msg; localPath and errLocalPath are left unset for the caller to
     * fill.
     */
    private FaceFusionInfo toFaceFusionInfo(FaceFusionResp resp) {
        if (resp == null) {
            return null;
        }
        FaceFusionInfo info = new FaceFusionInfo();
        info.url = resp.url;
        info.errUrl = resp.errUrl;
        info.msg = resp.msg;
        return info;
    }

    private void respOK(FaceFusionInfo info) {
        if (this.listener != null) {
            this.listener.onResult(0, info);
        }
    }

    private void respFail(FaceFusionInfo info) {
        if (this.listener != null) {
            this.listener.onResult(-1, info);
        }
    }

    /**
     * Every call made in this class passes 0 for success or -1 for failure; response may be null
     * on failure.
     */
    public interface Listener {
        void onResult(int errCode, FaceFusionInfo response);
    }

}
