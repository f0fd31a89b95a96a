/*
 * Composes one moment frame from stacked layers and draws it to the default framebuffer through an
 * ImageFilter pass. The base is a TimelineLayer or, when smart mode is on, a PagMomentPlayer; the
 * title, effect and sticker layers and an optional watermark go on top. attach must run with a
 * MomentRenderState before seekTo can draw. attach stores the host, builds the texture spec,
 * configures the layers and creates and initialises the filter. setContents feeds clips to one of
 * the two base sources, setRenderConfig hands the animation item to the title layer, setMuted adds
 * or removes the watermark with its GL work on the host's GL thread, and start releases every
 * layer.
 */
package com.tencent.gallerymanager.ui.main.moment.template;

import android.opengl.GLES20;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.smartbeauty.filter.ImageFilter;
import com.tencent.gallerymanager.smartbeauty.vertex.BeautyFlipType;
import com.tencent.gallerymanager.smartbeauty.vertex.BeautyVertices;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.moment.MomentRenderState;
import com.tencent.gallerymanager.ui.main.moment.layer.DrawableEditLayer;
import com.tencent.gallerymanager.ui.main.moment.layer.EffectLayer;
import com.tencent.gallerymanager.ui.main.moment.layer.MomentContentLayer;
import com.tencent.gallerymanager.ui.main.moment.layer.TimelineLayer;
import com.tencent.gallerymanager.ui.main.moment.layer.WaterMarkLayer;
import com.tencent.gallerymanager.ui.main.moment.layer2.PagMomentPlayer;
import com.tencent.gallerymanager.ui.main.moment.model.AnimationItem;
import com.tencent.gallerymanager.ui.main.moment.model.ContentInfo;
import com.tencent.gallerymanager.ui.main.moment.model.MomentSession;
import com.tencent.gallerymanager.ui.main.moment.music.AudioPcmDecoder;
import com.tencent.gallerymanager.ui.main.moment.texture.TextureFrameBuffer;
import com.tencent.gallerymanager.ui.main.moment.texture.TextureSpec;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BaseMomentRenderer implements MusicController {
    protected TimelineLayer videoLayer;
    protected MomentContentLayer titleLayer;
    protected DrawableEditLayer stickerLayer;
    protected EffectLayer musicLayer;
    /**
     * Written by setMuted and read by seekTo, possibly on different threads, so the field is
     * volatile and seekTo copies it into a local before drawing.
     */
    protected volatile WaterMarkLayer waterMark;
    protected MomentRenderState host;
    protected TextureSpec texturePool;
    protected MomentSession project;
    private AnimationItem renderConfig;
    /**
     * Fixed at construction. Chooses fxLayer over videoLayer in getPosition, getTracks,
     * setContents and seekTo.
     */
    private boolean smartEnabled = false;
    /**
     * Created only when smartEnabled is true, so it stays null otherwise.
     */
    protected PagMomentPlayer fxLayer;

    /**
     * Starts empty and is replaced wholesale by setContents. getContents returns this same list,
     * not a copy.
     */
    private ArrayList<ContentInfo> contents = new ArrayList<>();

    /**
     * Size handed to the sticker, effect and watermark layers when they are built.
     */
    private int canvasSize;
    /**
     * Final full-screen pass in seekTo. It is created lazily in attach, and init runs on every
     * attach.
     */
    ImageFilter beautyFilter = null;

    /**
     * The timeline layer's loop flag is set from isMuted. In smart mode the player's flag is true
     * only when the project and its template item both exist and the template reports
     * isFaceTemplate, so a null project or template gives false.
     */
    public BaseMomentRenderer(MomentSession project, int canvasSize, boolean isMuted, boolean smartEnabled) {
        super();
        this.canvasSize = canvasSize;
        this.project = project;
        videoLayer = new TimelineLayer();
        titleLayer = new MomentContentLayer();
        stickerLayer = new DrawableEditLayer(canvasSize);
        musicLayer = new EffectLayer(canvasSize);
        videoLayer.setLoop(isMuted);
        this.smartEnabled = smartEnabled;
        if (smartEnabled) {
            boolean isSmart = false;
            if (project != null) {
                if (project.getTemplateItem() != null) {
                    isSmart = project.getTemplateItem().isFaceTemplate();
                }
            }
            fxLayer = new PagMomentPlayer(isSmart);
        }
    }

    /**
     * Empty in this class, like onStart and onStop below.
     */
    public void onSurfaceSize(int surfaceWidth, int surfaceHeight) {

    }

    public void onStart() {

    }

    public void onStop() {

    }

    /**
     * Runs on the GL thread. Counting down last means the thread blocked in setMuted resumes only
     * after config and enabled state are both applied.
     */
    private void applyWaterMark(WaterMarkLayer layer, boolean enabled, CountDownLatch latch) {
        layer.setConfig(host);
        layer.setEnabled(enabled);
        latch.countDown();
    }

    /**
     * Passes the value straight to the timeline layer's setVolume; no other layer receives it.
     */
    public void setSpeed(float speed) {
        videoLayer.setVolume(speed);
    }

    @Override
    public void start() {
        if (videoLayer != null) {
            videoLayer.release();
        }
        if (titleLayer != null) {
            titleLayer.release();
        }
        if (stickerLayer != null) {
            stickerLayer.release();
        }
        if (musicLayer != null) {
            musicLayer.release();
        }
        if (beautyFilter != null) {
            beautyFilter.destroy();
        }
        if (fxLayer != null) {
            fxLayer.release();
        }
        if (waterMark != null) {
            waterMark.release();
        }
    }

    @Override
    public void setMuted(boolean isMuted) {
        if (videoLayer != null) {
            videoLayer.setSilent(isMuted);
        }
        if (isMuted && waterMark == null) {
            if (PrefStore.getInstance().getBoolean("I_S_M_W_M_S", true)) {
                String nickname = AccountInfoManager.getInstance().getNickname();
                final WaterMarkLayer layer = new WaterMarkLayer(canvasSize, nickname);
                if (host != null) {
                    final CountDownLatch latch = new CountDownLatch(1);
                    host.stage.runOnGlThread(() -> applyWaterMark(layer, isMuted, latch));
                    try {
                        // On interruption the trace is printed and the layer is stored anyway,
                        // possibly before applyWaterMark has run.
                        latch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                waterMark = layer;
            }
        } else if (!isMuted && waterMark != null) {
            if (host != null) {
                if (host.stage != null) {
                    final WaterMarkLayer layer = waterMark;
                    // The field is cleared before release is posted, so the next seekTo no longer
                    // draws a layer that is being released.
                    waterMark = null;
                    host.stage.runOnGlThread(layer::release);
                }
            }
        }
    }

    @Override
    public long getPosition() {
        if (isSmartEnabled() && fxLayer != null) {
            return fxLayer.getFrameCount();
        } else {
            return videoLayer.getDuration();
        }
    }

    @Override
    public ArrayList<AudioPcmDecoder> getTracks() {
        if (isSmartEnabled()) {
            if (fxLayer != null) {
                return fxLayer.getMusicTracks();
            }
        }

        if (videoLayer != null) {
            return videoLayer.getMusicTracks();
        }
        return null;
    }

    @Override
    public void seekTo(int timeMills) {
        if (host == null) {
            return;
        }
        if (smartEnabled || videoLayer == null) {
            if (fxLayer != null) {
                if (renderConfig != null && titleLayer != null && titleLayer.isFrameReady(timeMills)) {
                    if (renderConfig.type == 6 || renderConfig.type == 0) {
                        // The buffer comes from the host's timeline cache for this spec. Binding
                        // it and clearing to transparent keeps pixels from its previous use out of
                        // the base image.
                        TextureFrameBuffer TextureBuffer = host.timeline.obtain(texturePool);
                        TextureBuffer.attachTexture();
                        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, TextureBuffer.framebuffer[0]);
                        TextureFrameBuffer.clearTransparent();
                        fxLayer.drawFrame(timeMills, TextureBuffer, false);
                        titleLayer.setPosition(TextureBuffer.texture[0]);
                        titleLayer.drawFrame(timeMills, host.renderer, false);
                        // Returned to the cache only after the title layer has drawn from its
                        // texture.
                        host.timeline.addToCache(TextureBuffer);
                    } else {
                        fxLayer.drawFrame(timeMills, host.renderer, false);
                        titleLayer.drawFrame(timeMills, host.renderer, false);
                    }
                } else {
                    fxLayer.drawFrame(timeMills, host.renderer, false);
                }
            }
        } else {
            // Same composition as the smart branch above, with the timeline layer as the base
            // source.
            if (renderConfig != null && titleLayer != null && titleLayer.isFrameReady(timeMills)) {
                if (renderConfig.type == 6 || renderConfig.type == 0) {
                    TextureFrameBuffer TextureBuffer = host.timeline.obtain(texturePool);
                    TextureBuffer.attachTexture();
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, TextureBuffer.framebuffer[0]);
                    TextureFrameBuffer.clearTransparent();
                    videoLayer.drawFrame(timeMills, TextureBuffer, false);
                    titleLayer.setPosition(TextureBuffer.texture[0]);
                    titleLayer.drawFrame(timeMills, host.renderer, false);
                    host.timeline.addToCache(TextureBuffer);
                } else {
                    videoLayer.drawFrame(timeMills, host.renderer, false);
                    titleLayer.drawFrame(timeMills, host.renderer, false);
                }
            } else {
                videoLayer.drawFrame(timeMills, host.renderer, false);
            }
        }

        if (musicLayer != null) {
            musicLayer.drawFrame(timeMills, host.renderer, false);
        }

        if (stickerLayer != null) {
            stickerLayer.drawFrame(timeMills, host.renderer, false);
        }
        // Local copy, because setMuted may null the volatile field between the null check and the
        // draw.
        WaterMarkLayer mark = waterMark;
        if (mark != null) {
            mark.drawFrame(timeMills, host.renderer, false);
        }
        // Restores the full output viewport and the screen framebuffer before the filter draws the
        // composed renderer texture, whatever the layers left bound.
        GLES20.glViewport(0, 0, host.outputWidth, host.outputHeight);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        beautyFilter.drawTexture(host.renderer.texture[0]);
    }

    public EffectLayer getMusicLayer() {
        return musicLayer;
    }

    public ArrayList<ContentInfo> getContents() {
        return contents;
    }

    public ArrayList<ContentInfo> getValidContents() {
        // Keeps only entries with a non-null imageInfo, in their original order. A null contents
        // list gives an empty result.
        ArrayList<ContentInfo> lists = new ArrayList<>();
        if (contents != null) {
            for (ContentInfo content : contents) {
                if (content.imageInfo != null) {
                    lists.add(content);
                }
            }
        }
        return lists;
    }

    public TimelineLayer getTimelineLayer() {
        return videoLayer;
    }

    public DrawableEditLayer getStickerLayer() {
        return stickerLayer;
    }

    public MomentContentLayer getTitleLayer() {
        return titleLayer;
    }

    public MomentSession getProject() {
        return project;
    }

    public AnimationItem getRenderConfig() {
        return renderConfig;
    }

    public PagMomentPlayer getFxLayer() {
        return fxLayer;
    }

    public boolean isSmartEnabled() {
        return smartEnabled;
    }

    public void attach(MomentRenderState state) {
        // The TextureSpec built from the host offsets is the spec seekTo uses to obtain offscreen
        // buffers. On the first call the vertex buffer holds VERTICES.length floats at 4 bytes
        // each, in native byte order, filled with unflipped vertices and rewound to 0 for drawing.
        // A watermark created before any host existed is configured here.
        this.host = state;
        texturePool = new TextureSpec(state.offsetX, state.offsetY);
        if (videoLayer != null) {
            videoLayer.setConfig(state);
        }

        if (titleLayer != null) {
            titleLayer.setConfig(state);
        }

        if (stickerLayer != null) {
            stickerLayer.setConfig(state);
        }

        if (musicLayer != null) {
            musicLayer.setConfig(state);
        }

        if (beautyFilter == null) {
            beautyFilter = new ImageFilter();
            beautyFilter.vertexBuffer = ByteBuffer.allocateDirect(BeautyVertices.VERTICES.length * 4)
                    .order(ByteOrder.nativeOrder()).asFloatBuffer();
            beautyFilter.vertexBuffer.put(BeautyVertices.getVertices(BeautyFlipType.NORMAL, false, false)).position(0);
        }
        beautyFilter.init();
        if (fxLayer != null) {
            fxLayer.setConfig(state);
        }

        if (waterMark != null) {
            waterMark.setConfig(state);
        }
    }

    public void resetFx() {
        // Only acts in smart mode when the player exists.
        if (smartEnabled && fxLayer != null) {
            fxLayer.release3();
        }
    }

    public void seekTo2(int timeMills) {
        // Moves each layer's position without drawing. fxLayer is not included.
        videoLayer.seekTo(timeMills);
        if (titleLayer != null) {
            titleLayer.seekTo(timeMills);
        }
        if (stickerLayer != null) {
            stickerLayer.seekTo(timeMills);
        }
        if (musicLayer != null) {
            musicLayer.seekTo(timeMills);
        }
        if (waterMark != null) {
            waterMark.seekTo(timeMills);
        }
    }

    public void setContents(ArrayList<ContentInfo> contents) {
        // Exactly one base source receives the list: the player in smart mode when it exists,
        // otherwise the timeline clips.
        this.contents = contents;
        if (isSmartEnabled() && fxLayer != null) {
            fxLayer.setContents(contents);
        } else {
            videoLayer.setClips(contents);
        }
    }

    public void setRenderConfig(AnimationItem item, int duration) {
        // A null item still replaces renderConfig, which makes seekTo skip the title layer, but
        // the title layer itself is left untouched.
        renderConfig = item;
        if (titleLayer != null && item != null) {
            titleLayer.setContent(item, duration);
        }
    }
}
