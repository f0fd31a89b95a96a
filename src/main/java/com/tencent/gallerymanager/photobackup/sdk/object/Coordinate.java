/*
 * Mutable float x and y pair, both starting at zero.
 */
package com.tencent.gallerymanager.photobackup.sdk.object;

public class Coordinate {
    public float x = 0;
    public float y = 0;

}
