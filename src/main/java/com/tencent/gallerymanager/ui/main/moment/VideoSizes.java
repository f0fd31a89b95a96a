package com.tencent.gallerymanager.ui.main.moment;

import android.graphics.RectF;

/**
 * Output sizes of a moment video. The playback index picks the orientation: 1 is landscape, every
 * other index portrait. SD rects are 540p, HD rects 1080p.
 */
public final class VideoSizes {

    public static final RectF portrait540pRect = new RectF(0, 0, 540, 960);
    private static final RectF landscape540pRect = new RectF(0, 0, 960, 540);
    public static final RectF portrait1080pRectHd = new RectF(0, 0, 1080, 1920);
    public static final RectF landscape1080pRectHd = new RectF(0, 0, 1920, 1080);
    public static final RectF landscape1080pRect = landscape1080pRectHd;

    private VideoSizes() {
    }

    /** SD (540p) rect of the playback index. */
    public static RectF getSdRect(int playbackIndex) {
        return new RectF(playbackIndex == 1 ? landscape540pRect : portrait540pRect);
    }

    /** HD (1080p) rect of the playback index. */
    public static RectF getHdRect(int playbackIndex) {
        return new RectF(playbackIndex == 1 ? landscape1080pRectHd : portrait1080pRectHd);
    }
}
