/*
 * Shows a guide screen with a muted, looping video whose resource comes from KeepAliveHelper, plus
 * a close button and a confirm button. onCreate places the content area above the confirm button,
 * adds the video view and points it at the resource; once the player is prepared, playback starts
 * and the view is resized after layout to fit that area without distorting the video. A static
 * reference to the live activity lets finishExisting close it from elsewhere, and onDestroy stops
 * playback and clears that reference.
 */
package com.tencent.gallerymanager.permission.ui;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.annotation.Nullable;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.keepalive.KeepAliveHelper;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.util.DensityUtil;

public class KeepAliveGuideActivity extends BaseFragmentTintBarActivity implements View.OnClickListener {

    /**
     * Set at the end of onCreate and cleared in onDestroy only when it still points to this
     * activity, so destroying an older instance does not clear a newer one.
     */
    static KeepAliveGuideActivity instance;
    private VideoView videoView;
    /**
     * Both fields are set to 2dp in onCreate; margin is taken off each side of the box, and
     * extraHeight is taken off the height once more.
     */
    private int margin;
    private int extraHeight;


    /**
     * Does nothing when no activity is live or it is already finishing.
     */
    public static void finishExisting() {
        if (instance != null && !instance.isFinishing()) {
            instance.finish();
        }
    }

    /**
     * Fits the video inside the content box while keeping its aspect ratio. For example, a
     * 1280x720 video (ratio 1.78) in a 600x800 area (ratio 0.75) is wider, so it becomes 600 wide
     * and 337 high.
     */
    private void adjustVideoSize(final MediaPlayer mp) {

        int videoWidth = mp.getVideoWidth();
        int videoHeight = mp.getVideoHeight();

        // Video size is 0 until it is known; in that case the current layout params stay as they
        // are.
        if (videoWidth <= 0 || videoHeight <= 0 || this.videoView == null) {
            return;
        }

        // 获取内容容器
        ViewGroup layoutContent = (ViewGroup) findViewById(R.id.layout_content);

        int containerWidth = layoutContent.getWidth() - layoutContent.getPaddingLeft() - layoutContent.getPaddingRight();
        int containerHeight = layoutContent.getHeight() - layoutContent.getPaddingTop() - layoutContent.getPaddingBottom();

        // Before layout the container reports zero size, so the resize is skipped rather than
        // producing zero or negative sizes.
        if (containerWidth <= 0 || containerHeight <= 0) {
            return;
        }

        int availableWidth = containerWidth - margin * 2;
        int availableHeight = containerHeight - margin * 2 - extraHeight;

        if (availableWidth <= 0 || availableHeight <= 0) {
            return;
        }

        float videoAspectRatio = (float) videoWidth / videoHeight;
        float containerAspectRatio = (float) availableWidth / availableHeight;

        int targetWidth;
        int targetHeight;

        if (videoAspectRatio > containerAspectRatio) {
            // 视频比较宽，以宽度为准
            targetWidth = availableWidth;
            targetHeight = (int) (availableWidth / videoAspectRatio);
        } else {
            // 视频比较高，以高度为准
            targetHeight = availableHeight;
            targetWidth = (int) (availableHeight * videoAspectRatio);
        }

        ViewGroup.LayoutParams layoutParams = this.videoView.getLayoutParams();
        layoutParams.width = targetWidth;
        layoutParams.height = targetHeight;
        this.videoView.setLayoutParams(layoutParams);
    }


    private void scheduleVideoResize(final MediaPlayer mp) {
        adjustVideoSize(mp);
    }

    private void onVideoPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.setLooping(true);
        mediaPlayer.setVolume(0, 0);
        videoView.start();
        // Posting defers the resize until the view has been laid out, so the container has real
        // dimensions.
        videoView.post(() -> scheduleVideoResize(mediaPlayer));
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, KeepAliveGuideActivity.class);
        // NEW_TASK lets this be started from a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        KeepAliveHelper helper = KeepAliveHelper.getInstance();
        int id = v.getId();
        if (id == R.id.iv_top_back) {
            if (helper != null) {
                helper.reportAction("action=close");
            }
            finish();
        } else if (id == R.id.btn_i_know) {
            if (helper != null) {
                helper.onGuideConfirmed();
                helper.openPermissionSettings(this);
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.tencent.gallerymanager.R.layout.activity_tj_permission_guide);

        LinearLayout layoutContent = (LinearLayout) findViewById(com.tencent.gallerymanager.R.id.layout_content);
        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) layoutContent.getLayoutParams();
        contentParams.addRule(RelativeLayout.ABOVE, com.tencent.gallerymanager.R.id.btn_i_know);
        contentParams.bottomMargin = DensityUtil.dip2px(24.0F);
        contentParams.topMargin = DensityUtil.dip2px(24.0F);
        layoutContent.setLayoutParams(contentParams);
        layoutContent.setGravity(Gravity.CENTER);
        extraHeight = margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());


        // Inflating with the parent but without attaching gives the view LinearLayout params,
        // which are needed before addView.
        View videoContainer = LayoutInflater.from(this).inflate(com.tencent.gallerymanager.R.layout.layout_keep_alive_video, layoutContent, false);
        videoView = (VideoView) videoContainer.findViewById(com.tencent.gallerymanager.R.id.keep_alive_video);
        layoutContent.addView(videoContainer);

        KeepAliveHelper helper = KeepAliveHelper.getInstance();
        // Without a helper, no URI or prepared listener is set, so the video never plays or
        // resizes.
        if (helper != null ) {
            Uri videoUri = Uri.parse("android.resource://" + getPackageName() + "/" + helper.getGuideVideoRes());
            videoView.setVideoURI(videoUri);

            videoView.setOnPreparedListener(this::onVideoPrepared);// 设置视频准备完成监听器

        }

        findViewById(R.id.iv_top_back).setOnClickListener(this);
        findViewById(R.id.btn_i_know).setOnClickListener(this);

        instance = this;
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            // Errors from stopPlayback are swallowed so teardown still clears the instance and
            // calls super.
            try {
                videoView.stopPlayback();
            } catch (Throwable ignore) {
            }
        }
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

}
