package com.tencent.gallerymanager.service.smartchoice.core.cache;

import java.util.ArrayList;

/**
 * The smart-choice cards the smart-choice screen last showed, kept in memory for the app's
 * session.
 */
public class AlbumCardCache {
    private static volatile ArrayList cards = new ArrayList();

    public static void cache(ArrayList list) {
        cards = list == null ? new ArrayList() : new ArrayList(list);
    }
}
