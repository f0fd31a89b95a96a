/*
 * Updater contract: start sends the request, and report sends back the outcome for one file.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.updater;

import GaldeDor.ServerConfInfo;

public interface ConfigUpdater {
    void start();

    void report(ServerConfInfo confInfo, boolean isReportSuccess, int downSize);
}
