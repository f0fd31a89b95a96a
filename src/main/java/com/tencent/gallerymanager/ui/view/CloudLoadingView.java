/*
 * Shows the state of an upload as one icon: an animated or static in-progress image, an error
 * image, an OK image, or nothing. The loading rotation is loaded once per view and restarted each
 * time the animated loading state is shown.
 */
package com.tencent.gallerymanager.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.tencent.gallerymanager.R;

/**
 * 用于 云备份 上传过程中的状态显示以及动画
 */

public class CloudLoadingView extends ImageView {

    private Animation loadingAnimation;

    public CloudLoadingView(Context context) {
        super(context);
        initAnimation();
    }

    public CloudLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimation();
    }

    public CloudLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAnimation();
    }

    private void initAnimation() {
        // Loaded once and reused for every animated loading display.
        loadingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_animation_reverse);
    }

    public void showError() {
        setImageResource(R.mipmap.upload_icon_error);
        // Stops any spin but leaves visibility as it was, so an error shown while the view is gone
        // stays hidden.
        this.clearAnimation();
    }

    public void showOk() {
        setImageResource(R.mipmap.upload_icon_ok);
        this.clearAnimation();
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        this.clearAnimation();
        setVisibility(View.GONE);
    }

    public void showLoadingAnimated() {
        setImageResource(R.mipmap.upload_icon_ing);
        // Clears first so a running spin restarts from its start.
        clearAnimation();
        startAnimation(loadingAnimation);
        setVisibility(View.VISIBLE);
    }

    public void showLoadingStatic() {
        setImageResource(R.mipmap.upload_icon_ing);
        clearAnimation();
        setVisibility(View.VISIBLE);
    }


}
