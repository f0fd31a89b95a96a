/*
 * Holds one public int status that starts at 0.
 */
package com.tencent.gallerymanager.event2;

public class StatusHolder {
    public int status = 0;

}
