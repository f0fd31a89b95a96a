/*
 * Previews a story video built from a list of photo pieces, plays a looping audio track beside it,
 * and encodes the video to an .mp4 file for sharing. onCreate reads albumId, storyId and the piece
 * list from the intent, builds a StoryVideoMaker and a VideoPlayerView for the preview, and
 * prepares the audio MediaPlayer on a pool thread. Lifecycle callbacks pause and resume both the
 * view and the audio, guarded by a shared lock. Both share buttons encode on a pool thread with a
 * fresh maker, then return to the UI thread to share and restart playback. A static path/key pair
 * lets a repeat tap on the same button reuse the last encoded file.
 */
package com.tencent.gallerymanager.ui.main.story.video.makevideo;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.images.ImageManager;
import com.tencent.gallerymanager.config.StoragePaths;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageKindUtils;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.base.BaseActivity;
import com.tencent.gallerymanager.ui.main.story.video.VideoPhotoChangeActivity;
import com.tencent.gallerymanager.ui.main.story.video.object.StoryVideoPiece;
import com.tencent.gallerymanager.ui.view.FullScreenLoadingView;
import com.tencent.gallerymanager.util.DeviceUtil;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.share.ShareUtil;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import common.foundation.platform.app.base.context.AppContextHolder;
import com.tencent.wscl.common.util.HashUtil;

import java.io.File;
import java.util.ArrayList;

public class PhotoVideoActivity extends BaseActivity implements View.OnClickListener, VideoPlayerView.ControlsToggleListener {


    private View wxChatButton;
    private View wxTimelineButton;
    MediaPlayer mediaPlayer;
    /**
     * Guards mediaPlayer, which the pool thread in prepareMediaPlayer assigns and the UI thread
     * starts, pauses and releases.
     */
    Object lock = new Object();

    private View shareView;          // 分享区域
    private VideoPlayerView player;      // 视频播放器
    private FrameLayout contentFrame;
    private View titleView;             // 标题区域
    private boolean controlsVisible = true;

    private boolean resumed;             // 当前activity是否进入resumed状态(用于判断当前是否处于后台)

    /**
     * Volatile because onDestroy sets it on the UI thread and the audio preparation thread reads
     * it.
     */
    private volatile boolean destroyed;

    private StoryVideoMaker videoMaker;

    private int albumId;
    private int storyId;
    private ArrayList<StoryVideoPiece> pieces;

    private FullScreenLoadingView loadingView;

    /**
     * Static, so the last encoded file stays known across instances of this activity within the
     * same process.
     */
    private static String cachedVideoPath;
    /**
     * Holds whatever key setCachedVideo was given; in this file that is always a
     * ShareUtil.ShareType ordinal. Ordinals are never -1, so nothing counts as cached until the
     * first encode succeeds.
     */
    private static int cachedStoryId = -1;

    private Handler handler;

    /**
     * Concatenates every piece path in list order and hashes the result, so the same photos in the
     * same order always map to the same file. For example, paths "a.jpg" then "b.jpg" hash the
     * string "a.jpgb.jpg" into videoDir/<hash>.mp4, and swapping their order gives a different
     * name.
     */
    public static String getVideoPath(ArrayList<StoryVideoPiece> pieces) {
        String name = "";
        for (StoryVideoPiece piece : pieces) {
            name += piece.path;
        }
        name = HashUtil.hash(name);

        return StoragePaths.getVideoDir() + File.separator + name + ".mp4";
    }

    /**
     * 是否使用了与上次相同的封面和图片导出的视频覆盖文件?
     */
    public static boolean isCachedVideo(String videoPath, int shareTo) {
        // All three checks must pass: the key matches the stored one, the path matches the stored
        // path, and the file still exists. A file encoded for one share button therefore does not
        // count as cached for the other, because the two ShareType ordinals differ.
        if (shareTo != cachedStoryId) {
            return false;
        }

        if (TextUtils.isEmpty(cachedVideoPath) || !cachedVideoPath.equals(videoPath)) {
            return false;
        }

        File file = new File(videoPath);
        if (!file.exists()) {
            return false;
        }

        return true;
    }

    /**
     * Called only after a successful encode, so isCachedVideo later accepts this path only for the
     * same key.
     */
    public static void setCachedVideo(String videoPath, int storyId) {
        PhotoVideoActivity.cachedStoryId = storyId;
        PhotoVideoActivity.cachedVideoPath = videoPath;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created on the main thread, so the Runnables posted to it from the player's prepare
        // callback run on the UI thread.
        handler = new Handler();

        setContentView(R.layout.activity_photo_video);

        Intent intent = getIntent();
        // Any failure reading the extras, a null piece list, or a missing intent ends the activity
        // before initViews runs. That keeps player and videoMaker from being used uninitialized.
        if (intent != null) {
            try {
                albumId = intent.getIntExtra("albumId", 0);
                storyId = intent.getIntExtra("storyId", 0);
                pieces = intent.getParcelableArrayListExtra("list");
            } catch (Throwable e) {
                finish();
                return;
            }
            if (pieces == null) {
                ToastUtils.show(GalleryActionUtils.getString(R.string.video_error), ToastUtils.TipType.TYPE_ORANGE);
                finish();
                return;
            }

            initViews();
            onViewsInitialized();
        } else {
            this.finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Resumes the preview and the audio only if the player was paused earlier. On a first
        // launch the prepare callback starts the audio instead.
        if (player.isPaused()) {
            player.play();
            startPlayback();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The view's own onResume and onPause follow onStart and onStop, while this activity's
        // onResume and onPause only start and stop playback.
        player.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        player.onPause();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;

        // Both the video and the audio are paused, and resumed is cleared, so a prepare callback
        // arriving while in the background does not start the audio.
        player.pause();

        // 停止播放
        pausePlayback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // destroyed is set before releasePlayback takes the lock. Either the preparation thread
        // sees the flag and skips creating a player, or it creates one first and this release
        // frees it.
        destroyed = true;
        releasePlayback();
    }

    /**
     * Shows the loading view until the player reports it is prepared. Audio preparation is started
     * here too, so it runs in parallel with the video preparation.
     */
    private void initViews() {
        loadingView = (FullScreenLoadingView) findViewById(R.id.video_loading_view);
        loadingView.show();

        videoMaker = new StoryVideoMaker();
        videoMaker.setPieces(pieces);
        videoMaker.setAlbumId(albumId);

        // 初始化播放器
        player = new VideoPlayerView(this, videoMaker, this);
        player.setOnClickListener(this);
        player.setVideoPrepareListener(new VideoPlayerView.PrepareListener() {
            @Override
            public void onPrepared() {
                // The prepare callback may arrive off the UI thread, so the view changes are
                // posted through handler. Audio starts only while the activity is resumed.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.hide();
                        if (resumed) {
                            startPlayback();
                        }
                    }
                });
            }
        });

        contentFrame = (FrameLayout) findViewById(R.id.frl_content);
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        // On API 24 and above the player view is added to frl_content 500 ms later, otherwise at
        // once. Index 0 places it under the frame's other children, so the title and share areas
        // draw on top of it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            contentFrame.postDelayed(new Runnable() {
                @Override
                public void run() {
                    contentFrame.addView(player, 0, layoutParams);
                }
            }, 500);
        } else {
            contentFrame.addView(player, 0, layoutParams);
        }

        player.setPreserveEGLContextOnPause(true);
        contentFrame.setOnClickListener(this);

        // 标题栏
        titleView = findViewById(R.id.rel_title);

        // 分享区域
        shareView = findViewById(R.id.ll_share);
        wxChatButton = findViewById(R.id.iv_share_wx_chat);
        wxChatButton.setOnClickListener(this);
        wxTimelineButton = findViewById(R.id.iv_share_wx_timeline);
        wxTimelineButton.setOnClickListener(this);

        findViewById(R.id.iv_close).setOnClickListener(this);

        findViewById(R.id.tv_change_photo).setOnClickListener(this);

        setupSystemUi();

        // 语音处理
        prepareMediaPlayer();
    }

    /**
     * Empty here, so the status bar height passed from setupSystemUi has no effect unless a
     * subclass overrides this method.
     */
    protected void onBottomMarginChanged(int margin) {
    }

    /**
     * Adds deltaY to the current bottom margin of both share buttons, so repeated calls
     * accumulate. For example, a 20 px margin with a 48 px navigation bar becomes 68 px.
     */
    protected void shiftShareButtons(int deltaY) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) wxChatButton.getLayoutParams();
        params.bottomMargin += deltaY;
        wxChatButton.setLayoutParams(params);

        params = (LinearLayout.LayoutParams) wxTimelineButton.getLayoutParams();
        params.bottomMargin += deltaY;
        wxTimelineButton.setLayoutParams(params);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 returns an edited piece list. On OK it swaps the list in place and
        // rebuilds the preview; on cancel it only resumes playback.
        switch (requestCode) {
            case 1: // 修改图片的返回结果
                if (resultCode == Activity.RESULT_OK) {
                    ArrayList<StoryVideoPiece> changed = null;
                    // A null data intent throws inside the try and is caught, leaving changed
                    // null. A null or empty result keeps the current pieces and playback state.
                    try {
                        changed = data.getParcelableArrayListExtra("list");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (changed != null && changed.size() > 0) {
                        loadingView.show();
                        pieces.clear();
                        pieces.addAll(changed);
                        // The maker update and the restart run on the player's render thread, in
                        // this order, so the new pieces are loaded before play.
                        player.runOnRenderThread(new Runnable() {
                            @Override
                            public void run() {
                                player.setVideoChange(true);
                                videoMaker.updatePieces(pieces);
                                player.play();
                            }
                        });
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    player.play();
                    startPlayback();
                }
                break;
        }
    }

    /**
     * 准备播放器
     */
    private void prepareMediaPlayer() {

        // videoMaker.prepare and the file check run on a pool thread, off the UI thread. If the
        // album has no audio file, mediaPlayer stays null and every start, pause and release call
        // does nothing.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                videoMaker.prepare();
                String audioPath = videoMaker.getAudioPath(albumId);
                File audioFile = new File(audioPath);
                if (audioFile.exists()) {
                    Uri audioUri = Uri.fromFile(audioFile);
                    synchronized (lock) {
                        if (destroyed) {
                            return;
                        }
                        // MediaPlayer.create returns null when it cannot prepare the source, hence
                        // the null check. Looping keeps the track running for as long as the video
                        // preview runs.
                        mediaPlayer = MediaPlayer.create(AppContextHolder.context, audioUri);
                        if (mediaPlayer != null) {
                            mediaPlayer.setLooping(true);
                        }
                    }
                }
            }
        });
    }

    /**
     * MediaPlayer throws IllegalStateException when a call does not fit its current state, so
     * exceptions are swallowed and pausing stays best-effort.
     */
    private void pausePlayback() {
        synchronized (lock) {
            if (mediaPlayer != null) {
                try {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Does nothing while mediaPlayer is null, for example before the background preparation has
     * finished or after release.
     */
    private void startPlayback() {
        synchronized (lock) {
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                }
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Setting the field to null makes later calls harmless, so the close button, back, and
     * onDestroy can each call this.
     */
    private void releasePlayback() {
        synchronized (lock) {
            if (mediaPlayer != null) {
                try {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    mediaPlayer.release();
                    mediaPlayer = null;
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Registers the encoded file with ImageManager as an ImageInfo so the gallery knows it, then
     * shares it as a single-item list.
     */
    private void shareVideo(String videoPath) {
        ImageInfo imageInfo = new ImageInfo();
        imageInfo.path = videoPath;
        ImageKindUtils.fillImageInfo(imageInfo, false);
        ImageManager.getInstance().addImage(imageInfo);

        ArrayList<ImageInfo> shareList = new ArrayList<ImageInfo>(1);
        shareList.add(imageInfo);
        ShareUtil.shareFiles(this, shareList, false);
    }

    @Override
    public void onBackPressed() {
        // The audio is released here as well as in onDestroy; the second call finds mediaPlayer
        // null.
        releasePlayback();

        finish();
    }

    /**
     * tag is the target path from getVideoPath and codec is a MIME type for the video encoder. The
     * preview is expected to be paused, with the saving hint shown, before this is called.
     */
    private void encodeAndShare(final String tag, final String codec) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // A separate maker with the same pieces and albumId is used, so encoding does not
                // change the preview's videoMaker.
                final StoryVideoMaker videoMaker = new StoryVideoMaker();
                videoMaker.setPieces(pieces);
                videoMaker.setAlbumId(albumId);
                VideoEncoder encoder = new VideoEncoder(PhotoVideoActivity.this, videoMaker);

                videoMaker.prepare();
                String audioPath = videoMaker.getAudioPath(albumId);
                Point screen = ScreenMetrics.getSize();
                // Encodes at the size from ScreenMetrics.getSize. Both callbacks hop back to the
                // UI thread, because they share, change views and restart playback.
                encoder.encode(tag, codec, audioPath, screen.x, screen.y, new VideoEncoder.EncodeResultListener() {
                    @Override
                    public void onSuccess(final String videoPath) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Stores the chat-share key, so a later tap on iv_share_wx_chat
                                // with the same pieces shares this file without encoding again.
                                setCachedVideo(videoPath, ShareUtil.ShareType.WeiXinFriend.ordinal());

                                shareVideo(videoPath);

                                PhotoVideoActivity.this.dismissSavingHint();
                                // GL calls must run on the thread that owns the context, so the
                                // viewport is reset to full screen through the render thread. Then
                                // the preview and the audio are restarted.
                                player.runOnRenderThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        GLES20.glViewport(0, 0, ScreenUtils.getScreenWidth(PhotoVideoActivity.this), ScreenUtils.getScreenHeight(PhotoVideoActivity.this));
                                    }
                                });
                                player.restore();
                                player.play();
                                startPlayback();
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 当前编码失败时改用H.264重试
                                if (!codec.equals("video/avc")) {
                                    encodeAndShare(tag, "video/avc");
                                } else {
                                    // Reached only once video/avc itself has failed, so the chat
                                    // path tries at most two codecs before showing the failure
                                    // toast.
                                    PhotoVideoActivity.this.dismissSavingHint();
                                    player.runOnRenderThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            GLES20.glViewport(0, 0, ScreenUtils.getScreenWidth(PhotoVideoActivity.this), ScreenUtils.getScreenHeight(PhotoVideoActivity.this));
                                        }
                                    });
                                    player.restore();
                                    player.play();
                                    startPlayback();
                                    ToastUtils.show(R.string.video_save_failed, ToastUtils.TipType.TYPE_ORANGE);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                releasePlayback();
                finish();
                break;
            case R.id.iv_share_wx_chat:
                // Sends a base report id, plus one extra id for albumId -5, -6, -7, -8 or -10; any
                // other albumId sends only the base id.
                ReportFacade.report(81_000);
                if (albumId == -5) {
                    ReportFacade.report(81_024);
                } else if (albumId == -6) {
                    ReportFacade.report(81_008);
                } else if (albumId == -7) {
                    ReportFacade.report(81_032);
                } else if (albumId == -8) {
                    ReportFacade.report(81_016);
                } else if (albumId == -10) {
                    ReportFacade.report(81_040);
                }
                // 先做一遍编码，编码成功才进行后续分享操作
                final String videoPath = getVideoPath(pieces);
                // On a cache hit the existing file is shared at once and playback keeps running.
                // Otherwise audio and video are paused and the saving hint blocks the screen while
                // encoding.
                if (!isCachedVideo(videoPath, ShareUtil.ShareType.WeiXinFriend.ordinal())) {
                    pausePlayback();
                    player.pause();
                    showSavingHint(getString(R.string.video_saving), false);
                    // Starts with video/mp4v-es; encodeAndShare falls back to video/avc if that
                    // fails.
                    encodeAndShare(videoPath, "video/mp4v-es");
                } else {
                    shareVideo(videoPath);
                }
                break;
            case R.id.iv_share_wx_timeline:
                // 先做一遍编码，编码成功才进行后续分享操作
                final String videoPath1 = getVideoPath(pieces);
                // Same caching rule as the chat button but keyed by the WeiXinTime ordinal, so a
                // file encoded for chat is encoded again here.
                if (!isCachedVideo(videoPath1, ShareUtil.ShareType.WeiXinTime.ordinal())) {
                    pausePlayback();
                    player.pause();
                    showSavingHint(getString(R.string.video_saving), false);
                    // Unlike the chat path, this encodes directly with video/avc on a fresh maker
                    // and does not retry with another codec.
                    ThreadPoolManager.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            final StoryVideoMaker videoMaker = new StoryVideoMaker();
                            videoMaker.setPieces(pieces);
                            videoMaker.setAlbumId(albumId);
                            VideoEncoder encoder = new VideoEncoder(PhotoVideoActivity.this, videoMaker);

                            videoMaker.prepare();
                            String audioPath = videoMaker.getAudioPath(albumId);
                            Point screen = ScreenMetrics.getSize();
                            encoder.encode(videoPath1, "video/avc", audioPath, screen.x, screen.y, new VideoEncoder.EncodeResultListener() {
                                @Override
                                public void onSuccess(final String videoPath) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The file is registered with ImageManager inline
                                            // here, not via shareVideo, because the share goes
                                            // through shareToTimeline instead of shareFiles.
                                            setCachedVideo(videoPath, ShareUtil.ShareType.WeiXinTime.ordinal());
                                            ImageInfo imageInfo = new ImageInfo();
                                            imageInfo.path = videoPath;
                                            ImageKindUtils.fillImageInfo(imageInfo, false);
                                            ImageManager.getInstance().addImage(imageInfo);

                                            PhotoVideoActivity.this.dismissSavingHint();
                                            // shareToTimeline receives this class and albumId but
                                            // not the video path.
                                            ShareUtil.shareToTimeline(PhotoVideoActivity.this, PhotoVideoActivity.class, albumId);
                                            player.runOnRenderThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    GLES20.glViewport(0, 0, ScreenUtils.getScreenWidth(PhotoVideoActivity.this), ScreenUtils.getScreenHeight(PhotoVideoActivity.this));
                                                }
                                            });
                                            player.restore();
                                            player.play();
                                            startPlayback();
                                        }
                                    });
                                }

                                @Override
                                public void onFailure() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            PhotoVideoActivity.this.dismissSavingHint();
                                            player.runOnRenderThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    GLES20.glViewport(0, 0, ScreenUtils.getScreenWidth(PhotoVideoActivity.this), ScreenUtils.getScreenHeight(PhotoVideoActivity.this));
                                                }
                                            });
                                            player.restore();
                                            player.play();
                                            startPlayback();
                                            ToastUtils.show(R.string.video_save_failed, ToastUtils.TipType.TYPE_ORANGE);
                                        }
                                    });

                                }
                            });
                        }
                    });
                } else {
                    // A cache hit goes straight to the timeline share, without pausing or
                    // encoding.
                    ShareUtil.shareToTimeline(this, PhotoVideoActivity.class, albumId);
                }
                break;
            case R.id.tv_change_photo:
                // The change screen is started with the current pieces, and its result arrives in
                // onActivityResult with request code 1. Video and audio are paused meanwhile; on
                // cancel they are resumed.
                VideoPhotoChangeActivity.start(this, storyId, albumId, pieces);
                player.pause();
                pausePlayback();
                ReportFacade.report(81_002);
                // Same pattern as the chat button: a base report id, plus one extra id for each of
                // the listed albumId values.
                if (albumId == -5) {
                    ReportFacade.report(81_026);
                } else if (albumId == -6) {
                    ReportFacade.report(81_010);
                } else if (albumId == -7) {
                    ReportFacade.report(81_034);
                } else if (albumId == -8) {
                    ReportFacade.report(81_018);
                } else if (albumId == -10) {
                    ReportFacade.report(81_042);
                }
                break;
        }
    }

    private void setupSystemUi() {

        // Lets the window draw its own system-bar backgrounds on API 21 and above. Then the layout
        // is adjusted by the tint manager's bar heights.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        if (getTintManager().isStatusBarTintEnabled()) {
            onBottomMarginChanged(getTintManager().getConfig().getStatusBarHeight());
        }
        if (hasNavigationBar()) {
            // Lifts both share buttons by the navigation bar height so they are not covered by it.
            shiftShareButtons(getTintManager().getConfig().getNavigationBarHeight());
        }
    }

    private void updateSystemBars(boolean hideSystemBars) {
        // When the device must keep its system bars, only the title and share animations change on
        // toggle.
        if (DeviceUtil.shouldKeepSystemBars()) {
            return;
        }

        // Tinting is turned off whenever the bars are hidden and on when they are shown.
        // Full-screen mode is applied only on API 19 and above.
        setStatusBarTintEnabled(!hideSystemBars);
        setNavigationBarTintEnabled(!hideSystemBars);
        //是否隐藏系统栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            GalleryActionUtils.setFullScreen(hideSystemBars, getWindow());
        }
    }

    // 动画显示和隐藏标题
    private void animateTitleBar(final boolean toVisible) {
        if (titleView == null) {
            return;
        }

        // The view stays VISIBLE in both directions; hiding only moves it above the screen top.
        titleView.setVisibility(View.VISIBLE);
        int height = titleView.getHeight();
        int endMargin = ((RelativeLayout.LayoutParams) titleView.getLayoutParams()).topMargin;

        // Showing slides its top to Y 0, and hiding slides it to minus its own height, so it sits
        // just off screen; each slide takes 300 ms.
        ObjectAnimator translationAnimator = toVisible ? ObjectAnimator.ofFloat(titleView, "Y", 0) : ObjectAnimator.ofFloat(titleView, "Y", -height);
        translationAnimator.setStartDelay(0);
        translationAnimator.setDuration(300);
        translationAnimator.start();
    }

    // 动画显示和隐藏分享区域
    private void animateShareBar(final boolean toVisible) {
        if (shareView == null) {
            return;
        }


        // The slide waits for the next pre-draw pass, when the measured heights of the player and
        // the share area can be read.
        ViewTreeObserver.OnPreDrawListener listener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                shareView.setVisibility(View.VISIBLE);
                int switcherHeight = player.getMeasuredHeight();
                int shareHeight = shareView.getMeasuredHeight();
                float currentY = shareView.getY();
                // Animates from the current Y, so an interrupted slide carries on smoothly. With a
                // 1920 px player and a 300 px share area, showing ends at Y 1620 and hiding ends
                // at Y 1919.
                ObjectAnimator translationAnimator = toVisible ? ObjectAnimator.ofFloat(shareView, "Y", currentY, switcherHeight - shareHeight) : ObjectAnimator.ofFloat(shareView, "Y", currentY, switcherHeight - 1);
                translationAnimator.setDuration(300);
                translationAnimator.setStartDelay(0);
                translationAnimator.start();
                // The listener removes itself, so each call animates once; returning true lets the
                // frame draw.
                player.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        };
        player.getViewTreeObserver().addOnPreDrawListener(listener);

    }

    @Override
    public void toggleControls() {
        // Called back by the player view. It flips controlsVisible and moves the share area, the
        // title bar and the system bars together, hiding the system bars when the controls hide.
        if (controlsVisible) {
            controlsVisible = false;
            animateShareBar(false);
            animateTitleBar(false);
            updateSystemBars(true);
        } else {
            controlsVisible = true;
            animateShareBar(true);
            animateTitleBar(true);
            updateSystemBars(false);
        }
    }
}
