/*
 * Runs a square camera viewfinder that collects preview frames for GIF making, with a single
 * front-camera shot sent for face masking when fromType is 35. A long press on the capture button
 * requests up to eight preview frames one at a time through PreviewDecoder. Each frame comes with
 * a shutter flash, a sound and a shrinking progress bar. The screen then waits until BitmapCache
 * holds every frame before opening the GIF editor. Two shared ints gate the controls: cameraState
 * (-1 before the camera opens, 0 ready, 1 capturing, 2 switching) and captureState (1 idle, 0
 * waiting for a frame, 2 after a burst ends). The camera is opened in surfaceCreated and released
 * in surfaceDestroyed, while the decoder is recreated in each onResume and released in onPause.
 */
package com.tencent.gallerymanager.ui.main.gifcamera;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.database.StoryGifDao;
import com.tencent.gallerymanager.glide.RoundedTransformation;
import com.tencent.gallerymanager.meme.model.MemeIdHolder;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.util.NetworkUtils;
import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.main.account.LoginDialog;
import com.tencent.gallerymanager.ui.main.drawman.face.FaceProcessor;
import com.tencent.gallerymanager.ui.main.drawman.face.FaceProcessor.ProcessResult;
import com.tencent.gallerymanager.ui.main.drawman.mask.MaskProcessor;
import com.tencent.gallerymanager.ui.main.gifcamera.capture.BitmapCache;
import com.tencent.gallerymanager.ui.main.gifcamera.capture.CameraUtils;
import com.tencent.gallerymanager.ui.main.gifcamera.capture.PreviewDecoder;
import com.tencent.gallerymanager.ui.main.story.gif.object.StoryGif;
import com.tencent.gallerymanager.ui.view.LongClickRepeatButton;
import com.tencent.gallerymanager.ui.view.gifview.GifFrame;
import com.tencent.gallerymanager.ui.view.gifview.GifView;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 类名 GifCameraActivity.java</br>
 * 功能 gif表情相机</br>
 */
public class GifCameraActivity extends BaseFragmentTintBarActivity implements View.OnClickListener {

    public static final String TAG = GifCameraActivity.class.getSimpleName();
    private LongClickRepeatButton captureButton;
    private LongClickRepeatButton oneShotButton;
    private View closeButton;
    private View topBar;
    private TextView titleText;
    private View dividerLine;
    private RelativeLayout bottomLayout;
    private RelativeLayout oneShotLayout;
    private View oneShotCover;
    private TextView choosePicturesText;
    private FrameLayout previewContainer;
    private Camera.Parameters cameraParameters;
    /**
     * Preview pixel format read back after configuration and passed with every frame so the
     * decoder can interpret the raw byte array.
     */
    private int previewFormat;
    private GifView gifView;

    private View guideMaskView;
    /**
     * Chosen by layoutPreview; surfaceDestroyed resets this and previewSize to null so the next
     * openCamera recomputes sizes and layout.
     */
    Camera.Size pictureSize;
    private ImageView allGifImage;
    private Camera camera;
    /**
     * Highest zoom index the camera accepts; 0 means zoom cannot be set and pinch gestures are
     * ignored.
     */
    int maxZoom;
    /**
     * Largest entry of getZoomRatios, in hundredths (for example 400 means 4x), or 100 when the
     * camera has no zoom.
     */
    float maxZoomRatio;
    Camera.Size previewSize;
    private CameraPreview cameraPreview;
    private ScaleGestureDetector scaleDetector;
    private View progressBar;
    private View flashView;
    private Handler handler8;
    /**
     * Launch mode from the key_from extra, 0 if absent; 33, 34 and 35 change the layout, the
     * default facing and whether the guide appears.
     */
    private int fromType;
    private Dialog errorDialog;

    /**
     * Loading dialog shown at the end of a burst; nulled on hide so showLoadingDialog builds a
     * fresh one next time.
     */
    private Dialog loadingDialog6;
    /**
     * Becomes true once a preview has started on the surface; touch focus, surfaceChanged and
     * surfaceDestroyed leave the camera alone until then.
     */
    private boolean previewReady = false;
    private boolean autoFocusSupported = false;
    // 切换摄像头的计时处理
    int switchCount = 0;

    /**
     * Uptime of the previous switch tap; together with switchCount it detects taps less than 800
     * ms apart.
     */
    long lastSwitchTime = 0;
    /**
     * 1x in the same hundredths as maxZoomRatio; currentZoom is clamped between the two.
     */
    float minZoomRatio = 100;
    float currentZoom = 100;
    boolean zoomSupported = false;
    boolean smoothZoomSupported = false;
    /*以下参数为闪光灯的动画，原理为在闪光的同时将透明白色蒙层播放一次渐变显隐动画*/
    private ValueAnimator flashAnimator;
    private Interpolator flashInterpolator;
    /*以下参数为拍照的快门声音的支撑*/
    private SoundPool soundPool;
    private int shutterSoundId;
    /**
     * The viewfinder is square, and this width and screenHeight are passed to the decoder with
     * every frame.
     */
    private int screenWidth;

    /**
     * Set equal to screenWidth by layoutPreview, not to the display height.
     */
    private int screenHeight;
    private CameraUtils.CameraInfoHolder cameraHolder;
    /* 相机状态 */
    private volatile  int cameraState;

    /**
     * The preview callback resets this to 1 after each frame unless the burst has already ended
     * and set it to 2, so capture ticks wait for the previous frame.
     */
    private int captureState;

    /**
     * Frames requested in the current burst, at most 8; it sets the progress bar width and the
     * frame count the end-of-burst poll waits for, and onResume resets it.
     */
    private int captureCount = 0;
    private MaskView maskView;
    private PreviewDecoder captureController;
    private Rect previewRect;
    /**
     * True while the rear camera is open; switchCamera flips it only when opening the other facing
     * succeeds.
     */
    private boolean backCamera = true;

    {
        cameraState = -1;// CAMERA_STATE_UNAVALIABLE
        captureState = 1;// CAPTURE_STATE_IDLE

    }

    /**
     * Posted to the preview view so the release and reopen in switchCamera run after the current
     * click handler returns.
     */
    private Runnable switchRunnable = new Runnable() {

        @Override
        public void run() {
            switchCamera();
        }
    };

    /**
     * Shows a first-use guide: a bouncing hint over a fake capture button plus a sample GIF over
     * the viewfinder. Skipped in mode 35, and the G_C_F_I preference is cleared at the end so it
     * shows once. height is the bottom area height and gap a distance measured by the caller.
     */
    private void showGuide(int height, int gap) {
        if (true == PrefStore.getInstance().getBoolean("G_C_F_I", true)
                && 35 != fromType) {
            guideMaskView = findViewById(R.id.gif_guide_mask_view);
            final View guideView = findViewById(R.id.gif_camera_guide);
            View guideFake = findViewById(R.id.fake_btn);
            final ViewGroup.MarginLayoutParams fakeParams = (ViewGroup.MarginLayoutParams) guideFake.getLayoutParams();
            final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) guideView.getLayoutParams();
            // Centers the fake button in the bottom area above the gap, e.g. height 300, button
            // 120, gap 60 gives 60 + 90 = 150.
            fakeParams.bottomMargin = gap + (height - fakeParams.height) / 2;
            // Places the hint two of its own heights below the fake button's margin, e.g. 150 - 2
            // * 40 = 70.
            params.bottomMargin = fakeParams.bottomMargin - params.height * 2;
            // 适配底部虚拟按键
            if (ScreenUtils.hasNavigationBar(GifCameraActivity.this)) {
                fakeParams.bottomMargin += ScreenUtils.getNavigationBarHeight(GifCameraActivity.this);
                params.bottomMargin += ScreenUtils.getNavigationBarHeight(GifCameraActivity.this);
            }
            guideFake.setLayoutParams(fakeParams);
            guideView.setLayoutParams(params);
            // Moves the hint from 35 dp down to 10 dp above its base margin every 900 ms,
            // restarting until the mask is tapped.
            final ValueAnimator valueAnimator = ValueAnimator.ofInt(params.bottomMargin + GalleryActionUtils.dpToPxNoActivity(35),
                    params.bottomMargin + GalleryActionUtils.dpToPxNoActivity(10));
            valueAnimator.setDuration(900);
            valueAnimator.setRepeatMode(ValueAnimator.RESTART);
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int currentValue = (int) animation.getAnimatedValue();
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) guideView.getLayoutParams();
                    params.bottomMargin = currentValue;
                    guideView.setLayoutParams(params);
                }
            });
            valueAnimator.start();

            guideMaskView.setVisibility(View.VISIBLE);
            gifView = (GifView) findViewById(R.id.gif_guide_view);
            guideMaskView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guideMaskView.setVisibility(View.GONE);
                    // 取消动画
                    valueAnimator.cancel();
                }
            });
            // Lays the sample GIF exactly over the square viewfinder just below the top bar;
            // previewRect is already set because layoutPreview assigns it before calling here.
            RelativeLayout.LayoutParams guideViewParams = (RelativeLayout.LayoutParams) gifView.getLayoutParams();
            guideViewParams.width = previewRect.width();
            guideViewParams.height = previewRect.height();
            guideViewParams.topMargin = topBar.getBottom();
            guideViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            gifView.setLayoutParams(guideViewParams);
            gifView.setShowDimension(guideViewParams.width, guideViewParams.height);
            gifView.setGifImage(getResources().openRawResource(R.raw.gifsample3));
            PrefStore.getInstance().putBoolean("G_C_F_I", false);
        }
    }

    /**
     * Sends the single-shot frame through FaceProcessor on a pool thread. On a perfect result the
     * mask goes to MaskProcessor and DogGifMakerActivity opens. With no network the loading dialog
     * is dismissed at once with a tip.
     */
    private void processDrawnPhoto(final Bitmap bitmap) {
        if (NetworkUtils.isNetworkAvailable()) {
            final FaceProcessor processor = new FaceProcessor();
            ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
                @Override
                public void run() {
                    // Returns early if the frame is null or already recycled, as onResume does to
                    // leftover frames.
                    if (bitmap == null || bitmap.isRecycled()) {
                        return;
                    }
                    final Bitmap scaledFaceBitmap = processor.scaleBitmap(bitmap);
                    // From here on only scaledFaceBitmap is used, since the source bitmap is freed
                    // immediately after scaling.
                    bitmap.recycle();// 强制回收
                    final ProcessResult result = processor.generateMask(scaledFaceBitmap);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // If the loading dialog is no longer showing or the activity is gone,
                            // the result is dropped without navigating or reporting.
                            if (!isLoadingShowing() || !isActivityAlive()) {
                                return;
                            }
                            if (result.resultCode == ProcessResult.ResultCode.prefect) {
                                // 抠图完成, 跳转动画详情界面
                                MaskProcessor.setCachedMask(result.bitmap);
                                DogGifMakerActivity.start(GifCameraActivity.this);
                                ReportFacade.addItem(81474);

                            } else {
                                // A mask failure and every other non-perfect code show different
                                // tips but report the same event.
                                if (result.resultCode == ProcessResult.ResultCode.error_get_mask) {
                                    ToastUtils.showTopTipByRes(R.string.doge_anime_face_get_mask_fail, ToastUtils.TipType.TYPE_ORANGE);
                                    ReportFacade.addItem(81475);
                                } else {
                                    ToastUtils.showTopTipByRes(R.string.doge_anime_face_get_koutou_net_fail, ToastUtils.TipType.TYPE_ORANGE);
                                    ReportFacade.addItem(81475);
                                }
                            }
                            dismissLoadingDialog();
                        }
                    });
                }
            });
        } else {
            dismissLoadingDialog();
            ToastUtils.showTopTipByRes(R.string.doge_anime_face_no_network, ToastUtils.TipType.TYPE_ORANGE);
            ReportFacade.addItem(81560);
        }
    }

    /**
     * Requests exactly one upcoming preview frame and hands it to the decoder; the frame callback
     * is what returns captureState to idle, so a burst is paced by frame delivery as well as by
     * the repeat timer.
     */
    private void takePreviewFrame() {
        if (35 != fromType) {
            progressBar.post(new Runnable() {
                @Override
                public void run() {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) progressBar.getLayoutParams();
                    // Shrinks by one eighth per frame: a 1080 px viewfinder with captureCount 3
                    // gives 5 * 1080 / 8 = 675 px, multiplying before dividing so width / 8 is not
                    // truncated first.
                    layoutParams.width = (8 - captureCount) * previewRect.width() / 8;
                    progressBar.setLayoutParams(layoutParams);
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
        }
        if (camera != null) {
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    // Passes facing, preview size, viewfinder size, rotation and format so the
                    // decoder can turn the bytes into a frame; the burst and single-shot polls
                    // later look for it in BitmapCache.
                    captureController.onPreviewFrame(data, backCamera, previewSize, screenWidth, screenHeight, cameraHolder.rotation, previewFormat);
                    // 未处于快门状态时恢复为空闲
                    if (captureState != 2) {
                        captureState = 1;
                    }
                }

            });
        }
    }

    private void initSoundPool() {
        // Allows two overlapping shutter sounds; SoundPool loads asynchronously, so a play request
        // before loading completes can be silent.
        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);// 系统声音，管理声音的工具
        shutterSoundId = soundPool.load(GifCameraActivity.this, R.raw.takingphoto, 1);// 使用soundPool加载音乐文件
    }

    private void initFlashAnimator() {
        flashInterpolator = new AccelerateInterpolator();
        // The value runs 0 to 2 in 112 ms and then reverses endlessly. Only 0 to 1 changes alpha,
        // rising to 0.3 at 0.5 and falling back to 0 at 1. For example, 0.25 and 0.75 both give
        // 0.15. Values above 1 leave the last near-zero alpha, so part of each leg is dark.
        flashAnimator = ValueAnimator.ofFloat(0, 2f);
        flashAnimator.setDuration(112);
        flashAnimator.setInterpolator(flashInterpolator);
        flashAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float interpolatedTime = (Float) animator.getAnimatedValue();
                if (interpolatedTime <= 0.5f) {
                    flashView.setAlpha(interpolatedTime * 0.6f);
                } else if (interpolatedTime <= 1f) {
                    flashView.setAlpha(0.6f * (1f - interpolatedTime));
                }
            }
        });
        // The start and each reverse repeat play the shutter, so a held burst clicks every 112 ms
        // until stopFlashAnimation cancels the animator.
        flashAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                playShutterSound();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // 连拍时动画完成完毕后播放声音
                playShutterSound();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        flashAnimator.setRepeatMode(ValueAnimator.REVERSE);
        flashAnimator.setRepeatCount(ValueAnimator.INFINITE);
    }

    /**
     * Reads the launch mode, wires the buttons, and stacks the preview surface and MaskView in the
     * container. It then sets visibility by mode: 33 hides close, 35 replaces the bottom bar with
     * the single-shot layout and title, and others show the standard bottom bar. Switch buttons
     * are hidden with fewer than two cameras.
     */
    private void initViews() {
        topBar = findViewById(R.id.gif_top_bar);
        oneShotCover = findViewById(R.id.iv_one_shot_cover);
        Intent intent = getIntent();
        if (intent != null) {
            try {
                // Wrapped so a malformed extra leaves fromType at 0.
                fromType = intent.getIntExtra("key_from", 0);
            } catch (Throwable e) {
            }
        }
        oneShotButton = (LongClickRepeatButton) findViewById(R.id.btn_one_shot);
        oneShotButton.setOnClickListener(this);
        captureButton = (LongClickRepeatButton) findViewById(R.id.btn_capture);
        // This repeat listener drives the burst; it is registered with 150 and 8, and a
        // repeatCount of -1 or 8 is handled as the end of the burst.
        captureButton.setRepeatConfig(new LongClickRepeatButton.OnRepeatListener() {

            @Override
            public boolean onRepeat(View view, long repeatType, int repeatCount) {
                // Ignores ticks unless a camera is open and cameraState is ready (0) or capturing
                // (1), so nothing fires during a switch or before the first preview.
                if (camera == null || cameraState != 0 && cameraState != 1) {
                    return false;
                }
                // End of burst: captureState 2 stops the end being handled twice; the flash stops,
                // the camera returns to ready and a loading dialog covers the remaining decoding.
                if (repeatCount == -1 || repeatCount == 8) {
                    if (captureState == 2) {
                        return false;
                    }
                    stopFlashAnimation();
                    captureState = 2;
                    cameraState = 0;
                    showLoadingDialog();
                    if (isActivityAlive()) {
                        handler8.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // Polls every 100 ms until BitmapCache holds as many frames as
                                // were requested (5 requested and 4 decoded waits another round),
                                // then opens the GIF maker and reports the facing used.
                                if (BitmapCache.getInstance().getFrameCount() < captureCount) {
                                    handler8.postDelayed(this, 100);
                                } else {
                                    hideLoadingDialogInternal();
                                    ExcitingGifMakerActivity.start(GifCameraActivity.this, true, true, fromType);
                                    ReportFacade.addItem(80919);
                                    if(backCamera){
                                        ReportFacade.addItem(80921);
                                    }else{
                                        ReportFacade.addItem(80920);
                                    }
                                }
                            }
                        }, 100);
                    }
                    return false;
                } else {
                    // A new frame is requested only after the previous one has arrived; otherwise
                    // this tick is skipped, and returning true keeps the repeat going.
                    if (captureState != 1) {
                        return false;
                    }
                    // Caps the burst at 8 frames even if more ticks arrive.
                    if (captureCount < 8) {
                        if (isActivityAlive()) {
                            // 拍照需要将状态改为拍着照状态
                            cameraState = 1;
                            captureCount++;
                            takePreviewFrame();
                            startFlashAnimation();
                            // Set after the request; the frame callback resets it to 1, which lets
                            // the next tick capture.
                            captureState = 0;
                        }
                    }
                }
                return true;
            }
        }, 150, 8);

        titleText = (TextView) findViewById(R.id.tv_camera_title);
        dividerLine = findViewById(R.id.divider_line_choose);
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_gif_camera_bottom);
        oneShotLayout = (RelativeLayout) findViewById(R.id.rl_one_shot_layout);
        choosePicturesText = (TextView) findViewById(R.id.tv_choose_pictures);
        choosePicturesText.setOnClickListener(this);
        cameraPreview = new CameraPreview(this);
        scaleDetector = new ScaleGestureDetector(this, new ZoomScaleListener());
        previewContainer = (FrameLayout) findViewById(R.id.camera_preview);
        previewContainer.addView(cameraPreview);
        maskView = new MaskView(this);
        previewContainer.addView(maskView);
        closeButton = findViewById(R.id.btn_gif_camera_close);
        closeButton.setOnClickListener(this);

        if (33 == fromType) {
            closeButton.setVisibility(View.INVISIBLE);
            captureButton.setVisibility(View.VISIBLE);
            oneShotButton.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            choosePicturesText.setVisibility(View.VISIBLE);
            dividerLine.setVisibility(View.VISIBLE);
            oneShotLayout.setVisibility(View.GONE);
            oneShotCover.setVisibility(View.GONE);
        } else {
            closeButton.setVisibility(View.VISIBLE);
            if (35 == fromType) {
                bottomLayout.setVisibility(View.GONE);
                choosePicturesText.setVisibility(View.GONE);
                dividerLine.setVisibility(View.GONE);
                oneShotLayout.setVisibility(View.VISIBLE);
                oneShotCover.setVisibility(View.VISIBLE);

                titleText.setText(R.string.str_one_shot_cam_title);
            } else {
                bottomLayout.setVisibility(View.VISIBLE);
                choosePicturesText.setVisibility(View.VISIBLE);
                dividerLine.setVisibility(View.VISIBLE);
                oneShotLayout.setVisibility(View.GONE);
                oneShotCover.setVisibility(View.GONE);
            }
        }
        allGifImage = (ImageView) findViewById(R.id.btn_all_gif);
        allGifImage.setOnClickListener(this);
        findViewById(R.id.btn_gif_camera_switch_face).setOnClickListener(this);
        findViewById(R.id.btn_gif_camera_switch_face_2).setOnClickListener(this);
        /* 只有一个摄像头时隐藏切换按钮 */
        if (Camera.getNumberOfCameras() < 2) {
            findViewById(R.id.btn_gif_camera_switch_face).setVisibility(View.GONE);
            findViewById(R.id.btn_gif_camera_switch_face_2).setVisibility(View.GONE);
        }
        initFlashAnimator();
        initSoundPool();
    }

    /**
     * Starts the camera with the mode stored in key_from; CLEAR_TOP closes activities above an
     * existing instance in the task, and a failed launch is only printed.
     */
    public static void start(Context context, int from) {
        try {
            Intent intent = new Intent();
            intent.setClass(context, GifCameraActivity.class);
            intent.putExtra("key_from", from);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the requested facing and configures it: zoom limits, focus mode, JPEG pictures, sizes
     * and rotation. The focus mode is the first supported of continuous picture, continuous video
     * and auto. Exceptions propagate to surfaceCreated, which shows the error dialog.
     */
    private void openCamera(boolean backCamera) {
        if (backCamera) {

            cameraHolder = CameraUtils.openCamera(GifCameraActivity.this, Camera.CameraInfo.CAMERA_FACING_BACK);
        } else {
            // 参数（Camera.CameraInfo.CAMERA_FACING_BACK）为后置摄像头 参数（Camera.CameraInfo.CAMERA_FACING_FRONT）为前置摄像头
            cameraHolder = CameraUtils.openCamera(GifCameraActivity.this, Camera.CameraInfo.CAMERA_FACING_FRONT);
        }
        camera = cameraHolder.camera;
        cameraParameters = camera.getParameters();
        zoomSupported = cameraParameters.isZoomSupported();
        maxZoom = cameraParameters.getMaxZoom();
        if (maxZoom > 0) {
            List<Integer> ratios = cameraParameters.getZoomRatios();
            // Zoom ratios are ordered ascending, so the last entry is the maximum.
            maxZoomRatio = ratios.get(ratios.size() - 1);
        } else {
            maxZoomRatio = 100;
        }
        smoothZoomSupported = cameraParameters.isSmoothZoomSupported();
        //set the focus mode
        List<String> modes = cameraParameters.getSupportedFocusModes();
        if (modes != null && modes.indexOf(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) >= 0) {
            cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        } else if (modes != null && modes.indexOf(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO) >= 0) {
            cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        } else if (modes != null && modes.indexOf(Camera.Parameters.FOCUS_MODE_AUTO) >= 0) {
            cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        // set the auto focus
        if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            autoFocusSupported = true;
        } else {
            autoFocusSupported = false;
        }

        cameraParameters.setPictureFormat(ImageFormat.JPEG);
        {
            // Sizes and layout are computed only when missing, that is on the first open and after
            // surfaceDestroyed cleared them.
            if (pictureSize == null || previewSize == null) {
                layoutPreview(cameraParameters);
            }
        }
        cameraParameters.setPictureSize(pictureSize.width, pictureSize.height);
        cameraParameters.setPreviewSize(previewSize.width, previewSize.height);
        cameraParameters.setRotation(cameraHolder.rotation);
        previewFormat = cameraParameters.getPreviewFormat();
        camera.setParameters(cameraParameters);
        camera.setZoomChangeListener(new Camera.OnZoomChangeListener() {
            @Override
            public void onZoomChange(int zoomValue, boolean stopped, Camera camera) {
            }
        });
    }

    private void playShutterSound() {
        if (soundPool != null) {
            soundPool.play(shutterSoundId, 0.3f, 0.3f, 0, 0, 1.0f);
        }
    }

    /**
     * Shows the newest GIF on the all-GIF button. The latest StoryGifDao row is compared with the
     * first entry of the local all-GIF list, which is treated as the newest. When neither exists
     * the image is cleared.
     */
    private void refreshGifThumbnail() {
        StoryGifDao dao = StoryGifDao.getInstance(this);
        StoryGif gif = dao.queryLatestGif();
        ArrayList<ImageInfo> allGifList = ImageManager.getInstance().getLocalImages("xx_media_type_all_gif");
        String path = null;
        if (gif == null) {
            if (allGifList != null && allGifList.size() > 0) {
                path = allGifList.get(0).getDisplayPath();
            }
        } else {
            if (allGifList != null && allGifList.size() > 0) {
                ImageInfo latestImageInfo = allGifList.get(0);
                long createTime = ImageInfoUtils.getTakenDate(latestImageInfo);
                // Only a strictly later taken date replaces the StoryGif row, so ties keep the
                // row's path.
                if (createTime > gif.createTime) {
                    path = latestImageInfo.getDisplayPath();
                } else {
                    path = gif.path;
                }
            } else {
                path = gif.path;
            }
        }
        if (TextUtils.isEmpty(path)) {
            allGifImage.setImageDrawable(null);
        } else {
            int radius = GalleryActionUtils.dpToPxNoActivity(5);
            // Rounds all four corners by 5 dp and skips Glide's disk cache for this thumbnail.
            Glide.with(this)
                    .asBitmap()
                    .apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new RoundedTransformation(this, radius, radius, radius, radius))
                            .diskCacheStrategy(DiskCacheStrategy.NONE))
                    .load(path)
                    .into(allGifImage);

        }
    }

    /**
     * Picks sizes near 480 and builds a square viewfinder as wide as the screen. The surface keeps
     * the preview's aspect and may extend past the square, while the mask covers the square and
     * previewRect marks it. It also sizes the bottom area, starts the guide and creates the flash
     * and progress overlays.
     */
    private void layoutPreview(Camera.Parameters pars) {
        List<Camera.Size> pictureSizes = pars.getSupportedPictureSizes();
        List<Camera.Size> previewSizes = pars.getSupportedPreviewSizes();
        pictureSize = CameraUtils.pickPictureSize(pictureSizes, 480);
        previewSize = CameraUtils.pickPreviewSize(previewSizes, 480);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight =  screenWidth;
        final int width, height;

        // Compares the square's ratio of 1 with width/height of the preview: 640x480 gives 1 <=
        // 1.33, so width 1080 and height 640 * 1080 / 480 = 1440, the swapped ratio suiting a
        // portrait view of a landscape size.
        if ((float) screenWidth / screenHeight <= (float) previewSize.width / previewSize.height) {
            // 撑满屏幕的宽 则高度有可能会超出屏幕
            width = screenWidth;
            height = previewSize.width * screenWidth / previewSize.height;
        } else {
            // 撑满屏幕的高 则宽度有可能超出屏幕
            width = previewSize.height * screenWidth / previewSize.width;
            height = screenHeight;
        }
        FrameLayout.LayoutParams previewParams = (FrameLayout.LayoutParams) cameraPreview.getLayoutParams();
        previewParams.gravity = Gravity.CENTER_HORIZONTAL;
        previewParams.height = height;
        previewParams.width = width;
        cameraPreview.setLayoutParams(previewParams);
        FrameLayout.LayoutParams maskParams = (FrameLayout.LayoutParams) maskView.getLayoutParams();
        maskParams.gravity = Gravity.CENTER_HORIZONTAL;
        maskParams.height = screenHeight;
        maskParams.width = screenWidth;
        maskView.setLayoutParams(maskParams);
        int paddingLeft = GalleryActionUtils.dpToPxNoActivity(0), paddingTop = GalleryActionUtils.dpToPxNoActivity(0);
        int scanSide = screenWidth - paddingLeft * 2;
        // With zero padding this is the whole square, e.g. Rect(0, 0, 1080, 1080) on a 1080 px
        // wide screen.
        previewRect = new Rect(paddingLeft, paddingTop, paddingLeft + scanSide, scanSide + paddingTop);
        maskView.setCenterRect(previewRect);

        // Created only once, so a relayout after a camera switch reuses the same flash overlay.
        if (flashView == null) {
            flashView = new View(this);
            previewContainer.addView(flashView);
        }
        if (35 == fromType) {
            RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) oneShotLayout.getLayoutParams();
            // The single-shot area takes the space from the square's bottom to its own bottom
            // edge; getTop and getBottom return real positions only after the views have been laid
            // out.
            mLayoutParams.height = oneShotLayout.getBottom() - (previewContainer.getTop() + screenHeight);
            oneShotLayout.setLayoutParams(mLayoutParams);
        } else {
            RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
            // The bottom bar fills the space between the square's bottom and the choose text.
            mLayoutParams.height = choosePicturesText.getTop() - (previewContainer.getTop() + screenHeight);
            bottomLayout.setLayoutParams(mLayoutParams);

            // 引导动画
            showGuide(mLayoutParams.height, choosePicturesText.getBottom() - dividerLine.getTop());
        }
        if (35 != fromType) {
            progressBar = new View(this);

            progressBar.setBackgroundColor(getResources().getColor(R.color.standard_green_color));
            // A 3 dp bar along the square's bottom edge, full width at first and hidden until a
            // frame is taken.
            FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(previewRect.width(), GalleryActionUtils.dpToPxNoActivity(3));
            progressParams.gravity = Gravity.CENTER_HORIZONTAL;
            progressParams.topMargin = previewRect.bottom - GalleryActionUtils.dpToPxNoActivity(3);
            progressBar.setLayoutParams(progressParams);
            previewContainer.addView(progressBar);
            progressBar.setVisibility(View.INVISIBLE);
        }

        FrameLayout.LayoutParams flashParams = (FrameLayout.LayoutParams) flashView.getLayoutParams();
        flashParams.gravity = Gravity.CENTER_HORIZONTAL;
        flashParams.height = height;
        flashParams.width = width;
        maskView.setLayoutParams(maskParams);
        flashView.setBackgroundColor(getResources().getColor(R.color.standard_white));
        flashView.setAlpha(0f);
    }

    /**
     * Both the confirm button and cancelling finish the activity, and outside touches are ignored.
     */
    private void showCameraErrorDialog() {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, GifCameraActivity.class);
        builder.setMessage(getString(R.string.str_can_not_open_camera));
        builder.setTitleRes(R.string.str_warmtip_title);
        builder.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }

        });
        errorDialog = builder.createDialog(1);
        errorDialog.setCanceledOnTouchOutside(false);
        errorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        errorDialog.show();
    }

    /**
     * Not cancelable by touch or back, so it stays until hideLoadingDialogInternal; skipped while
     * finishing or when already showing.
     */
    private void showLoadingDialog() {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog6 != null && loadingDialog6.isShowing()) {
            return;
        }
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, LoginDialog.class);
        builder.setMessage(getString(R.string.load_gif));

        loadingDialog6 = builder.createDialog(3);
        loadingDialog6.setCanceledOnTouchOutside(false);
        loadingDialog6.setCancelable(false);
        loadingDialog6.show();
    }

    /**
     * A running flash is not restarted, so successive burst ticks share one continuous animation.
     */
    private void startFlashAnimation() {
        if (!flashAnimator.isRunning() && isActivityAlive()) {
            flashAnimator.start();
        }
    }

    /**
     * Alpha is reset because cancelling can stop in mid-flash.
     */
    private void stopFlashAnimation() {
        if (flashAnimator.isRunning()) {
            flashAnimator.cancel();
            flashView.setAlpha(0);
        }
    }

    /**
     * Releases the current camera and opens the other facing; if that yields no camera it reopens
     * the current facing and backCamera is kept. It repeats openCamera's setup, reattaches the
     * existing surface and restarts the preview.
     */
    private void switchCamera() {
        cameraState = 2;
        if (camera != null) {
            camera.stopPreview();
            camera.release();
        }
        if(backCamera){
            cameraHolder = CameraUtils.openCamera(GifCameraActivity.this, Camera.CameraInfo.CAMERA_FACING_FRONT);
        }else{
            cameraHolder = CameraUtils.openCamera(GifCameraActivity.this, Camera.CameraInfo.CAMERA_FACING_BACK);
        }

        if (cameraHolder.camera != null) {
            backCamera = !backCamera;
        }else {
            if (!backCamera) {
                cameraHolder = CameraUtils.openCamera(GifCameraActivity.this, Camera.CameraInfo.CAMERA_FACING_FRONT);
            }else {
                cameraHolder = CameraUtils.openCamera(GifCameraActivity.this, Camera.CameraInfo.CAMERA_FACING_BACK);
            }
        }

        camera = cameraHolder.camera;
        if (camera != null) {
            cameraParameters = camera.getParameters();
            zoomSupported = cameraParameters.isZoomSupported();
            maxZoom = cameraParameters.getMaxZoom();
            if (maxZoom > 0) {
                List<Integer> ratios = cameraParameters.getZoomRatios();
                maxZoomRatio = ratios.get(ratios.size() - 1);
            } else {
                maxZoomRatio = 100;
            }
            smoothZoomSupported = cameraParameters.isSmoothZoomSupported();
            // Posted, so the relayout runs after this method returns; sizes are picked again below
            // because setParameters needs them now.
            cameraPreview.post(new Runnable() {
                @Override
                public void run() {
                    layoutPreview(cameraParameters);
                }
            });

            List<Camera.Size> pictureSizes = cameraParameters.getSupportedPictureSizes();
            List<Camera.Size> previewSizes = cameraParameters.getSupportedPreviewSizes();
            pictureSize = CameraUtils.pickPictureSize(pictureSizes, 480);
            previewSize = CameraUtils.pickPreviewSize(previewSizes, 480);
            List<String> modes = cameraParameters.getSupportedFocusModes();
            if (modes != null && modes.indexOf(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) >= 0) {
                cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (modes != null && modes.indexOf(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO) >= 0) {
                cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            } else if (modes != null && modes.indexOf(Camera.Parameters.FOCUS_MODE_AUTO) >= 0) {
                cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                autoFocusSupported = true;
            } else {
                autoFocusSupported = false;
            }
            cameraParameters.setPictureFormat(ImageFormat.JPEG);
            cameraParameters.setPictureSize(pictureSize.width, pictureSize.height);
            cameraParameters.setPreviewSize(previewSize.width, previewSize.height);
            cameraParameters.setRotation(cameraHolder.rotation);
            previewFormat = cameraParameters.getPreviewFormat();
            camera.setParameters(cameraParameters);
            try {
                camera.setPreviewDisplay(cameraPreview.getHolder());
                camera.startPreview();
                // cameraState stays 2 for 800 ms after the new preview starts, so burst ticks are
                // rejected until then.
                handler8.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cameraState = 0;
                    }
                }, 800);

            } catch (Exception e) {
                e.printStackTrace();
                showCameraErrorDialog();
            }

        }

    }

    /**
     * 关闭提示弹窗逻辑抽离
     */
    private void hideLoadingDialogInternal() {
        if (loadingDialog6 != null && loadingDialog6.isShowing()) {
            loadingDialog6.dismiss();
            loadingDialog6 = null;
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        stopFlashAnimation();
        captureController.release();
        BitmapCache.release();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_gif_camera_close: {
                // Close is ignored while a frame is pending, after a burst ends, while capturing
                // and while the capture button is held.
                if (captureState == 2
                        || captureState == 0
                        || cameraState == 1) {
                    return;
                }
                if (!captureButton.isPressed()) {
                    stopFlashAnimation();
                    captureController.release();
                    BitmapCache.release();
                    finish();
                }
                break;
            }
            case R.id.btn_gif_camera_switch_face:
            case R.id.btn_gif_camera_switch_face_2: {
                if (captureButton.isPressed()) {
                    return;
                }
                if (captureState == 2
                        || captureState == 0
                        || cameraState == -1
                        || cameraState == 1) {
                    return;
                }
                long currentTime = SystemClock.uptimeMillis();
                // Only a tap outside a switch posts switchRunnable; taps during a switch pass the
                // check above, since 2 is not rejected, and are only counted.
                if (cameraState != 2) {
                    cameraState = 2;
                    cameraPreview.post(switchRunnable);
                }
                // Taps under 800 ms apart count up and the fifth in a row shows a toast, e.g. taps
                // at 0, 300, 600, 900 and 1200 ms reach 5.
                if (lastSwitchTime != 0 && (currentTime - lastSwitchTime < 800)) {
                    switchCount++;
                    if (switchCount == 5) {
                        Toast.makeText(GifCameraActivity.this, R.string.switching_camera, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    switchCount = 1;
                }
                lastSwitchTime = currentTime;
                break;
            }
            case R.id.btn_all_gif: {
                if (captureButton.isPressed()) {
                    return;
                }
                if (captureState == 2
                        || captureState == 0
                        || cameraState == -1
                        || cameraState == 1) {
                    return;
                }
                AllGifShootActivity.start(this, fromType);
                ReportFacade.addItem(80918);
                break;
            }
            case R.id.btn_one_shot: {
                if (camera == null) {
                    return;
                }
                // Single shot: old frames are cleared and one frame is requested; removing earlier
                // handler callbacks leaves only this poll pending.
                BitmapCache.release();
                cameraState = 1;
                takePreviewFrame();
                captureState = 1;
                cameraState = 0;
                showCancelableLoading(getString(R.string.doge_anime_face_loading),false);
                handler8.removeCallbacksAndMessages(null);
                handler8.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // First checked after 200 ms, then re-posted without delay until
                        // BitmapCache has a frame while the loading is up and the activity is
                        // alive.
                        if (BitmapCache.getInstance().getFrameCount() > 0 && isLoadingShowing() && isActivityAlive()) {
                            processDrawnPhoto(BitmapCache.getInstance().getFrameBitmap(0));
                        } else {
                            handler8.post(this);
                        }
                    }
                }, 200);
                if(backCamera){
                    ReportFacade.addItem(81473);
                }else{
                    ReportFacade.addItem(81472);
                }
                break;
            }
            case R.id.tv_choose_pictures: {
                if (captureButton.isPressed()) {
                    return;
                }
                if (captureState == 2 || captureState == 0 || cameraState == -1 || cameraState == 1) {
                    return;
                }
                // Defaults to 480x640 and turns a landscape preview size to portrait, e.g. 640x480
                // becomes 480x640.
                int width = 480, height = 640;
                if (previewSize != null) {
                    width = previewSize.width;
                    height = previewSize.height;
                    if (width > height) {
                        int temp = width;
                        width = height;
                        height = temp;
                    }
                }
                GifChoosePhotoActivity.start(this, width, height, fromType);
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_camera);
        initViews();
        handler8 = new Handler();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (soundPool != null) {
            soundPool.release();
        }
        handler8.removeCallbacksAndMessages(null);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MemeIdHolder idHolder) {
        if (idHolder.memeId == 2) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopFlashAnimation();
        captureController.release();
        if(gifView!=null && gifView.isPlaying()){
            gifView.stopPlaying();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ArrayList<GifFrame> frames = BitmapCache.getInstance().getFrames();
        if (frames != null) {
            for (GifFrame frame : frames) {
                frame.bitmap.recycle();
            }
            frames.clear();
        }
        refreshGifThumbnail();
        captureCount = 0;
        if (progressBar != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) progressBar.getLayoutParams();
            layoutParams.width = previewRect.width();
            progressBar.setLayoutParams(layoutParams);
            progressBar.setVisibility(View.INVISIBLE);
        }
        captureController = new PreviewDecoder(this);
        captureState = 1;

        if (33 == fromType){
            backCamera = true;
        }else if (34 == fromType){
            backCamera = true;
        }else if (35 == fromType){
            backCamera = false;
        }
    }

    /**
     * Surface hosting the preview; it ties opening and releasing the camera to the surface
     * lifecycle and handles pinch zoom and tap to focus.
     */
    public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback  {

        private SurfaceHolder surfaceHolder;

        public CameraPreview(Context context) {
            super(context);
            surfaceHolder = getHolder();
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Every event reaches the pinch detector first; focus is attempted only on finger up.
            scaleDetector.onTouchEvent(event);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // deal the focus function
                if (camera == null || !previewReady) {
                    return true;
                }
                try {
                    camera.startPreview();
                } catch (Exception e) {
                }
                if (autoFocusSupported) {
                    try {
                        camera.autoFocus(new Camera.AutoFocusCallback() {
                            @Override
                            public void onAutoFocus(boolean success, Camera camera) {
                                // On success the preferred focus mode is applied again and auto
                                // focus cancelled, so a continuous mode can resume.
                                if (success) {
                                    try {
                                        // get Camera parameters
                                        cameraParameters = GifCameraActivity.this.camera.getParameters();
                                        // set the focus mode
                                        List<String> modes = cameraParameters.getSupportedFocusModes();
                                        if (modes != null && modes.indexOf(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) >= 0) {
                                            cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                                        } else if (modes != null && modes.indexOf(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO) >= 0) {
                                            cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                                        } else if (modes != null && modes.indexOf(Camera.Parameters.FOCUS_MODE_AUTO) >= 0) {
                                            cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                                        }

                                        cameraParameters.setPictureFormat(ImageFormat.JPEG);
                                        GifCameraActivity.this.camera.setParameters(cameraParameters);
                                        // restart the camera preview
                                        GifCameraActivity.this.camera.startPreview();
                                        // Cancel auto focus
                                        camera.cancelAutoFocus();
                                    } catch (RuntimeException ex) {
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            }
            return true;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            if (surfaceHolder.getSurface() == null || camera == null || !previewReady) {
                return;
            }
            try {
                camera.startPreview();
            } catch (Exception e) {
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            // Opens a camera only if none is held: front for mode 35, rear otherwise.
            if (camera == null) {
                try {
                    if(35 == fromType){
                        openCamera(false);
                    }else{
                        openCamera(true);
                    }

                } catch (Exception e) {
                    previewReady = false;
                    e.printStackTrace();

                    showCameraErrorDialog();
                    return;
                }
            }
            try {
                if (camera != null) {
                    camera.setPreviewDisplay(surfaceHolder);
                    camera.startPreview();
                    previewReady = true;
                    // From here burst ticks and the buttons treat the camera as ready.
                    cameraState = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failure attaching the preview releases the camera and shows the error dialog.
                camera.release();
                camera = null;
                showCameraErrorDialog();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            if (previewReady && camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
            pictureSize = null;
            previewSize = null;
        }

    }

    /**
     * Turns pinch gestures into a zoom index for the open camera.
     */
    private class ZoomScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // deal the zoom function
            if (zoomSupported && maxZoom > 0 && camera != null) {
                int zoom;
                // Auto focus is cancelled before each zoom change.
                camera.cancelAutoFocus();
                // Scale factors accumulate in currentZoom, clamped to [100, maxZoomRatio], then
                // map linearly to an index: max 400, maxZoom 30 and currentZoom 200 give (200 -
                // 100) / (300 / 30) = 10.
                currentZoom *= detector.getScaleFactor();
                currentZoom = Math.min(currentZoom, maxZoomRatio);
                currentZoom = Math.max(currentZoom, minZoomRatio);
                zoom = (int) ((currentZoom - minZoomRatio) / ((maxZoomRatio - minZoomRatio) / maxZoom));
                if (smoothZoomSupported) {
                    try {
                        // Setting the index through parameters is the fallback if smooth zoom
                        // throws.
                        camera.startSmoothZoom(zoom);
                    } catch (Exception e) {
                        cameraParameters.setZoom(zoom);
                        camera.setParameters(cameraParameters);
                    }
                } else {
                    cameraParameters.setZoom(zoom);
                    camera.setParameters(cameraParameters);
                }

            }
            return true;
        }
    }
}
