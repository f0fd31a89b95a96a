package com.tencent.gallerymanager.nicevideoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * The controls laid over a NiceVideoPlayer. The player reports its state changes here; while it
 * plays, updateProgress() runs every second. Subclasses draw what they need and leave the rest
 * empty.
 */
public abstract class NiceVideoPlayerController extends FrameLayout {
    private static final long PROGRESS_INTERVAL_MS = 1000L;

    protected NiceVideoPlayer videoPlayer;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            handler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    public NiceVideoPlayerController(Context context) {
        super(context);
    }

    public void setNiceVideoPlayer(NiceVideoPlayer player) {
        this.videoPlayer = player;
    }

    public abstract void setTitle(String title);

    public abstract void setImage(int resId);

    public abstract void setLength(long length);

    /** One of the NiceVideoPlayer.STATE_* values. */
    protected abstract void onPlayStateChanged(int playState);

    /** One of the NiceVideoPlayer.MODE_* values. */
    protected abstract void onPlayModeChanged(int playMode);

    /** Back to the look before playing; the player calls it when it is released. */
    protected abstract void reset();

    protected abstract void updateProgress();

    protected abstract void showChangePosition(long duration, int newPositionProgress);

    protected abstract void hideChangePosition();

    protected abstract void showChangeVolume(int newVolumeProgress);

    protected abstract void hideChangeVolume();

    protected abstract void showChangeBrightness(int newBrightnessProgress);

    protected abstract void hideChangeBrightness();

    protected void startUpdateProgressTimer() {
        cancelUpdateProgressTimer();
        handler.post(progressTask);
    }

    protected void cancelUpdateProgressTimer() {
        handler.removeCallbacks(progressTask);
    }

    /** Called by the player: runs the progress timer while playing, then the subclass hook. */
    void dispatchPlayStateChanged(int playState) {
        if (playState == NiceVideoPlayer.STATE_PLAYING || playState == NiceVideoPlayer.STATE_BUFFERING_PLAYING) {
            startUpdateProgressTimer();
        } else {
            cancelUpdateProgressTimer();
        }
        onPlayStateChanged(playState);
    }

    void dispatchReset() {
        cancelUpdateProgressTimer();
        reset();
    }
}
