/*
 * Completion hooks for a fusion batch; the helper passes timeout true only when its 10-second wait
 * expires.
 */
package com.tencent.gallerymanager.ui.main.moment.FaceFusion;

public interface FaceFusionCallback {

    void onSuccess();

    void onFailWithFile(boolean timeout, String localFilePath);

    void onFail(boolean timeout, String msg);

}
