/*
 * Plays a rewarded video ad above a web page. launch packs the type, page URL, video URL and video
 * id into an Intent and keeps the callback in a static field. onCreate passes that callback to a
 * SoftwareVideoController, which drives the player. onCreate also anchors the progress bar and web
 * view below the player and overlays a Lottie progress animation that pauses and resumes with the
 * video. A volume receiver registered in onCreate is released in onDestroy, along with the player.
 */
package com.tencent.gallerymanager.business.advertisement.ads;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import app.ads.GoldManager;

import com.airbnb.lottie.LottieAnimationView;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.advertisement.videoad.SoftwareVideoController;
import com.tencent.gallerymanager.cloudconfig.configfile.tellelix.TelleLixConfig;
import com.tencent.gallerymanager.nicevideoplayer.NiceVideoPlayer;
import com.tencent.gallerymanager.ui.main.webview.SecureWebViewActivity;
import com.tencent.gallerymanager.util.GalleryActionUtils;

/**
 * 视频奖励广告
 */
public class VideoWebActivity extends SecureWebViewActivity {
    /**
     * The callback is static so it reaches onCreate without going through the Intent, and every
     * call to launch replaces the one before.
     */
    private static SoftwareVideoController.VideoAdCallback sharedVideoParams;
    private NiceVideoPlayer videoPlayer;
    private SoftwareVideoController videoController;
    private LottieAnimationView loadingAnimation;
    private VolumeBroadcastReceiver volumeReceiver;

    public static void launch(Context context, int type, String url, String videoUrl, int videoId,
                              SoftwareVideoController.VideoAdCallback videoCallback) {
        Intent intent = new Intent(context, VideoWebActivity.class);
        intent.putExtra("extra_webview_type", type);
        intent.putExtra("extra_webview_url", url);
        intent.putExtra("extra_webview_video", videoUrl);
        intent.putExtra("extra_video_id", videoId);
        // NEW_TASK allows starting from a non-Activity context, and CLEAR_TOP closes activities
        // stacked above an existing instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is set after startActivity returns, and the new activity reads it when its onCreate
        // runs. A failed start still overwrites the field.
        sharedVideoParams = videoCallback;
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly; the controller shows an exit dialog instead.
        videoController.showExitDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTintEnabled(false);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // The id falls back to 0 when the extra is absent.
        int videoId = intent.getIntExtra("extra_video_id", 0);
        final String videoUrl = intent.getStringExtra("extra_webview_video");

        TelleLixConfig tmp = GoldManager.getInstance().loadConfig();

        videoPlayer = (NiceVideoPlayer) findViewById(R.id.video_play_for_web);
        videoPlayer.setPlayerType(222);
        videoController = new SoftwareVideoController(this, videoId, tmp, sharedVideoParams);
        videoPlayer.setController(videoController);
        videoPlayer.setVisibility(View.VISIBLE);
        // The top bar is hidden, and the progress bar and web view are placed below the player so
        // the page starts under the video.
        topBar.setVisibility(View.GONE);
        RelativeLayout.LayoutParams progressPrams = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
        progressPrams.addRule(RelativeLayout.BELOW, videoPlayer.getId());
        progressBar.setLayoutParams(progressPrams);
        RelativeLayout.LayoutParams webPrams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
        webPrams.addRule(RelativeLayout.BELOW, videoPlayer.getId());
        webView.setLayoutParams(webPrams);
        loadingAnimation = new LottieAnimationView(this);
        loadingAnimation.setImageAssetsFolder("images/ad_progress");
        if (tmp != null) {
            // The wait time is in milliseconds and cut to whole seconds to pick an animation. For
            // example, 20000 gives 20 and the 15 variant, 12000 gives 12 and the 10 variant, and
            // 8000 gives 8 and the 5 variant.
            int time = (int) (tmp.getGoldVideoTaskWaitTime() / 1000L);
            if (time >= 15) {
                loadingAnimation.setAnimation("lottie_ad_progress_15.json");
            } else if (time >= 10) {
                loadingAnimation.setAnimation("lottie_ad_progress_10.json");
            } else {
                loadingAnimation.setAnimation("lottie_ad_progress_5.json");
            }
        } else {
            // Without config, a generic animation is used.
            loadingAnimation.setAnimation("lottie_ad_progress.json");
        }
        // The animation is a 70dp square at the player's bottom-right, and the negative margin
        // pushes it 5dp past the player's bottom edge.
        int lp = GalleryActionUtils.dpToPxNoActivity(70.0F);
        RelativeLayout.LayoutParams loadingParam = new RelativeLayout.LayoutParams(lp, lp);
        loadingParam.addRule(RelativeLayout.ALIGN_BOTTOM, videoPlayer.getId());
        loadingParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        loadingParam.bottomMargin = -GalleryActionUtils.dpToPxNoActivity(5.0F);
        RelativeLayout rootView = (RelativeLayout) findViewById(R.id.container);
        rootView.addView(loadingAnimation, loadingParam);
        // The animation follows the video's pause and resume through the controller's listener.
        videoController.setVideoEventListener(new SoftwareVideoController.VideoEventListener() {
            @Override
            public void onPause() {
                loadingAnimation.pauseAnimation();
            }

            @Override
            public void onResume() {
                loadingAnimation.resumeAnimation();
            }
        });
        // With no video URL the screen finishes, but setup continues and the receiver below is
        // still registered.
        if (!TextUtils.isEmpty(videoUrl)) {
            videoPlayer.setUp(videoUrl, null);
            videoPlayer.start();
        } else {
            finish();
        }
        // Volume changes refresh the controller's volume icon.
        volumeReceiver = new VolumeBroadcastReceiver(new VolumeBroadcastReceiver.VolumeReceiverCallback() {
            @Override
            public void onVolumChange() {
                videoController.refreshVolumeIcon();
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        registerReceiver(volumeReceiver,filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Fields stay null when onCreate returned early for a missing Intent.
        if (videoPlayer != null) {
            videoPlayer.release();
        }
        // The check skips unregistering when the receiver was never created.
        if(volumeReceiver!=null){
            unregisterReceiver(volumeReceiver);
        }
    }
}
