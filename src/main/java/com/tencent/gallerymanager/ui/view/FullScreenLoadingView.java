/*
 * Full-screen loading overlay: two images stacked at the centre over a solid background colour,
 * each driven by its own animation while shown. show and hide toggle visibility and start or clear
 * both animations together. They can be called repeatedly because the two Animation objects are
 * loaded once in initViews and reused.
 */
package com.tencent.gallerymanager.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.gallerymanager.R;

public class FullScreenLoadingView extends RelativeLayout {
    private ImageView leftImage;
    private ImageView rightImage;
    private Animation leftAnimation, rightAnimation;

    public FullScreenLoadingView(Context context) {
        super(context);
        initViews();
    }

    public FullScreenLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FullScreenLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        leftImage = new ImageView(getContext());
        leftImage.setImageResource(R.mipmap.list_loading_left);
        LayoutParams leftLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        // Both images share one centre, and
        // the right image, added later, draws on top.
        leftLayoutParams.addRule(CENTER_IN_PARENT,RelativeLayout.TRUE);
        this.addView(leftImage,leftLayoutParams);

        rightImage = new ImageView(getContext());
        rightImage.setImageResource(R.mipmap.list_loading_right);
        LayoutParams rightLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        rightLayoutParams.addRule(CENTER_IN_PARENT,RelativeLayout.TRUE);
        this.addView(rightImage,rightLayoutParams);

        // Loaded once per view; each show starts these same instances instead of loading new ones.
        leftAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_animation);
        rightAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_animation_reverse);

        this.setBackgroundResource(R.color.white_loading_screen_bg_color);
    }

    public void hide()  {
        // Both animations are cleared before hiding, so they stop running while the view is GONE.
        leftImage.clearAnimation();
        rightImage.clearAnimation();
        this.setVisibility(GONE);
    }

    public void show() {
        // Both images start together, which keeps the pair in step on every show.
        leftImage.startAnimation(leftAnimation);
        rightImage.startAnimation(rightAnimation);
        this.setVisibility(VISIBLE);
    }


}
