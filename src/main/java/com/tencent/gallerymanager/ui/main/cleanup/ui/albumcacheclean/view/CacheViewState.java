package com.tencent.gallerymanager.ui.main.cleanup.ui.albumcacheclean.view;

/**
 * State of one deep-clean entry: still scanning, scanned with something to clean, or cleaned.
 */
public enum CacheViewState {
    LOADING,
    WAITING,
    CLEANED
}
