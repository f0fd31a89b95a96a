/*
 * Named stages of the cache clean flow; the enum carries no behavior.
 */
package com.tencent.gallerymanager.ui.main.cleanup.ui.cache;

public enum CleanState {
    SCANNING,
    CHOOSING,
    DELETING,
    CLEAN_FINISH,
    FINISH
}
