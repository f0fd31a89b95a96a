/*
 * Shows a red-pack overlay built from one inflated layout, with the title, message, icon, ad label
 * and two click targets set through public methods. startAnimation plays the red-pack Lottie at
 * once and posts three delayed steps: the burst animation at 1020 ms, the message moved to 185dp
 * at 1210 ms, and a one-second fade-in of the text block and ad label at 1260 ms. stopAnimations
 * cancels both Lotties and the fade and hides the view, and it also runs on detach and when
 * restoring state throws.
 */
package com.tencent.gallerymanager.ui.main.cleanup.ui.albumcacheclean.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.view.BorderTransformation;
import com.tencent.gallerymanager.util.GalleryActionUtils;

public class LottieRedPack extends FrameLayout {
    private TextView adView;
    private TextView titleView;
    private TextView messageView;
    private ImageView iconView;
    private ImageView closeButton;
    private View textContainer;
    private View fakeButton;
    private LottieAnimationView redPackAnimView;
    private LottieAnimationView bombAnimView;
    /**
     * One set is reused for the fade so that stopAnimations can cancel it.
     */
    private AnimatorSet animatorSet = new AnimatorSet();

    public LottieRedPack(@NonNull Context context) {
        super(context);
        initViews();
    }

    public LottieRedPack(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // The layout is inflated without attaching and then added, so its root gets params from
        // this FrameLayout.
        View loadViewAnim = LayoutInflater.from(getContext()).inflate(R.layout.dialog_lottie_red_pack, this, false);
        redPackAnimView = loadViewAnim.findViewById(R.id.lottie_red_pack);
        bombAnimView = loadViewAnim.findViewById(R.id.lottie_red_pack_bomb);
        titleView = loadViewAnim.findViewById(R.id.tv_title);
        titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        adView = loadViewAnim.findViewById(R.id.tv_lottie_ad);
        messageView = loadViewAnim.findViewById(R.id.tv_message);
        fakeButton = loadViewAnim.findViewById(R.id.view_fake_btn);
        closeButton = loadViewAnim.findViewById(R.id.iv_lottie_close);
        iconView = loadViewAnim.findViewById(R.id.iv_icon);
        textContainer = loadViewAnim.findViewById(R.id.rl_text_container);
        addView(loadViewAnim);
        // 拦截点击，防止穿透到下层
        setOnClickListener(v -> {
        });
    }

    private void playBombAnimation() {
        bombAnimView.setVisibility(View.VISIBLE);
        bombAnimView.playAnimation();
    }

    private void adjustMessageTopMargin() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) messageView.getLayoutParams();
        layoutParams.topMargin = GalleryActionUtils.dpToPxNoActivity(185.0F);
        messageView.setLayoutParams(layoutParams);
    }

    private void fadeInTexts() {
        ObjectAnimator containerAnimator = ObjectAnimator.ofFloat(textContainer, "alpha", 0f, 1f);
        ObjectAnimator adTipAnimator = ObjectAnimator.ofFloat(adView, "alpha", 0f, 1f);
        // The duration set on the set applies to both alpha animators, so both fade from 0 to 1
        // over 1000 ms.
        animatorSet.setDuration(1000);
        animatorSet.playTogether(containerAnimator, adTipAnimator);
        animatorSet.start();
    }

    public void stopAnimations() {
        bombAnimView.cancelAnimation();
        redPackAnimView.cancelAnimation();
        animatorSet.cancel();
        setVisibility(GONE);

    }

    public void startAnimation() {
        // All three delays count from this call, so the burst starts first, the message moves next
        // and the text fades in last.
        postDelayed(this::playBombAnimation, 1020);
        postDelayed(this::adjustMessageTopMargin, 1210);
        postDelayed(this::fadeInTexts, 1260);
        redPackAnimView.playAnimation();
    }

    public void loadIcon(String icon) {
        // An empty or null url skips the load and keeps the layout's image; otherwise Glide draws
        // the icon with a thin border in a fixed opaque colour.
        if (!TextUtils.isEmpty(icon))
            Glide.with(iconView).asDrawable().load(icon).transform(new BorderTransformation(Color.argb(255, 255, 199, 39), 1f)).into(iconView);
    }

    public void setTexts(String title, String message) {
        // Titles longer than 9 characters drop to text size 14, and at 14 or more they are cut to
        // the first 14 characters plus "...". Example: a 20-character title becomes 14 characters
        // and "...", while an 11-character title only gets the smaller size.
        if (title.length() > 9) {
            titleView.setTextSize(14);
            if (title.length() >= 14)
                title = title.substring(0, 14) + "...";
        }
        titleView.setText(title);
        messageView.setText(message);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimations();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        try {
            // If the parent restore throws, the error is printed and the overlay is stopped and
            // hidden instead of crashing.
            super.onRestoreInstanceState(state);
        } catch (Exception ex) {
            ex.printStackTrace();
            stopAnimations();
        }
    }

    /**
     * The close icon gets the negative listener, and the fake button area gets the positive one.
     */
    public void setOnNegativeClickListener(OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    public void setOnPositiveClickListener(OnClickListener listener) {
        fakeButton.setOnClickListener(listener);
    }
}
