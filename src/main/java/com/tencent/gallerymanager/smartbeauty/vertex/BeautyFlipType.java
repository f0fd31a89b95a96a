package com.tencent.gallerymanager.smartbeauty.vertex;

/**
 * How a full-screen quad is turned before drawing: not at all, or by a multiple of 90 degrees.
 */
public enum BeautyFlipType {
    NORMAL,
    ROTATION_90,
    ROTATION_180,
    ROTATION_270
}
