/*
 * A floating overlay for a freshly taken screenshot. It builds its own WindowManager.LayoutParams,
 * placing it at the right edge and vertically centred, and exposes them through getLayoutParams
 * for the manager's addView. After it is added, fadeIn fades the button in, and when that ends
 * slidePreviewIn slides up the preview panel that loadPreview fills through Glide. A tap posts a
 * TextEvent carrying the path on the default EventBus.
 */
package com.tencent.gallerymanager.ui.main.screenshotfloatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.event2.TextEvent;
import com.tencent.gallerymanager.glide.StringKeySignature;
import com.tencent.gallerymanager.util.ScreenUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/**
 * 截屏分享悬浮窗
 */

public class ScreenShotFloatView extends LinearLayout {
    private Context context = null;
    private View screenshotLayout = null;
    private View previewLayout = null;
    private ImageView floatImage = null;
    private final ImageView previewImage;
    private WindowManager.LayoutParams layoutParams = null;
    private int screenWidth = 0;
    private int screenHeight = 0;
    private int viewWidth = 0;
    private int viewHeight = 0;
    private String path;

    public ScreenShotFloatView(Context context, String path) {
        super(context);
        this.path = path;
        this.context = context;
        screenWidth = ScreenUtils.getScreenWidth(context);
        screenHeight = ScreenUtils.getScreenHeight(context);
        LayoutInflater.from(context).inflate(R.layout.float_window_screenshot, this);
        screenshotLayout = findViewById(R.id.screenshot_float_window_layout);
        previewLayout = findViewById(R.id.float_preview_layout);
        previewLayout.setVisibility(View.INVISIBLE);
        // The window size comes from the inflated layout's params, so the layout needs a fixed
        // width and height; match_parent or wrap_content would yield their negative constants
        // here.
        viewWidth = screenshotLayout.getLayoutParams().width;
        viewHeight = screenshotLayout.getLayoutParams().height;
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input stays with the app underneath, and touches outside the
        // window are reported to this view.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.width = viewWidth;
        layoutParams.height = viewHeight;
        // Gravity is top-left, so x and y are absolute offsets: a 200x300 view on a 1080x1920
        // screen sits at x=880, y=960-150=810.
        layoutParams.x = screenWidth - viewWidth;
        layoutParams.y = screenHeight / 2 - viewHeight / 2;
        floatImage = (ImageView) findViewById(R.id.float_image);
        previewImage = (ImageView) findViewById(R.id.float_preview);
    }

    public void loadPreview() {
        File file = new File(path);
        RequestBuilder glideRequest = Glide.with(context).asBitmap().apply(RequestOptions.centerCropTransform()).clone();
        RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC);
        // The cache signature is the path plus the file length, so a file rewritten at the same
        // path with a different size is loaded again rather than served from cache.
        glideRequest.apply(RequestOptions.signatureOf(new
        StringKeySignature(path + file.length()))).load(path).into(previewImage);
    }

    /**
     * Runs a 1s fade on the button layout; the preview slide starts only when the fade ends.
     */
    public void fadeIn() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setFillEnabled(false);
        screenshotLayout.setAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                slidePreviewIn();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }


        });
        alphaAnimation.startNow();
    }

    public void slidePreviewIn() {
        // The Y delta starts at 1f relative to the panel's own height, so it slides up from one
        // panel-height below into place over 1s.
        TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1f, TranslateAnimation.RELATIVE_TO_SELF, 0f);
        translateAnimation.setDuration(1000);
        translateAnimation.setFillEnabled(false);
        previewLayout.setAnimation(translateAnimation);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The panel was made INVISIBLE in the constructor and becomes visible only once
                // the slide has finished.
                previewLayout.clearAnimation();
                previewLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

        });
        translateAnimation.startNow();
    }

    /**
     * Returns the window params built in the constructor, not the view's parent layout params;
     * ScreenShotFloatManager hands these to addView.
     */
    @Override
    public WindowManager.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                floatImage.setImageResource(R.mipmap.float_screenshot_icon_pressed);
                break;
            case MotionEvent.ACTION_UP:
                floatImage.setImageResource(R.mipmap.float_screenshot_icon);
                TextEvent event1 = new TextEvent(2);
                event1.message = path;
                EventBus.getDefault().post(event1);
                break;
        }
        return true;
    }
}
