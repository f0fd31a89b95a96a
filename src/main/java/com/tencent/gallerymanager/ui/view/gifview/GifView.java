package com.tencent.gallerymanager.ui.view.gifview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Plays a GIF in a loop: each frame is shown for its own delay, scaled to the size given with
 * {@link #setShowDimension} (or to the view).
 */
public class GifView extends ImageView {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private GifDecoder decoder;
    private int frameIndex;
    private boolean playing;
    private int showWidth;
    private int showHeight;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            GifDecoder current = decoder;
            if (current == null || !playing) {
                return;
            }
            int count = current.getFrameCount();
            if (count == 0) {
                return;
            }
            frameIndex = frameIndex % count;
            GifFrame frame = current.getFrame(frameIndex);
            if (frame != null && frame.bitmap != null && !frame.bitmap.isRecycled()) {
                Bitmap bitmap = frame.bitmap;
                if (showWidth > 0 && showHeight > 0) {
                    setScaleType(ScaleType.FIT_XY);
                }
                setImageBitmap(bitmap);
                frameIndex++;
                mainHandler.postDelayed(this, Math.max(20, frame.delay));
            }
        }
    };

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setGifImage(int resId) {
        setGifImage(getResources().openRawResource(resId));
    }

    /** Decodes the stream (which is closed afterwards) and starts playing as soon as the first frame is ready. */
    public void setGifImage(InputStream inputStream) {
        release();
        final GifDecoder newDecoder = new GifDecoder();
        decoder = newDecoder;
        playing = true;
        newDecoder.decode(inputStream, new GifDecodeListener() {
            @Override
            public void onDecoded(boolean success, int index) {
                if (success && index == 1) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (decoder == newDecoder) {
                                mainHandler.removeCallbacks(nextFrame);
                                nextFrame.run();
                            }
                        }
                    });
                }
            }
        });
        newDecoder.start();
    }

    public void setShowDimension(int width, int height) {
        showWidth = width;
        showHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (showWidth > 0 && showHeight > 0) {
            setMeasuredDimension(resolveSize(showWidth, widthMeasureSpec), resolveSize(showHeight, heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (playing) {
            mainHandler.removeCallbacks(nextFrame);
            mainHandler.post(nextFrame);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // keeps playing state; frames resume when the view is attached again
        mainHandler.removeCallbacks(nextFrame);
        super.onDetachedFromWindow();
    }

    public boolean isPlaying() {
        return playing;
    }

    public void stopPlaying() {
        playing = false;
        mainHandler.removeCallbacks(nextFrame);
    }

    /** Stops and frees the frames. */
    public void release() {
        stopPlaying();
        setImageDrawable(null);
        if (decoder != null) {
            decoder.release();
            decoder = null;
        }
        frameIndex = 0;
    }
}
