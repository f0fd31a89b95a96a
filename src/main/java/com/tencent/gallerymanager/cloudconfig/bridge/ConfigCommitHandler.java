/*
 * Parses response strings into a ColorLogUploadConfig. On a successful event that carries that
 * config, it starts a color log upload for the configured dates and reports the command id. The
 * handler keeps no state between calls.
 */
package com.tencent.gallerymanager.cloudconfig.bridge;

import MConch.Conch;

import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.listener.BusinessEventListener;
import com.tencent.gallerymanager.cloud.cmd.dispatch.GalroDorReporter;

import java.util.List;

import colorlog.upload.ColorLogUploadConfig;
import colorlog.upload.ColorLogUploader;

public final class ConfigCommitHandler implements BusinessEventListener {
    @Override
    public void onBusinessEvent(int i, Conch conch, Object eventData, long uin, long salt) {
        if (i == 0 && eventData != null && conch != null) {
            if (eventData instanceof ColorLogUploadConfig) {
                // 上传操作
                ColorLogUploader uploader = new ColorLogUploader();
                ColorLogUploadConfig config = (ColorLogUploadConfig) eventData;
                // The upload covers the config's date set, follows its Wi-Fi-only flag and uses
                // the uploader's default source, and a new uploader is made for each event.
                uploader.uploadColorLogs2(config.getDatesSet(), config.getOnlyWifi(), ColorLogUploader.Companion.getDefaultSrc(), null);
                GalroDorReporter.reportFailure(conch.cmdId, 1);
            }
        }

    }

    @Override
    public Object fetchData(List<String> response) {
        if (response != null && !response.isEmpty()) {
            try {
                return ColorLogUploadConfig.Companion.create(response);
            } catch (Exception e) {
                return null;
            }
        }

        return null;
    }
}
