package com.tencent.gallerymanager.bean;

import java.util.ArrayList;

/**
 * One entry of the smart choice: its type (1 an album of picked photos, which has a detail) and
 * the detail that the album's screen shows.
 */
public class SmartChoiceItem {
    public int type;
    public Detail detail;

    /** A picked album: its texts and the keys of its photos in the image store. */
    public static class Detail {
        public int id;
        public String title;
        public String subtitle;
        public String description;
        public String summary;
        public ArrayList<String> imageIds = new ArrayList<>();
    }
}
