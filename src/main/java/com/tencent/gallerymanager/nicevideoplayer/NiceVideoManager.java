package com.tencent.gallerymanager.nicevideoplayer;

/**
 * Keeps the one player that is playing: starting another player releases it, and screens pause,
 * resume or release it with their own lifecycle.
 */
public final class NiceVideoManager {
    private static final NiceVideoManager INSTANCE = new NiceVideoManager();

    private NiceVideoPlayer current;

    private NiceVideoManager() {
    }

    public static NiceVideoManager getInstance() {
        return INSTANCE;
    }

    public NiceVideoPlayer getCurrentPlayer() {
        return current;
    }

    void setCurrentPlayer(NiceVideoPlayer player) {
        if (current != player) {
            release();
            current = player;
        }
    }

    void clear(NiceVideoPlayer player) {
        if (current == player) {
            current = null;
        }
    }

    /** Pauses the current player when it is playing or buffering. */
    public void pause() {
        if (current != null && (current.isPlaying() || current.isBufferingPlaying())) {
            current.pause();
        }
    }

    /** Resumes the current player when it is paused. */
    public void resume() {
        if (current != null && (current.isPaused() || current.isBufferingPaused())) {
            current.restart();
        }
    }

    public void release() {
        if (current != null) {
            NiceVideoPlayer player = current;
            current = null;
            player.release();
        }
    }
}
