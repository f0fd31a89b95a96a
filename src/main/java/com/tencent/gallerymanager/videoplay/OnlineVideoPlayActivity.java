/*
 * Plays one online video full screen, either a plain link (mode 1) or a template's demo video
 * (mode 2), and offers a "make" button and, for templates, sharing. The static launch helpers pass
 * the mode, button style and scene as intent extras; templates travel through the static
 * pendingItem instead. initContent runs on create and on each new intent: parseIntent fills the
 * fields, initViews builds the layout from them, and startPlayback streams the URL through a local
 * proxy. Lifecycle callbacks pause and resume the shared player, and it is released at most once
 * through the released flag.
 */
package com.tencent.gallerymanager.videoplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.MomentMusicInfo;
import com.tencent.gallerymanager.nicevideoplayer.NiceVideoPlayer;
import com.tencent.gallerymanager.nicevideoplayer.NiceVideoPlayerController;
import com.tencent.gallerymanager.nicevideoplayer.NiceVideoManager;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.dialog.ShareBottomDialog;
import com.tencent.gallerymanager.ui.main.FrameActivityLauncher;
import com.tencent.gallerymanager.ui.main.moment.edit.view.sharedata.ShareDataObtainer;
import com.tencent.gallerymanager.ui.main.moment.model.TemplateConfigItem;
import com.tencent.gallerymanager.ui.main.moment.report.StoryReport;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager;
import com.tencent.gallerymanager.ui.main.selectphoto.listener.SelectListener;
import com.tencent.gallerymanager.ui.main.story.moment.StoryMomentActivity;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.gallerymanager.util.share.ShareHelper;

import java.util.ArrayList;
import java.util.List;

public class OnlineVideoPlayActivity extends BaseFragmentTintBarActivity implements View.OnClickListener {
    private int mode;
    private int scene; // intent extra "scene"，用来统计该模板是从哪个点进入的
    private String url;
    private String info;
    private String musicInfoString; // 音乐名+音乐家
    private String descString;   // 模板描述
    private String viewCountString; // 使用量
    private int buttonStyle = 0;    // 按钮样式：0、1，2-模板风格(需要传一个模板对象)
    private String saveBgUrl;

    /**
     * Set by launchWithTemplate just before the activity starts and cleared by parseIntent as it
     * copies it into templateItem, so each pending item is consumed once.
     */
    private static TemplateConfigItem pendingItem = null;   // 模板模式的数据在这临时存储
    private TemplateConfigItem templateItem;    // 当前播放的视频的模板项目（如果是模板模式的话）

    private NiceVideoPlayer videoPlayer;
    private NiceVideoPlayerController videoController;

    private View backButton;
    private TextView descText;
    private TextView viewCountText;
    private View shareButton;
    private TextView makeButton;
    private ImageView makeImage;
    private View maskView;
    private View playButton;
    private View momentDetailLayout;


    // 播放器是否已释放
    boolean released = false;

    /**
     * True only when onPause paused a video that had not finished, so onResume resumes only what
     * it paused.
     */
    private boolean resumePlayback = false;

    /**
     * The released flag makes this idempotent, because both onPause (when finishing) and onDestroy
     * call it and the shared manager must be released only once.
     */
    private void releasePlayer() {
        if (released) return;
        NiceVideoManager.getInstance().release();
        released = true;
    }

    /**
     * Order matters: parseIntent must fill url, the texts and the button style before initViews
     * shows them, and initViews must find videoPlayer and the mask views before startPlayback uses
     * them. A failed parse finishes the activity without building any views.
     */
    private void initContent() {
        if (!parseIntent()) {
            finish();
            return;
        }

        ReportFacade.report(82494);
        initViews();
        startPlayback();
    }

    /**
     * Returns false, so the caller finishes, when there is no intent, when mode 1 lacks a url or
     * info, when mode 2 has no pending template, or when anything throws. A missing "mode" extra
     * defaults to 1 and a missing "scene" to -1.
     */
    private boolean parseIntent() {
        try {
            Intent intent = getIntent();
            if (null == intent) {
                return false;
            }
            mode = intent.getIntExtra("mode", 1);
            scene = intent.getIntExtra("scene", -1);

            if (1 == mode) {
                url = intent.getStringExtra("url");
                info = intent.getStringExtra("info");
                buttonStyle = intent.getIntExtra("button_style", 0);
                saveBgUrl = intent.getStringExtra("save_bg");
                if (TextUtils.isEmpty(url) || TextUtils.isEmpty(info)) {
                    return false;
                }
            } else if (2 == mode) {
                // Takes the item out of the static slot and clears it, so a later intent with mode
                // 2 but no new launch finds null and fails.
                templateItem = pendingItem;
                pendingItem = null;
                if (null != templateItem) {
                    descString = templateItem.description;
                    viewCountString = "使用量 " + templateItem.viewCount;
                    viewCountString = String.valueOf(viewCountString);
                    url = templateItem.demoUrl;
                    MomentMusicInfo musicInfo;
                    if (null != templateItem.songMusic) { // 优先展示自定义的音乐信息
                        musicInfo = templateItem.songMusic;
                    } else if (null != templateItem.audioMusic) {   // 如果没有的话再展示推荐音乐信息
                        musicInfo = templateItem.audioMusic;
                    } else {    // 如果都没有的话就没有
                        musicInfo = null;
                    }
                    // Example: name "Song" with author "Band" gives "Song - Band", and author only
                    // gives "Band". A name with no author leaves musicInfoString null, so
                    // initViews hides the music bar.
                    if (musicInfo != null) {
                        boolean hasMusicName = !TextUtils.isEmpty(musicInfo.name);
                        boolean hasArtistName = !TextUtils.isEmpty(musicInfo.author);

                        if (hasMusicName && hasArtistName) {
                            musicInfoString = musicInfo.name + " - " + musicInfo.author;
                        } else if (hasArtistName){
                            musicInfoString = musicInfo.author;
                        }
                    }
                }
                buttonStyle = intent.getIntExtra("button_style", 0);
                if (null == templateItem) {
                    return false;
                }
            }
        } catch (Throwable e) {
            return false;
        }
        return true;
    }

    /**
     * The player is handed the proxy URL, not the raw one. The controller is attached before
     * start() so it receives every state change from the first one.
     */
    private void startPlayback() {
        videoPlayer.setPlayerType(222);
        String proxyVideoUrl = VideoProxyManager.getVideoProxy(this).getProxyUrl(url);
        videoPlayer.setUp(proxyVideoUrl, null);
        videoController = new NiceVideoPlayerController(this) {
            @Override
            protected void onPlayStateChanged(int playerState) {
                // Only these four states change the UI. -1 drops the spinner and shows an error
                // toast, 1 shows the spinner, 3 drops it and hides the replay overlay, and 7 shows
                // the mask and play button so the user can restart.
                switch (playerState) {
                    case -1:
                        dismissLoadingDialog();
                        ToastUtils.showMessage(GalleryActionUtils.getString(R.string.play_video_error), 1);
                        break;
                    case 1:
                        showLoading(GalleryActionUtils.getString(R.string.please_wait));
                        break;
                    case 3:
                        dismissLoadingDialog();
                        setControlsVisible(false);
                        break;
                    case 7: {
                        setControlsVisible(true);
                        break;
                    }
                }
            }

            // These overrides do nothing, so this controller adds no title, image, progress,
            // brightness, volume or seek feedback of its own.
            @Override
            public void setTitle(String title) {
            }

            @Override
            public void setImage(int resId) {
            }

            @Override
            protected void showChangeBrightness(int time) {
            }

            @Override
            protected void updateProgress() {
            }

            @Override
            public void setLength(long length) {

            }

            @Override
            protected void reset() {
            }

            @Override
            protected void showChangeVolume(int percent) {
            }

            @Override
            protected void onPlayModeChanged(int percent) {
            }

            @Override
            protected void showChangePosition(long position, int duration) {

            }

            @Override
            protected void hideChangeBrightness() {
            }

            @Override
            protected void hideChangePosition() {
            }

            @Override
            protected void hideChangeVolume() {
            }
        };

        videoPlayer.setController(videoController);
        videoPlayer.start();
        // Scenes 8 and 13 send a template play report with different operation codes. These
        // branches read templateItem, which is set only in mode 2.
        if (scene == 8) {
            StoryReport.reportTemplateOperation(32, 0, templateItem.templateId, String.valueOf(templateItem.categoryId));
        } else if (scene == 13) {
            StoryReport.reportTemplateOperation(49, 0, templateItem.templateId, String.valueOf(templateItem.categoryId));
        }
        if (mode == 1) { // 1是链接模式
            videoPlayer.setRepeat(false);
        } else if (mode == 2) { // 2是模板
            videoPlayer.setRepeat(true);
        }
    }

    /**
     * After the button-style switch, buttonStyle 0 keeps the share button at its layout
     * visibility, 1 and any unknown value hide it, and 2 shows it along with the moment detail
     * layout.
     */
    private void initViews() {
        setContentView(R.layout.activity_online_video_play);

        setStatusBarTransparent(null);
        momentDetailLayout = findViewById(R.id.make_moment_detail_layout);
        shareButton = findViewById(R.id.iv_share);
        videoPlayer = (NiceVideoPlayer) findViewById(R.id.full_screen_video);

        backButton = findViewById(R.id.iv_back);
        maskView = findViewById(R.id.iv_mask);
        playButton = findViewById(R.id.iv_play);

        // 设置监听
        backButton.setOnClickListener(this);
        playButton.setOnClickListener(this);


        // 底部制作按钮
        makeButton = (TextView) findViewById(R.id.tv_make);
        makeButton.setOnClickListener(this);
        makeImage = (ImageView) findViewById(R.id.iv_make);
        makeImage.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        // The image button starts hidden and the text button visible. Both share one click case,
        // so whichever is shown behaves the same.
        makeImage.setVisibility(View.GONE);
        makeButton.setVisibility(View.VISIBLE);

        // 描述地方
        descText = (TextView) findViewById(R.id.desc_tv);
        viewCountText = (TextView) findViewById(R.id.view_count_tv);
        descText.setText(descString);
        viewCountText.setText(viewCountString);
        switch (buttonStyle) {
            case 0:
                makeButton.setBackgroundResource(R.drawable.blue_purple_gradient_35);
                break;
            case 1:
                shareButton.setVisibility(View.INVISIBLE);
                makeButton.setBackgroundResource(R.drawable.red_gradient_35);
                break;
            case 2:
                momentDetailLayout.setVisibility(View.VISIBLE);
                shareButton.setVisibility(View.VISIBLE);
                makeButton.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.hot_ic, 0, 0, 0);
                makeButton.setBackgroundResource(R.drawable.blue_purple_gradient_35);
                break;
            default:
                shareButton.setVisibility(View.INVISIBLE);
                makeButton.setBackgroundResource(R.drawable.red_gradient_35);
                break;
        }

        // Loads asynchronously. When the bitmap arrives it replaces the text button with the image
        // button, which can happen after the screen is already showing.
        if (!TextUtils.isEmpty(saveBgUrl)) {
            Glide.with(this).asBitmap().load(saveBgUrl).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                    // Marking the bitmap as extra-high density makes the ImageView scale it as if
                    // it were drawn at that density rather than at the device's.
                    resource.setDensity(DisplayMetrics.DENSITY_XHIGH);
                    makeImage.setVisibility(View.VISIBLE);
                    makeButton.setVisibility(View.GONE);
                    makeImage.setImageBitmap(resource);
                }
            });
        }

        // Moves the top buttons down by the status bar height when the status bar is tinted,
        // because the status bar was made transparent above and the content would otherwise sit
        // under it.
        if (getTintManager().isStatusBarTintEnabled()) {
            adjustTopMargins(getTintManager().getConfig().getStatusBarHeight());
        }
        if (hasNavigationBar()) {
            applyTopInset(getTintManager().getConfig().getNavigationBarHeight());
        }
        // The mask and play button stay hidden until the player reports the state that shows them.
        setControlsVisible(false);


        View musicBar = findViewById(R.id.layout_music_info);
        if (!TextUtils.isEmpty(musicInfoString)) {
            musicBar.setVisibility(View.VISIBLE);
            ((TextView) musicBar.findViewById(R.id.tv_music_name_and_artist)).setText(musicInfoString);
        } else {
            musicBar.setVisibility(View.GONE);
        }

    }

    /**
     * Always sends scene 5 and mode 1. Errors from startActivity are swallowed, so a failed launch
     * gives the caller no signal.
     */
    public static void launchWithUrl(Context context, String url, String desc, int buttonStyle, String saveBg) {
        Intent intent = new Intent(context, OnlineVideoPlayActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("mode", 1);
        intent.putExtra("info", desc);
        intent.putExtra("button_style", buttonStyle);
        intent.putExtra("save_bg", saveBg);
        intent.putExtra("scene", 5);
        try {
            context.startActivity(intent);
        } catch (Throwable th) {
        }
    }

    /**
     * Only the mode, style 2 and the scene go in the intent, and the template object itself is
     * handed over through pendingItem.
     */
    public static void launchWithTemplate(Context context, TemplateConfigItem item, int scene) {
        Intent intent = new Intent(context, OnlineVideoPlayActivity.class);
        intent.putExtra("mode", 2);
        intent.putExtra("button_style", 2);
        intent.putExtra("scene", scene);
        // Set before startActivity. If the launch throws, the item stays pending until the next
        // parseIntent consumes it.
        pendingItem = item;
        try {
            context.startActivity(intent);
        } catch (Throwable th) {
        }
    }

    /**
     * Adds to the current margin instead of replacing it. Both buttons' parents must give
     * RelativeLayout.LayoutParams or the cast throws. Calling this again would shift them down
     * again.
     */
    private void adjustTopMargins(int topPadding) {
        if (backButton != null) {
            ViewGroup.LayoutParams lp = backButton.getLayoutParams();
            ((RelativeLayout.LayoutParams) lp).topMargin += topPadding;
            backButton.setLayoutParams(lp);
        }
        if (shareButton != null) {
            ViewGroup.LayoutParams lp = shareButton.getLayoutParams();
            ((RelativeLayout.LayoutParams) lp).topMargin += topPadding;
            shareButton.setLayoutParams(lp);
        }
    }

    private void applyTopInset(int topPadding) {
    }

    /**
     * Hiding uses GONE, so the mask and play button take no space and receive no touches while the
     * video plays.
     */
    private void setControlsVisible(boolean visible) {
        maskView.setVisibility(visible ? View.VISIBLE : View.GONE);
        playButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // Back opens frame tab 5 before finishing, so the user lands on that tab instead
                // of the previous screen.
                FrameActivityLauncher.startFrameTab(this, 5);
                finish();
                break;
            case R.id.tv_make:
            case R.id.iv_make:
                if (1 == mode) { // 1是链接模式
                    // Link mode opens a photo picker for still images only, with multi-select,
                    // camera and preview, capped at 30 picks. Going over the cap calls
                    // onLimitReached.
                    SelectPhotoManager.create().setTitle(GalleryActionUtils.getString(R.string.make_video)).setShowVideo(false).setShowGif(false).setMultiSelect(true).setShowCamera(true).
                            setShowPreview(true).setMaxCount(30).start(this, new SelectListener() {
                        @Override
                        public void onLimitReached(Activity context) {
                            ToastUtils.showTipByRes(R.string.moment_max_photo_size, ToastUtils.TipType.TYPE_ORANGE);
                        }

                        @Override
                        public void onConfirm(FragmentActivity activity, List<AbsImageInfo> photos) {
                            // An empty confirmation starts nothing.
                            if (CollectionUtils.isCollectionEmpty(photos)) {
                                return;
                            }
                            // Only ImageInfo entries are kept. Other AbsImageInfo subtypes are
                            // dropped before the story editor starts with source 5.
                            ArrayList<ImageInfo> imageInfos = new ArrayList<>();
                            for (AbsImageInfo absImageInfo: photos) {
                                if (absImageInfo instanceof ImageInfo) {
                                    imageInfos.add((ImageInfo) absImageInfo);
                                }
                            }
                            StoryMomentActivity.startWithImages(OnlineVideoPlayActivity.this, imageInfos, 5);
                        }
                    });
                    ReportFacade.report(82495);
                } else if (2 == mode) { // 2是模板风格的
                    // Template mode downloads the tapped template for the same scene it was opened
                    // from. Scenes 8 and 13 again send their own operation codes.
                    GalleryActionUtils.downloadTemplate(this, templateItem, scene);
                    ReportFacade.report(83059);
                    if (scene == 8) {
                        StoryReport.reportTemplateOperation(33, 0, templateItem.templateId, String.valueOf(templateItem.categoryId));
                    } else if (scene == 13) {
                        StoryReport.reportTemplateOperation(50, 0, templateItem.templateId, String.valueOf(templateItem.categoryId));
                    }
                }
                break;
            case R.id.iv_play:
                videoPlayer.restart();
                break;
            case R.id.iv_share:
                // Sharing reads only templateItem, so it depends on template data being present.
                final ShareBottomDialog shareBottomDialog = new ShareBottomDialog(this);
                shareBottomDialog.setListener(new ShareBottomDialog.ShareListener() {
                    @Override
                    public void onShareSelected(final int shareType) {
                        showLoading(getString(R.string.please_wait));
                        // Cover loading runs on the pool thread because loadBitmap fetches by URL.
                        // Every UI call is posted back through getHandler to the main thread.
                        ThreadPoolManager.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                // Type 1 shares a mini program and needs webUrl, description and
                                // coverUrl all non-empty. The description is used as both title
                                // and text.
                                if (1 == shareType && !TextUtils.isEmpty(templateItem.webUrl)
                                        && !TextUtils.isEmpty(templateItem.description) && !TextUtils.isEmpty(templateItem.coverUrl)) {
                                    final Bitmap bitmap = ShareDataObtainer.loadBitmap(templateItem.coverUrl, null);
                                    getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissLoadingDialog();
                                            ShareHelper.shareMiniProgram(templateItem.webUrl, templateItem.description, templateItem.description, "", bitmap, "YOUR_MINI_PROGRAM_ID");
                                        }
                                    });
                                    ReportFacade.report(83863);
                                } else if (2 == shareType && !TextUtils.isEmpty(templateItem.h5Url)
                                        && !TextUtils.isEmpty(templateItem.description) && !TextUtils.isEmpty(templateItem.coverUrl)) {
                                    // Type 2 shares a web page and needs h5Url, description and
                                    // coverUrl all non-empty.
                                    final Bitmap bitmap = ShareDataObtainer.loadBitmap(templateItem.coverUrl, null);
                                    getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissLoadingDialog();
                                            ShareHelper.shareWebpageToWeChat(OnlineVideoPlayActivity.this, true, templateItem.description, templateItem.description, bitmap, templateItem.h5Url, true);
                                        }
                                    });
                                    ReportFacade.report(83864);
                                } else {
                                    // Any other share type, or missing fields, ends in a failure
                                    // tip.
                                    getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showTypedTip(R.string.share_wechat_fail, ToastUtils.TipType.TYPE_ORANGE);
                                        }
                                    });
                                }
                            }
                        }, "share_online_video");

                        // Sent synchronously on every selection, before the background work
                        // decides whether sharing can happen.
                        ReportFacade.report(83862);
                    }
                });
                shareBottomDialog.show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initContent may call finish() here when the intent is unusable.
        initContent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player if onPause did not already release it while finishing.
        releasePlayer();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent runs the whole parse, layout and playback sequence again.
        initContent();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A finished video is not marked for resume, so coming back does not restart it.
        if (!videoPlayer.isCompleted()) {
            NiceVideoManager.getInstance().pause();
            resumePlayback = true;
        }
        // Releasing here when finishing stops playback right away instead of waiting for
        // onDestroy.
        if (isFinishing()) {
            releasePlayer();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes only when onPause set the flag, and clears it so the next resume does nothing
        // unless another pause happens.
        if (resumePlayback) {
            NiceVideoManager.getInstance().resume();
            resumePlayback = false;
        }
    }
}
