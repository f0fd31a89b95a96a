/*
 * Shows a loading indicator made of two stacked ImageViews, each running its own animation, one
 * the reverse of the other. show starts both animations and makes the view visible; hide clears
 * them and sets GONE. The animations also follow the window, restarting when it becomes visible
 * and stopping when it is hidden. setBlue swaps the image pair without touching the animations.
 */
package com.tencent.gallerymanager.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.gallerymanager.R;

public class CustomLoadingView extends FrameLayout {


    private ImageView topView;
    private ImageView bottomView;
    private Animation topAnimation;
    private Animation bottomAnimation;

    public CustomLoadingView(Context context) {
        super(context);
        initViews();
    }

    public CustomLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CustomLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * The bottom view is added second, so the FrameLayout draws it over the top view. Both
     * animations are loaded once and reused by every show.
     */
    private void initViews() {
        topView = new ImageView(getContext());
        topView.setImageResource(R.mipmap.loading1);
        addView(topView);

        bottomView = new ImageView(getContext());
        bottomView.setImageResource(R.mipmap.loading2);
        addView(bottomView);
        topAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_animation);
        bottomAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_animation_reverse);
    }


    public void hide() {
        topView.clearAnimation();
        bottomView.clearAnimation();
        setVisibility(GONE);
    }

    public boolean isLoadingVisible() {
        return getVisibility() == VISIBLE;
    }


    public void show() {
        topView.startAnimation(topAnimation);
        bottomView.startAnimation(bottomAnimation);
        setVisibility(VISIBLE);
    }


    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // This checks only the window's visibility, not this view's own.
        if (visibility == VISIBLE) {
            topView.startAnimation(topAnimation);
            bottomView.startAnimation(bottomAnimation);
        } else {
            topView.clearAnimation();
            bottomView.clearAnimation();
        }
    }

    public void setBlue(boolean blue) {
        topView.setImageResource(blue ? R.mipmap.list_loading_left : R.mipmap.loading1);
        bottomView.setImageResource(blue ? R.mipmap.list_loading_right : R.mipmap.loading2);
    }
}
