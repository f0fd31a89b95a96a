package com.tencent.gallerymanager.business.gallery;

import android.text.TextUtils;

import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 按城市分组的本地照片.
 */
public class CityPhotoManager {
    private static volatile CityPhotoManager instance;

    public static CityPhotoManager getInstance() {
        if (instance == null) {
            synchronized (CityPhotoManager.class) {
                if (instance == null) {
                    instance = new CityPhotoManager();
                }
            }
        }
        return instance;
    }

    /**
     * Groups the timeline photos by their exact city name, built fresh on every call. Photos
     * without a city are left out; with none at all the map is empty.
     */
    public HashMap<String, ArrayList<AbsImageInfo>> getCityPhotoMap() {
        HashMap<String, ArrayList<AbsImageInfo>> map = new HashMap<>();
        for (ImageInfo image : ImageManager.getInstance().getTimelineImages()) {
            if (image == null || TextUtils.isEmpty(image.city)) {
                continue;
            }
            ArrayList<AbsImageInfo> list = map.get(image.city);
            if (list == null) {
                list = new ArrayList<>();
                map.put(image.city, list);
            }
            list.add(image);
        }
        return map;
    }
}
