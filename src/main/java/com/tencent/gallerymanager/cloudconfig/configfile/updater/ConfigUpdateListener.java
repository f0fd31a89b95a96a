/*
 * Callbacks from an updater: one call per accepted server file entry, or an error code.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.updater;

import GaldeDor.ServerConfInfo;

public interface ConfigUpdateListener {
    void onConfigReceived(ServerConfInfo confInfo);

    void onError(int errorCode);
}
