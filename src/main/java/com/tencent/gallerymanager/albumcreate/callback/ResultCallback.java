/*
 * Declares one callback carrying a success flag, a byte array and five strings.
 */
package com.tencent.gallerymanager.albumcreate.callback;

public interface ResultCallback {
    void onResult(boolean success, byte[] jceInfo, String drawId, String cloudPath, String serverKey, String sli, String net);
}
