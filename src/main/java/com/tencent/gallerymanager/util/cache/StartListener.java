/*
 * Told, on ThreadPoolManager's scheduler thread, when the pool starts its first task.
 */
package com.tencent.gallerymanager.util.cache;

public interface StartListener {
    void onFirstStart();
}
