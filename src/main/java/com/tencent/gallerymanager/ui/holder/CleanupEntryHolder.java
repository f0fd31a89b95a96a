/*
 * Renders one cleanup-suggestion card in a RecyclerView, and plays the card's "done" exit
 * sequence. bindData fills the title, subtitle, size text, icon and up to six thumbnails from a
 * FileEntry, and resets every layout change the exit sequence makes, because holders are recycled.
 * showDoneAnimation runs three chained animators: it eases the height toward 60dp while fading in
 * the done icon and title, then slides the card off to the right, then collapses it to zero height
 * and runs the callback. Taps are found by onTouch rather than onClick, and cancelAnimators stops
 * the chain part way.
 */
package com.tencent.gallerymanager.ui.holder;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.FileEntry;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ScreenUtils;

import java.util.ArrayList;

public class CleanupEntryHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnTouchListener {
    /**
     * Scaled distance in pixels that a finger may travel between down and up and still count as a
     * tap in onTouch.
     */
    private final int touchSlop;
    /**
     * Receives the item position when onTouch sees a tap; it may be null, and each call is
     * guarded.
     */
    private ViewClickCallback listener;

    private View itemView;
    private Context context;

    private ImageView iconView;
    private TextView mainTitle, subTitle, cleanupSpaceText, cleanOneKeyText;
    private View thumbLayout, edgeLeft, edgeRight, thumbSixLayout, roundLayout, cleanArrow;
    private ImageView[] thumbViews;
    private TextView countText;
    private FileEntry cleanupItem;
    /**
     * The three stage animators are kept in fields so that cancelAnimators can stop whichever
     * stage is running.
     */
    private ValueAnimator expandAnimator;
    private ValueAnimator slideAnimator;
    private ValueAnimator fadeAnimator;
    /**
     * Size of the first thumbnail, read once at its first pre-draw in bindViews.
     */
    private int thumbWidth, thumbHeight;
    private float downX;
    private float downY;
    private View cleanupWording;
    /**
     * True from ACTION_DOWN until the finger moves beyond touchSlop or a tap has been reported.
     */
    private boolean pressed = false;


    public CleanupEntryHolder(View itemView, ViewClickCallback viewClickCallback) {
        super(itemView);
        listener = viewClickCallback;
        this.itemView = itemView;
        context = itemView.getContext();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        bindViews();
    }

    /**
     * First stage of the exit sequence; its end listener starts slideOutItem, which then starts
     * shrinkItem, and onEnd runs only after the last stage ends.
     */
    public void showDoneAnimation(long duration, Runnable onEnd) {
        //已完成
        iconView.setImageResource(R.mipmap.album_slim_deep);
        iconView.setVisibility(View.VISIBLE);
        cleanupSpaceText.setVisibility(View.GONE);
        cleanArrow.setVisibility(View.GONE);
        mainTitle.setText(context.getString(R.string.slim_done));
        // The title starts fully transparent, so the update listener fades it in together with the
        // icon.
        ViewCompat.setAlpha(mainTitle, 0f);
        subTitle.setVisibility(View.GONE);
        thumbLayout.setVisibility(View.INVISIBLE);
        edgeLeft.setVisibility(View.INVISIBLE);
        edgeRight.setVisibility(View.INVISIBLE);
        cleanOneKeyText.setVisibility(View.INVISIBLE);

        // The start height is the last measured height, captured once, so later layout changes do
        // not move the animation's start point.
        int originalHeight = itemView.getMeasuredHeight();
        int targetHeight = GalleryActionUtils.dp2px(60f);
        itemView.getBottom();

        expandAnimator = ValueAnimator.ofFloat(0, 1f);
        expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                // The height is linearly interpolated from originalHeight to targetHeight, for
                // example 300px toward 180px gives 240px at value 0.5; if the card was shorter
                // than 60dp it grows instead.
                params.height = (int) (originalHeight - (originalHeight - targetHeight) * value);
                itemView.requestLayout();
                ViewCompat.setAlpha(iconView, value);
                ViewCompat.setAlpha(mainTitle, value);
            }
        });
        expandAnimator.setInterpolator(new DecelerateInterpolator());
        expandAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                slideOutItem(300, onEnd);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        expandAnimator.setDuration(duration);
        expandAnimator.start();
    }

    /**
     * Second stage: it moves the card right by the full screen width so that it leaves the screen,
     * then hands the callback on to shrinkItem.
     */
    private void slideOutItem(long duration, Runnable a) {
        slideAnimator = ValueAnimator.ofFloat(0, ScreenUtils.getScreenWidth(context));
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                itemView.setTranslationX(value);
            }
        });
        slideAnimator.setDuration(duration);
        // The 500ms delay keeps the done message readable before the card starts to move.
        slideAnimator.setStartDelay(500);
        slideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                shrinkItem(300, a);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        slideAnimator.start();
    }

    /**
     * Final stage: it puts the card back in place but hides it and clears both backgrounds, so
     * only the collapsing space is visible, and then shrinks the height from its measured value to
     * zero.
     */
    private void shrinkItem(long duration, final Runnable onEnd) {
        itemView.setTranslationX(0);
        iconView.setVisibility(View.INVISIBLE);
        mainTitle.setVisibility(View.INVISIBLE);

        roundLayout.setBackgroundResource(R.color.transparent);
        itemView.setBackgroundResource(R.color.transparent);
        final int measuredHeight = itemView.getMeasuredHeight();
        fadeAnimator = ValueAnimator.ofFloat(0, 1f);
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // Height falls as measuredHeight*(1-value), for example 200px gives 50px at 0.75
                // and 0 at the end; the clamp keeps the value from going below zero.
                int height = (int) (measuredHeight * (1.0f - value));
                if (height <= 0) {
                    height = 0;
                }
                itemView.getLayoutParams().height = height;
                itemView.requestLayout();
            }
        });
        fadeAnimator.setDuration(duration);
        fadeAnimator.setStartDelay(100);
        fadeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // onEnd may be null; when given, it runs only after the whole three-stage sequence
                // has finished.
                if (onEnd != null) {
                    onEnd.run();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        fadeAnimator.start();
    }


    private void bindViews() {
        mainTitle = (TextView) itemView.findViewById(R.id.tv_main_title);
        subTitle = (TextView) itemView.findViewById(R.id.tv_sub_title);
        cleanupSpaceText = (TextView) itemView.findViewById(R.id.tv_cleanup_space);
        cleanOneKeyText = (TextView) itemView.findViewById(R.id.tv_clean_onekey);
        edgeLeft = itemView.findViewById(R.id.iv_edge_1);
        edgeRight = itemView.findViewById(R.id.iv_edge_2);
        cleanArrow = itemView.findViewById(R.id.iv_clean_arrow);
        roundLayout = itemView.findViewById(R.id.round_layout);
        cleanupWording = itemView.findViewById(R.id.rl_cleanup_wording);
        // The card body, the thumbnail strip and the one-key text each get this holder as click
        // listener; onTouch is attached to them later, in bindData.
        cleanupWording.setOnClickListener(this);
        thumbLayout = itemView.findViewById(R.id.ll_clean_entry_thumb);
        thumbLayout.setOnClickListener(this);
        // Fixed six slots; bindData loops over exactly these six indices.
        thumbViews = new ImageView[6];
        thumbViews[0] = (ImageView) itemView.findViewById(R.id.iv_clean_entry_thumb_1);
        thumbViews[1] = (ImageView) itemView.findViewById(R.id.iv_clean_entry_thumb_2);
        thumbViews[2] = (ImageView) itemView.findViewById(R.id.iv_clean_entry_thumb_3);
        thumbViews[3] = (ImageView) itemView.findViewById(R.id.iv_clean_entry_thumb_4);
        thumbViews[4] = (ImageView) itemView.findViewById(R.id.iv_clean_entry_thumb_5);
        thumbViews[5] = (ImageView) itemView.findViewById(R.id.iv_clean_entry_thumb_6);
        thumbViews[0].getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself at once, so the size is captured only at the first
                // pre-draw; returning true lets that frame draw as usual.
                thumbViews[0].getViewTreeObserver().removeOnPreDrawListener(this);
                thumbWidth = thumbViews[0].getMeasuredWidth();
                thumbHeight = thumbViews[0].getMeasuredHeight();
                return true;
            }
        });
        countText = (TextView) itemView.findViewById(R.id.tv_count);
        thumbSixLayout = itemView.findViewById(R.id.rel_clean_entry_thumb_6);
        cleanOneKeyText.setOnClickListener(this);

        iconView = (ImageView) itemView.findViewById(R.id.cev_icon);
    }


    /**
     * Besides filling in data, it undoes everything the exit sequence may have changed on a
     * recycled holder: the background, title visibility, hidden views, height and translation.
     */
    public void bindData(FileEntry cleanupItem, GlideImageLoader<FileEntry> imageLoader) {
        this.cleanupItem = cleanupItem;
        // A group type of 1 shows the zip icon; any other type shows the delete icon.
        if (cleanupItem.group.type == 1) {
            iconView.setImageResource(R.mipmap.album_slim_zip);
        } else {
            iconView.setImageResource(R.mipmap.album_slim_delete);
        }
        roundLayout.setBackgroundResource(R.drawable.story_card_background);
        mainTitle.setVisibility(View.VISIBLE);
        mainTitle.setText(this.cleanupItem.name);
        // An empty or null path hides the subtitle completely instead of leaving an empty line.
        if (TextUtils.isEmpty(this.cleanupItem.path)) {
            subTitle.setVisibility(View.GONE);
        } else {
            subTitle.setVisibility(View.VISIBLE);
            subTitle.setText(this.cleanupItem.path);
        }
        // The one-key action text is taken from the entry's mimeType field.
        cleanOneKeyText.setText(this.cleanupItem.mimeType);
        cleanupSpaceText.setText(this.cleanupItem.getSizeText());
        ArrayList<? extends AbsImageInfo> absImageInfos = this.cleanupItem.group.images;
        iconView.setVisibility(View.VISIBLE);
        if (!CollectionUtils.isCollectionEmpty(absImageInfos)) {
            thumbLayout.setVisibility(View.VISIBLE);
            edgeRight.setVisibility(View.VISIBLE);
            // Slots past the list size are made INVISIBLE rather than GONE, so they still hold
            // their place; with four images, slots 0–3 show thumbnails and slots 4 and 5 stay
            // blank.
            for (int i = 0; i < 6; i++) {
                if (i < absImageInfos.size()) {
                    imageLoader.displayThumbnail(thumbViews[i], absImageInfos.get(i));
                    thumbViews[i].setVisibility(View.VISIBLE);
                } else {
                    thumbViews[i].setVisibility(View.INVISIBLE);
                }
            }

            // With six or more images, the overlay on the sixth slot shows the total count, for
            // example "9" for nine images, not the number of images left over.
            if (absImageInfos.size() >= 6) {
                thumbSixLayout.setVisibility(View.VISIBLE);
                countText.setText(absImageInfos.size() + "");
            } else {
                thumbSixLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            // With no images the thumbnail strip is removed from the layout and the right edge is
            // hidden.
            thumbLayout.setVisibility(View.GONE);
            edgeRight.setVisibility(View.INVISIBLE);
        }

        cleanupSpaceText.setVisibility(View.VISIBLE);
        cleanArrow.setVisibility(View.VISIBLE);
        cleanOneKeyText.setVisibility(View.VISIBLE);
        edgeLeft.setVisibility(View.VISIBLE);
        // The touch listener goes on the whole row and on the three clickable children, so taps on
        // any of them are found by onTouch.
        itemView.setOnTouchListener(this);
        cleanupWording.setOnTouchListener(this);
        thumbLayout.setOnTouchListener(this);
        cleanOneKeyText.setOnTouchListener(this);
        // Back to WRAP_CONTENT and zero translation, because the exit sequence left a fixed
        // height, possibly zero, and a translated position.
        itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        itemView.setTranslationX(0);
        itemView.requestLayout();
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Listeners are removed before each cancel, because Animator.cancel also triggers the end
     * callbacks, which would start the next stage or run the callback.
     */
    public void cancelAnimators() {
        if (expandAnimator != null) {
            expandAnimator.removeAllListeners();
            expandAnimator.cancel();
        }
        if (slideAnimator != null) {
            slideAnimator.removeAllListeners();
            slideAnimator.cancel();
        }
        if (fadeAnimator != null) {
            fadeAnimator.removeAllListeners();
            fadeAnimator.cancel();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();// 获取触摸事件触摸位置的X坐标
                downY = event.getY();
                pressed = true;
                break;
            // This case has no break, so after reporting it falls through into the movement check
            // under ACTION_MOVE.
            case MotionEvent.ACTION_UP:
                if (pressed) {
                    if (listener != null) {
                        listener.onItemClick(v, getLayoutPosition());
                    }
                    pressed = false;
                }
                // 抬起时同样检查移动距离
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                    pressed = false;
                }
                break;
        }
        return false;
    }
}
