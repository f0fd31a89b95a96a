/*
 * Plays one video url, tagged with a list position, inside a gray RelativeLayout, using a
 * MediaPlayer taken from a MediaPlayerPool chosen by module name and player type. start, allowed
 * only in the idle state, fetches the player, creates the texture view once and attaches it. The
 * first available surface texture then triggers openMediaPlayer, which prepares the player
 * asynchronously. The prepared callback starts playback, and the other callbacks keep
 * mCurrentState and bufferPercent up to date and forward to external listeners. reset and release
 * free the saved surface and texture and return to idle, so setModuleListener and setPosition
 * should be called before start.
 */
package com.tencent.gallerymanager.poormanvideoplayer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.tencent.gallerymanager.DebugLog;
import com.tencent.gallerymanager.nicevideoplayer.NiceTextureView;
import com.tencent.gallerymanager.poormanvideoplayer.pool.MediaPlayerPool;

public class PoorManPlayer extends RelativeLayout {

    private static final String TAG = PoorManPlayer.class.getSimpleName();

    /**
     * Public and only created on the first start; later starts reuse the same view.
     */
    public TextureView textureView;
    /**
     * Borrowed from the pool in createMediaPlayer; release and reset do not touch it.
     */
    public MediaPlayer mediaPlayer;

    private RelativeLayout container;

    /**
     * The first texture the view delivers is kept here and reattached on later availability
     * callbacks, so the player's surface survives detaching and reattaching.
     */
    private SurfaceTexture surfaceTexture;
    private Surface surface;

    /**
     * Passed to the pool when fetching a player and written into log lines.
     */
    private int position;
    private String url;

    private int bufferPercent;  // 缓冲率百分比 value: 0-100

    /**
     * Optional caller callbacks, invoked from inside the internal prepared and completion
     * listeners.
     */
    private MediaPlayer.OnPreparedListener externalPreparedListener;
    private MediaPlayer.OnCompletionListener externalCompletionListener;

    // -1 错误, 0 空闲, 2 已准备, 3 播放中, 4 暂停, 5 缓冲播放, 6 缓冲暂停, 7 播放完成
    private int mCurrentState = 0;

    private boolean mLooping = false; // 是否循环播放
    private String moduleName = "default_module";
    /**
     * Default pool type; setModuleListener overrides this value and the module name together.
     */
    private int playerType = 2;

    public PoorManPlayer(Context context) {
        this(context, null);
    }

    public PoorManPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PoorManPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initContainer();
    }

    private void initContainer() {
        container = new RelativeLayout(getContext());
        container.setBackgroundColor(Color.GRAY);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(container, params);
    }

    /**
     * Creates the NiceTextureView only once, so the listener and saved texture handling stay with
     * a single view.
     */
    private void initTextureView() {
        if (textureView == null) {
            textureView = new NiceTextureView(getContext());
            textureView.setSurfaceTextureListener(surfaceTextureListener);
        }
    }

    /**
     * 必须在openMediaPlayer之前attch
     */
    private void attachTextureView() {
        // Removing it first lets start run again after release without adding a view that is
        // already a child; index 0 places it behind the container's other children.
        container.removeView(textureView);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        container.addView(textureView, 0, params);
    }


    private void createMediaPlayer() {
        // The pool instance is chosen by the current moduleName and playerType, so changing them
        // after this call has no effect on the player already fetched.
        mediaPlayer = MediaPlayerPool.getInstance(moduleName, playerType).getPlayer(position);
    }

    /**
     * 设置模块名, 并为该模块的播放器池设置选择策略
     *
     * @param moduleListener 这里的listener, 作为分类 添加 删除各个 media player的标记.
     */
    public void setModuleListener(String moduleListener, MediaPlayerPool.PlayerSelector mediaPlayerPoolRankingStrategies, int type) {
        moduleName = moduleListener;
        playerType = type;
        MediaPlayerPool.getInstance(moduleListener, type).setSelector(mediaPlayerPoolRankingStrategies);
    }


    /**
     * Does nothing without a player; the surface texture callback calls it once a texture exists.
     */
    private void openMediaPlayer() {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnErrorListener(errorListener);
        mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
        try {
            // A pooled player may be in any state, and MediaPlayer accepts setDataSource only from
            // Idle, hence the reset first.
            mediaPlayer.reset();//此时状态为：Idle
            DebugLog.logDebug(TAG, "Q33 open MediaPlayer: mURL:" + url + "  mPos:" + position);
            mediaPlayer.setDataSource(url);//initialized状态
            // Normally the availability callback has already built the surface; this builds one
            // from the saved texture when restart2 reopens after reset.
            if (surface == null) {
                surface = new Surface(surfaceTexture);
            }
            mediaPlayer.setSurface(surface);
            mediaPlayer.setLooping(mLooping);
            // Returns at once; playback continues in preparedListener when preparation finishes.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Any exception is routed through errorListener with what 5000, which is not in its
            // ignore list, so the state becomes -1.
            errorListener.onError(mediaPlayer, 5000, 0);
            e.printStackTrace();
        }
        //prepareAsync()之前必须已经设置好视频播放源, 设置播放源之后，播放器处于initialized状态。
    }


    /**
     * Only state 0 starts anything; in every other state it just logs, so call reset or release
     * first to start again.
     */
    public void start() {
        if (mCurrentState == 0) {
            createMediaPlayer();  // step1
            initTextureView();//step2
            attachTextureView(); //step3
            //上面执行完后, 会进入Surface的初始化 执行到 step4 更新播放源
        } else {
            DebugLog.logDebug(TAG, "只有在mCurrentState == STATE_IDLE时才能调用start方法.");
        }
    }

    public boolean isCompleted() {
        return mCurrentState == 7;
    }

    public boolean isIdle() {
        return mCurrentState == 0;
    }

    public boolean isPaused() {
        return mCurrentState == 4;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
        externalCompletionListener = onCompletionListener;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener) {
        externalPreparedListener = onPreparedListener;
    }

    /**
     * Order matters: the external listener runs before the state becomes 2 and playback starts.
     */
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            if (externalPreparedListener != null) {
                externalPreparedListener.onPrepared(mp);
            }
            DebugLog.logDebug("POOR_LIFE", "onPrepared");
            mCurrentState = 2;

            mp.start();

            // Playback is started and then rewound to 0; the state moves to 3 only if the player
            // already reports playing, otherwise it stays 2.
            mp.seekTo(0);

            if (mediaPlayer.isPlaying()) {
                mCurrentState = 3;
            }
        }
    };

    private MediaPlayer.OnCompletionListener completionListener =
            new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mCurrentState = 7;
                    DebugLog.logDebug(TAG, "onCompletion ——> STATE_COMPLETED");

                    container.setKeepScreenOn(false);// 解除屏幕常亮
                    if (externalCompletionListener != null) {
                        externalCompletionListener.onCompletion(mp);
                    }
                }
            };
    /**
     * Errors with what -38 or Integer.MIN_VALUE, or extra -38, are only logged and leave the state
     * unchanged; returning true marks each error handled, so MediaPlayer does not follow it with a
     * completion callback.
     */
    private MediaPlayer.OnErrorListener errorListener =
            new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    DebugLog.logDebug("POOR_LIFE", "");

                    if (what != -38 && what != Integer.MIN_VALUE && extra != -38) {
                        mCurrentState = -1;
                        DebugLog.logDebug("POOR_LIFE", "onError");
                        DebugLog.logDebug(TAG, "onError ——> STATE_ERROR ———— what：" + what + ", extra: " + extra);
                    }
                    return true;
                }
            };

    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener =
            new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    bufferPercent = percent;
                }
            };


    private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // On the first call a new Surface wraps the delivered texture; later calls keep the
            // existing Surface, which still wraps the saved texture.
            Surface playerSurface = surfaceTexture == null ? new Surface(surface) : PoorManPlayer.this.surface;
            PoorManPlayer.this.surface = playerSurface;
            if (surfaceTexture == null) {// 如果SurfaceTexture不存在, 保存第一次生成的SurfaceTexture对象
                surfaceTexture = surface;
                openMediaPlayer();
                DebugLog.logDebug("POOR_LIFE", "Q33 onSurfaceTextureAvailable route 1 mPos:" + position);
            } else { // 否则沿用第一次保存的surfaceTexture对象
                // A later texture is replaced by the saved one, so the already configured player
                // keeps rendering into the same surface.
                textureView.setSurfaceTexture(surfaceTexture);
                DebugLog.logDebug("POOR_LIFE", "Q33 onSurfaceTextureAvailable route 2 mPos:" + position);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            DebugLog.logDebug("POOR_LIFE", "onSurfaceTextureSizeChanged width:" + width + " height:" + height + "  mPos:"
                    + position);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            DebugLog.logDebug("POOR_LIFE", "onSurfaceTextureDestroyed  mPos:" + position);
            // While a texture is saved this returns false, telling TextureView not to free it;
            // reset and release free it explicitly instead.
            return surfaceTexture == null;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    /**
     * Besides detaching the view and freeing the surface and texture, it sets the state back to
     * idle so start works again, and then requests a garbage collection.
     */
    public void release() {
        container.removeView(textureView);
        if (surface != null) {
            surface.release();
            surface = null;
        }

        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }

        mCurrentState = 0;
        Runtime.getRuntime().gc();
    }


    /**
     * 释放资源，重置状态。
     */
    public void reset() {
        // Same cleanup as release, except the texture view stays attached and no collection is
        // requested.
        DebugLog.logDebug(TAG, "rest() pos:" + position);

        if (surface != null) {
            surface.release();
            surface = null;
        }

        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }

        mCurrentState = 0;
    }

    /**
     * Sets both channels to zero; has no effect before start has fetched a player.
     */
    public void mute() {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(0, 0);
        }
    }

    public void setPosition(int position, String url) {
        setPositionInfo(position, url);
    }

    /**
     * Only stored; takes effect the next time openMediaPlayer runs.
     */
    public void setPositionInfo(int position, String url) {
        this.position = position;
        this.url = url;
    }

    /**
     * Read in openMediaPlayer, so it must be set before the player opens; there is no way to turn
     * it off.
     */
    public void setLooping() {
        mLooping = true;
    }

    /**
     * Paused (4) resumes to playing (3), and buffering-paused (6) resumes to buffering-playing
     * (5). Completed (7) or error (-1) reopens the url on the saved surface, and any other state
     * only logs.
     */
    public void restart2() {
        DebugLog.logDebug("POOR_LIFE", "restart()");
        if (mCurrentState == 4) {
            mediaPlayer.start();
            mCurrentState = 3;
            DebugLog.logDebug(TAG, "STATE_PLAYING");
        } else if (mCurrentState == 6) {
            mediaPlayer.start();
            mCurrentState = 5;
            DebugLog.logDebug(TAG, "STATE_BUFFERING_PLAYING");
        } else if (mCurrentState == 7 || mCurrentState == -1) {
            DebugLog.logDebug(TAG, "Q33 restart STATE_BUFFERING_PLAYING");
            mediaPlayer.reset();
            openMediaPlayer();
        } else {
            DebugLog.logDebug(TAG, "NiceVideoPlayer在mCurrentState == " + mCurrentState + "时不能调用restart()方法.");
        }
    }

}
