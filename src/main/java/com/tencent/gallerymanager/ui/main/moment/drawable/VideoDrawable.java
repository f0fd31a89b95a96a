/*
 * Draws a texture acquired from the render state's effect manager, keyed by a TextureKey, into an
 * output framebuffer. When a clip rectangle is given, the target area is that fraction of the
 * render size. prepare and release2 move the inherited prepareState between -3, -2 and -1 under
 * its monitor. drawTexture draws only while the position is in range and the texture is held. When
 * looping, it reads back one frame per pass from the start for face detection and forwards frames
 * to the listener.
 */
package com.tencent.gallerymanager.ui.main.moment.drawable;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.os.Build;
import android.os.SystemClock;

import androidx.annotation.RequiresApi;

import com.tencent.gallerymanager.smartbeauty.filter.ImageFilter;
import com.tencent.gallerymanager.ui.main.moment.FaceDetectHelper;
import com.tencent.gallerymanager.ui.main.moment.MomentRenderState;
import com.tencent.gallerymanager.ui.main.moment.texture.TextureFrameBuffer;
import com.tencent.gallerymanager.ui.main.moment.texture.TextureHolder;
import com.tencent.gallerymanager.ui.main.moment.texture.TextureKey;
import com.tencent.gallerymanager.ui.main.moment.view.TexCoordFiller;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
public class VideoDrawable extends AbstractDrawable {

    /**
     * Acquired in prepare; null before that and after release or release2.
     */
    private TextureHolder frame;
    private TextureKey drawConfig;
    private ImageFilter effect = null;
    private RectF clipRect;
    private FaceTrackManager listener;
    private boolean looping = false;

    /**
     * Limits the pixel readback in drawTexture to once per loop pass.
     */
    private boolean frameSaved = false;
    /**
     * Set in the constructor; release frees frame only when this is set.
     */
    private boolean ownsFrame;

    /**
     * clipRect holds fractions of the render size: (0.5, 0, 1, 1) on a 720×1280 spec gives
     * position (360, 0, 720, 1280) in setConfig.
     */
    public VideoDrawable(TextureKey key, RectF clipRect) {
        this.drawConfig = key;
        this.clipRect = clipRect;
        ownsFrame = true;
    }

    // prepare states: -3 unprepared, -2 preparing, -1 prepared
    @Override
    public void release2() {
        synchronized (prepareState) {
            // Frees the texture only from the prepared state, so a second call or a call before
            // prepare does nothing.
            if (prepareState.compareAndSet(-1, -3)) {
                playerConfig.effectManager.release(frame);
                frame = null;
            }
        }
    }

    @Override
    public void prepare(int time) {
        synchronized (prepareState) {
            // Only an unprepared drawable acquires; -2 marks the acquisition in progress.
            if (prepareState.compareAndSet(-3, -2)) {
                // decode frame
                frame = playerConfig.effectManager.acquire(drawConfig, playerConfig.context);
                prepareState.compareAndSet(-2, -1);
            }
        }
    }

    protected void ensureEffect() {
        if (effect == null) {
            effect = new ImageFilter();
        }
        // init runs on every call, including when the filter already exists.
        effect.init();
    }

    public void setListener(FaceTrackManager listener) {
        this.listener = listener;
        // Clearing the flag lets the next looping draw run detection for the new listener.
        frameSaved = false;
    }

    @Override
    public void setConfig(MomentRenderState state) {
        this.playerConfig = state;
        ensureEffect();

        playerConfig.listener.addDrawable(this);

        // generate texture coords based on config
        ByteBuffer buf = ByteBuffer.allocateDirect(4 * 2 * 4);
        buf.order(ByteOrder.nativeOrder());
        cubeBuffer = buf.asFloatBuffer();

        buf = ByteBuffer.allocateDirect(4 * 2 * 4);
        buf.order(ByteOrder.nativeOrder());
        textureBuffer = buf.asFloatBuffer();

        // A position set earlier through setPosition is kept.
        if (position == null) {
            if (clipRect == null) {
                position = new RectF(0, 0, state.renderer.spec.width, state.renderer.spec.height);
            } else {
                position = new RectF(state.renderer.spec.width * clipRect.left, state.renderer.spec.height * clipRect.top,
                        state.renderer.spec.width * clipRect.right, state.renderer.spec.height * clipRect.bottom);
            }
        }

        // Fills both buffers for the position within the render spec, cropped by the key's region.
        TexCoordFiller.fillCropped(cubeBuffer, textureBuffer, state.renderer.spec, position, drawConfig.region);
    }

    @Override
    public void seekTo(int position) {
        // prepare if within range
        if (isInRange(position)) {
            // Out-of-range seeks leave the current state untouched; they do not release anything.
            this.prepare(position);
        }
    }

    /**
     * Reads the framebuffer bound on the calling GL thread, sized by output.spec, into a bitmap
     * for face detection. The position is treated as a 33 ms frame index: position 30 gives
     * 990,000 µs.
     */
    private void saveFrame(int position, TextureFrameBuffer output) {
        if (listener != null && listener.getDetector() != null) {
            long start = SystemClock.uptimeMillis();
            IntBuffer mPixelBuf = IntBuffer.allocate(output.spec.width * output.spec.height);

            GLES20.glReadPixels(0, 0, output.spec.width, output.spec.height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, mPixelBuf);

            Bitmap bmp = Bitmap.createBitmap(output.spec.width, output.spec.height, Bitmap.Config.ARGB_8888);

            StringBuffer buffer = new StringBuffer();
            buffer.append("read bitmap time:").append((SystemClock.uptimeMillis() - start));

            bmp.copyPixelsFromBuffer(IntBuffer.wrap(mPixelBuf.array()));

            if (bmp == null) {
                return;
            }
            buffer.setLength(0);
            buffer.append("bitmap size:").append(bmp.getWidth()).append(" | ").append(bmp.getHeight());

            FaceDetectHelper.detectFaces(bmp, listener.getDetector(), position * 33 * 1000 /*us*/);
        }
    }


    @Override
    public void release() {
        if (playerConfig != null) {
            playerConfig.listener.removeDrawable(this);
            // Only an owned, still-held texture is returned to the effect manager.
            if (ownsFrame && frame != null) {
                playerConfig.effectManager.release(frame);
                frame = null;
            }
        }

        if (effect != null) {
            effect.destroy();
        }
        // Resets to unprepared without taking the prepareState monitor used by prepare and
        // release2.
        prepareState.set(-3);
    }


    @Override
    public void drawTexture(int position, TextureFrameBuffer output, FloatBuffer cube, FloatBuffer texBuffer, boolean isOutOfBounds) {
        if (isInRange(position)) { // position within range
            if (frame == null) {
                return;
            }
            effect.drawWithBuffers(this.frame.textureIds[0], cube, texBuffer, output);
            notifyCallback(position, output);
            if (looping && isOutOfBounds == false) {
                // Near the start, an even position re-arms the readback: with start 100, position
                // 104 clears the flag but 105 does not.
                if (position <= this.getStartTime() + 10 && position % 2 == 0) {
                    frameSaved = false;
                }
                if (frameSaved == false) {
                    saveFrame(position, output);
                    frameSaved = true;
                }
                if (looping && listener != null) {
                    listener.drawFrame(position, output, false);
                }
            }
        }
    }

    @Override
    public void drawFrame(int t, TextureFrameBuffer output, boolean isOutOfBounds) {
        // Draws with the filter's default cube and this drawable's texture coords; drawFrame2 uses
        // the cropped cube from setConfig or setPosition instead.
        drawTexture(t, output, effect.defaultCubeBuffer, textureBuffer, isOutOfBounds);
    }

    @Override
    public void drawFrame2(int t, TextureFrameBuffer output, boolean isOutOfBounds) {
        drawTexture(t, output, cubeBuffer, textureBuffer, isOutOfBounds);
    }

    @Override
    public int getCacheFrame() {
        if (prepareState.get() == -1) {
            // A large value while prepared, -1 otherwise.
            return 1073741823;
        } else {
            return -1;
        }
    }

    @Override
    public int getEntityWidth() {
        // Requires a held texture; before prepare or after release, frame is null.
        return frame.key.bitmapWidth;
    }

    @Override
    public int getEntityHeight() {
        return frame.key.bitmapHeight;
    }

    @Override
    public void setPosition(RectF position) {
        // The rect is copied, so later changes to the caller's RectF do not move the drawable.
        if (this.position == null) {
            this.position = new RectF(position);
        } else {
            this.position.set(position);
        }
        // Without a config yet, the coords are filled later in setConfig.
        if (this.playerConfig != null) {
            TexCoordFiller.fillCropped(cubeBuffer, textureBuffer, this.playerConfig.renderer.spec, this.position, drawConfig.region);
        }
    }

    @Override
    public int getPrePareState() {
        return this.prepareState.get();
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }
}
