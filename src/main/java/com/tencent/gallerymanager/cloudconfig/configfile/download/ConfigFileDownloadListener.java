/*
 * Receives a config file download's outcome: success with its size, or failure.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.download;

import GaldeDor.ServerConfInfo;

public interface ConfigFileDownloadListener {

    void onDownloadSuccess2(ServerConfInfo info, int downloadSize);

    void onDownloadFailure2(ServerConfInfo info);
}
