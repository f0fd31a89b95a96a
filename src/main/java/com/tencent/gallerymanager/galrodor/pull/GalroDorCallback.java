package com.tencent.gallerymanager.galrodor.pull;

import MConch.Conch;
import MConch.SoftUpdateInfo;

import java.util.List;

/**
 * retCode 0 means success. Other values are network return codes passed through, or
 * GalroDorPuller's 1001 to 1006.
 */
public interface GalroDorCallback {

    /**
     * conch and upgradeInfo may be null when retCode is nonzero.
     */
    void onSoftUpdate(int cmdId, Conch conch, int retCode, SoftUpdateInfo upgradeInfo, long taskId, long taskSeqno, boolean more);

    /**
     * params is null whenever retCode is nonzero.
     */
    void onCmdResult(int cmdId, Conch conch, int retCode, List<String> params, long taskId, long taskSeqno, boolean more);


}
