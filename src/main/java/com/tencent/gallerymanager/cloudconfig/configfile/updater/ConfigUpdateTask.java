/*
 * Requests config file metadata from the server and reports download outcomes. start builds one
 * request that lists each wanted file id with the md5 and timestamp of its last stored copy, and
 * sends it as command 108. ConfigRequestCallback receives the reply, and unpackResponse hands
 * every returned entry that was asked for and has a url to the listener. report later sends
 * command 109 with one ConfigReport for a single file. The start time recorded by start is read by
 * report for the elapsed time, so report is meaningful only after start.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.updater;

import GaldeDor.CSConfInfo;
import GaldeDor.CSConfigReport;
import GaldeDor.ClientConfInfo;
import GaldeDor.ConfigReport;
import GaldeDor.SCConfInfo;
import GaldeDor.ServerConfInfo;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.qq.taf.jce.JceStruct;
import com.tencent.gallerymanager.cloudconfig.configfile.net.ConfigReporter;
import com.tencent.gallerymanager.cloudconfig.configfile.net.NetworkInfo2;
import com.tencent.gallerymanager.cloudconfig.configfile.manager.ConfigFileStore;
import com.tencent.gallerymanager.net.http.ResponseCallback;
import com.tencent.gallerymanager.net.http.SharkNetworkManager;

import app.colorlog.ColorLogKt;
import crypto.digest.DigestUtil;
import app.guard.KeepAlive;

import java.util.ArrayList;
import java.util.List;

public class ConfigUpdateTask implements ConfigUpdater {
    private static String logTag = "b";
    private Context context = null;
    private ResponseCallback requestCallback = null;
    private ConfigUpdateListener listener = null;
    /**
     * The ids asked for; entries for any other id in the reply are ignored.
     */
    private List<Integer> fileIds = null;
    /**
     * Set in start and read by buildReport to compute usedTime.
     */
    private long startTime = 0;

    public ConfigUpdateTask(Context context, List<Integer> fileIds, ConfigUpdateListener callback) {
        this.context = context;
        this.requestCallback = new ConfigRequestCallback();
        this.fileIds = fileIds;
        this.listener = callback;
    }

    @Override
    public void start() {
        startTime = System.currentTimeMillis();
        CSConfInfo csConfInfo = buildCsConfInfo();
        // A null request means fileIds was null or empty. The listener gets error 7 and nothing is
        // sent.
        if (csConfInfo == null) {
            if (listener != null) {
                listener.onError(7);
            }

            return;
        }

        // Passed as the response object to fill, while the callback checks the type of what
        // actually comes back.
        SCConfInfo scConfInfo = new SCConfInfo();
        SharkNetworkManager.getInstance().sendRequest(108, 0, csConfInfo, scConfInfo, requestCallback);
    }

    /**
     * A single instance is created in the constructor and used for the request sent by start.
     */
    private final class ConfigRequestCallback implements ResponseCallback {

        @Override
        public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, JceStruct response) {
            ColorLogKt.info(logTag, "requestConfigFile seqNo = " + seqNo + ", cmdId = " + cmdId + ", retCode = " + retCode + ", dataRetCode = " + dataRetCode);
            // There are three outcomes. Success with an SCConfInfo unpacks it. Success with any
            // other type reports (4, 0, 8) and raises error 6. A nonzero retCode goes to the
            // listener as the error code itself.
            if (retCode == 0) {
                if (response instanceof SCConfInfo) {
                    unpackResponse((SCConfInfo) response);
                } else {
                    ConfigReporter.reportIntValue(4, 0, 8);
                    if (listener != null) {
                        listener.onError(6);
                    }
                }
            } else {
                if (listener != null) {
                    listener.onError(retCode);
                }
            }

            // Runs for every outcome, so a reply of the wrong type is reported twice: once with 8
            // and once with retCode 0.
            ConfigReporter.reportIntValue(4, 0, retCode);
        }
    }

    /**
     * The log shows -1 as the size when the list is null.
     */
    private void unpackResponse(SCConfInfo scConfInfo) {
        ColorLogKt.info(logTag, "unPackResp scConfInfo.taskId = " + scConfInfo.taskId + ";listsize = " +
                (scConfInfo.vecConfInfo == null ? -1 : scConfInfo.vecConfInfo.size()));

        boolean isDesktopAnimConfigFile = false;

        List<ServerConfInfo> confList = scConfInfo.vecConfInfo;
        if (confList != null && confList.size() > 0) {
            int size = confList.size();
            ColorLogKt.info(logTag, "vecConfInfoList len = " + size);
            // Null entries are skipped.
            for (ServerConfInfo confInfo : confList) {
                if (confInfo != null) {
                    ColorLogKt.info(logTag, "confInfo.fileId = " + confInfo.fileId);

                    // Entries whose id is not in fileIds are dropped without any report.
                    if (fileIds.contains(confInfo.fileId)) {
                        // Tracks whether file id 40535 appeared among the accepted entries.
                        if (confInfo.fileId == 40535) {
                            isDesktopAnimConfigFile = true;
                        }
                        handleSingleResult(confInfo);
                    }
                }
            }

            // KeepAlive.markDone runs after the loop only when 40535 was not accepted; when it
            // was, this method leaves it uncalled.
            if (!isDesktopAnimConfigFile) {
                KeepAlive.markDone();
            }
        } else {
            // A missing or empty list reports (5, 0, 6) and raises error 6, the same code used for
            // a reply of the wrong type.
            ConfigReporter.reportIntValue(5, 0, 6);
            if (listener != null) {
                listener.onError(6);
            }
        }
    }

    private void handleSingleResult(ServerConfInfo confInfo) {
        // A null entry reports (5, 0, 8) and is dropped.
        if (confInfo == null) {
            ColorLogKt.info(logTag, "confInfo.fileId != ConfigFileManager.DESKTOP_ANIM_CONFIG_FILE_ID");
            ConfigReporter.reportIntValue(5, 0, 8);
            return;
        }

        // An entry without a url reports (5, 0, 9) and never reaches the listener.
        if (TextUtils.isEmpty(confInfo.url)) {
            ColorLogKt.info(logTag, "confInfo.url = null");
            ConfigReporter.reportIntValue(5, 0, 9);
            return;
        }

        ColorLogKt.info(logTag, "handleSingleResultProcol() confInfo.fileId = " + confInfo.fileId);

        if (listener != null) {
            listener.onConfigReceived(confInfo);
        }
    }

    @Override
    public void report(ServerConfInfo confInfo, boolean isReportSuccess, int downSize) {
        CSConfigReport csConfigReport = null;
        // Any exception while building or sending is printed and swallowed, so a failed report
        // gives the caller no signal.
        try {
            csConfigReport = buildCsReport(confInfo, isReportSuccess, downSize);
            // No response object or callback is given, so the outcome of the report request is not
            // observed.
            SharkNetworkManager.getInstance().sendRequest(
                    109, 0, csConfigReport, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ClientConfInfo buildClientConfInfo(int fileId) {
        ClientConfInfo clientConfInfo = new ClientConfInfo();

        clientConfInfo.fileId = fileId;
        // The md5 and timestamp come from the last successfully stored copy of this file. The
        // remaining fields are sent as 0.
        clientConfInfo.md5Bin = ConfigFileStore.getSuccessConfigFileMd52(fileId);
        clientConfInfo.timestamp = ConfigFileStore.getSuccessTimestamp(fileId);
        clientConfInfo.PFUTimestamp = 0;
        clientConfInfo.getType = 0;
        clientConfInfo.version = 0;

        return clientConfInfo;
    }

    private CSConfInfo buildCsConfInfo() {
        // A null fileIds and an empty list both lead to error 7 in start.
        if (fileIds == null || fileIds.size() <= 0) {
            return null;
        }

        CSConfInfo csConfInfo = new CSConfInfo();
        csConfInfo.updatetype = 0;
        csConfInfo.vecInfo = new ArrayList<>();

        for (Integer fileId : fileIds) {
            ClientConfInfo clientConfInfo = buildClientConfInfo(fileId);
            // buildClientConfInfo never returns null, so each id in fileIds gets one entry,
            // duplicates included.
            if (clientConfInfo != null) {
                csConfInfo.vecInfo.add(clientConfInfo);
            }
        }

        return csConfInfo;
    }

    private CSConfigReport buildCsReport(ServerConfInfo confInfo, boolean isReportSuccess, int downSize) {
        CSConfigReport csConfigReport = new CSConfigReport();
        // The report wraps exactly one ConfigReport.
        ConfigReport confReport = buildReport(confInfo, isReportSuccess, downSize);

        csConfigReport.vecConfigReport = new ArrayList<>();
        csConfigReport.vecConfigReport.add(confReport);

        return csConfigReport;
    }

    private ConfigReport buildReport(ServerConfInfo confInfo, boolean isReportSuccess, int downSize) {
        ConfigReport configReport = new ConfigReport();

        configReport.fileId = confInfo.fileId;
        if (null != confInfo.md5Bin) {
            // checkSum is the hex form of the server md5. When md5Bin is null, it keeps its
            // default.
            configReport.checkSum = DigestUtil.toHexString(confInfo.md5Bin);
        }
        configReport.timestamp = confInfo.timestamp;
        configReport.url = confInfo.url;
        // success is 1 unless isReportSuccess is false; in that case it is 0 and errorCode is set
        // to 0.
        configReport.success = 1;
        if (!isReportSuccess) {
            configReport.success = 0;
            configReport.errorCode = 0;
        }
        configReport.downSize = downSize;
        // Elapsed time since start. For example, a start at 1000 ms and a report at 4500 ms give
        // usedTime 3500.
        configReport.usedTime = (int) (System.currentTimeMillis() - startTime);
        configReport.retryTimes = 0;
        configReport.downType = 0;
        // The download and report network fields are both sampled now, at report time, so each
        // pair holds the same value.
        configReport.downnetType = NetworkInfo2.getNetworkType();
        configReport.downNetName = getNetworkSsid();
        configReport.reportNetType = NetworkInfo2.getNetworkType();
        configReport.reportNetName = getNetworkSsid();
        configReport.errorMsg = "";
        configReport.rssi = -1;
        configReport.sdcardStatus = -1;
        configReport.fileSize = confInfo.fileSize;
        configReport.hostAddress = NetworkInfo2.getWifiIpAddress();
        configReport.isValid = -1;
        configReport.rnum = -1;
        configReport.taskid = confInfo.taskid;

        return configReport;
    }

    /**
     * Reads the SSID of the current Wi-Fi connection through the application context. When
     * WifiManager gives no connection info, it returns the same "<unknown ssid>" placeholder that
     * Android uses for an unknown SSID.
     */
    private String getNetworkSsid() {
        WifiInfo wifiInfo = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        if (wifiInfo == null) {
            return "<unknown ssid>";
        } else {
            return wifiInfo.getSSID();
        }
    }

}
