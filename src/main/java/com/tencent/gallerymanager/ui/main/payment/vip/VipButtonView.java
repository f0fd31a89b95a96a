/*
 * Builds a buy button that the caller styles in one configure call: the tab indicators,
 * background, logo, text and text colour are chosen by VIP type, and an optional image URL
 * overrides the background through Glide. Each configure also schedules a looping Lottie animation
 * placed in the first slot of the button content. Clicks on the buy area reach only the listener
 * passed to the latest configure; before any configure they do nothing.
 */
package com.tencent.gallerymanager.ui.main.payment.vip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.util.ResourceUtils;

public class VipButtonView extends FrameLayout {

    private ImageView leftView;
    private ImageView rightView;
    private ViewGroup buyLayout;
    private TextView buyButton;
    private ImageView payLogo;
    private LinearLayout btnContent;
    private LottieAnimationView lottieView;
    /**
     * Null until configure; replaced on each configure call.
     */
    private OnClickListener clickListener;
    /**
     * The pending or finished Glide background load, kept so the next configure can cancel it.
     */
    private CustomTarget<Drawable> bgTarget;

    public VipButtonView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    private void playPayAnimation(final int vipType) {
        // Deferred by 10 ms, so it runs after configure has finished styling the button.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Looked up by id so that repeated calls reuse the animation view instead of
                // adding another.
                View lottie = btnContent.findViewById(R.id.pay_vip_lottie_view);
                if (lottie == null) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ResourceUtils.dip2px(25f), ResourceUtils.dip2px(25f));
                    lottieView = new LottieAnimationView(getContext());
                    lottieView.setId(R.id.pay_vip_lottie_view);
                    lottieView.setRepeatMode(LottieDrawable.RESTART);
                    lottieView.setRepeatCount(LottieDrawable.INFINITE);
                    lottieView.setLayoutParams(lp);
                    // On the first run the child at index 0, whatever the layout placed there, is
                    // replaced by the animation view.
                    btnContent.removeViewAt(0);
                    btnContent.addView(lottieView, 0);
                } else {
                    lottieView = (LottieAnimationView) lottie;
                }
                // Type 3 uses the svip assets; any other type falls back to the vip ones.
                if (vipType == 3) {
                    lottieView.setImageAssetsFolder("images/svip");
                    lottieView.setAnimation("lottie_pay_svip.json");
                } else {
                    lottieView.setImageAssetsFolder("images/vip");
                    lottieView.setAnimation("lottie_pay_vip.json");
                }
                lottieView.playAnimation();
            }
        }, 10);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_vip_button_view, this, true);
        leftView = view.findViewById(R.id.left_view);
        rightView = view.findViewById(R.id.right_view);
        buyButton = view.findViewById(R.id.buy_btn);
        buyLayout = view.findViewById(R.id.buy_layout);
        payLogo = view.findViewById(R.id.pay_logo);
        btnContent = view.findViewById(R.id.btn_content);
        buyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
    }

    public void configure(int vipType, String text, String textColor, String imageUrl, OnClickListener clickListener) {
        this.clickListener = clickListener;
        playPayAnimation(vipType);
        // Types other than 3 and 1 keep whatever images and background were set earlier.
        if (vipType == 3) {
            leftView.setImageResource(R.drawable.vip_tap_select_indicator);
            rightView.setImageResource(R.drawable.vip_tap_unselect_indicator);
            buyLayout.setBackgroundResource(R.drawable.epvip_svip_btn_bg_select);
            payLogo.setImageResource(R.drawable.pay_svip_logo);
        } else if (vipType == 1) {
            leftView.setImageResource(R.drawable.vip_tap_unselect_indicator);
            rightView.setImageResource(R.drawable.vip_tap_select_indicator);
            buyLayout.setBackgroundResource(R.drawable.epvip_vip_btn_bg_select);
            payLogo.setImageResource(R.drawable.pay_vip_logo);
        }
        // Cancels the previous load, so an image from an earlier URL cannot arrive late and
        // overwrite the new background.
        if (bgTarget != null) {
            Glide.with(this).clear(bgTarget);
            bgTarget = null;
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            // When it arrives, the loaded drawable replaces the resource background set above; a
            // null or empty URL keeps the resource background.
            bgTarget = Glide.with(this).load(Uri.parse(imageUrl)).into(new CustomTarget<Drawable>() {
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }

                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    buyLayout.setBackground(resource);
                }
            });
        }
        buyButton.setText(text);
        // The colour string must be in a form Color.parseColor accepts, such as "#RRGGBB";
        // otherwise the call throws.
        buyButton.setTextColor(Color.parseColor(textColor));
    }

}
