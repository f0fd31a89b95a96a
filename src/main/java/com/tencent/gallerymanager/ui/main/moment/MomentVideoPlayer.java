/*
 * Plays a moment video by driving a BaseMomentRenderer frame by frame on a GL texture view, with a
 * MomentMusicDrawable audio track kept in step by frame index, and hands off to MomentVideoEncoder
 * to save it. Control requests run on a dedicated player HandlerThread (the *WithCallback methods,
 * saveVideo and music changes post there), while GL work goes through glRenderThread.runOnGlThread
 * or textureView.runOnGlThread, often blocking on a CountDownLatch until it finishes. While
 * renderLoopActive is set, a RefreshThread requests a render about every 33 ms, and in the playing
 * state each onDrawFrame advances nowFrame, updates renderer, audio and listeners, and gathers
 * timing stats that pause reports. The volatile state and audioState values gate which calls
 * succeed; the working order is setMomentData, setDirector, setMusicAudio, startPlayback (which
 * waits for onSurfaceChanged to mark the surface ready), then resume or restartPlayback.
 */
package com.tencent.gallerymanager.ui.main.moment;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.RequiresApi;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import colorlog.upload.ColorLogUploader;

import com.tencent.gallerymanager.model.MomentMusicInfo;
import com.tencent.gallerymanager.nicevideoplayer.NiceVideoUtils;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.report.log.ReportLineBuilder;
import com.tencent.gallerymanager.smartbeauty.gl.MatrixConstants;
import com.tencent.gallerymanager.ui.main.moment.edit.view.MomentEditMusicFragment;
import com.tencent.gallerymanager.ui.main.moment.editable.DrawableData;
import com.tencent.gallerymanager.ui.main.moment.editable.DrawableHandleView;
import com.tencent.gallerymanager.ui.main.moment.data.MomentStateHolder;
import com.tencent.gallerymanager.ui.main.moment.model.MomentSession;
import com.tencent.gallerymanager.ui.main.moment.model.TemplateConfigItem;
import com.tencent.gallerymanager.ui.main.moment.music.MomentMusicDrawable;
import com.tencent.gallerymanager.ui.main.moment.music.MusicDataManager;
import com.tencent.gallerymanager.ui.main.moment.template.BaseMomentRenderer;
import com.tencent.gallerymanager.ui.main.moment.template.MomentFrameScheduler;
import com.tencent.gallerymanager.ui.main.moment.template.MusicController;
import com.tencent.gallerymanager.ui.main.moment.texture.TextureFrameBuffer;
import com.tencent.gallerymanager.ui.main.moment.texture.TextureSpec;
import com.tencent.gallerymanager.ui.main.moment.view.GLTextureView;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.util.LinkedList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Acts both as the container view (a FrameLayout holding contentLayout, which stacks the texture
 * view and the handle view) and as the renderer of its own texture view, so onSurfaceCreated,
 * onSurfaceChanged and onDrawFrame run on the texture view's GL thread.
 */
@RequiresApi(api = 18)
public class MomentVideoPlayer extends FrameLayout implements GLTextureView.Renderer {

    private static final String TAG = MomentVideoPlayer.class.getSimpleName();
    private static final String REPORT_TAG = ReportLineBuilder.class.getSimpleName();

    /**
     * Result codes placed in Message.what by the control methods; failing calls also put the
     * current state in Message.obj.
     */
    public static int MSG_OK = 0;
    public static int MSG_FAIL = -1;
    /**
     * Only exitFullScreen writes this, setting it back to portrait; isFullScreenMode compares it
     * with SCREEN_MODE_FULL.
     */
    private short screenMode = SCREEN_MODE_PORTRAIT;
    /**
     * Set by onSurfaceChanged once the surface aspect matches the target rect and the offscreen
     * framebuffer exists; cleared by resetTextureSize. startPlayback spins on it, and onDrawFrame
     * skips playback rendering while it is false.
     */
    private volatile boolean surfaceReady = false;
    /**
     * Monitor that onSurfaceChanged notifies; startPlayback waits on it in 1 ms slices, so the
     * loop re-checks surfaceReady even if a notify comes before the wait.
     */
    private final Object readyLock = new Object();
    /**
     * Makes layoutTextureView re-add the texture view at most once; no code in this class clears
     * it.
     */
    boolean layoutScheduled = false;
    /**
     * Owns the EGL context: runOnGlThread runs tasks there, and its currentContext is handed to
     * the encoder so saving shares the player's GL resources.
     */
    private EglCore glRenderThread;
    private BaseMomentRenderer director;
    private VideoTextureView textureView;
    private MomentSession momentData;
    private MomentVideoEncoder momentSaver;
    private MomentRenderState playerConfig;
    private MomentMusicDrawable audioPlayer;
    private MomentMusicInfo musicInfo;

    private static final short SCREEN_MODE_FULL = 2;
    private static final short SCREEN_MODE_PORTRAIT = 1;
    /**
     * System.nanoTime() of the first frame drawn in the current play pass, or -1 when none is
     * drawn yet; getNowTimeUsCompate measures elapsed playback from it.
     */
    long frameStartNanos = -1;

    /**
     * Per-round render statistics filled in onDrawFrame, cleared by resetRoundStats and sent by
     * reportRoundStats; a frame counts as abnormal when it takes more than 33 ms, about one frame
     * at 30 fps.
     */
    private int roundTotalFrames = 0;
    private long roundStartTimeMs = -1;
    private long roundTotalFrameDuraMs = 0;
    private long worstFrameDuraMs = 0;
    private int worstFrameIndex = -1;
    private int abnormalFrames = 0;
    private int abnormalFramesDuraMs = 0;

    /**
     * True while an encode runs; onDrawFrame skips the playing branch while it is set, and every
     * encode outcome clears it.
     */
    private volatile boolean saving = false;
    /**
     * Keeps RefreshThread looping; clearing it lets the thread exit after its current sleep rather
     * than at once.
     */
    private volatile boolean renderLoopActive = false;

    /**
     * Online music play time summed across rounds by resume and reportMusicUsage; it goes back to
     * 0 only after a play record is actually reported.
     */
    private int musicPlayedMs = 0;


    /**
     * Video and audio lifecycle values from the STATE_* constants; isReadyToPlay relies on their
     * numeric order, so loaded, playing, paused and seeking all count as at least loaded.
     */
    private volatile int state, audioState;
    /**
     * When set, startPlayback and the video volume callback give the director speed 0, and
     * setMusicAudio passes it to setLooping.
     */
    boolean mute = false;
    /**
     * Width divided by height of the last surface onSurfaceChanged accepted; the same value is
     * copied into playerConfig.rotation.
     */
    private volatile float surfaceRatio;
    private Context context;
    /**
     * Serial thread for control requests, so posted pauses, resumes, saves and music swaps run one
     * at a time in posting order; the latch waits inside them block only this thread.
     */
    private HandlerThread playerThread;
    private Handler playerHandler;

    /**
     * Music start offset in milliseconds; it is multiplied by 1000 for seekToTimeUs and the
     * encoder, so 1500 ms becomes 1500000 µs.
     */
    private int musicStartTimeMs = 0;

    private FrameLayout contentLayout;
    /**
     * Guarded by synchronizing on the list itself; every notification loop and add or remove holds
     * that lock.
     */
    private LinkedList<PlayerCallback> listeners = new LinkedList<PlayerCallback>();
    /**
     * Index of the next frame to draw; time is derived at 33 ms per frame, so frame 30 maps to
     * 990000 µs when not playing.
     */
    private int nowFrame = 0;
    /**
     * Round length in frames from director.getPosition(), refreshed whenever a round is prepared,
     * started, resumed or restarted.
     */
    private long totalFrames;
    private RefreshThread refreshThread;
    /**
     * Frame scheduler built with this player and the EGL core; it is also playerConfig.listener
     * and the encoder's frame listener, so playback and saving share it.
     */
    private MomentFrameScheduler frameRenderer;

    /**
     * Defaults 0.8 and 0.2 are set in initViews; videoVolume is what audioPlayer.setSpeed receives
     * and musicVolume what director.setSpeed receives, and both go to the encoder in that order.
     */
    private float videoVolume;
    private float musicVolume;

    /**
     * Built once in initViews and handed out by getAudioChangedListener so the music editor can
     * change volumes and tracks.
     */
    private MomentEditMusicFragment.AudioChangeListener audioChangedListener;

    public MomentVideoPlayer(Context context) {
        this(context, null);
    }

    /**
     * The player thread is started before anything can post to playerHandler, and the EglCore must
     * exist before initViews because initPlayerConfig passes it to MomentFrameScheduler.
     */
    public MomentVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        playerThread = ThreadPoolManager.getInstance().createHandlerThread("VideoPlayerHandlerThread");
        playerThread.start();
        playerHandler = new Handler(playerThread.getLooper());
        glRenderThread = new EglCore();
        initViews();
    }

    /**
     * Callback the handle view uses to ask for a redraw; layoutHandleView wires it to
     * requestRedraw.
     */
    public interface RefreshListener {
        void onRefresh();
    }

    /**
     * Moves contentLayout out of the activity's content view back into this player, restores
     * portrait orientation and the status bar, and clears the layout's click listener and
     * clickability.
     */
    public void exitFullScreen() {
        NiceVideoUtils.showStatusBar(context);
        NiceVideoUtils.getActivity(context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ViewGroup content = (ViewGroup) NiceVideoUtils.getActivity(context).findViewById(android.R.id.content);
        content.removeView(contentLayout);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(contentLayout, params);
        contentLayout.setOnClickListener(null);
        contentLayout.setClickable(false);
        screenMode = SCREEN_MODE_PORTRAIT;
    }

    /**
     * Changes the view tree, so it runs as a post on the UI thread; the texture view goes back at
     * index 0 so the handle view, added last, stays above it, and is then sized to the HD rect of
     * the current playback index.
     */
    private void layoutTextureView() {
        if (!layoutScheduled) {
            layoutScheduled = true;
            post(new Runnable() {
                @Override
                public void run() {
                    contentLayout.removeView(textureView);
                    LayoutParams vp = new LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    contentLayout.addView(textureView, 0, vp);
                    RectF rectF = VideoSizes.getHdRect(momentData.getPlaybackIndex());
                    textureView.adaptVideoSize((int) rectF.width(), (int) rectF.height());
                }
            });
        }
    }

    /**
     * Starts a play pass only when both tracks are at least loaded, the surface is ready and a
     * texture view exists; doseek rewinds to frame 0 and the audio to its start. Being
     * synchronized on this, like onDrawFrame, the switch to playing does not interleave with a
     * frame being drawn.
     */
    private synchronized void startRound(boolean doseek) {
        if (!isReadyToPlay() || textureView == null) {
            return;
        }
        if (doseek) {
            nowFrame = 0;
            seekAudioToStart();
        }
        startRenderLoop();
        state = STATE_PLAYING;
        // Stats are cleared before the start time is stamped so the new round's elapsed time and
        // frame counts begin together.
        resetRoundStats();
        roundStartTimeMs = android.os.SystemClock.uptimeMillis();
        if (audioPlayer != null) {
            audioState = STATE_PLAYING;
        }
        // Listeners get onReleased here, the same callback resume and restartPlayback use when
        // playback starts.
        synchronized (listeners) {
            for (PlayerCallback l : listeners) {
                l.onReleased(this);
            }
        }
    }


    /**
     * Builds one Message and hands the same instance to every listener under the list lock; what
     * is 0 for frame progress with arg1 as the frame, and 1 for a drawable edit event carried in
     * obj.
     */
    private void notifyListeners(int what, int arg1, int arg2, Object obj) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = obj;
        synchronized (listeners) {
            for (PlayerCallback l : listeners) {
                l.onMessage(this, msg);
            }
        }
    }

    /**
     * Relies on the STATE_* ordering: PAUSED (5) or SEEKING (6) pass the >= STATE_LOADED (3) test,
     * while INIT (1) or PREPARING (2) do not.
     */
    private boolean isReadyToPlay() {
        return audioState >= STATE_LOADED && state >= STATE_LOADED && surfaceReady;
    }

    /**
     * contentLayout must exist first because both the texture view and the handle view are added
     * into it, and playerConfig is built before the texture view gets this renderer since the
     * surface callbacks write into it.
     */
    private void initViews() {
        contentLayout = new FrameLayout(context);
        contentLayout.setBackgroundColor(0x00000000);
        LayoutParams vp = new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(contentLayout, vp);
        initPlayerConfig();
        initTextureView();
        requestAudioFocus2();
        videoVolume = 0.8f;
        musicVolume = 0.2f;
        createAudioChangeListener();
    }

    private void createAudioChangeListener() {
        audioChangedListener = new MomentEditMusicFragment.AudioChangeListener() {
            // Stores the value in videoVolume and applies it to the audio player's setSpeed
            // immediately when one exists.
            @Override
            public void onBgmVolumeChanged(float volume) {
                videoVolume = volume;
                if (null != audioPlayer) {
                    audioPlayer.setSpeed(volume);
                }
            }

            // Stores the value in musicVolume and applies it to the director, forced to 0 while
            // muted.
            @Override
            public void onVideoVolumeChanged(float volume) {
                musicVolume = volume;
                if (null != director) {
                    director.setSpeed(mute ? 0 : volume);
                }
            }

            // Null infos are ignored; the swap is posted to the player thread so setting the
            // audio, its start time, startPlayback and resume run in order after earlier requests,
            // with info.duration used as the start offset.
            @Override
            public void onMusicChanged(final MomentMusicInfo info) {
                if (info == null) {
                    return;
                }
                getPlayerHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        setMusicAudio(info);
                        setMusicStartTime((int) info.duration);
                        startPlayback();
                        resume();
                    }
                });
            }
        };
    }

    private AudioManager audioManager;

    /**
     * Requests audio focus once, for STREAM_MUSIC with AUDIOFOCUS_GAIN and no focus change
     * listener; later calls do nothing because audioManager is already set.
     */
    private void requestAudioFocus2() {
        if (audioManager == null) {
            audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    /**
     * Links playerConfig back to this player and makes the frame scheduler its listener, so
     * renderers reach the scheduler through the shared config.
     */
    private void initPlayerConfig() {
        playerConfig = new MomentRenderState(context);
        playerConfig.player = this;
        frameRenderer = new MomentFrameScheduler(this, glRenderThread);
        playerConfig.listener = frameRenderer;
    }

    /**
     * Uses a GLES 2 context and RENDERMODE_WHEN_DIRTY, so frames are drawn only on requestRender
     * and RefreshThread sets the pace; the EGL context is preserved on pause.
     */
    private void initTextureView() {
        //init textureview
        if (textureView == null) {
            textureView = new VideoTextureView(context);
            textureView.setEGLContextClientVersion(2);
            textureView.setRenderer(this);
            textureView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            textureView.setPreserveEGLContextOnPause(true);
            textureView.setIsNeedDetach(false);
            textureView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Only real bound changes move the handle view, which keeps it aligned over
                    // the texture view.
                    if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                        layoutHandleView(left, top, right, bottom);
                    }
                }
            });
        }
    }

    /**
     * Target of the post from onDrawableEditEvent when the event arrives off the main thread.
     */
    private void dispatchDrawableEditLater(final MomentStateHolder drawableEditEvent) {
        dispatchDrawableEdit(drawableEditEvent);
    }


    /**
     * Runs on the player thread, posted by saveVideo. A missing director or audio player ends with
     * onError(SAVE_FAILED) and no encode; a missing audio player also triggers a log upload.
     * Otherwise it stops playback work, then builds an encoder that shares the frame scheduler and
     * playerConfig with the player.
     */
    private void doSaveVideo(final MomentVideoEncoder.EncodeCallback saveCallback,
                             final String path,
                             int frameRate,
                             RectF rect) {

        // Reads director once so the null check and the encoder use the same renderer even if
        // setDirector swaps it meanwhile.
        final BaseMomentRenderer tDirector = director;
        if (tDirector == null || audioPlayer == null) {
            String errorMsg;
            if (audioPlayer == null) {
                errorMsg = "音乐为空" + ((tDirector == null) ? "zhe ye kong" : "");
                ColorLogUploader clu = new ColorLogUploader();
                clu.uploadToday();
            } else {
                errorMsg = "模版为空";
            }
            if (saveCallback != null) {
                saveCallback.onError(MomentErrorCode.SAVE_FAILED, errorMsg, new Exception(errorMsg));
            }
            return;
        }

        // saving is set before effects are reset, scheduler work stopped and playback paused, so
        // any frame drawn in between skips the playing branch.
        saving = true;
        releasePagResourcesOnGlThread();
        releaseTempResources();
        pause();
        momentSaver = new MomentVideoEncoder(context, tDirector);
        momentSaver.setFrameListener(frameRenderer);
        momentSaver.setRenderState(playerConfig);

        String path2 = audioPlayer.getAudioPath();

        // Wraps the caller's callback; every final outcome clears saving, resets effects, stops
        // scheduler work and drops momentSaver, but only a cancel resumes playback, while saved
        // and error leave the player paused.
        MomentVideoEncoder.EncodeCallback saveCallback2 = new MomentVideoEncoder.EncodeCallback() {
            @Override
            public void onProgress(int percentage) {
                if (saveCallback != null) {
                    saveCallback.onProgress(percentage);
                }
            }

            @Override
            public void onSaved(String path) {
                saving = false;
                director.resetFx();
                releaseTempResources();
                if (saveCallback != null) {
                    saveCallback.onSaved(path);
                }
                momentSaver = null;
            }

            @Override
            public void onError(int errorCode, String errorMsg, Throwable e) {
                saving = false;
                director.resetFx();
                releaseTempResources();
                if (saveCallback != null) {
                    saveCallback.onError(errorCode, errorMsg, e);
                }
                momentSaver = null;
            }

            @Override
            public void onCancel() {
                saving = false;
                director.resetFx();
                releaseTempResources();
                resumeWithCallback(null);
                if (saveCallback != null) {
                    saveCallback.onCancel();
                }
                momentSaver = null;
            }
        };
        // rect.right and rect.bottom are used as width and height, which equal the size only when
        // the rect starts at 0,0; the music offset goes in as microseconds, e.g. 2000 ms as
        // 2000000.
        momentSaver.saveVideo(
                glRenderThread.currentContext,
                path,
                "video/avc",
                path2, frameRate,
                (int) rect.right,
                (int) rect.bottom,
                videoVolume, musicVolume,
                musicStartTimeMs * 1000, saveCallback2);
    }

    /**
     * Creates the handle view on the first layout change, hidden until an edit selects a drawable.
     * It is re-added as the top child of contentLayout with the texture view's size and then laid
     * out directly at its bounds so it covers the texture view before the next layout pass.
     */
    private void layoutHandleView(int left, int top, int right, int bottom) {
        if (handleView == null) {
            handleView = new DrawableHandleView(context);
            handleView.setOnMomentVideoPlayerRefreshListener(new RefreshListener() {
                @Override
                public void onRefresh() {
                    requestRedraw();
                }
            });
            bindHandleViewListeners();
            handleView.setVisibility(INVISIBLE);
        }
        contentLayout.removeView(handleView);
        LayoutParams vp = new LayoutParams(right - left, bottom - top, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        contentLayout.addView(handleView, contentLayout.getChildCount(), vp);
        handleView.layout(left, top, right, bottom);
    }


    /**
     * Case 400 with a DrawableData payload shows the handle view over the drawable and pauses;
     * case 401 hides it and restarts playback; case 500 only redraws. Every event, matched or not,
     * is then sent to listeners as message what 1.
     */
    @UiThread
    private void dispatchDrawableEdit(final MomentStateHolder drawableEditEvent) {
        switch (drawableEditEvent.first) {
            case 400: {
                Object object = drawableEditEvent.payload;
                if (object instanceof DrawableData) {
                    DrawableData drawableData = (DrawableData) object;
                    if (drawableData != null && drawableData.drawable != null) {
                        Object tag = drawableData.tag;
                        // Only a TextStyle tag supplies text for the cover; any other tag gets
                        // none.
                        String url = tag instanceof DrawableData.TextStyle ? ((DrawableData.TextStyle) tag).text : "";
                        RectF rect = new RectF(drawableData.drawable.getPosition());
                        // Scales the drawable's position from framebuffer width (offsetX) to
                        // surface width (outputWidth): with 1080 and 540 the ratio is 2, so a rect
                        // at 10,20,110,70 becomes 20,40,220,140.
                        float ratio = playerConfig.outputWidth / (float) playerConfig.offsetX;
                        rect.set(rect.left * ratio, rect.top * ratio, rect.right * ratio, rect.bottom * ratio);
                        showHandleView(rect, url, drawableData.layerType == 202);
                        // The pause is posted to the player thread so it queues behind earlier
                        // control requests, and the redraw then shows the paused frame under the
                        // handle view.
                        getPlayerHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                pause();
                                requestRedraw();
                            }
                        });
                        momentData.setPreparing(true);
                    }
                }
                break;
            }
            case 401: {
                hideHandleView();
                restartPlaybackWithCallback(null);
                break;
            }
            case 500: {
                requestRedraw();
                break;
            }
        }

        notifyListeners(1, 0, 0, drawableEditEvent);
    }

    /**
     * audioState ends at STATE_LOADED even if setConfig or setSpeed throws, so a failure here is
     * only logged and does not stop isReadyToPlay from passing.
     */
    private void prepareAudioPlayer() {
        audioState = STATE_PREPARING;
        try {
            audioPlayer.setConfig(playerConfig);
            audioPlayer.setSpeed(videoVolume);
        } catch (Exception e) {
            e.printStackTrace();
        }
        audioState = STATE_LOADED;
    }

    private void releaseAudio() {
        if (audioPlayer != null) {
            audioPlayer.release();
        }
    }

    /**
     * Skips when there is no template or no frame was drawn this round. Elapsed time is uptime
     * since the round start, or 0 if never stamped, and the stats are cleared after building the
     * line so the same round is not reported twice.
     */
    private void reportRoundStats() {
        MomentSession data = momentData;

        if (data == null || data.getTemplateItem() == null || this.roundTotalFrames <= 0) {
            return;
        }
        TemplateConfigItem item = momentData.getTemplateItem();
        // Falls back to nameCn when name is empty.
        String name = (!TextUtils.isEmpty(item.name)) ? item.name : item.nameCn;
        // report status: 2 finished, 3 stopped midway, 0 not started
        int status = (this.nowFrame >= this.totalFrames) ? 2 : (this.nowFrame > 0) ? 3 : 0;
        final long uptimeMillis = this.roundStartTimeMs > 0
                ? android.os.SystemClock.uptimeMillis() - this.roundStartTimeMs : 0;

        int maxCount = item.maxImageCount;

        String line = ReportLineBuilder.buildReportLine(
                name,
                item.version,
                status,
                this.roundTotalFrames,
                uptimeMillis,
                this.roundTotalFrameDuraMs,
                maxCount,
                false,
                this.worstFrameDuraMs,
                this.abnormalFrames,
                this.abnormalFramesDuraMs,
                this.worstFrameIndex
        );
        resetRoundStats();
        ReportFacade.addParamValues(84163, line);
    }

    /**
     * Formats all round statistics into one readable string for diagnostics.
     */
    private String getCurReportParamsString() {
        return "mCurRoundTotalFrames:" + roundTotalFrames + " | mCurRoundStartTimeMs:" + roundStartTimeMs +
                "\n | mCurRoundTotalFrameDuraMs:" + roundTotalFrameDuraMs + " | mWorstFrameDuraMs:" + worstFrameDuraMs +
                "\n | mWorstFrameIndex:" + worstFrameIndex +
                " | mAbnormalFrames:" + abnormalFrames + " | mAbnormalFramesDuraMs:" + abnormalFramesDuraMs;
    }

    /**
     * Frame count from the director's position cast to int; the director must be set.
     */
    private int getLength() {
        return (int) director.getPosition();
    }

    /**
     * Reports online music only. Play time is added to musicPlayedMs, turned into whole seconds
     * and compared with the segment: with startTime 10000, endTime 40000 and musicPlayedMs 95000,
     * segmentMs is 30, statSeconds 95, playCount ceil(95/30) = 4 and statSeconds is capped at 30.
     * A record is sent only when all three are positive, and only then is musicPlayedMs cleared.
     */
    private void reportMusicUsage() {
        MomentMusicInfo info = this.musicInfo;
        if (info == null || !info.isOnline() || this.audioPlayer == null) {
            return;
        }
        int totalMs = (int) (this.audioPlayer.getDuration() / 1000);
        int segmentMs = (this.musicInfo.endTime - this.musicInfo.startTime) / 1000;
        // An empty or reversed segment falls back to the full duration divided by 1000 twice; a
        // result of 0 still means no record is sent.
        if (segmentMs <= 0) {
            segmentMs = totalMs / 1000;
        }
        long effectMs = (this.totalFrames * 33) / 1000;
        long nowPosition = this.audioPlayer.getCurrentTime();
        if (nowPosition > 0) {
            this.musicPlayedMs += nowPosition;
        }
        int statSeconds = this.musicPlayedMs / 1000;
        int playCount = (int) Math.ceil(statSeconds / (double) segmentMs);
        if (statSeconds > segmentMs) {
            statSeconds = segmentMs;
        }
        if (statSeconds > 0 && segmentMs > 0 && playCount > 0) {
            MusicDataManager.PlayRecord record = new MusicDataManager.PlayRecord();
            record.songId = this.musicInfo.musicId;
            record.songListId = this.musicInfo.title;
            record.bitrate = "MP3-320K-FTD-P";
            record.durationOfPlay = statSeconds;
            record.songDuration = segmentMs;
            record.playCount = playCount;
            record.timestamp = System.currentTimeMillis();
            MusicDataManager.getInstance().reportPlay(record);
            this.musicPlayedMs = 0;
        }
    }

    /**
     * -1 marks both "round not started" and "no worst frame yet"; reportRoundStats treats a
     * non-positive start as 0 elapsed.
     */
    private void resetRoundStats() {
        roundTotalFrames = 0;
        roundStartTimeMs = -1;
        roundTotalFrameDuraMs = 0;
        worstFrameDuraMs = 0;
        worstFrameIndex = -1;
        abnormalFrames = 0;
        abnormalFramesDuraMs = 0;
    }

    private void seekAudioToStart() {
        if (audioPlayer != null) {
            audioPlayer.seekTo(0);
        }
    }

    /**
     * Used by restart; returns at once, while the GL thread stops the director, marks the video
     * loaded and calls startRound without waiting for the caller.
     */
    private void prepareRound(final boolean doseek) {
        if (director == null) {
            return;
        }
        state = STATE_PREPARING;
        totalFrames = getLength();
        glRenderThread.runOnGlThread(new Runnable() {
            @Override
            public void run() {
                director.onStop();
                state = STATE_LOADED;
                startRound(doseek);
            }
        });
    }


    /**
     * Binding needs both the handle view and the director's sticker layer; it is called both when
     * the handle view is created and, posted, when a director is set, so whichever comes last
     * completes it.
     */
    private void bindHandleViewListeners() {
        if (handleView == null) {
            return;
        }
        final BaseMomentRenderer tDirector = director;
        if (tDirector == null || tDirector.getStickerLayer() == null) {
            return;
        }
        handleView.setOnHandleViewEventListener(director.getStickerLayer().getGestureListener());
        handleView.setOnDrawableEditListener(director.getStickerLayer().getEditCallback());
    }


    /**
     * The handle view must already exist, which happens on the texture view's first layout change.
     */
    private void showHandleView(RectF pos, String url, boolean isText) {
        if (pos == null) {
            return;
        }
        handleView.setCoverImage(url, isText);
        handleView.setRectF(pos);
        handleView.setVisibility(View.VISIBLE);
    }


    /**
     * Does nothing when there is no handle view or it is already hidden.
     */
    public void hideHandleView() {
        if (handleView == null || handleView.getVisibility() != VISIBLE) {
            return;
        }
        handleView.setVisibility(INVISIBLE);
    }

    /**
     * Requests a render every 1000 / 30 ms, which integer division makes 33 ms, about 30 fps. An
     * interrupt only cuts the current sleep short; the thread ends only once renderLoopActive is
     * false.
     */
    public class RefreshThread extends Thread {
        @Override
        public void run() {
            while (renderLoopActive) {
                textureView.requestRender();
                try {
                    Thread.sleep(1000 / 30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Does not join the thread; it stops after finishing its current sleep.
     */
    private void stopRenderLoop() {
        renderLoopActive = false;
    }

    /**
     * Applies only when the director has smart effects enabled. resetFx runs on the texture view's
     * GL thread and the caller waits up to 3 seconds; on timeout, or with no texture view, resetFx
     * is called on the calling thread instead.
     */
    private void releasePagResourcesOnGlThread() {
        BaseMomentRenderer tDirector = director;
        if ((null != tDirector) && tDirector.isSmartEnabled()) {
            if (null != textureView) {
                final CountDownLatch latch = new CountDownLatch(1);
                textureView.runOnGlThread(new Runnable() {
                    @Override
                    public void run() {
                        BaseMomentRenderer tDirector = director;
                        if (null != tDirector) {
                            tDirector.resetFx();
                        }
                        latch.countDown();
                    }
                });
                try {
                    boolean ok = latch.await(3, TimeUnit.SECONDS);
                    if (!ok) {
                        BaseMomentRenderer current = director;
                        if (null != current) {
                            current.resetFx();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                BaseMomentRenderer current = director;
                if (null != current) {
                    current.resetFx();
                }
            }
        }
    }


    /**
     * Stops all frame scheduler work on the GL thread and waits up to 3 seconds; the await result
     * is not checked, so the caller continues after a timeout. textureView must exist.
     */
    private void releaseTempResources() {
        final CountDownLatch latch = new CountDownLatch(1);
        textureView.runOnGlThread(new Runnable() {
            @Override
            public void run() {
                frameRenderer.stopAll();
                latch.countDown();
            }
        });
        try {
            latch.await(3, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public boolean isFullScreenMode() {
        return screenMode == SCREEN_MODE_FULL;
    }

    public boolean isSaving() {
        return saving;
    }

    /**
     * Drops pending control requests and quits the player thread, after which posts to
     * playerHandler no longer run; then stops the render loop, releases audio, lets the texture
     * view detach and removes every listener. A never-created refresh thread throws inside the try
     * and is only logged.
     */
    public void release() {
        try {
            playerHandler.removeCallbacksAndMessages(null);
            if (playerThread != null) {
                playerThread.quit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        stopRenderLoop();
        try {
            if (refreshThread.isAlive()) {
                refreshThread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        releaseAudio();
        textureView.setIsNeedDetach(true);
        synchronized (listeners) {
            listeners.clear();
        }
    }

    /**
     * Runs prepareRound without seeking, so playback continues from the current frame, and keeps
     * the texture view attached.
     */
    public void restart() {
        prepareRound(false);
        if (textureView != null) {
            textureView.setIsNeedDetach(false);
        }
    }

    /**
     * Runs pause on the player thread and hands its Message to the callback there.
     */
    public void pauseWithCallback(final MessageCallback callback) {
        playerHandler.post(new Runnable() {
            @Override
            public void run() {
                Message msg = pause();
                if (callback != null) {
                    callback.onMessage(msg);
                }
            }
        });
    }

    private DrawableHandleView handleView;


    /**
     * Reports round stats first so they cover the round up to this point, tells the director
     * onStart on the GL thread without waiting, stops the render loop and marks both tracks
     * paused. Listeners get onStarted, and the handle view shows its cover image; the result is
     * always MSG_OK.
     */
    public Message pause() {
        reportRoundStats();
        glRenderThread.runOnGlThread(new Runnable() {
            @Override
            public void run() {
                if (director != null) {
                    director.onStart();
                }
            }
        });
        stopRenderLoop();
        state = STATE_PAUSED;
        audioState = STATE_PAUSED;
        synchronized (listeners) {
            for (PlayerCallback l : listeners) {
                l.onStarted(this);
            }
        }
        if (handleView != null) {
            handleView.post(new Runnable() {
                @Override
                public void run() {
                    handleView.setShowDrawableCoverImage(true);
                }
            });
        }
        return Message.obtain(playerHandler, MSG_OK);
    }

    /**
     * Prepares without starting the render loop: schedules the texture view layout, resizes a
     * mismatched surface, blocks until the surface is ready, attaches the director on first use
     * and prepares new audio. Listeners get onPaused; resume or restartPlayback must follow to
     * play.
     */
    public Message startPlayback() {
        layoutTextureView();
        RectF rectF = VideoSizes.getHdRect(momentData.getPlaybackIndex());
        // && binds tighter than ||, so this is true when the surface is ready with a different
        // width, or whenever the height differs; the posted block repeats the check on the UI
        // thread before resizing.
        if (surfaceReady && (int) rectF.width() != textureView.getVideoWidth()
                || (int) rectF.height() != textureView.getVideoHeight()) {

            post(new Runnable() {
                @Override
                public void run() {
                    if (surfaceReady && (int) rectF.width() != textureView.getVideoWidth()
                            || (int) rectF.height() != textureView.getVideoHeight()) {
                        surfaceReady = false;
                        resetTextureSize();
                    }
                }
            });
        }
        // Blocks the calling thread, with no timeout, until onSurfaceChanged sets surfaceReady;
        // callers such as onMusicChanged run it on the player thread.
        while (!surfaceReady) {
            synchronized (readyLock) {
                try {
                    readyLock.wait(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // Attaches only in STATE_INIT, set by setDirector or reset, and once onSurfaceChanged has
        // filled the output and framebuffer sizes; the latch makes state LOADED before this method
        // goes on.
        if (state == STATE_INIT && director != null && playerConfig.outputWidth != 0 && playerConfig.outputHeight != 0
                && playerConfig.offsetX != 0 && playerConfig.offsetY != 0) {
            state = STATE_PREPARING;
            totalFrames = getLength();
            final CountDownLatch latch = new CountDownLatch(1);
            glRenderThread.runOnGlThread(new Runnable() {
                @Override
                public void run() {
                    frameStartNanos = -1;
                    director.attach(playerConfig);
                    director.setSpeed(mute ? 0 : musicVolume);
                    state = STATE_LOADED;
                    latch.countDown();
                }
            });
            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // setMusicAudio and reset put audio back to STATE_INIT, so a new or reset track is
        // configured here exactly once.
        if (audioState == STATE_INIT) {
            prepareAudioPlayer();
        }
        synchronized (listeners) {
            for (PlayerCallback l : listeners) {
                l.onPaused(this);
            }
        }
        return Message.obtain(playerHandler, MSG_OK);
    }

    /**
     * Runs resume on the player thread and hands its Message to the callback there.
     */
    public void resumeWithCallback(final MessageCallback callback) {
        playerHandler.post(new Runnable() {
            @Override
            public void run() {
                Message msg = resume();
                if (callback != null) {
                    callback.onMessage(msg);
                }
            }
        });
    }


    /**
     * Restarts the round from frame 0 rather than continuing from the paused frame. Without a
     * director it fails, and it fails when neither track is loaded or paused; one track in either
     * state is enough.
     */
    public Message resume() {
        if (director == null) {
            return Message.obtain(playerHandler, MSG_FAIL, state);
        }

        if (state != STATE_LOADED && state != STATE_PAUSED
                && audioState != STATE_LOADED && audioState != STATE_PAUSED) {
            return Message.obtain(playerHandler, MSG_FAIL, state);
        }

        // Before rewinding, the current online music position is added to the played time so
        // reportMusicUsage counts it.
        if (audioPlayer != null && musicInfo != null && musicInfo.isOnline()) {
            long nowPosition = audioPlayer.getCurrentTime();
            if (nowPosition > 0) {
                musicPlayedMs += nowPosition;
            }
        }

        totalFrames = getLength();
        nowFrame = 0;
        final CountDownLatch latch = new CountDownLatch(1);
        // The director's onStop must finish on the GL thread before the loop restarts, hence the
        // latch.
        glRenderThread.runOnGlThread(new Runnable() {
            @Override
            public void run() {
                director.onStop();
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        seekAudioToStart();
        startRenderLoop();
        state = STATE_PLAYING;
        audioState = STATE_PLAYING;
        resetRoundStats();
        roundStartTimeMs = android.os.SystemClock.uptimeMillis();
        synchronized (listeners) {
            for (PlayerCallback l : listeners) {
                l.onReleased(this);
            }
        }
        return Message.obtain(playerHandler, MSG_OK);
    }

    /**
     * Resets effects, then on the GL thread calls director.start, frees the offscreen framebuffer
     * and config and releases the EGL core; nothing waits for it.
     */
    @Override
    public void onViewDetached() {
        if (glRenderThread != null) {
            releasePagResourcesOnGlThread();
            glRenderThread.runOnGlThread(new Runnable() {
                @Override
                public void run() {
                    if (director != null) {
                        director.start();
                    }
                    if (playerConfig.renderer != null) {
                        playerConfig.renderer.release();
                    }
                    playerConfig.release();
                    glRenderThread.release();
                }
            });
        }
    }


    /**
     * Only paused or seeking states draw on demand; while playing, RefreshThread already drives
     * every frame.
     */
    public void requestRedraw() {
        if (state == STATE_SEEKING || state == STATE_PAUSED) {
            textureView.requestRender();
        }
    }

    /**
     * Works only from paused, loaded or playing: resets effects, waits for director.start on the
     * GL thread, returns video to STATE_INIT so startPlayback attaches again, releases audio that
     * was playing, paused or seeking, and sets audio to STATE_INIT. It always returns null.
     */
    public Message reset() {
        if (state == STATE_PAUSED || state == STATE_LOADED || state == STATE_PLAYING) {
            final CountDownLatch latch = new CountDownLatch(1);
            releasePagResourcesOnGlThread();
            glRenderThread.runOnGlThread(new Runnable() {
                @Override
                public void run() {
                    if (director != null) {
                        director.start();
                    }
                    latch.countDown();
                }
            });
            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            state = STATE_INIT;
            if (audioState == STATE_IDLE || audioState == STATE_PLAYING || audioState == STATE_PAUSED || audioState == STATE_SEEKING) {
                if (audioState != STATE_IDLE && audioPlayer != null) {
                    audioPlayer.release();
                }
            }
            audioState = STATE_INIT;
            stopRenderLoop();
            synchronized (listeners) {
                for (PlayerCallback l : listeners) {
                    l.onStopped(this);
                }
            }
        }
        return null;
    }

    public void removeListener(PlayerCallback listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Reports only for online music, passing action and segCount through unchanged.
     */
    public void reportMusicSegment(int action, int segCount) {
        if (musicInfo != null && musicInfo.isOnline()) {
            MusicDataManager.getInstance().reportEvent(musicInfo.musicId, 1,
                    System.currentTimeMillis(), action, segCount);
        }
    }

    /**
     * totalFrames cast to int.
     */
    public int getAllFrame() {
        return (int) totalFrames;
    }

    public MomentEditMusicFragment.AudioChangeListener getAudioChangedListener() {
        return audioChangedListener;
    }

    /**
     * Returns -1 when there is no audio player or the query throws.
     */
    public int getAudioPlayerPos() {
        int position = -1;
        try {
            position = (int) audioPlayer.getCurrentTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return position;
    }

    public BaseMomentRenderer getDirector() {
        return director;
    }

    /**
     * 0 when no AudioManager was obtained.
     */
    public int getMaxVolume() {
        return audioManager != null ? audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) : 0;
    }

    public MomentSession getMomentData() {
        return momentData;
    }

    public MomentVideoEncoder getMomentSave() {
        return momentSaver;
    }

    public MomentMusicInfo getMusicInfo() {
        return musicInfo;
    }

    public int getNowFrame() {
        return nowFrame;
    }

    public long getNowTimeUs() {
        return getNowTimeUsCompate();
    }

    /**
     * While playing, the real time since the first drawn frame in microseconds, or 0 before one is
     * drawn; otherwise nowFrame times 33 ms, e.g. frame 10 gives 330000. That product is int
     * arithmetic and stays exact only up to frame 65075.
     */
    public long getNowTimeUsCompate() {
        if (state == STATE_PLAYING) {
            if (frameStartNanos < 0) {
                return 0;
            } else {
                return (System.nanoTime() - frameStartNanos) / 1000;
            }
        } else {
            return nowFrame * 33 * 1000;
        }
    }

    public MomentRenderState getPlayerConfig() {
        return playerConfig;
    }

    public Handler getPlayerHandler() {
        return playerHandler;
    }

    /**
     * Returns the session's playback index.
     */
    public int getRotate() {
        return momentData.getPlaybackIndex();
    }

    public int getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    /** True once the round has played its last frame. */
    public boolean isFinished() {
        // A round with no known length (totalFrames 0) never counts as finished.
        return totalFrames > 0 && nowFrame >= totalFrames;
    }

    public VideoTextureView getTextureView() {
        return textureView;
    }

    public int getVolume() {
        return audioManager != null ? audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) : 0;
    }


    /**
     * Starts a new RefreshThread only when none is alive; after a quick stop and start, the old
     * thread sees the flag set again and keeps going, so two loops never run. If starting a thread
     * throws, a memory snapshot in megabytes with the exception class and stack trace is reported
     * instead.
     */
    public void startRenderLoop() {
        if (!renderLoopActive) {
            renderLoopActive = true;
            try {
                if (refreshThread == null || !refreshThread.isAlive()) {
                    refreshThread = new RefreshThread();
                    refreshThread.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    ActivityManager.MemoryInfo mInfo = new ActivityManager.MemoryInfo();
                    am.getMemoryInfo(mInfo);
                    int total = (int) (mInfo.totalMem / 1024L / 1024L);
                    int avail = (int) (mInfo.availMem / 1024L / 1024L);
                    int threshold = (int) (mInfo.threshold / 1024L / 1024L);
                    boolean lowMem = mInfo.lowMemory;
                    long maxHeap = (int) (Runtime.getRuntime().maxMemory() / 1024L / 1024L);
                    long totalHeap = (int) (Runtime.getRuntime().totalMemory() / 1024L / 1024L);
                    int freeHeap = (int) (Runtime.getRuntime().freeMemory() / 1024L / 1024L);
                    ReportFacade.addParamValues(80154, ReportKeys.buildVersionedKey(29, 13,
                            (e.getClass().getSimpleName() + ";"
                                    + total + "," + avail + "," + threshold + "," + lowMem + ","
                                    + maxHeap + "," + totalHeap + "," + freeHeap + ";" + Log.getStackTraceString(e))));
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * The encode is posted to the player thread so it queues behind earlier requests; the reports
     * are sent right away, whatever the save's outcome, with the counter chosen by whether the
     * session has custom music.
     */
    public void saveVideo(
            final RectF rectF,
            final int frameRate,
            final String path,
            final MomentVideoEncoder.EncodeCallback saveCallback
    ) {
        playerHandler.post(() -> doSaveVideo(saveCallback, path, frameRate, rectF));

        reportMusicSegment(4, 1);
        if (momentData.hasCustomMusic()) {
            ReportFacade.addItem(83099);
        } else {
            ReportFacade.addItem(83098);
        }
    }

    /**
     * Allowed only from PAUSED and leaves the player in SEEKING, where requestRedraw still draws.
     * position is a frame index given to the director, the audio seek and the scheduler preload on
     * the GL thread, and the call waits for them before notifying onBuffering.
     */
    public Message seekTo(final int position) {
        if (state == STATE_PAUSED) {
            state = STATE_SEEKING;
            nowFrame = position;
            frameStartNanos = -1;
            final CountDownLatch latch = new CountDownLatch(1);
            textureView.runOnGlThread(new Runnable() {
                @Override
                public void run() {
                    if (director != null) {
                        director.seekTo2(position);
                    }
                    if (audioPlayer != null) {
                        audioPlayer.seekTo(position);
                    }
                    if (frameRenderer != null) {
                        frameRenderer.preloadByFrame(position);
                    }
                    latch.countDown();
                }
            });
            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            synchronized (listeners) {
                for (PlayerCallback listener : listeners) {
                    listener.onBuffering(this);
                }
            }
            return Message.obtain(playerHandler, MSG_OK);
        } else {
            return Message.obtain(playerHandler, MSG_FAIL, state);
        }
    }

    /**
     * Logs the current and target music, then swaps tracks only when audio is idle, playing,
     * paused or seeking; a null target or an init, preparing or loaded track fails. The old
     * track's usage is reported before it is released, and the new one starts at musicStartTimeMs
     * in STATE_INIT so startPlayback prepares it.
     */
    public Message setMusicAudio(MomentMusicInfo targetMusicInfo) {
        LogUtil.logDebug("MomentMusic", "start setAudioSync, mMomentAudio is null: " + (audioPlayer == null));
        if (musicInfo != null) {
            try {
                LogUtil.logDebug("MomentMusic", "curMusicInfo: [name" + (TextUtils.isEmpty(musicInfo.name) ? (!TextUtils.isEmpty(musicInfo.previewUrl) ? musicInfo.previewUrl : "") : musicInfo.name)
                        + ";"
                        + "TMESongId:" + (!TextUtils.isEmpty(musicInfo.musicId) ? musicInfo.musicId : "") + ";"
                        + "id:" + musicInfo.type + ";"
                        + "path:" + (!TextUtils.isEmpty(musicInfo.fileUrl) ? musicInfo.fileUrl : "") + ";" + "]");
            } catch (Exception e) {

            }
        } else {
            LogUtil.logError("MomentMusic", "curMusicInfo is null");
        }

        if (targetMusicInfo != null) {
            LogUtil.logDebug("MomentMusic", "mAudioState: " + audioState);
            try {
                LogUtil.logDebug("MomentMusic", "targetMusicInfo: [name" + (TextUtils.isEmpty(targetMusicInfo.name) ? (!TextUtils.isEmpty(targetMusicInfo.previewUrl) ? targetMusicInfo.previewUrl : "") : targetMusicInfo.name)
                        + ";"
                        + "TMESongId:" + (!TextUtils.isEmpty(targetMusicInfo.musicId) ? targetMusicInfo.musicId : "") + ";"
                        + "id:" + targetMusicInfo.type + ";"
                        + "path:" + (!TextUtils.isEmpty(targetMusicInfo.fileUrl) ? targetMusicInfo.fileUrl : "") + ";" + "]");
            } catch (Exception e) {

            }
        } else {
            LogUtil.logError("MomentMusic", "targetMusicInfo is null");

        }

        if (targetMusicInfo != null && (audioState == STATE_IDLE || audioState == STATE_PLAYING
                || audioState == STATE_PAUSED || audioState == STATE_SEEKING)) {
            if (audioState != STATE_IDLE && audioPlayer != null) {
                reportMusicUsage();
                audioPlayer.release();
            }
            this.musicInfo = targetMusicInfo;
            audioPlayer = new MomentMusicDrawable(targetMusicInfo);
            audioPlayer.setLooping(mute);
            audioPlayer.seekToTimeUs(musicStartTimeMs * 1000);
            audioState = STATE_INIT;
            LogUtil.logDebug("MomentMusic", "mMomentAudio is null: " + (audioPlayer == null));
            return Message.obtain(playerHandler, MSG_OK);
        } else {
            return Message.obtain(playerHandler, MSG_FAIL, state);
        }
    }


    /**
     * Called on the GL thread for each render request. Playing draws and advances one frame when
     * both tracks play and no save runs; paused or seeking redraws the current frame without
     * advancing; any other state only clears the screen.
     */
    @Override
    public synchronized boolean onDrawFrame(GL10 gl) {
        if (state == STATE_PLAYING && audioState == STATE_PLAYING && !saving) {
            try {
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                GLES20.glClearColor(0f, 0f, 0f, 1f);
                // The clear above happens first, so a stopped loop or unready surface still leaves
                // a blank frame.
                if (!renderLoopActive || !surfaceReady) {
                    return true;
                }
                // Frame 0 preloads the scheduler so a new round starts from loaded content.
                if (nowFrame == 0) {
                    frameRenderer.preloadByFrame(0);
                }
                long startProcess = android.os.SystemClock.uptimeMillis();
                if (frameStartNanos < 0 && state == STATE_PLAYING) {
                    frameStartNanos = System.nanoTime();
                }
                // Failures inside the frame are logged, and the frame is still timed, counted and
                // advanced, so one bad frame does not stall playback.
                try {
                    playerConfig.renderer.bindFramebuffer();
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                    GLES20.glClearColor(0f, 0f, 0f, 1f);
                    frameRenderer.updateByTimeAsync(nowFrame);
                    if (audioPlayer != null) {
                        // Fires on the last frame index: with totalFrames 300 it reports at frame
                        // 299.
                        if (nowFrame >= totalFrames - 1) {
                            reportMusicUsage();
                        }
                        audioPlayer.renderFrame(nowFrame);
                    }
                    director.seekTo(nowFrame);
                    notifyListeners(0, nowFrame, 0, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                long frameDuration = android.os.SystemClock.uptimeMillis() - startProcess;
                roundTotalFrameDuraMs += frameDuration;
                roundTotalFrames++;

                // Stores the slowest frame of the round and its index for the report.
                if (frameDuration > worstFrameDuraMs) {
                    worstFrameDuraMs = frameDuration;
                    worstFrameIndex = nowFrame;
                }
                if (frameDuration > 33) {
                    abnormalFramesDuraMs += frameDuration;
                    abnormalFrames++;
                }
                nowFrame++;
                // After drawing the last frame, e.g. 299 of 300, nowFrame reaches 300. The pause
                // runs on the player thread and then seeks back to 0 and redraws, while
                // onCompleted is sent at once from the GL thread.
                if (nowFrame >= totalFrames) {
                    frameStartNanos = -1;
                    pauseWithCallback(new MessageCallback() {
                        @Override
                        public void onMessage(Message msg) {
                            seekTo(0);
                            requestRedraw();
                        }
                    });
                    synchronized (listeners) {
                        for (PlayerCallback l : listeners) {
                            l.onCompleted(MomentVideoPlayer.this);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (state == STATE_SEEKING || state == STATE_PAUSED) {
            try {
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                GLES20.glClearColor(0f, 0f, 0f, 1f);
                if (surfaceReady) {
                    try {
                        playerConfig.renderer.bindFramebuffer();
                        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                        GLES20.glClearColor(0f, 0f, 0f, 1f);
                        frameRenderer.updateByTimeAsync(nowFrame);
                        director.seekTo(nowFrame);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                notifyListeners(0, nowFrame, 0, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
        return true;
    }


    /**
     * Runs directly on the main thread, otherwise posts to it, because dispatchDrawableEdit
     * touches the handle view.
     */
    public void onDrawableEditEvent(final MomentStateHolder drawableEditEvent) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            dispatchDrawableEdit(drawableEditEvent);
        } else {
            post(() -> dispatchDrawableEditLater(drawableEditEvent));
        }
    }

    /**
     * Clearing surfaceReady first makes startPlayback wait and stops playback drawing until
     * onSurfaceChanged accepts the resized surface.
     */
    public void resetTextureSize() {
        surfaceReady = false;
        RectF rectF = VideoSizes.getHdRect(momentData.getPlaybackIndex());
        textureView.adaptVideoSize((int) rectF.width(), (int) rectF.height());
    }

    /**
     * A zero dimension is ignored. The surface aspect must be within 0.05 of the target rect: a
     * 9:16 target is 0.5625, so 540x1000 (0.54) passes while 1080x1080 (1.0) posts a resize and
     * returns.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        if (width == 0 || height == 0) {
            return;
        }
        Float ratio = new Float((width) / (float) (height));
        RectF result = VideoSizes.getHdRect(momentData.getPlaybackIndex());
        float targetRatio = (result.width()) / (float) (result.height());
        if (Math.abs(ratio - targetRatio) > 0.05) {
            post(new Runnable() {
                @Override
                public void run() {
                    resetTextureSize();
                }
            });
            return;
        }

        GLES20.glClearColor(0f, 0f, 0f, 1);
        surfaceRatio = ratio;
        playerConfig.rotation = surfaceRatio;
        playerConfig.scaleX = 1;
        playerConfig.scaleY = 1;

        // The region spans the whole surface in normalized device coordinates, top-left -1,1 to
        // bottom-right 1,-1.
        playerConfig.region = new RectF(-1, 1, 1, -1);
        playerConfig.transformMatrix = MatrixConstants.getOriginalMatrix();
        playerConfig.outputWidth = width;
        playerConfig.outputHeight = height;
        // Playback index 1 renders offscreen at the landscape 1080p size, every other index at
        // portrait 540p; dispatchDrawableEdit later scales from this width to the surface width.
        if (momentData.getPlaybackIndex() == 1) {
            playerConfig.offsetX = (int) (VideoSizes.landscape1080pRect.width());
            playerConfig.offsetY = (int) (VideoSizes.landscape1080pRect.height());
        } else {
            playerConfig.offsetX = (int) (VideoSizes.portrait540pRect.width());
            playerConfig.offsetY = (int) (VideoSizes.portrait540pRect.height());
        }

        // The previous framebuffer is released before a new one is allocated, so repeated surface
        // changes do not pile up GL resources.
        if (playerConfig.renderer != null) {
            playerConfig.renderer.release();
        }
        playerConfig.renderer = new TextureFrameBuffer(new TextureSpec(playerConfig.offsetX, playerConfig.offsetY));
        playerConfig.renderer.allocate();
        playerConfig.renderer.attachTexture();
        playerConfig.renderer.bindFramebuffer();
        TextureFrameBuffer.setPremultipliedBlend();
        GLES20.glViewport(0, 0, width, height);

        if (director != null) {
            director.onSurfaceSize(width, height);
        }
        // Set only after the framebuffer and director size are in place; the notifyAll wakes
        // startPlayback at once.
        surfaceReady = true;
        synchronized (readyLock) {
            readyLock.notifyAll();
        }
        synchronized (listeners) {
            for (PlayerCallback l : listeners) {
                l.onSeeked(this);
            }
        }
    }

    /**
     * Binds the EglCore to the texture view's config and enables source-alpha blending. The
     * RefreshThread created here is not started; startRenderLoop replaces any thread that is not
     * alive, so it only gives release a non-null thread to check.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        playerConfig.stage = glRenderThread;
        glRenderThread.init(config, textureView);

        GLES20.glEnable(GLES20.GL_ALPHA);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        refreshThread = new RefreshThread();
    }

    /**
     * The sticker layer gets the event first, with the current frame and the texture view's hit
     * rect in this view's coordinates; only unhandled events reach the default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (director != null && textureView != null && director.getStickerLayer() != null) {
            Rect rect = new Rect();
            textureView.getHitRect(rect);
            if (director.getStickerLayer().onTouchEvent(event, nowFrame, rect)) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }


    /**
     * Allowed from idle, playing, paused or seeking. The old director has its effects reset and is
     * started on the GL thread without waiting; listeners get onPrepared before the swap. The new
     * director's handle listeners are bound on the UI thread, and STATE_INIT makes startPlayback
     * attach it.
     */
    @WorkerThread
    public Message setDirector(BaseMomentRenderer director) {
        if (state == STATE_IDLE || state == STATE_PLAYING || state == STATE_PAUSED || state == STATE_SEEKING) {
            if (state != STATE_IDLE && null != this.director) {
                releasePagResourcesOnGlThread();
                final MusicController previous = this.director;
                glRenderThread.runOnGlThread(new Runnable() {
                    @Override
                    public void run() {
                        previous.start();
                    }
                });
            }
            synchronized (listeners) {
                for (PlayerCallback l : listeners) {
                    l.onPrepared(this);
                }
            }
            this.director = director;
            if (director != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        bindHandleViewListeners();
                    }
                });
            }
            state = STATE_INIT;
            return Message.obtain(playerHandler, MSG_OK);
        } else {
            return Message.obtain(playerHandler, MSG_FAIL, state);
        }
    }


    /**
     * Runs restartPlayback on the player thread and hands its Message to the callback there.
     */
    public void restartPlaybackWithCallback(final MessageCallback callback) {
        playerHandler.post(new Runnable() {
            @Override
            public void run() {
                Message msg = restartPlayback();
                if (callback != null) {
                    callback.onMessage(msg);
                }
            }
        });
    }

    /**
     * Needed before layout or surface callbacks, since they read the session's playback index to
     * size the surface and framebuffer.
     */
    public void setMomentData(MomentSession momentData) {
        this.momentData = momentData;
    }

    /**
     * Also writes the offset into musicInfo.duration and seeks the current track, e.g. 2000 ms to
     * 2000000 µs; the int product stays exact only up to 2147483 ms.
     */
    public void setMusicStartTime(int musicStartTimeMs) {
        this.musicStartTimeMs = musicStartTimeMs;
        if (musicInfo != null) {
            musicInfo.duration = musicStartTimeMs;
        }
        if (audioPlayer != null) {
            audioPlayer.seekToTimeUs(musicStartTimeMs * 1000);
        }
    }


    /**
     * Only read later, by startPlayback, the video volume callback and setMusicAudio; it does not
     * change the current director speed by itself.
     */
    public void setMute(boolean mute) {
        this.mute = mute;
    }

    /**
     * Needs a director and both tracks loaded, paused or seeking. Unlike resume it keeps nowFrame
     * and the audio position, so playback continues from a sought frame; it waits for
     * director.onStop, starts the loop, resets stats and hides the handle view's cover image.
     */
    public Message restartPlayback() {
        if (director == null) {
            return Message.obtain(playerHandler, MSG_FAIL, state);
        }
        if ((state != STATE_LOADED && state != STATE_PAUSED && state != STATE_SEEKING)
                || (audioState != STATE_LOADED && audioState != STATE_PAUSED && audioState != STATE_SEEKING)) {
            return Message.obtain(playerHandler, MSG_FAIL, state);
        }
        totalFrames = getLength();
        final CountDownLatch latch = new CountDownLatch(1);
        glRenderThread.runOnGlThread(new Runnable() {
            @Override
            public void run() {
                director.onStop();
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        startRenderLoop();
        state = STATE_PLAYING;
        audioState = STATE_PLAYING;
        resetRoundStats();
        roundStartTimeMs = android.os.SystemClock.uptimeMillis();
        synchronized (listeners) {
            for (PlayerCallback l : listeners) {
                l.onReleased(this);
            }
        }
        if (handleView != null) {
            handleView.post(new Runnable() {
                @Override
                public void run() {
                    handleView.setShowDrawableCoverImage(false);
                }
            });
        }
        return Message.obtain(playerHandler, MSG_OK);
    }

    public void addListener(PlayerCallback listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * The numeric order matters: isReadyToPlay treats every value from STATE_LOADED upward as
     * loaded.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_INIT = 1;
    private static final int STATE_PREPARING = 2;
    private static final int STATE_LOADED = 3;
    private static final int STATE_PLAYING = 4;
    private static final int STATE_PAUSED = 5;
    private static final int STATE_SEEKING = 6;
}
