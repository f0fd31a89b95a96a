/*
 * Wraps a single image or video player and adds two kinds of processing on top of it. For items
 * created from ContentInfo, applyEffects renders the player into small temporary buffers and blurs
 * them in two passes as a background. Any ParamFilter effects whose range contains the current
 * frame are chained through pooled buffers before the result reaches the target. setConfig must
 * run before drawFrame: it sets the output and temporary sizes, the vertex buffers and the
 * filters. Most other methods delegate to the wrapped player, and temporary buffers are borrowed
 * from and returned to the timeline cache.
 */
package com.tencent.gallerymanager.ui.main.moment.drawable;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.smartbeauty.filter.BlurFilter;
import com.tencent.gallerymanager.smartbeauty.filter.ImageFilter;
import com.tencent.gallerymanager.smartbeauty.gl.MatrixConstants;
import com.tencent.gallerymanager.ui.main.moment.MomentRenderState;
import com.tencent.gallerymanager.ui.main.moment.VideoSizes;
import com.tencent.gallerymanager.ui.main.moment.filter.BaseFilter;
import com.tencent.gallerymanager.ui.main.moment.filter.ParamFilter;
import com.tencent.gallerymanager.ui.main.moment.model.ContentInfo;
import com.tencent.gallerymanager.ui.main.moment.music.AudioPcmDecoder;
import com.tencent.gallerymanager.ui.main.moment.texture.TextureFrameBuffer;
import com.tencent.gallerymanager.ui.main.moment.texture.TextureKey;
import com.tencent.gallerymanager.ui.main.moment.texture.TextureSpec;
import com.tencent.gallerymanager.ui.main.moment.view.TexCoordFiller;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)

// 处理滤镜的Drawable
public class FilterPlayerDrawable extends AbstractDrawable {
    /**
     * Static images get a VideoDrawable and everything else gets a FrameCacheDrawable. The
     * video-only methods below cast to FrameCacheDrawable on that basis.
     */
    private AbstractDrawable player;
    // 通过ContentInfo创建时为true
    private boolean hasContentInfo = false;
    private ArrayList<ParamFilter> effects;
    private ArrayList<ParamFilter> matchedEffects;
    private ImageInfo imageInfo;
    /**
     * Normalised crop in the 0–1 range over the source image; the default is the whole image.
     */
    private RectF cropRect = new RectF(0, 0, 1, 1);
    private BlurFilter firstPassFilter = new BlurFilter(true);
    private BlurFilter secondPassFilter = new BlurFilter(false);
    private ImageFilter finalFilter = new ImageFilter();
    private TextureSpec tempSize;
    private TextureSpec outputSize;
    private int pageIndex;
    private FloatBuffer vertexBuffer;
    private FloatBuffer textureBuffer2;

    public FilterPlayerDrawable (ContentInfo contentInfo, int pageIndex) {
        // With no content or image the constructor returns early and leaves player null.
        if (contentInfo == null || contentInfo.imageInfo == null) {
            return;
        }
        this.hasContentInfo = true;
        this.imageInfo = contentInfo.imageInfo;
        this.pageIndex = pageIndex;
        if (contentInfo.cropRect != null) {
            this.cropRect = contentInfo.cropRect;
        }
        if (ImageInfoUtils.isStaticImage(imageInfo)) {
            // Canvas aspect ratio of the page's SD rect, used in the texture key for static
            // images.
            float canvasRatio = VideoSizes.getSdRect(this.pageIndex).width() / VideoSizes.getSdRect(this.pageIndex).height();
            if (hasContentInfo || cropRect != null) {
                player = new VideoDrawable(new TextureKey(imageInfo, canvasRatio, 1920,
                        cropRect), contentInfo.displayRect);
            } else {
                player = new VideoDrawable(new TextureKey(imageInfo, canvasRatio, 1920),
                        new RectF(0, 0, 1, 1));
            }
        } else {
            // Videos are opened with initPlayers and then clipped to the normalised crop.
            player = new FrameCacheDrawable(imageInfo.path, contentInfo.displayRect);
            ((FrameCacheDrawable) player).initPlayers();
            ((FrameCacheDrawable) player).setClipRect(cropRect);
        }
    }

    public FilterPlayerDrawable(ImageInfo imageInfo, int pageIndex) {
        if (imageInfo == null) {
            return;
        }
        this.imageInfo = imageInfo;
        this.pageIndex = pageIndex;
        if (ImageInfoUtils.isStaticImage(imageInfo)) {
            float canvasRatio = VideoSizes.getSdRect(this.pageIndex).width() / VideoSizes.getSdRect(this.pageIndex).height();
            if (hasContentInfo) {
                player = new VideoDrawable(new TextureKey(imageInfo, canvasRatio, 1920,
                        cropRect), new RectF(0,0,1,1));
            } else {
                player = new VideoDrawable(new TextureKey(imageInfo, canvasRatio, 1920),
                        new RectF(0, 0, 1, 1));
            }
        } else {
            player = new FrameCacheDrawable(imageInfo.path);
            ((FrameCacheDrawable) player).initPlayers();
        }
    }


    private void renderDirect(int time, @NonNull TextureFrameBuffer buffer) {
        GLES20.glViewport(0, 0, buffer.spec.width, buffer.spec.height);
        player.drawFrame2(time, buffer, false);
    }

     /**
      * Builds the blurred background. It draws the player into a temp buffer of tempSize, blurs it
      * into a second buffer with secondPassFilter, then back into a fresh buffer with
      * firstPassFilter. finalFilter then draws that result into the target. Each temp buffer is
      * returned to the cache only after its texture has been read; returning it earlier could let
      * the cache hand it out while still needed.
      */
     private void applyEffects(int time, @NonNull TextureFrameBuffer buffer) {
        if (!this.hasContentInfo) {
            return;
        }
        System.nanoTime();

        // tempSize is 1/16 of the config offsets (e.g. 1280x720 gives 80x45); blurring at that
        // scale keeps the passes cheap.
        TextureFrameBuffer tempBuffer1 = playerConfig.timeline.obtain(tempSize);
        tempBuffer1.attachTexture();
        tempBuffer1.bindFramebuffer();
        GLES20.glViewport(0, 0, tempBuffer1.spec.width, tempBuffer1.spec.height);
        tempBuffer1.setPremultipliedBlend();
        tempBuffer1.clearTransparent();
        player.drawTexture(time, tempBuffer1, vertexBuffer, textureBuffer2, true);

        TextureFrameBuffer tempBuffer2 = playerConfig.timeline.obtain(tempSize);
        tempBuffer2.attachTexture();
        tempBuffer2.bindFramebuffer();
        GLES20.glViewport(0, 0, tempBuffer2.spec.width, tempBuffer2.spec.height);
        tempBuffer2.setPremultipliedBlend();
        tempBuffer2.clearTransparent();
        secondPassFilter.onOutputSizeChanged(tempBuffer2.spec.width, tempBuffer2.spec.height);
        secondPassFilter.draw(tempBuffer1.texture[0], tempBuffer2);
        // 释放tempBuffer1
        playerConfig.timeline.addToCache(tempBuffer1);

        tempBuffer1 = playerConfig.timeline.obtain(tempSize);
        tempBuffer1.attachTexture();
        tempBuffer1.bindFramebuffer();
        GLES20.glViewport(0, 0, tempBuffer1.spec.width, tempBuffer1.spec.height);
        tempBuffer1.setPremultipliedBlend();
        tempBuffer1.clearTransparent();
        firstPassFilter.onOutputSizeChanged(tempBuffer1.spec.width, tempBuffer1.spec.height);
        firstPassFilter.draw(tempBuffer2.texture[0], tempBuffer1);
        // 释放tempBuffer2
        playerConfig.timeline.addToCache(tempBuffer2);

        buffer.bindFramebuffer();
        GLES20.glViewport(0, 0, buffer.spec.width, buffer.spec.height);
        finalFilter.drawTexture(tempBuffer1.texture[0]);
        // 释放tempBuffer1
        playerConfig.timeline.addToCache(tempBuffer1);
    }

    private void releaseLater() {
        release();
    }


    public void setIntensity(float intensity) {
        if (ImageInfoUtils.isVideo(imageInfo)) {
            ((FrameCacheDrawable) player).setAlpha(intensity);
        }
    }

    @Override
    public void release() {
        if (player != null) {
            player.release();
        }
        if (effects != null) {
            for (BaseFilter effectFilter : effects) {
                effectFilter.destroy();
            }
        }
        if (secondPassFilter != null) {
            secondPassFilter.destroy();
        }
        if (firstPassFilter != null) {
            firstPassFilter.destroy();
        }
        if (finalFilter != null) {
            finalFilter.destroy();
        }
    }

    @Override
    public void setTimeRange(int startTime, int endTime) {
        super.setTimeRange(startTime, endTime);
        player.setTimeRange(this.startTime, this.endTime);
    }

    @Override
    public void setConfig(MomentRenderState config) {
        // Must be called before drawFrame, because tempSize, outputSize and the vertex and texture
        // buffers used there are only set here.
        playerConfig = config;
        player.setConfig(config);
        if (hasContentInfo) {
            ImageInfoUtils.loadVideoSize(imageInfo);
            // An orientation that is a multiple of 180 keeps width and height; otherwise they are
            // swapped, so a 1920x1080 source at 90° becomes 1080x1920.
            boolean portrait = (imageInfo.orientation % 180 == 0);
            int inputWidth = portrait ? imageInfo.width : imageInfo.height;
            int inputHeight = portrait ? imageInfo.height : imageInfo.width;
            RectF containerRect =
                    new RectF(0, 0, config.renderer.spec.width, config.renderer.spec.height);
            // Converts the normalised crop to pixels of the oriented source.
            RectF playRect =
                    new RectF(cropRect.left * inputWidth, cropRect.top * inputHeight, cropRect.right * inputWidth,
                            cropRect.bottom * inputHeight);
            Matrix matrix = new Matrix();
            // Fits the cropped area inside the renderer while keeping its aspect ratio. For
            // example, 1080x1920 into 1280x720 scales by 0.375 to 405x720 and centres it at left
            // 437.5. That rect becomes the player position and the output buffer size.
            matrix.setRectToRect(playRect, containerRect, Matrix.ScaleToFit.CENTER);
            matrix.mapRect(playRect);
            player.setPosition(playRect);
            int outputWidth = (int) playRect.width();
            int outputHeight = (int) playRect.height();
            outputSize = new TextureSpec(outputWidth, outputHeight);
            tempSize = new TextureSpec(playerConfig.offsetX / 16,
                    playerConfig.offsetY / 16);

            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(4 * 8);
            byteBuffer.order(ByteOrder.nativeOrder());
            vertexBuffer = byteBuffer.asFloatBuffer();
            ByteBuffer byteBuffer2 = ByteBuffer.allocateDirect(4 * 8);
            byteBuffer2.order(ByteOrder.nativeOrder());
            textureBuffer2 = byteBuffer2.asFloatBuffer();
            TexCoordFiller.fillRotated(vertexBuffer, textureBuffer2, config.renderer.spec,
                    new RectF(0, 0, config.renderer.spec.width, config.renderer.spec.height),
                    imageInfo.width, imageInfo.height, pageIndex);
            firstPassFilter.init();
            secondPassFilter.init();
            finalFilter.init();
        } else {
            outputSize = new TextureSpec(playerConfig.offsetX, playerConfig.offsetY);
        }
        if (effects != null) {
            // Every effect receives the new render state and prepares again each time the config
            // changes.
            for (BaseFilter effectFilter : effects) {
                effectFilter.setFrameInfo(playerConfig);
                effectFilter.prepareFrame();
            }
        }
    }

    @Override
    public void drawFrame(int frameIndex, @NonNull TextureFrameBuffer frameBufferA, boolean offscreen) {
        if (!isReady(frameIndex)) {
            return;
        }
        // 渲染背景图片的滤镜
        applyEffects(frameIndex, frameBufferA);
        if (effects != null && effects.size() > 0) {
            matchedEffects.clear();
            // Effect ranges are checked against time relative to this drawable's start time, not
            // the absolute frame index.
            for (int i = 0; i < effects.size(); i++) {
                ParamFilter effectFilter = effects.get(i);
                if (effectFilter.isInRange(frameIndex - startTime)) {
                    matchedEffects.add(effectFilter);
                }
            }
            if (matchedEffects.size() > 0) {
                // The player is first drawn into a pooled buffer the size of its fitted position,
                // so filters have a texture to read from.
                TextureFrameBuffer sourceBuffer = playerConfig.timeline.obtain(outputSize);
                sourceBuffer.attachTexture();
                sourceBuffer.bindFramebuffer();
                GLES20.glViewport(0, 0, sourceBuffer.spec.width, sourceBuffer.spec.height);
                sourceBuffer.setPremultipliedBlend();
                // 清除,默认透明,
                sourceBuffer.clearTransparent();
                player.drawFrame(frameIndex, sourceBuffer, false);

                TextureFrameBuffer targetBuffer;
                // Chains the matched effects: each one except the last renders into a new pooled
                // buffer, which becomes the next source, and the consumed source is returned to
                // the cache. The last effect draws into frameBufferA using the player's cube
                // buffer. With effects A, B and C: player to T1, T1 to T2, T2 to the target.
                for (int i = 0; i < matchedEffects.size(); i++) {
                    ParamFilter effectFilter = matchedEffects.get(i);
                    if (i == matchedEffects.size() - 1) {
                        frameBufferA.bindFramebuffer();
                        GLES20.glViewport(0, 0, frameBufferA.spec.width, frameBufferA.spec.height);
                        effectFilter.setTextureIndex(sourceBuffer.texture[0]);
                        effectFilter.setMatrix(MatrixConstants.ORIGINAL_MATRIX);
                        effectFilter.renderFrameWithBuffers(frameIndex - startTime, player.getCubeBuffer(),
                                effectFilter.textureBuffer, frameBufferA);
                        // 释放sourceBuffer
                        playerConfig.timeline.addToCache(sourceBuffer);
                    } else {
                        targetBuffer = playerConfig.timeline.obtain(outputSize);
                        targetBuffer.attachTexture();
                        targetBuffer.bindFramebuffer();
                        GLES20.glViewport(0, 0, targetBuffer.spec.width, targetBuffer.spec.height);
                        targetBuffer.clearTransparent();
                        effectFilter.setMatrix(MatrixConstants.ORIGINAL_MATRIX);
                        effectFilter.onOutputSizeChanged(targetBuffer.spec.width, targetBuffer.spec.height);
                        effectFilter.setTextureIndex(sourceBuffer.texture[0]);
                        effectFilter.renderFrame(frameIndex - startTime, targetBuffer);
                        // 释放sourceBuffer
                        playerConfig.timeline.addToCache(sourceBuffer);
                        sourceBuffer = targetBuffer;
                    }
                }
            } else  {
                renderDirect(frameIndex, frameBufferA);
            }
        } else  {
            renderDirect(frameIndex, frameBufferA);
        }
    }

    @Override
    public int getCacheFrame() {
        return player.getCacheFrame();
    }

    @Override
    public FloatBuffer getCubeBuffer() {
        return player.cubeBuffer;
    }

    @Override
    public int getEntityHeight() {
        return player.getEntityHeight();
    }

    @Override
    public int getEntityWidth() {
        return player.getEntityWidth();
    }

    @Override
    public RectF getPosition() {
        return player.getPosition();
    }

    @Override
    public int getPrePareState() {
        return player.getPrePareState();
    }

    @Override
    public FloatBuffer getTextureBuffer() {
        return player.textureBuffer;
    }

    @Override
    public void release2() {
        player.release2();
    }

    @Override
    public void prepare(int time) {
        player.prepare(time);
    }

    // 添加一个效果滤镜
    public void addEffect(ParamFilter effectFilter) {
        if (effects == null) {
            effects = new ArrayList<>(2);
            matchedEffects = new ArrayList<>(2);
        }
        effects.add(effectFilter);
    }

    public ArrayList<ParamFilter> getEffects() {
        return effects;
    }

    public AudioPcmDecoder getMusicInfo() {
        // Returns the video's audio decoder; it is null for non-video items.
        if (ImageInfoUtils.isVideo(imageInfo)) {
            return ((FrameCacheDrawable) player).getMusicPlayer();
        }
        return null;
    }

    @Override
    public void drawTexture(int time, @NonNull TextureFrameBuffer sourceBuffer, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, boolean flipY) {

    }


    @Override
    public void seekTo(int time) {
        player.seekTo(time);
    }


    @Override
    public void setPosition(RectF rectF) {
        player.setPosition(rectF);
    }


    public AbstractDrawable getPlayer() {
        return player;
    }


    /**
     * Posts release to the stage's GL thread, where the filters' GL objects are destroyed. Without
     * a config or stage nothing is released.
     */
    public void scheduleRelease() {
        if (playerConfig == null || playerConfig.stage == null) {
            String message = "[error!]mPlayerConfig:" + playerConfig;
            return;
        }
        playerConfig.stage.runOnGlThread(this::releaseLater);

    }

    /**
     * Clears the manager's old face history and then registers it as the frame listener on
     * whichever player type is wrapped.
     */
    public void setFaceDetector(FaceTrackManager detector) {
        if (detector != null) {
            detector.clearHistory();
        }
        if (player instanceof FrameCacheDrawable) {
            ((FrameCacheDrawable) player).setFrameListener(detector);
        } else if (player instanceof VideoDrawable) {
            ((VideoDrawable) player).setListener(detector);
        }
    }

    /**
     * FrameCacheDrawable players get setCaptureEnabled; VideoDrawable players get setLooping.
     */
    public void setAudioEnabled(boolean enable) {
        if (player instanceof FrameCacheDrawable) {
            ((FrameCacheDrawable) player).setCaptureEnabled(enable);
        } else if (player instanceof VideoDrawable) {
            ((VideoDrawable) player).setLooping(enable);
        }
    }

    public void setReversed(boolean reversed) {
        // Only video items are affected; the flag is passed to the player's setMuted.
        if (ImageInfoUtils.isVideo(imageInfo)) {
            ((FrameCacheDrawable) player).setMuted(reversed);
        }
    }
}
