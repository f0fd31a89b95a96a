/*
 * Waiting dialog for a slimming task. On show it pops the top panel in with an elastic scale
 * animation, then keeps swapping the loading image between two frames. show waits for the first
 * pre-draw and posts anim 50 ms later, and anim's end starts animBuJi, so the frame swap begins
 * only after the pop-in finishes. setCancel fills the cancel label and the waiting text, and its
 * value comes back through CancelListener both when the cancel label is tapped and when the dialog
 * is cancelled another way.
 */
package com.tencent.gallerymanager.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;
import com.tencent.gallerymanager.ui.view.ElasticInterpolator;
import com.tencent.gallerymanager.util.GalleryActionUtils;

/**
 * 相片超强瘦身 等待瘦身动画
 */
public class SlimmingDialog extends BaseDialog implements View.OnClickListener {

    public interface CancelListener {
        void onCancel4(String time);
    }

    private TextView mWording;
    private String[] mWord = {"", "", "",};
    private ImageView mImage;
    /**
     * The two loading frames; animBuJi flips between them on each repeat, showing index 1 on the
     * first repeat, index 0 on the second, and so on.
     */
    private int[] mId = {R.mipmap.slim_loading_01, R.mipmap.slim_loading_02};
    private float mWidth;
    private float mHeight;
    /**
     * Holds the last non-empty value passed to setCancel and is reported to CancelListener; it
     * stays null if setCancel never received a non-empty value.
     */
    private String mCancel;


    private View mTop;

    private TextView mCancelTV;

    private CancelListener mOnCancelListener;


    public SlimmingDialog(Context self, DialogParams dialogParams) {
        super(self);
        installContent();
    }

    private void installContent() {
        mWindow.setContentView(R.layout.layout_slim_doing_dialog);
        mTop = findViewById(R.id.rl_top);
        mTop.setVisibility(View.VISIBLE);
        // The panel starts at zero scale so it stays invisible until anim grows it.
        mTop.setScaleX(0);
        mTop.setScaleY(0);
        mWording = (TextView) findViewById(R.id.tv_slim_doing);
        mCancelTV = (TextView) findViewById(R.id.tv_slim_loading_cancel);
        mCancelTV.setOnClickListener(this);
        mImage = (ImageView) findViewById(R.id.iv_slim_doing);
        // Clipping is turned off on every ancestor up to the root, so any scale above 1 during the
        // animation is not cut off by a parent.
        ViewGroup parent = (ViewGroup) mTop.getParent();
        while (parent != null) {
            parent.setClipChildren(false);
            parent.setClipToPadding(false);
            parent = (ViewGroup) parent.getParent();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.tv_slim_loading_cancel:
                // dismiss does not fire the dialog's OnCancelListener, so CancelListener is called
                // explicitly here, once per tap.
                dismiss();
                if (mOnCancelListener != null) {
                    mOnCancelListener.onCancel4(mCancel);
                }
                break;
        }
    }

    private void anim() {
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                super.applyTransformation(interpolatedTime, t);
                // interpolatedTime from ElasticInterpolator is used directly as both scale
                // factors, so the panel's size follows the interpolator's curve over 800 ms.
                mTop.setScaleX(interpolatedTime);
                mTop.setScaleY(interpolatedTime);
            }
        };
        animation.setInterpolator(new ElasticInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animBuJi();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animation.setDuration(800);
        mTop.startAnimation(animation);
    }

    private void animBuJi() {
        // This animation transforms nothing; it serves only as a 500 ms timer whose repeats drive
        // the frame swap.
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
            }
        };
        a.setDuration(500);
        a.setRepeatCount(Animation.INFINITE);
        a.setRepeatMode(Animation.RESTART);
        a.setAnimationListener(new Animation.AnimationListener() {

            boolean showFirstImage = true;

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Each repeat flips the flag and shows the matching frame, so the image changes
                // every 500 ms for as long as the animation runs.
                showFirstImage = !showFirstImage;
                mImage.setImageResource(showFirstImage ? mId[0] : mId[1]);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        mImage.startAnimation(a);
    }

    public void setCancel(String time) {
        // An empty or null time hides the cancel label and leaves mWord[0] and mCancel unchanged.
        if (TextUtils.isEmpty(time)) {
            mCancelTV.setVisibility(View.GONE);
        } else {
            // For a non-empty time, the label is the cancel string followed by the time, and the
            // waiting text is the working string, then the time, then an ellipsis.
            mCancelTV.setText(GalleryActionUtils.getStringRes(R.string.cancel) + time);
            mWord[0] = GalleryActionUtils.getStringRes(R.string.is_hard_working) + time + "...";
            mCancel = time;
        }
        mWording.setText(mWord[0]);
    }

    public void setCancelListener(CancelListener cancelListener) {
        mOnCancelListener = cancelListener;
        // Registering the dialog's OnCancelListener too means a cancel through the dialog's own
        // path, such as the back key, reports the same value as the cancel label.
        this.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mOnCancelListener != null) {
                    mOnCancelListener.onCancel4(mCancel);
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // Waiting for the first pre-draw ensures the panel has been measured before its size is
        // read and the animation starts.
        mImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself on its first call, so later draws don't start the
                // animation again.
                mImage.getViewTreeObserver().removeOnPreDrawListener(this);
                mWidth = mTop.getMeasuredWidth();
                mHeight = mTop.getMeasuredHeight();
                // anim runs 50 ms later on the dialog's handler rather than inside the pre-draw
                // callback.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        anim();
                    }
                }, 50);
                // Returning true lets the current draw go ahead.
                return true;
            }
        });
    }
}
