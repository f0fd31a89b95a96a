/*
 * Holds the play state shared by the UI side and the worker looper. Pause, resume and bitmap
 * release post messages to the worker thread. Stop, loop count, scale and listener write fields
 * that the worker reads directly. Subclasses supply the main-thread result handler and the message
 * handling, and the codes below tie the two together.
 */
package com.tencent.sharpP;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.widget.ImageView;

public abstract class SharpPHandler extends Handler {
    protected SharpPImageView.SharpPListener listener;
    protected Context context;
    public Handler resultHandler;
    SharpPDecoder decoder;
    PlayState state = PlayState.STOP;
    /**
     * Positive for a set number of loops, -1 for unlimited, and 0 once the loops are used up.
     */
    int loopCount;
    int resultWhat = 0;
    int frameIndex = 0;
    int pauseFrame = 0;
    /** 设置显示的Bitmap大小 */
    public float scale = 1.0F;
    public ImageView view;
    Bitmap frameBitmap = null;
    int[] delayTimes = new int[1];

    public SharpPHandler(Context context, HandlerThread thread, ImageView imageView, SourceType sourceType) {
        super(thread.getLooper());
        view = imageView;
        // Called before context is assigned, so a subclass's createCallbackHandler sees context as
        // null.
        resultHandler = createCallbackHandler();
        this.context = context;
    }

    public abstract Handler createCallbackHandler();

    public boolean isRunning() {
        return state == PlayState.RUN;
    }

    public void pause(int index) {
        sendMessage(obtainMessage(MSG_PAUSE, index, 0));
    }

    public void releaseBitmap() {
        sendEmptyMessage(MSG_CLEAR);
    }

    public void resume() {
        sendEmptyMessage(MSG_RESUME);
    }

    public void setLoopCount(int count) {
        // Zero or negative means loop forever; for example, 3 plays three full cycles before
        // completion is reported.
        loopCount = count > 0 ? count : -1;
    }

    public void setScale(float f) {
        this.scale = f;
    }

    public void setListener(SharpPImageView.SharpPListener listener) {
        this.listener = listener;
    }

    public void stop() {
        // Writes the field directly instead of posting, so the next draw message sees it and
        // closes the decoder.
        state = PlayState.STOP;
    }

    public static final int RESULT_BACKGROUND = 8194;
    public static final int RESULT_CONTENT = 8193;
    public static final int RESULT_COMPLETE = 8195;

    public static final int MSG_CLEAR = 4105;
    public static final int MSG_DRAW = 4102;
    public static final int MSG_PAUSE = 4112;
    public static final int MSG_RESUME = 4113;
    public static final int MSG_START = 4101;

    public enum PlayState {
        STOP, RUN, PAUSE;
    }

    public enum SourceType {
        RES, FILE;
    }
}
