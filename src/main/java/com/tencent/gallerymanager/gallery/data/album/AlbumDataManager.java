package com.tencent.gallerymanager.gallery.data.album;

import android.content.Context;

import com.tencent.gallerymanager.event2.ClassifyEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The album set's data. reload asks the album tab to load its albums again (ClassifyEvent 1: at
 * once while the tab is resumed).
 */
public class AlbumDataManager {
    private static AlbumDataManager instance;

    private AlbumDataManager() {
    }

    public static synchronized AlbumDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new AlbumDataManager();
        }
        return instance;
    }

    public void reload() {
        EventBus.getDefault().post(new ClassifyEvent(1));
    }
}
