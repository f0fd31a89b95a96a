/*
 * Holds one circle's display label and image path; it is Serializable so lists of it can travel in
 * an intent Bundle.
 */
package com.tencent.gallerymanager.ui.main.timeline.magicbox;

import java.io.Serializable;

public class CircleItem implements Serializable {

    public String mName;
    public String mPath;

    public CircleItem(String name, String path) {
        mName = name;
        mPath = path;
    }

}
