/*
 * Callback receiving a file id on success or an error code on failure.
 */
package com.tencent.gallerymanager.cloudconfig.configfile;

public interface ConfigFileCallback {

    void onSuccess(int fileId);
    void onFailure(int errCode);
}
