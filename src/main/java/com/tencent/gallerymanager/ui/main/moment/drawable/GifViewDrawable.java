/*
 * Plays a decoded GIF inside a moment by swapping an ImageView's bitmap as the host timeline
 * reports frame ticks through onFrameSelected. Two counters carry state between ticks:
 * currentFrame is the GIF frame on screen and lastFrameTime is the tick at which it appeared.
 * computeNextFrame compares the time elapsed since that tick with the frame's delay to decide
 * whether to advance.
 */
package com.tencent.gallerymanager.ui.main.moment.drawable;

import android.content.Context;
import android.graphics.RectF;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.gallerymanager.ui.view.gifview.GifDecoder;
import com.tencent.gallerymanager.ui.view.gifview.GifFrame;

/**
 * 渲染GIF的自定义view
 */

public class GifViewDrawable extends ViewDrawable {

    private Context context;
    private GifDecoder gifFrames;
    private ImageView imageView;
    /**
     * Tick at which currentFrame was first shown; -1 until the first onFrameSelected call.
     */
    private int lastFrameTime = -1;
    private int currentFrame = 0;

    public GifViewDrawable(Context context, RectF imgPos, int momentSize, GifDecoder gifFrame) {
        super(context, imgPos, momentSize);
        this.context = context;
        // With a null decoder, gifFrames stays null, the view wraps its content and every frame
        // tick returns early.
        if (gifFrame == null) {
            return;
        }
        this.gifFrames = gifFrame;
    }

    @Override
    protected void inflateLayout() {
        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (gifFrames != null) {
            layoutParams = new FrameLayout.LayoutParams(gifFrames.getWidth(), gifFrames.getHeight());
        }
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        addView(imageView, layoutParams);
    }

    @Override
    protected void onFrameSelected(int frameTime) {
        super.onFrameSelected(frameTime);

        if (gifFrames == null) {
            return;
        }

        if (gifFrames.getFrameCount() <= 0) {
            return;
        }

        // Resets the reference on the first tick or when ticks go backwards, so elapsed time never
        // comes out negative.
        if (lastFrameTime < 0 || lastFrameTime > frameTime) {
            lastFrameTime = frameTime;
        }

        int nextPosition = computeNextFrame(frameTime);
        // The reference tick moves only when the frame changes, so elapsed time keeps growing
        // while one frame stays up.
        if (nextPosition != currentFrame) {
            lastFrameTime = frameTime;
            currentFrame = nextPosition;
        }

        GifFrame frame = gifFrames.getFrame(currentFrame);
        if (frame == null) {
            return;
        }
        imageView.setImageBitmap(frame.bitmap);
    }


    // 每帧按33毫秒计算，当前帧的停留时间用完后切到下一帧，到末尾时回到第一帧
    private int computeNextFrame(int frameTime) {
        // Example: lastFrameTime 10, frame delay 100; at tick 13 elapsed is 99 ms, below 100, so
        // the frame stays; at tick 14 it is 132 ms and the next frame is chosen. A null frame
        // counts as zero delay and advances at once.
        int passedTime = lastFrameTime * 33;
        long needTime = gifFrames.getFrame(currentFrame) != null ? gifFrames.getFrame(currentFrame).delay : 0;
        int currentDelayTime = frameTime * 33 - passedTime;

        if (needTime <= currentDelayTime) {
            if (currentFrame == gifFrames.getFrameCount() - 1) {
                return 0;
            } else {
                return currentFrame + 1;
            }
        } else {
            return currentFrame;
        }
    }
}
