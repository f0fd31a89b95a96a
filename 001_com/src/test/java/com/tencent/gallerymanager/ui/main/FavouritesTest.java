package com.tencent.gallerymanager.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.service.category.FavoriteManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

public class FavouritesTest extends MainScreenJobs {
    /** Favourites load at the start (on the manager's "MyFavorite" thread): the photo in the favourites folder is a favourite. */
    @Test
    public void favouritesLoad() throws Exception {
        ArrayList<ImageInfo> favourites = new ArrayList<>();
        for (int i = 0; i < 300 && favourites.isEmpty(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            favourites = FavoriteManager.getInstance().getFavoriteList();
        }
        assertEquals(1, favourites.size());
        assertTrue(favourites.get(0).favoriteFlag);
        assertTrue(favourites.get(0).path, favourites.get(0).path.endsWith("IMG_11.jpg"));
    }
}
