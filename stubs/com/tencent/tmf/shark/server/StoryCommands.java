// Stand-in for the app's server logic: the story command (7615), which groups the photos a client lists into stories.
package com.tencent.tmf.shark.server;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceStruct;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import BELVELIA.ClassifyAlbumInfo;
import BELVELIA.GetStoryReq;
import BELVELIA.GetStoryResp;
import BELVELIA.MemoryList;
import BELVELIA.PhotoClassifyData;
import BELVELIA.PhotoClassifyInfo;
import BELVELIA.StoryGalleryList;
import BELVELIA.StoryGalleryListData;

/**
 * GetStory: the photos taken on one day make a story when there are at least three of them (the
 * client drops a story that falls below three). The newest story is the latest one; every older story
 * stands in its month's memories ("yyyyMM"). The client lists the latest and the months' stories side by
 * side, so each story stands in one of them only.
 */
class StoryCommands {
    static final int MIN_PHOTOS = 3;

    static void register(Map<Integer, SharkCommands.Command> commands) {
        commands.put(7615, new SharkCommands.Command() {
            @Override
            public JceStruct newRequest() {
                return new GetStoryReq();
            }

            @Override
            public JceStruct handle(JceStruct request) {
                return stories((GetStoryReq) request);
            }
        });
    }

    static GetStoryResp stories(GetStoryReq req) {
        GetStoryResp resp = new GetStoryResp();
        if (req.PhotoClassifyData == null || req.PhotoClassifyData.length == 0) {
            resp.retcode = SharkCommands.RET_BAD_REQUEST;
            return resp;
        }
        PhotoClassifyData data = new PhotoClassifyData();
        JceInputStream in = new JceInputStream(req.PhotoClassifyData);
        in.setServerEncoding("UTF-8");
        data.readFrom(in);

        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        TreeMap<String, List<PhotoClassifyInfo>> days = new TreeMap<>();
        if (data.photoClassifyList != null) {
            for (PhotoClassifyInfo photo : data.photoClassifyList) {
                if (photo != null && photo.path != null && !photo.path.isEmpty()) {
                    days.computeIfAbsent(day.format(new Date(photo.createTime * 1000L)), k -> new ArrayList<>()).add(photo);
                }
            }
        }
        String city = req.optionInfo != null && req.optionInfo.city != null ? req.optionInfo.city : "";
        StoryGalleryList latest = gallery();
        TreeMap<String, MemoryList> months = new TreeMap<>(Comparator.reverseOrder());
        int id = 0;
        for (Map.Entry<String, List<PhotoClassifyInfo>> entry : days.descendingMap().entrySet()) {
            if (entry.getValue().size() < MIN_PHOTOS) {
                continue;
            }
            ClassifyAlbumInfo story = story(++id, entry.getKey(), entry.getValue(), city);
            if (latest.bigStory.isEmpty()) {
                latest.bigStory.add(story);
                continue;
            }
            String month = entry.getKey().substring(0, 6);
            MemoryList memory = months.get(month);
            if (memory == null) {
                memory = new MemoryList();
                memory.month = month;
                memory.storyList = new ArrayList<>();
                memory.storyList.add(gallery());
                months.put(month, memory);
            }
            memory.storyList.get(0).bigStory.add(story);
        }
        ArrayList<String> homeCities = new ArrayList<>();
        if (!city.isEmpty()) {
            homeCities.add(city);
        }
        StoryGalleryListData lists = new StoryGalleryListData(latest, new ArrayList<>(months.values()), homeCities);
        resp.retcode = SharkCommands.RET_OK;
        resp.StoryGalleryListData = lists.toByteArray("UTF-8");
        return resp;
    }

    /** A story list with its three kinds (only the big stories are filled here). */
    private static StoryGalleryList gallery() {
        StoryGalleryList list = new StoryGalleryList();
        list.bigStory = new ArrayList<>();
        list.littleStory = new ArrayList<>();
        list.picStory = new ArrayList<>();
        return list;
    }

    /** One day's story: its date as title and key, the number of photos, the photos' paths. */
    private static ClassifyAlbumInfo story(int id, String yyyyMMdd, List<PhotoClassifyInfo> photos, String city) {
        ClassifyAlbumInfo story = new ClassifyAlbumInfo();
        story.albumId = id;
        story.albumName = yyyyMMdd.substring(0, 4) + "-" + yyyyMMdd.substring(4, 6) + "-" + yyyyMMdd.substring(6);
        story.subtitle = photos.size() + " photos";
        story.date = yyyyMMdd;
        story.title1 = city;
        story.isFestival = false;
        story.isMemoryStory = false;
        story.albumList = new ArrayList<>();
        for (PhotoClassifyInfo photo : photos) {
            story.albumList.add(photo.path);
        }
        return story;
    }
}
