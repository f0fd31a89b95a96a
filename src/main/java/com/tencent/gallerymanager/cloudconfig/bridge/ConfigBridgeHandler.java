/*
 * Turns a cloud command's response strings into a ColorLogConfig. When a successful event carries
 * such a config, it saves the config and reports the command id. fetchData is the parsing side and
 * onBusinessEvent is the applying side, and neither keeps state.
 */
package com.tencent.gallerymanager.cloudconfig.bridge;

import MConch.Conch;

import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.listener.BusinessEventListener;
import com.tencent.gallerymanager.cloud.cmd.dispatch.GalroDorReporter;

import java.util.List;

import app.colorlog.core.ColorLogConfig;

public final class ConfigBridgeHandler implements BusinessEventListener {
    @Override
    public void onBusinessEvent(int i, Conch conch, Object eventData, long uin, long salt) {
        // Only return code 0 with both objects present is handled, and payloads of any other type
        // fall through silently.
        if (i == 0 && eventData != null && conch != null) {
            if (eventData instanceof ColorLogConfig) {
                ColorLogConfig colorLogConfig = (ColorLogConfig) eventData;
                colorLogConfig.save();
                GalroDorReporter.reportFailure(conch.cmdId, 1);
            }
        }

    }

    @Override
    public Object fetchData(List<String> response) {
        if (response != null && !response.isEmpty()) {
            try {
                return ColorLogConfig.factory.create2(response);
            } catch (Exception e) {
                return null;
            }
        }

        return null;
    }
}
