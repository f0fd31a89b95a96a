package com.tencent.gallerymanager.transmitcore.slice;

import BELVELIA.PacketModInfo;
import BELVELIA.UploadPacketInfo;
import BELVELIA.UploadPacketReq;
import BELVELIA.UploadPacketResp;
import BELVELIA.UploadPhotoCheckReq;
import BELVELIA.UploadPhotoCheckResp;
import BELVELIA.UploadPhotoInfoReq;
import BELVELIA.UploadPhotoInfoResp;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.qq.taf.jce.JceInputStream;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.backup.request.SharkSender;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;
import com.tencent.gallerymanager.net.response.SharkRespData;
import com.tencent.gallerymanager.photobackup.sdk.object.PMobileInfo;
import com.tencent.gallerymanager.transmitcore.object.UploadPhotoInfo;
import com.tencent.gallerymanager.transmitcore.upload.PhotoInfoConverter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;

import app.colorlog.ColorLogKt;
import common.foundation.platform.app.base.context.AppContextHolder;

/**
 * The three requests of a slice upload: init (the server answers which slices of the file it
 * still needs, each with its key and encrypted length), one packet per slice, and the check
 * that the server holds the whole file. Init and check go through the Shark channel; a packet
 * is posted by itself so its HTTP code, server address and time can be reported.
 * Commands with an album token (shared albums) use the token variants, as the check does
 * (7503 / 7571). Init comes right before the check, as the team album's pair does (7675 / 7676).
 */
public class SliceUploadProtocol {

    private static final String TAG = "SliceUploadProtocol";
    public static final int CMD_PACKET = 7501;
    public static final int CMD_INIT = 7502;
    public static final int CMD_CHECK = 7503;
    public static final int CMD_PACKET_TOKEN = 7569;
    public static final int CMD_INIT_TOKEN = 7570;
    public static final int CMD_CHECK_TOKEN = 7571;
    private static final long TIMEOUT_MS = 30 * 1000L;

    /** One packet's outcome: the HTTP code (-1 when no answer came), server address, time, answer. */
    public static class UploadResult {
        public int code = -1;
        public String ipAddr = "";
        public long costMillis;
        public UploadPacketResp resp;
    }

    /**
     * Asks the server how to send the photo. retryTimes and errCode tell it about the attempts
     * made so far.
     */
    public SharkRespData uploadPhotoInit(Context context, UploadPhotoInfo uploadPhotoInfo, PMobileInfo mobileInfo,
                                         int retryTimes, int errCode) {
        UploadPhotoInfoReq req = new UploadPhotoInfoReq();
        req.mobileInfo = DeviceInfoUtil.toMobileInfo(mobileInfo);
        req.uploadPhotoList = PhotoInfoConverter.toPhotoInfos(uploadPhotoInfo);
        req.pktModInfo = new PacketModInfo(retryTimes, errCode);
        req.albumIdToken = uploadPhotoInfo.digest;
        req.isShareCloud = uploadPhotoInfo.isCloud;
        req.agentInfo = uploadPhotoInfo.agentInfo;
        int cmd = req.albumIdToken == null ? CMD_INIT : CMD_INIT_TOKEN;
        return SharkSender.sendDataWaitable(cmd, req, new UploadPhotoInfoResp(), TIMEOUT_MS, null);
    }

    /** Asks whether the server holds the whole file; the answer may list slices still missing. */
    public SharkRespData checkPhotoUpload(UploadPhotoCheckReq checkReq, PMobileInfo mobileInfo) {
        if (checkReq.mobileInfo == null) {
            checkReq.mobileInfo = DeviceInfoUtil.toMobileInfo(mobileInfo);
        }
        int cmd = checkReq.albumIdToken == null ? CMD_CHECK : CMD_CHECK_TOKEN;
        return SharkSender.sendDataWaitable(cmd, checkReq, new UploadPhotoCheckResp(), TIMEOUT_MS, null);
    }

    /**
     * Sends one prepared slice: the encrypted head (dataBuf) and the plain rest (the first index
     * bytes of sliceBuf, Base64 in packetData). A failure leaves resp null and its text in
     * sliceData.name.
     */
    public UploadResult sendPacket(SliceBuffer sliceData, String account) {
        UploadResult result = new UploadResult();
        SliceInfo info = sliceData.sliceInfo;
        UploadPacketInfo packetInfo = new UploadPacketInfo();
        packetInfo.account = account != null ? account : "";
        packetInfo.filename = info.fileName;
        packetInfo.sha = info.sha;
        packetInfo.packetPos = info.packetPos;
        packetInfo.packetSize = info.packetSize;
        packetInfo.encryptStr = sliceData.dataBuf != null ? sliceData.dataBuf : new byte[0];
        packetInfo.albumIdToken = sliceData.encryptedBuf;
        packetInfo.agentInfo = sliceData.agentInfo;
        UploadPacketReq req = new UploadPacketReq(packetInfo,
                Base64.encodeToString(sliceData.sliceBuf, 0, sliceData.index, Base64.NO_WRAP));
        int cmd = packetInfo.albumIdToken == null ? CMD_PACKET : CMD_PACKET_TOKEN;
        sliceData.name = "";
        long start = System.currentTimeMillis();
        HttpURLConnection conn = null;
        try {
            String address = serverAddress();
            if (TextUtils.isEmpty(address)) {
                sliceData.name = "no server address";
                return result;
            }
            URL url = new URL(address + "/shark/" + cmd);
            result.ipAddr = InetAddress.getByName(url.getHost()).getHostAddress();
            byte[] body = req.toByteArray("UTF-8");
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout((int) TIMEOUT_MS);
            conn.setReadTimeout((int) TIMEOUT_MS);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            result.code = conn.getResponseCode();
            if (result.code == HttpURLConnection.HTTP_OK) {
                byte[] answer = readAll(conn.getInputStream());
                UploadPacketResp resp = new UploadPacketResp();
                JceInputStream in = new JceInputStream(answer);
                in.setServerEncoding("UTF-8");
                resp.readFrom(in);
                result.resp = resp;
            } else {
                sliceData.name = "http " + result.code;
            }
        } catch (Exception e) {
            ColorLogKt.info(TAG, "sendPacket failed " + e);
            sliceData.name = String.valueOf(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            result.costMillis = System.currentTimeMillis() - start;
        }
        return result;
    }

    /** The address the Shark channel posts to: the "gallery.server" setting, else cloud_server_url. */
    private static String serverAddress() {
        String address = System.getProperty("gallery.server");
        if (TextUtils.isEmpty(address) && AppContextHolder.context != null) {
            address = AppContextHolder.context.getString(R.string.cloud_server_url);
        }
        return address;
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
