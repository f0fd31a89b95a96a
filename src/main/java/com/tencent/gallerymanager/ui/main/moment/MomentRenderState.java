package com.tencent.gallerymanager.ui.main.moment;

import android.content.Context;
import android.graphics.RectF;

import com.tencent.gallerymanager.ui.main.moment.template.MomentFrameScheduler;
import com.tencent.gallerymanager.ui.main.moment.texture.TextureFrameBuffer;
import com.tencent.gallerymanager.ui.main.moment.texture.TextureFrameCache;
import com.tencent.gallerymanager.ui.main.moment.texture.TextureLoader;

/**
 * What a moment player hands to every layer and drawable it draws (their setConfig): the player,
 * its frame scheduler, its GL thread, the output framebuffer and sizes, and the caches of frame
 * buffers and image textures they share.
 */
public class MomentRenderState {
    public final Context context;
    public MomentVideoPlayer player;
    /** Drawables add themselves here to be prepared and released with the frames. */
    public MomentFrameScheduler listener;
    /** The player's GL thread, set when its surface is created. */
    public EglCore stage;
    /** The offscreen framebuffer the frame is composed in (offsetX x offsetY). */
    public TextureFrameBuffer renderer;
    /** Scratch framebuffers, reused by size. */
    public final TextureFrameCache timeline = new TextureFrameCache();
    /** Image textures, counted by the drawables that use them. */
    public final TextureLoader effectManager = new TextureLoader();
    /** Size of the view the frame is shown in. */
    public int outputWidth;
    public int outputHeight;
    /** Size of the offscreen frame. */
    public int offsetX;
    public int offsetY;
    public float rotation;
    public float scaleX = 1;
    public float scaleY = 1;
    public RectF region;
    public float[] transformMatrix;

    public MomentRenderState(Context context) {
        this.context = context;
    }

    /** Frees the shared caches; runs on the GL thread. */
    public void release() {
        timeline.releaseAll();
        effectManager.clear();
    }
}
