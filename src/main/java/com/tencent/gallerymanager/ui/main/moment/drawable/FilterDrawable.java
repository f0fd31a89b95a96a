/*
 * Abstract drawable whose subclasses implement drawFaceFrame to draw at a given time into a
 * buffer, given an originating MomentDrawable2.
 */
package com.tencent.gallerymanager.ui.main.moment.drawable;

import androidx.annotation.NonNull;

import com.tencent.gallerymanager.ui.main.moment.texture.TextureFrameBuffer;

// 处理滤镜的Drawable
public abstract class FilterDrawable extends AbstractDrawable {

    public abstract void drawFaceFrame(int time, @NonNull TextureFrameBuffer buffer, MomentDrawable2 originDrawable);
}
