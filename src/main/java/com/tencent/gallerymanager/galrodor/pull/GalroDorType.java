package com.tencent.gallerymanager.galrodor.pull;

/**
 * Selects the implementation in GalroDorFactory; only CLOUD_CMD_3_0 has one.
 */
public enum GalroDorType {
    CLOUD_CMD_3_0,
    OLD_CLOUD_CMD
}
