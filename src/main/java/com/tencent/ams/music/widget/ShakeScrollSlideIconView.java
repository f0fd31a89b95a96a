/*
 * Draws one drawable, stretched to the view's full size, on a transparent SurfaceView kept above
 * the window. Surface callbacks drive it. surfaceCreated marks the surface ready and starts a
 * RenderThread that redraws about every 10ms while rendering is true. surfaceDestroyed clears
 * readiness, sets destroyed and stops the loop. frameLock makes the thread's frames and drawFrame,
 * which only clears the surface, take turns on the canvas, and the volatile flags carry state
 * between the UI and render threads.
 */
package com.tencent.ams.music.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class ShakeScrollSlideIconView extends SurfaceView implements SurfaceHolder.Callback {

    private Drawable slideDrawable = null;

    private volatile Thread renderThread = null;
    /**
     * An empty array used only as a monitor for canvas lock and post cycles.
     */
    private final byte[] frameLock = new byte[0];
    private volatile boolean rendering = false;
    private volatile boolean surfaceReady = false;
    /**
     * When true, the loop clears the surface instead of drawing; stopRender resets it to false.
     */
    private volatile boolean slideHidden = false;
    private volatile boolean destroyed = false;
    private final SurfaceHolder surfaceHolder;

    public ShakeScrollSlideIconView(Context context) {
        super(context);
        surfaceHolder = getHolder();
        init();
    }

    private void clearCanvas(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }

    @SuppressLint("LongLogTag")
    private void stopRender() {
        // Clearing the flag ends the loop at its next check. join waits at most 100ms, so the
        // thread may still be running when the reference is dropped.
        rendering = false;
        if (renderThread == null) {
            return;
        }
        try {
            renderThread.join(100);
        } catch (Throwable ignored) {}
        renderThread = null;
        slideHidden = false;
    }

    private void init() {
        // Putting the view on top with a transparent format lets cleared pixels show the content
        // beneath.
        setZOrderOnTop(true);
        SurfaceHolder holder = getHolder();
        holder.setFormat(PixelFormat.TRANSPARENT);
        holder.addCallback(this);
    }

    private Canvas lockCanvas() {
        if (surfaceHolder == null) {
            return null;
        }
        return surfaceHolder.lockCanvas();
    }

    private void drawSlideIcon(Canvas canvas, long startTime) {
        if (canvas == null) {
            return;
        }
        if (slideDrawable == null) {
            return;
        }
        int initX = 0;
        int initY = 0;
        // Bounds are set again on every frame, so a change in view size is picked up without any
        // extra callback.
        slideDrawable.setBounds(initX, initY, initX + getWidth(), initY + getHeight());
        slideDrawable.draw(canvas);
    }

    private final class RenderThread extends Thread {

        @SuppressLint("LongLogTag")
        @Override
        public void run() {
            final long startTime = System.currentTimeMillis();
            // 在surface运行中
            while (rendering) {
                synchronized (frameLock) {
                    Canvas canvas = null;
                    try {
                        canvas = lockCanvas();
                        if (canvas != null) {
                            // Clearing first removes whatever the previous buffer held before the
                            // icon is drawn again.
                            clearCanvas(canvas);

                            if (!slideHidden) {
                                drawSlideIcon(canvas, startTime);
                            } else {
                                clearCanvas(canvas);
                            }
                        }
                    } catch (Throwable ignored) {
                        // Any drawing failure stops the loop for good; only a new startRender
                        // restarts it.
                        rendering = false;
                        break;
                    } finally {
                        if (canvas != null) {
                            try {
                                unlockAndPost(canvas);
                            } catch (Throwable ignored) {
                            }
                        }
                    }
                }
                // sleep
                try {
                    // The sleep happens outside frameLock, so drawFrame can take the lock between
                    // frames. An interrupt also ends the loop.
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                    break;
                }
            }
            // drawFrame after render thread is stopped
            if (destroyed) {
                drawFrame();
            }
        }

    }

    private void unlockAndPost(Canvas canvas) {
        if (surfaceHolder == null) {
            return;
        }
        surfaceHolder.unlockCanvasAndPost(canvas);
    }

    @SuppressLint("LongLogTag")
    public void drawFrame() {
        // Does nothing before the surface exists. Otherwise it clears the surface under frameLock
        // so it cannot overlap a render frame.
        if (!surfaceReady) {
            return;
        }
        synchronized (frameLock) {
            Canvas canvas = null;
            try {
                canvas = lockCanvas();
                if (canvas != null) {
                    clearCanvas(canvas);
                }
            } catch (Throwable ignored) {

            } finally {
                if (canvas != null) {
                    try {
                        unlockAndPost(canvas);
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
    }

    public void setSlideDrawable(Drawable drawable) {
        this.slideDrawable = drawable;
    }

    @SuppressLint("LongLogTag")
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startRender();
    }

    @SuppressLint("LongLogTag")
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Both flags are set before stopRender, so the exiting thread sees destroyed as true.
        surfaceReady = false;
        this.destroyed = true;
        stopRender();
    }

    @SuppressLint("LongLogTag")
    private void startRender() {
        String message = "startRender, render thread: " + renderThread;
        // A new thread is started only when none is alive. rendering is set before start so that
        // the loop does not exit immediately.
        if (renderThread == null || !renderThread.isAlive()) {
            renderThread = new RenderThread();
            rendering = true;
            renderThread.start();
        }
    }

    @SuppressLint("LongLogTag")
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

}
