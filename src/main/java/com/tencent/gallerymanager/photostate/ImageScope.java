/*
 * Lists five image scopes as plain constants with no extra data.
 */
package com.tencent.gallerymanager.photostate;

public enum ImageScope {
    NORMAL,
    GLOBAL,
    PRIVATE,
    DEVICE,
    SHARE;

}
