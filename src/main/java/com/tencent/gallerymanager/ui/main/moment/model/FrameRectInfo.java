/*
 * Holds a timestamp with a list of maps from integer keys to rectangles.
 */
package com.tencent.gallerymanager.ui.main.moment.model;

import android.graphics.Rect;

import java.util.HashMap;
import java.util.List;

public class FrameRectInfo {
    public long timestamp;
    public List<HashMap<Integer, Rect>> frameRects;
}
