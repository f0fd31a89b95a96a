/*
 * An ImageView that shows SharpP images from resources or files, as content or as background. It
 * sends start messages to one of two workers, each created on first use with its own background
 * HandlerThread. Each show call turns a source density into a scale against the screen density and
 * switches the current worker, stopping the old one. It then applies scale, loop count and
 * listener and posts the start. onDraw resumes the worker while the view is on screen and active,
 * and pauses it otherwise; stop, pauseAt and hiding clear active, so later draws pause instead of
 * resuming.
 */
package com.tencent.sharpP;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

public class SharpPImageView extends ImageView {

    private SharpPListener listener;
    /**
     * The worker last chosen by switchSource; resWorker and fileWorker are kept so their threads
     * are reused.
     */
    private SharpPHandler worker;
    private ResSharpPHandler resWorker;
    private FileSharpPHandler fileWorker;
    private Rect visibleRect = new Rect();
    /**
     * Chooses between resuming and pausing in onDraw. It is cleared by stop and pauseAt and set by
     * resume and the content show calls; the background show calls leave it unchanged.
     */
    private boolean active = true;

    public interface SharpPListener {
        void onComplete();
    }

    public SharpPImageView(Context context) {
        super(context);
        init(context);
    }

    public SharpPImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    private void init(Context context) {
    }

    /**
     * Stops the previous worker first, so its draw loop ends at its next draw message; each source
     * type gets one thread, created on first use.
     */
    private synchronized void switchSource(SharpPHandler.SourceType type) {
        if (worker != null) {
            worker.stop();
        }
        if (type == SharpPHandler.SourceType.RES) {
            if (resWorker == null) {
                HandlerThread resThread = ThreadPoolManager.getInstance().newHandlerThreadWithPriority("UILib_SharpPImageView_res", android.os.Process.THREAD_PRIORITY_BACKGROUND);
                resThread.start();
                resWorker = new ResSharpPHandler(getContext(), resThread, this);
            }
            worker = resWorker;
        } else if (type == SharpPHandler.SourceType.FILE) {
            if (fileWorker == null) {
                HandlerThread fileThread = ThreadPoolManager.getInstance().newHandlerThreadWithPriority("UILib_SharpPImageView_file", android.os.Process.THREAD_PRIORITY_BACKGROUND);
                fileThread.start();
                fileWorker = new FileSharpPHandler(getContext(), fileThread, this);
            }
            worker = fileWorker;
        }
    }

    public boolean isPlaying() {
        if (worker != null)
            return worker.isRunning();
        else
            return false;
    }

    public void pauseAt(int frame) {
        active = false;
        if (worker != null) {
            worker.pause(frame);
        }
    }

    /**
     * Bitmap release is posted to each worker thread, and the main-thread callback skips bitmaps
     * that are already recycled.
     */
    public void clear() {
        setImageBitmap(null);
        setBackgroundDrawable(null);
        stop();
        if (fileWorker != null) {
            fileWorker.releaseBitmap();
        }
        if (resWorker != null) {
            resWorker.releaseBitmap();
        }
    }

    public void resume() {
        active = true;
        if (worker != null) {
            worker.resume();
        }
    }

    public void setBackgroundRes(int resId, int density) {
        showBackgroundRes(resId, density, -1);
    }

    /**
     * thiz is the loop count given to setLoopCount. For example, density 160 on a 480 dpi screen
     * gives scale 3.0.
     */
    public void showBackgroundRes(int resId, int density, int thiz) {
        if (resId == 0)
            return;

        // A zero or negative density falls back to 320.
        if (density <= 0) {
            density = 320;
        }
        float scale =
                (float) getResources().getDisplayMetrics().densityDpi / (float) density;

        switchSource(SharpPHandler.SourceType.RES);

        worker.setScale(scale);
        worker.setLoopCount(thiz);
        worker.setListener(this.listener);

        // arg1 selects background display, and the resource id goes in arg2 with the Resources as
        // obj.
        Message msg = worker
                .obtainMessage(SharpPHandler.MSG_START, SharpPHandler.RESULT_BACKGROUND, resId, getResources());
        worker.sendMessage(msg);
    }

    public void setBackgroundFile(String sharpPPath, int density) {
        showBackgroundFile(sharpPPath, density, -1);
    }

    public void showBackgroundFile(String sharpPPath, int density, int thiz) {
        if (TextUtils.isEmpty(sharpPPath))
            return;

        if (density <= 0) {
            density = 320;
        }
        float scale =
                (float) getResources().getDisplayMetrics().densityDpi / (float) density;

        switchSource(SharpPHandler.SourceType.FILE);
        worker.setScale(scale);
        worker.setLoopCount(thiz);
        worker.setListener(this.listener);
        // For files the path goes in obj, and arg2 is 0.
        Message msg = worker.obtainMessage(SharpPHandler.MSG_START, SharpPHandler.RESULT_BACKGROUND, 0, sharpPPath);
        worker.sendMessage(msg);
    }

    public void setImageRes(int resId, int density) {
        showImageRes(resId, density, -1);
    }

    public void showImageRes(int resId, int density, int thiz) {
        if (resId == 0)
            return;

        if (density <= 0) {
            density = 320;
        }
        float scale =
                (float) getResources().getDisplayMetrics().densityDpi / (float) density;

        switchSource(SharpPHandler.SourceType.RES);
        // Unlike the background variants, content calls set active again so that onDraw resumes
        // play.
        active = true;
        worker.setScale(scale);
        worker.setLoopCount(thiz);
        worker.setListener(this.listener);

        Message msg = worker.obtainMessage(SharpPHandler.MSG_START, SharpPHandler.RESULT_CONTENT, resId, getResources());
        worker.sendMessage(msg);
    }

    public void setImageFile(String sharpPPath, int density) {
        showImageFile(sharpPPath, density, -1);
    }

    public void showImageFile(String sharpPPath, int density, int thiz) {
        if (TextUtils.isEmpty(sharpPPath))
            return;

        if (density <= 0) {
            density = 320;
        }
        float scale =
                (float) getResources().getDisplayMetrics().densityDpi / (float) density;

        switchSource(SharpPHandler.SourceType.FILE);
        active = true;
        worker.setScale(scale);
        worker.setLoopCount(thiz);
        worker.setListener(this.listener);
        Message msg = worker.obtainMessage(SharpPHandler.MSG_START, SharpPHandler.RESULT_CONTENT, 0, sharpPPath);
        worker.sendMessage(msg);
    }

    /**
     * Only flags the worker; the decoder closes when the worker handles its next draw message.
     */
    public void stop() {
        active = false;
        if (worker != null) {
            worker.stop();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching stops the loop but leaves active, the bitmaps and the threads as they are.
        super.onDetachedFromWindow();
        if (worker != null)
            worker.stop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // Runs on each draw. Resume restarts only a paused loop, and pause(-1) removes the
            // queued draw, so an off-screen view stops decoding.
            if (getGlobalVisibleRect(visibleRect) && active) {
                if (worker != null) {
                    worker.resume();
                }
            } else {
                if (worker != null) {
                    worker.pause(-1);
                }
            }
            super.onDraw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSharpPBackground(String sharpPPath) {
        // These shorthand forms use density 320 and unlimited loops.
        setBackgroundFile(sharpPPath, 320);
    }

    public void setSharpPImage(String sharpPPath) {
        setImageFile(sharpPPath, 320);
    }

    public void setSharpPListener(SharpPListener listener) {
        this.listener = listener;
        if (worker != null) {
            worker.setListener(listener);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Any value other than VISIBLE stops play. Becoming visible again does not restart it,
        // because active stays false until resume or a content show call.
        if (visibility != VISIBLE) {
            stop();
        }
    }

    public void setSharpPBackground(int resId) {
        setBackgroundRes(resId, 320);
    }

    public void setSharpPImage(int resId) {
        setImageRes(resId, 320);
    }
}
