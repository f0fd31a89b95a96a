/*
 * Holds at most one effect drawable at a time and keeps it in step with the moment player. An
 * effect can be set directly through setEditable, or arrive as a player message. For a message,
 * onMessage queues it and a pool thread passes it to onPlayerEvent. That method builds the new
 * drawable off the render thread, then swaps it in through runOnGlThread, releasing the old one
 * first. setConfig must run before any player event is handled, because it registers the listener
 * and supplies renderState, which the event path reads without a null check.
 */
package com.tencent.gallerymanager.ui.main.moment.layer;

import android.graphics.RectF;
import android.os.Message;

import java.util.concurrent.ConcurrentLinkedQueue;

import androidx.annotation.RequiresApi;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.main.moment.MomentRenderState;
import com.tencent.gallerymanager.ui.main.moment.MomentVideoPlayer;
import com.tencent.gallerymanager.ui.main.moment.PlayerCallback;
import com.tencent.gallerymanager.ui.main.moment.VideoSizes;
import com.tencent.gallerymanager.ui.main.moment.drawable.AbstractDrawable;
import com.tencent.gallerymanager.ui.main.moment.drawable.EffectGroupDrawable;
import com.tencent.gallerymanager.ui.main.moment.drawable.FrameCacheDrawable;
import com.tencent.gallerymanager.ui.main.moment.drawable.ImageDrawable;
import com.tencent.gallerymanager.ui.main.moment.drawable.MomentDrawable;
import com.tencent.gallerymanager.ui.main.moment.drawable.ShaderFrameDrawable;
import com.tencent.gallerymanager.ui.main.moment.drawable.MomentDrawable2;
import com.tencent.gallerymanager.ui.main.moment.drawable.VideoDrawable;
import com.tencent.gallerymanager.ui.main.moment.editable.DrawableData;
import com.tencent.gallerymanager.ui.main.moment.data.MomentStateHolder;
import com.tencent.gallerymanager.ui.main.moment.decoration.RectMapUtils;
import com.tencent.gallerymanager.ui.main.moment.filter.ParamFilter;
import com.tencent.gallerymanager.ui.main.moment.model.MomentResource;
import com.tencent.gallerymanager.ui.main.moment.template.EffectFactory;
import com.tencent.gallerymanager.ui.main.moment.texture.TextureFrameBuffer;
import com.tencent.gallerymanager.ui.main.moment.texture.TextureKey;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

/**
 * 特效图层：根据播放器事件替换并渲染单个特效Drawable
 */
@RequiresApi(api = 18)
public class EffectLayer implements MomentDrawable {

    /**
     * Orientation 0 selects the y arrays and the vertical media path (pathV) when a drawable is
     * built; any other value selects the x arrays and path.
     */
    protected int orientation;
    protected MomentRenderState renderState;
    private DrawableData editable;
    private MomentDrawable2 drawable;
    /**
     * Resource id of the effect most recently installed by a player event; it is written only
     * inside the render-thread swap.
     */
    private int trackId;
    /**
     * Fixed placement forced onto every effect that arrives as a player event: this origin for
     * both axes, with the full frame size of each orientation below as offsets.
     */
    public static final float[] origin = new float[]{0f, 0f};
    /**
     * These arrays are static and are assigned by reference into each DrawableData, so every such
     * effect shares them and nothing may write into them.
     */
    public static final int[] landscapePixelSize = new int[]{(int) VideoSizes.landscape1080pRectHd.width(), (int) VideoSizes.landscape1080pRectHd.height()};
    public static final int[] portraitPixelSize = new int[]{(int) VideoSizes.portrait1080pRectHd.width(), (int) VideoSizes.portrait1080pRectHd.height()};

    public EffectLayer(int orientation) {
        this.orientation = orientation;
    }

    /**
     * 按类型创建Drawable，用于渲染
     *
     * @return 创建的Drawable，类型不支持时为null
     */
    private MomentDrawable2 createDrawable(final DrawableData editable) {
        // Layer code 200 yields a video-texture drawable and codes 201 to 203 a frame-based media
        // drawable. Any other code, or a null editable, yields null; setEditable then stores null,
        // while onPlayerEvent keeps the old drawable.
        if (editable == null) return null;
        MomentDrawable2 drawable = null;
        switch (editable.layerType) {
            case 200:
                drawable = createImageDrawable(editable);
                break;
            case 201:
            case 202:
            case 203:
                drawable = createMediaDrawable(editable);
                break;
            default:
                break;
        }

        return drawable;
    }

    private MomentDrawable2 createImageDrawable(DrawableData editable) {
        if (editable == null || !(editable.tag instanceof DrawableData.TextStyle)) return null;
        // The display rect and media path are both chosen by orientation; a tag that is not a
        // TextStyle yields null.
        boolean bVer = orientation == 0;
        RectF effect = RectMapUtils.computeDisplayRect(bVer ? editable.yPoints : editable.xPoints,
                bVer ? editable.yOffsets : editable.xOffsets, orientation);
        DrawableData.TextStyle style = (DrawableData.TextStyle) editable.tag;
        String mediaUrl = bVer ? style.pathV : style.path;
        AbstractDrawable drawable = new VideoDrawable(new TextureKey(mediaUrl), effect);
        // A non-positive height (used as the duration) is replaced with a large fixed value and
        // written back, so the caller's data changes. Width serves as the start: width 30 and
        // height 90 give the range 30 to 120.
        if (editable.height <= 0) editable.height = 0x3fffffff + 0;
        drawable.setTimeRange(editable.width, editable.width + editable.height);

        //在这里组合动效
        if (editable.jsonData == null || editable.jsonData.length() <= 0) {
            return drawable;
        }

        EffectGroupDrawable temp = new EffectGroupDrawable(drawable);
        ParamFilter.buildTimeline(editable.jsonData, temp);
        return temp;
    }

    private MomentDrawable2 createMediaDrawable(DrawableData editable) {
        if (editable == null || !(editable.tag instanceof DrawableData.TextStyle)) return null;
        boolean bVer = orientation == 0;
        RectF effect = RectMapUtils.computeDisplayRect(bVer ? editable.yPoints : editable.xPoints,
                bVer ? editable.yOffsets : editable.xOffsets, orientation);
        DrawableData.TextStyle style = (DrawableData.TextStyle) editable.tag;
        String mediaUrl = bVer ? style.pathV : style.path;
        FrameCacheDrawable drawable = null;
        // Codes 201, 202 and 203 map to FrameCacheDrawable, ShaderFrameDrawable and ImageDrawable
        // respectively.
        switch (editable.layerType) {
            case 201:
                drawable = new FrameCacheDrawable(mediaUrl, effect);
                break;
            case 202:
                drawable = new ShaderFrameDrawable(mediaUrl, effect);
                break;
            case 203:
                drawable = new ImageDrawable(mediaUrl, effect);
                break;
        }
        if (drawable == null) return drawable;
        drawable.setLooping(style.looping);
        int duration = editable.height;
        // Unlike the image path, editable.height is left untouched. For example, 2,500,000 us
        // gives 75 frames; partial frames round up.
        if (duration <= 0) {
            long durationUs = drawable.getDurationUs();
            // 按每秒30帧换算
            duration = (int) ((durationUs * 30L + 999999L) / 1000000L);
        }
        // Looping overrides both an explicit and a measured duration, so a looping clip ends at
        // the same large value used for items with no set end.
        if (style.looping) {
            duration = 0x3fffffff + 0;
        }
        // Width is the start frame here too: a 75-frame clip starting at 30 gets the range 30 to
        // 105.
        drawable.setTimeRange(editable.width, editable.width + duration);

        //在这里组合动效
        if (editable.jsonData == null || editable.jsonData.length() <= 0) {
            return drawable;
        }
        EffectGroupDrawable temp = new EffectGroupDrawable(drawable);
        ParamFilter.buildTimeline(editable.jsonData, temp);
        return temp;
    }

    @Override
    public void release() {
        // Releases the current drawable and unregisters the listener; renderState may still be
        // null if setConfig never ran.
        if (drawable != null) drawable.release();
        if (renderState != null && renderState.player != null) {
            renderState.player.removeListener(playerListener);
        }
    }

    @Override
    public void setConfig(MomentRenderState renderState) {
        // Requires a non-null player. It configures only a drawable already built by setEditable;
        // drawables from later player events are configured during their render-thread swap.
        this.renderState = renderState;
        renderState.player.addListener(playerListener);
        if (drawable != null) drawable.setConfig(renderState);
    }

    @Override
    public void drawFrame(int time, TextureFrameBuffer preTextureId, boolean setPosition) {
        // The setPosition argument is not passed on: the drawable always receives false.
        if (drawable != null) {
            drawable.drawFrame2(time, preTextureId, false);
        }
    }

    /**
     * Rebuilds the drawable for the given orientation and links it back through editable.drawable;
     * a null editable leaves the current drawable in place. The drawable built here is configured
     * only if setConfig runs afterwards.
     */
    public void setEditable(DrawableData editable, int orientation) {
        this.orientation = orientation;
        this.editable = editable;
        if (editable != null) {
            int way = 0;
            if (editable.tag instanceof DrawableData.TextStyle) {
                way = ((DrawableData.TextStyle) editable.tag).type;
            }
            editable.drawable = drawable = createDrawable(editable);
        }
    }

    @Override
    public void seekTo(int time) {
        if (drawable != null) {
            drawable.seekTo(time);
        }
    }

    /**
     * Listener registered in setConfig; each message it accepts is handled on a pool thread rather
     * than the thread that delivered it.
     */
    private PlayerCallback playerListener = new PlayerCallback() {
        // Messages wait here in arrival order; each submitted task polls exactly one, so each
        // queued message is handled once.
        private final ConcurrentLinkedQueue<Message> pendingEvents = new ConcurrentLinkedQueue<>();
        // Polling and handling both happen under this lock, so onPlayerEvent never runs twice at
        // once and messages are handled in queue order.
        private final Object dispatchLock = new Object();

        private void dispatchHolder(Message msg) {
            // Assumes msg.obj is a MomentStateHolder; any other object makes this cast fail.
            onPlayerEvent((MomentStateHolder) msg.obj);
        }

        private void dispatchNext() {
            synchronized (dispatchLock) {
                Message next = pendingEvents.poll();
                if (next != null) dispatchHolder(next);
            }
        }

        @Override
        public void onMessage(MomentVideoPlayer player, Message msg) {
            // Only messages with what 1 are handled; all others are ignored.
            if (msg.what == 1) {
                pendingEvents.add(msg);
                ThreadPoolManager.getInstance().submitLegacyCommon(() -> dispatchNext());
            }
        }
    };

    /**
     * Runs on a pool thread under dispatchLock. Code 304 installs the effect described by a
     * MomentResource payload, code 305 removes the current effect, and other codes are ignored.
     */
    private void onPlayerEvent(MomentStateHolder event) {
        switch (event.first) {
            case 304:
                if (event.payload == null || !(event.payload instanceof MomentResource))
                    break;
                MomentResource effectTempRes = (MomentResource) event.payload;
                DrawableData editable = EffectFactory.createByType(effectTempRes, orientation);
                // The event is dropped, and the current effect kept, when EffectFactory returns
                // null.
                if (editable == null) break;
                //强制位置与时长；替换Drawable需在渲染线程执行
                editable.xPoints = origin;
                editable.yPoints = origin;
                editable.xOffsets = landscapePixelSize;
                editable.yOffsets = portraitPixelSize;
                // Start 0 with the large fixed height gives a range from 0 to that value.
                editable.width = 0;
                editable.height = 0x3fffffff + 0;
                // The drawable is built here, on the pool thread; if creation returns null the old
                // effect stays and nothing is reported.
                MomentDrawable2 newDrawable = createDrawable(editable);
                if (newDrawable != null) {
                    ReportFacade.addItem(82864);
                    MomentDrawable2 finalNewDrawable = newDrawable;
                    renderState.stage.runOnGlThread(new Runnable() {
                        @Override
                        public void run() {
                            // The old drawable is released before the new one is configured and
                            // stored.
                            if (drawable != null) {
                                drawable.release();
                                drawable = null;
                            }
                            finalNewDrawable.setConfig(renderState);

                            editable.drawable = finalNewDrawable;
                            drawable = finalNewDrawable;
                            // Drawable, editable and trackId are updated together on this thread;
                            // the player is then notified through onDrawableEditEvent with code
                            // 500.
                            EffectLayer.this.editable = editable;
                            trackId = effectTempRes.resourceId;
                            MomentStateHolder newEvent = new MomentStateHolder();
                            newEvent.first = 500;
                            if (renderState != null && renderState.player != null) {
                                renderState.player.onDrawableEditEvent(newEvent);
                            }
                        }
                    });
                }

                break;
            case 305:
                // Removal also waits for the GL thread; editable is cleared only when a drawable
                // existed.
                renderState.stage.runOnGlThread(new Runnable() {
                    @Override
                    public void run() {
                        if (drawable != null) {
                            drawable.release();
                            drawable = null;
                            EffectLayer.this.editable = null;
                        }
                    }
                });
                break;
        }
    }
}
