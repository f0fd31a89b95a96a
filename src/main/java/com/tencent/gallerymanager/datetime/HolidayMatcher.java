/*
 * Groups images into named buckets. An image that already has a location name goes under that
 * name, and an image without one gets a holiday name when its taken date falls in a range read
 * from the raw holiday_match resource. The constructor runs classifyImages, which rebuilds the
 * range table and the groups, and the images that gained a name are saved back through
 * ImageManager in one batch. findHolidayName depends on the range table that classifyImages fills,
 * and the getters read the groups that classifyImages built.
 */
package com.tencent.gallerymanager.datetime;

import android.text.TextUtils;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.TimelineDateUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import common.foundation.platform.app.base.context.AppContextHolder;

public class HolidayMatcher {

    //按假期组织结构的节假日
    private HashMap<String, ArrayList<ImageInfo>> holidayImages;

    /**
     * Maps a "start|end" day-range key to a holiday name, built from resource lines of the form
     * name:start|end.
     */
    private HashMap<String, String> holidayByRange;

    public HolidayMatcher(ArrayList<ImageInfo> data) {
        classifyImages(data);
    }

    /**
     * 将图片归入对应分组
     */
    private void addToGroup(String location, ImageInfo imageInfo) {
        // Images with an empty key are not grouped.
        if (TextUtils.isEmpty(location)) {
            return;
        }
        if (holidayImages == null) {
            holidayImages = new HashMap<>();
        }
        ArrayList<ImageInfo> dataList;
        // A key mapped to null also gets a fresh list, so the add below never hits null.
        if (holidayImages.containsKey(location)) {
            dataList = holidayImages.get(location);
            if (dataList == null) {
                dataList = new ArrayList<>();
                holidayImages.put(location, dataList);
            }
        } else {
            dataList = new ArrayList<>();
            holidayImages.put(location, dataList);
        }
        dataList.add(imageInfo);
    }

    private String findHolidayName(String takenDay) {
        int day;
        try {
            // The day and both range bounds are compared as integers, so takenDay must be a
            // compact number like the range bounds, e.g. day 105 matches key 101|107. A
            // non-numeric day yields null.
            day = Integer.parseInt(takenDay);
        } catch (Throwable e) {
            return null;
        }
        if (holidayByRange != null) {
            Set<String> keySet = holidayByRange.keySet();
            // Keys are scanned in HashMap order and the first range that contains the day wins, so
            // with overlapping ranges the choice is unspecified.
            for (String s : keySet) {
                if (TextUtils.isEmpty(s)) {
                    continue;
                }
                // 键的格式为 "起始日|结束日"
                String[] split = s.split("\\|");
                if (split == null || split.length < 2) {
                    continue;
                }
                try {
                    int start = Integer.parseInt(split[0]);
                    int end = Integer.parseInt(split[1]);
                    if (day >= start && day <= end) {
                        return holidayByRange.get(s);
                    }
                } catch (Throwable e) {
                    continue;
                }
            }
        }

        return null;
    }

    public HashMap<String, ArrayList<ImageInfo>> getHolidayImages() {
        // Returns the live map, or null if classifyImages has not run with a non-empty source.
        return holidayImages;
    }

    public HashSet<String> getHolidayNames() {
        if (holidayImages == null) {
            return new HashSet<>();
        }
        // Returns a copy, so changing the result does not touch the groups.
        return new HashSet<>(holidayImages.keySet());
    }

    /**
     * 按节假日对图片分组
     */
    public void classifyImages(ArrayList<ImageInfo> source) {
        // An empty source returns early and leaves both maps unchanged.
        if (CollectionUtils.isCollectionEmpty(source)) {
            return;
        }
        // Both maps are replaced, so each call discards earlier ranges and groups.
        holidayByRange = new HashMap<>();
        holidayImages = new HashMap<>();
        InputStream inputStream = AppContextHolder.appContext.getResources().openRawResource(R.raw.holiday_match);
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        try {
            String oneline = bufferedReader.readLine();
            // Reading stops at the first empty line as well as at end of stream, so any lines
            // after a blank one are ignored.
            while (!TextUtils.isEmpty(oneline)) {
                try {
                    String[] split = oneline.split(":");
                    if (split != null && split.length >= 2) {
                        // The line "name:range" is stored as range → name. Fields after the second
                        // are ignored, and for a duplicate range the later line wins.
                        holidayByRange.put(split[1], split[0]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                oneline = bufferedReader.readLine();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                bufferedReader.close();
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        ArrayList<ImageInfo> needUpdate = new ArrayList<>();
        TimelineDateUtil timelineDateUtil = new TimelineDateUtil();
        for (ImageInfo imageInfo : source) {
            if (imageInfo == null) {
                continue;
            }
            // An existing location name takes priority, and the date is not checked.
            if (!TextUtils.isEmpty(imageInfo.locationName)) {
                addToGroup(imageInfo.locationName, imageInfo);
            } else {
                String timeStr = timelineDateUtil.formatCompactDate(ImageInfoUtils.getTakenDate(imageInfo));
                String holidayName = findHolidayName(timeStr);
                if (!TextUtils.isEmpty(holidayName)) {
                    // The holiday name is written into the image's locationName, so on a later
                    // pass the image goes through the first branch.
                    imageInfo.locationName = holidayName;
                    addToGroup(holidayName, imageInfo);
                    needUpdate.add(imageInfo);
                }
            }
        }
        if (!CollectionUtils.isCollectionEmpty(needUpdate)) {
            // Only the images renamed in this pass are persisted.
            ImageManager.getInstance().saveImagesDirect(needUpdate);
        }
    }


}
