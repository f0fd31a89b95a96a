/*
 * Shows one cache-clean row: an app icon, a title, a formatted size, and a check mark that spins
 * while the item is still loading. bind resets the row to visible, unshifted and 60dp tall before
 * filling it, because slideOut leaves it shifted off screen, invisible and shrunk. slideOut chains
 * two animations: a 100 ms horizontal slide to the screen width, then collapse, which shrinks the
 * height over 300 ms after a 100 ms delay and then runs the caller's Runnable. Clicks on the whole
 * row go to the ViewClickCallback with the current adapter position.
 */
package com.tencent.gallerymanager.ui.main.cleanup.ui.cache;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.util.FileSizeUtil;
import com.tencent.gallerymanager.util.ScreenUtils;

public class CacheCleanHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnTouchListener {
    /**
     * Holds the rotation, created on the first loading bind and reused, so one animation object
     * serves every later rebind of this holder.
     */
    private Animation AlphaAnimation;
    private View itemView;
    private Context context;
    private ViewClickCallback clickListener;
    private ImageView imageView;
    private ImageView checkBox;
    private TextView titleText;
    private TextView sizeText;

    /**
     * Private; instances come from newInstance, which inflates the row layout against the parent
     * without attaching it.
     */
    private CacheCleanHolder(View view, ViewClickCallback viewClickCallback) {
        super(view);
        itemView = view;
        context = view.getContext();
        clickListener = viewClickCallback;
        initView();
        // The whole row is the click target, and onClick forwards its adapter position.
        itemView.setOnClickListener(this);
        setItemHeight();
    }

    private void initView() {
        imageView = (ImageView) itemView.findViewById(R.id.image);
        checkBox = (ImageView) itemView.findViewById(R.id.checkbox);
        titleText = (TextView) itemView.findViewById(R.id.text);
        sizeText = (TextView) itemView.findViewById(R.id.clean_size);
    }

    /**
     * Hides the row first so only the closing gap is seen, then scales the height from its
     * measured value down toward zero.
     */
    private void collapse(long duration, final Runnable runnable) {
        itemView.setTranslationX(0f);
        itemView.setVisibility(View.INVISIBLE);
        itemView.setBackgroundResource(R.color.transparent);
        final int measuredHeight = itemView.getMeasuredHeight();
        ValueAnimator ofFloat = ValueAnimator.ofFloat(new float[]{0.0f, 1.0f});
        ofFloat.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Height is measured × (1 − fraction): a 180 px row at fraction 0.25 gets 135 px.
                // Only positive values are written, so a computed height of 0 is never applied.
                int floatValue = (int) (((float) measuredHeight) * (1.0f - ((Float) valueAnimator.getAnimatedValue()).floatValue()));
                if (floatValue > 0) {
                    itemView.getLayoutParams().height = floatValue;
                    itemView.requestLayout();
                }
            }
        });
        ofFloat.setDuration(duration);
        // The 100 ms delay leaves a short pause between the end of the slide and the start of the
        // collapse.
        ofFloat.setStartDelay(100);
        ofFloat.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // A null Runnable is allowed; the row is then simply left collapsed.
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
        ofFloat.start();
    }

    private void translate(ValueAnimator valueAnimator) {
        itemView.setTranslationX(((Float) valueAnimator.getAnimatedValue()).floatValue());
    }

    private void setItemHeight() {
        // Fixed 60dp height, restored on every bind because collapse overwrites the layout height.
        itemView.getLayoutParams().height = CleanLayoutDimens.dpToPx(60);
        itemView.requestLayout();
    }

    public static CacheCleanHolder newInstance(ViewGroup viewGroup, ViewClickCallback viewClickCallback) {
        return new CacheCleanHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.holder_cache_clean, viewGroup, false), viewClickCallback);
    }

    /**
     * A null item changes nothing, so the checkbox keeps whatever state the previous bind left.
     */
    private void updateCheckState(CacheCleanItem cacheCleanItem) {
        if (cacheCleanItem == null) {
            return;
        }
        if (cacheCleanItem.loading) {
            checkBox.setImageResource(R.mipmap.cache_clean_loading);
            if (AlphaAnimation == null) {
                AlphaAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                AlphaAnimation.setDuration(600);
                AlphaAnimation.setRepeatCount(Animation.INFINITE);
                AlphaAnimation.setInterpolator(new LinearInterpolator());
                AlphaAnimation.setRepeatMode(Animation.RESTART);
            }
            // Starts the rotation only when it has not started yet or has ended, so rebinding a
            // loading row does not restart the spin from zero.
            if (!AlphaAnimation.hasStarted() || AlphaAnimation.hasEnded()) {
                checkBox.startAnimation(AlphaAnimation);
                return;
            }
            return;
        }
        // Once loading is false the spin is cleared and the image reflects the checked flag.
        checkBox.setImageResource(cacheCleanItem.checked ? R.mipmap.checkbox_bg_check : R.mipmap.checkbox_bg_uncheck);
        checkBox.clearAnimation();
    }

    public void slideOut(final Runnable runnable) {
        // Slides from 0 to the full screen width in pixels, moving the row entirely off to the
        // right.
        ValueAnimator ofFloat = ValueAnimator.ofFloat(new float[]{0.0f, ScreenUtils.getScreenWidth(context)});
        ofFloat.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                translate(valueAnimator);
            }
        });
        ofFloat.setDuration(100);
        ofFloat.setStartDelay(0);
        ofFloat.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Collapse is chained from the slide's end, so the gap closes only after the row
                // has left the screen.
                collapse(300, runnable);
            }
        });
        ofFloat.start();
    }

    public void bind(CacheCleanItem cacheCleanItem) {
        // Undo whatever slideOut and collapse left on a recycled holder before showing new data.
        itemView.setVisibility(View.VISIBLE);
        itemView.setTranslationX(0f);
        setItemHeight();
        String str = "";
        String substring = str;
        Drawable icon = null;
        long size = 0;
        if (cacheCleanItem != null) {
            // The title comes from appInfo.word; a missing item or appInfo leaves it empty.
            substring = cacheCleanItem.appInfo != null ? cacheCleanItem.appInfo.word : str;
            size = cacheCleanItem.size;
            String sizeLabel = "morgan:" + size;
            icon = cacheCleanItem.icon;
        }
        if (icon != null) {
            imageView.setImageDrawable(icon);
        } else {
            // Without an icon on the item, the platform's default app icon is shown.
            imageView.setImageResource(android.R.drawable.sym_def_app_icon);
        }
        titleText.setText(TextUtils.isEmpty(substring) ? str : substring);
        // A size of 0 shows as "0KB"; any other size goes through FileSizeUtil.formatSize.
        sizeText.setText(size == 0 ? "0KB" : FileSizeUtil.formatSize(size));
        updateCheckState(cacheCleanItem);
    }

    @Override
    public void onClick(View view) {
        // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) while the row is being removed
        // or is waiting for layout; such clicks are dropped.
        if (clickListener != null && getAdapterPosition() != -1) {
            clickListener.onItemClick(view, getAdapterPosition());
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }
}
