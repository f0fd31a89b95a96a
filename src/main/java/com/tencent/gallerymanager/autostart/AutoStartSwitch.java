/*
 * Feature flag for auto-start; isEnabled always returns false.
 */
package com.tencent.gallerymanager.autostart;

public class AutoStartSwitch {
    public static boolean isEnabled() {
        return false;
    }
}
