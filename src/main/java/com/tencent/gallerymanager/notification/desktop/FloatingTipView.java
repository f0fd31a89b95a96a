/*
 * Shows an overlay tip at the top of the screen with a title, a subtitle, an optional icon and an
 * optional remote image, attached through WindowManager. The tip goes away when tapped, when
 * swiped upward, or after five seconds. The constructor builds the view and window parameters
 * once, and each show call refreshes the contents, attaching the view only if it is not already
 * attached. A main-looper Handler holds the auto-hide timer, and dismiss clears that timer before
 * detaching the view, so whichever of the three paths fires first cancels the others.
 */
package com.tencent.gallerymanager.notification.desktop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.util.UiUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;

public class FloatingTipView implements View.OnClickListener {

    private static final String TAG = FloatingTipView.class.getSimpleName();

    private View rootView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private Context context;
    private TextView titleView;
    private TextView subTitleView;
    private ImageView iconView;
    private ImageView imageView;

    private Handler handler;

    private View.OnClickListener clickListener;

    private TimeoutListener timeoutListener;

    /**
     * Runs on the main looper when the 5000 ms timer fires, notifying the optional timeout
     * listener before the view is detached.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (timeoutListener != null) {
                timeoutListener.onTimeout();
            }
            dismiss();
        }
    };

    public interface TimeoutListener {
        void onTimeout();
    }

    public FloatingTipView(Context context, View.OnClickListener clickListener) {
        this(context, clickListener, null);
    }

    /**
     * clickListener must be non-null because onClick calls it directly; timeoutListener may be
     * null.
     */
    public FloatingTipView(Context context, View.OnClickListener clickListener, TimeoutListener timeoutListener) {
        this.context = context;
        this.clickListener = clickListener;
        this.timeoutListener = timeoutListener;
        initView();
    }

    private void initView() {
        // A Handler on the main looper makes the hide timer run on the UI thread, whichever thread
        // built this view.
        handler = new Handler(context.getMainLooper());
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The window is full width and as tall as its content. FLAG_NOT_FOCUSABLE together with
        // FLAG_NOT_TOUCH_MODAL lets key input and touches outside the tip reach whatever is
        // underneath.
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                UiUtils.getOverlayWindowType(),
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.TOP;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.windowAnimations = R.style.TipAnimation;
        rootView = LayoutInflater.from(context).inflate(R.layout.view_desktop_pop_up, null);
        titleView = rootView.findViewById(R.id.desktop_pop_up_title);
        iconView = rootView.findViewById(R.id.desktop_pop_up_icon);
        imageView = rootView.findViewById(R.id.desktop_pop_up_img);
        subTitleView = rootView.findViewById(R.id.desktop_pop_up_sub_title);
        rootView.setOnClickListener(this);
        // 手势检测
        final GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            // Minimum upward drag that dismisses the tip: 25 dp converted to pixels.
            int scrollThreshold = GalleryActionUtils.dpToPxNoActivity(25.0F);

            @Override
            public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float distanceX, float distanceY) {
                // The value is positive when the finger has moved up since the down event. For
                // example, down at y=200 and now at y=160 gives 40, which dismisses the tip once
                // it exceeds the threshold.
                float y = motionEvent.getY() - motionEvent1.getY();
                if (y > scrollThreshold) {
                    dismiss();
                }
                return super.onScroll(motionEvent, motionEvent1, distanceX, distanceY);
            }
        });
        // 设置触摸事件
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false lets the view's own touch handling continue, so taps still reach
                // onClick alongside swipe detection.
                gestureDetector.onTouchEvent(motionEvent);
                return false;
            }
        });
    }

    public void show(String title, String subTitle, @Nullable Bitmap faceBitmap) {
        showWithImageUrl(title, subTitle, faceBitmap, null);
    }

    public void showWithImageUrl(String title, String subTitle, @Nullable Bitmap icon, @Nullable String imgUrl) {
        titleView.setText(title);
        subTitleView.setText(subTitle);
        // A null icon leaves whatever bitmap the icon view already holds, which may be one from an
        // earlier show.
        if (icon != null) {
            iconView.setImageBitmap(icon);
        }
        // A non-empty URL makes the image view visible and has Glide load the image into it
        // asynchronously; a null or empty URL hides the image view.
        if (!TextUtils.isEmpty(imgUrl)) {
            imageView.setVisibility(View.VISIBLE);
            Glide.with(context).asBitmap().load(imgUrl).into(imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }
        // Adding the view only when it is detached lets repeated show calls update the visible tip
        // instead of adding it twice. An exception from addView is swallowed, leaving the tip
        // unshown while the hide timer is still posted.
        if (rootView.getParent() == null) {
            try {
                windowManager.addView(rootView, layoutParams);
            } catch (Exception e) {
            }
        }
        // Hides after 5000 ms. An earlier pending hide is removed first so each show gets its
        // full time.
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, 5000L);
    }

    @Override
    public void onClick(View view) {
        // The caller's listener runs before the view is removed.
        clickListener.onClick(view);
        dismiss();
    }

    private void dismiss() {
        // Clears every pending callback on this handler, including the hide timer, so a tap or
        // swipe prevents a later onTimeout.
        handler.removeCallbacksAndMessages(null);
        // The view is removed only while it is attached, so a second dismiss does nothing beyond
        // clearing callbacks.
        if (windowManager != null && rootView != null && rootView.getParent() != null) {
            windowManager.removeView(rootView);
        }
    }
}
