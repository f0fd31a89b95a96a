/*
 * Two constants; enum ordering gives CLOUD_CMD_3_0 ordinal 0 and OLD_CLOUD_CMD ordinal 1.
 */
package com.tencent.gallerymanager.cloudconfig.cloudcmd.protocol;

/**
 * Cloud Cmd协议Id
 *
 */

public enum GalroDorProtocolProcessorId {
    CLOUD_CMD_3_0,
    OLD_CLOUD_CMD

}
