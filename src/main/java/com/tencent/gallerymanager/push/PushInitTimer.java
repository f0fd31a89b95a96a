/*
 * Builds a timing message from two consecutive System.currentTimeMillis reads.
 */
package com.tencent.gallerymanager.push;

public class PushInitTimer {

    public static void measureInit() {
        long startTime = System.currentTimeMillis();
        String message = "initManuPushManager time = " + (System.currentTimeMillis() - startTime);
    }
}
