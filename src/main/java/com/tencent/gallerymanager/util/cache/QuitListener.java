/*
 * Told a ManagedHandlerThread's name and priority just before it quits.
 */
package com.tencent.gallerymanager.util.cache;

public interface QuitListener {
    void onQuit(String name, int priority);
}
