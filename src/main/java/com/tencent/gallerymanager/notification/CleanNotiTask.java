/*
 * Holds one candidate shortcut notification: its preview images, type and priority codes, display
 * texts, a position and an extra string. Everything is set through the constructor and read
 * directly from the public fields.
 */
package com.tencent.gallerymanager.notification;

import com.tencent.gallerymanager.model.AbsImageInfo;

import java.util.ArrayList;

public class CleanNotiTask {
    public Integer type;
    public Integer priority;
    public String title;
    public String summary;
    public String buttonText;
    public Integer position;
    public String extra;
    /**
     * The wildcard lets callers pass lists of any AbsImageInfo subtype; the constructor stores the
     * list reference as given.
     */
    public ArrayList<? extends AbsImageInfo> images;

    public CleanNotiTask(ArrayList<? extends AbsImageInfo> images, Integer type, Integer priority
            , String title, String summary, String buttonText, Integer position , String extra) {
        this.images = images;
        this.type = type;
        this.priority = priority;
        this.title = title;
        this.summary = summary;
        this.buttonText = buttonText;
        this.position = position;
        this.extra = extra;
    }
}
