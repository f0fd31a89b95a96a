package com.tencent.gallerymanager.nicevideoplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Map;

/**
 * A video view: plays one url or file path with the platform MediaPlayer on a NiceTextureView,
 * under a NiceVideoPlayerController that shows its state. Only one player plays at a time
 * (NiceVideoManager).
 */
public class NiceVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener {

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_BUFFERING_PLAYING = 5;
    public static final int STATE_BUFFERING_PAUSED = 6;
    public static final int STATE_COMPLETED = 7;

    public static final int MODE_NORMAL = 10;

    /** The platform MediaPlayer; the only player type this view has. */
    public static final int TYPE_NATIVE = 222;

    /** Told when the window holding the player is shown or hidden (a View visibility value). */
    public interface OnWindowVisibleChangedListener {
        void onWindowVisibleChanged(int visibility);
    }

    private final FrameLayout container;
    private NiceVideoPlayerController controller;
    private NiceTextureView textureView;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private MediaPlayer mediaPlayer;
    private AudioManager audioManager;
    private OnWindowVisibleChangedListener windowVisibleListener;

    private int playerType = TYPE_NATIVE;
    private int state = STATE_IDLE;
    private String url;
    private Map<String, String> headers;
    private boolean repeat;
    private boolean mute;
    private long pendingSeekMs = -1;

    public NiceVideoPlayer(Context context) {
        this(context, null);
    }

    public NiceVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = new FrameLayout(context);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public FrameLayout getContainer() {
        return container;
    }

    public void setPlayerType(int playerType) {
        this.playerType = playerType;
    }

    public int getPlayerType() {
        return playerType;
    }

    public void setUp(String url, Map<String, String> headers) {
        this.url = url;
        this.headers = headers;
    }

    public void setController(NiceVideoPlayerController newController) {
        if (controller != null) {
            container.removeView(controller);
        }
        controller = newController;
        if (controller != null) {
            controller.dispatchReset();
            controller.setNiceVideoPlayer(this);
            container.addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(repeat);
        }
    }

    public void setMute(boolean mute) {
        this.mute = mute;
        if (mediaPlayer != null) {
            float volume = mute ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public void setOnWindowVisibleChangedListener(OnWindowVisibleChangedListener listener) {
        this.windowVisibleListener = listener;
    }

    /** Creates the media player and the texture it draws on; start() does it too. */
    public void preparePlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setLooping(repeat);
            setMute(mute);
            mediaPlayer.setOnPreparedListener(mp -> {
                setState(STATE_PREPARED);
                mp.start();
                if (pendingSeekMs > 0) {
                    mp.seekTo((int) pendingSeekMs);
                }
                pendingSeekMs = -1;
                setState(STATE_PLAYING);
            });
            mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
                if (textureView != null) {
                    textureView.adaptVideoSize(width, height);
                }
            });
            mediaPlayer.setOnCompletionListener(mp -> {
                if (!repeat) {
                    setState(STATE_COMPLETED);
                }
            });
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                setState(STATE_ERROR);
                return true;
            });
            mediaPlayer.setOnInfoListener((mp, what, extra) -> {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    setState(state == STATE_PAUSED || state == STATE_BUFFERING_PAUSED
                            ? STATE_BUFFERING_PAUSED : STATE_BUFFERING_PLAYING);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    setState(state == STATE_BUFFERING_PAUSED ? STATE_PAUSED : STATE_PLAYING);
                }
                return true;
            });
        }
        if (textureView == null) {
            textureView = new NiceTextureView(getContext());
            textureView.setSurfaceTextureListener(this);
            container.addView(textureView, 0, new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
    }

    /** Starts playing from idle; other states are left to restart(). */
    public void start() {
        if (state != STATE_IDLE) {
            return;
        }
        NiceVideoManager.getInstance().setCurrentPlayer(this);
        preparePlayer();
        if (surfaceTexture != null) {
            openMedia();
        }
    }

    /** Resumes a paused player, or plays again from the start after completion or an error. */
    public void restart() {
        if (state == STATE_PAUSED) {
            mediaPlayer.start();
            setState(STATE_PLAYING);
        } else if (state == STATE_BUFFERING_PAUSED) {
            mediaPlayer.start();
            setState(STATE_BUFFERING_PLAYING);
        } else if (state == STATE_COMPLETED || state == STATE_ERROR) {
            mediaPlayer.reset();
            state = STATE_IDLE;
            NiceVideoManager.getInstance().setCurrentPlayer(this);
            openMedia();
        }
    }

    public void pause() {
        if (state == STATE_PLAYING) {
            mediaPlayer.pause();
            setState(STATE_PAUSED);
        } else if (state == STATE_BUFFERING_PLAYING) {
            mediaPlayer.pause();
            setState(STATE_BUFFERING_PAUSED);
        }
    }

    public void seekTo(long positionMs) {
        if (mediaPlayer != null && state >= STATE_PREPARED) {
            mediaPlayer.seekTo((int) positionMs);
        } else {
            pendingSeekMs = positionMs;
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (textureView != null) {
            container.removeView(textureView);
            textureView = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        state = STATE_IDLE;
        pendingSeekMs = -1;
        NiceVideoManager.getInstance().clear(this);
        if (controller != null) {
            controller.dispatchReset();
        }
    }

    private void openMedia() {
        try {
            if (surface == null) {
                surface = new Surface(surfaceTexture);
            }
            mediaPlayer.setSurface(surface);
            mediaPlayer.setDataSource(getContext().getApplicationContext(), Uri.parse(url), headers);
            setState(STATE_PREPARING);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            setState(STATE_ERROR);
        }
    }

    private void setState(int newState) {
        state = newState;
        if (controller != null) {
            controller.dispatchPlayStateChanged(newState);
        }
    }

    public int getState() {
        return state;
    }

    public boolean isIdle() {
        return state == STATE_IDLE;
    }

    public boolean isPreparing() {
        return state == STATE_PREPARING;
    }

    public boolean isPrepared() {
        return state == STATE_PREPARED;
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public boolean isPaused() {
        return state == STATE_PAUSED;
    }

    public boolean isBufferingPlaying() {
        return state == STATE_BUFFERING_PLAYING;
    }

    public boolean isBufferingPaused() {
        return state == STATE_BUFFERING_PAUSED;
    }

    public boolean isCompleted() {
        return state == STATE_COMPLETED;
    }

    public boolean isError() {
        return state == STATE_ERROR;
    }

    public long getDuration() {
        return mediaPlayer != null && state >= STATE_PREPARED ? mediaPlayer.getDuration() : 0;
    }

    public long getCurrentPosition() {
        return mediaPlayer != null && state >= STATE_PREPARED ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getVideoWidth() {
        return mediaPlayer != null ? mediaPlayer.getVideoWidth() : 0;
    }

    public int getVideoHeight() {
        return mediaPlayer != null ? mediaPlayer.getVideoHeight() : 0;
    }

    private AudioManager audio() {
        if (audioManager == null) {
            audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        }
        return audioManager;
    }

    /** Music stream volume of the device. */
    public int getVolume() {
        return audio().getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public int getMaxVolume() {
        return audio().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public void setVolume(int volume) {
        audio().setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    /** Sets the view's height in pixels. */
    public void setHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.height = height;
            setLayoutParams(params);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (windowVisibleListener != null) {
            windowVisibleListener.onWindowVisibleChanged(visibility);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        if (surfaceTexture == null) {
            surfaceTexture = texture;
            if (state == STATE_IDLE && mediaPlayer != null && NiceVideoManager.getInstance().getCurrentPlayer() == this) {
                openMedia();
            }
        } else {
            // Keeps drawing on the first texture when the view is attached again.
            textureView.setSurfaceTexture(surfaceTexture);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // The texture is kept for the next attach and released in release().
        return surfaceTexture == null;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
