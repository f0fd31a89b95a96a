/*
 * A deprecated view element meant as the ending sign bar. Its constructor ignores the score text
 * and left offset, and only places and sizes itself to the SD rectangle for the size level.
 */
package com.tencent.gallerymanager.ui.main.moment.abandon;

import android.content.Context;
import android.graphics.RectF;

import com.tencent.gallerymanager.ui.main.moment.VideoSizes;
import com.tencent.gallerymanager.ui.main.moment.drawable.ViewElement;

/**
 * 片尾的签名栏
 */
@Deprecated
public class MomentEndingSignDrawable extends ViewElement {

    public MomentEndingSignDrawable(Context context, int sizeLevel, String scoreText, int leftOffsetDips) {
        super(context);
        RectF sd = new RectF(VideoSizes.getSdRect(sizeLevel));
        setPosition(sd);
        setTargetSize(new RectF(sd));
    }

}
