/*
 * Receives success for a file id, or an error code.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.request;

public interface ConfigFileListener {

    void onSuccess(int fileId);

    void onError(int fileId, int errorCode);
}
