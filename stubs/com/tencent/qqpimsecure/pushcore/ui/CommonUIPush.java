// Stand-in for the push core's top banner (com.tencent.qqpimsecure.pushcore.ui.CommonUIPush): layout_window_pt2b shown as
// an overlay window (or an in-app toast window) for a set duration.
package com.tencent.qqpimsecure.pushcore.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.push.ipc.Ids;
import app.push.ipc.Layouts;

public abstract class CommonUIPush extends FloatWindowPush {
    protected View mContentView;
    protected ImageView mLeftImageView;
    protected TextView mTitleView;
    protected TextView mSubTitleView;
    protected TextView mButton;
    protected ViewGroup mRightContainer;
    private int mDuration = 5000;
    private View mShownView;
    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            dismissView(false);
        }
    };

    protected void setDuration(int duration) {
        mDuration = duration;
    }

    /** The banner view; a subclass fills it after calling super, or returns null to show nothing. */
    protected View getView() {
        mContentView = LayoutInflater.from(mContext).inflate(Layouts.layout_window_pt2b, null);
        mLeftImageView = mContentView.findViewById(Ids.left_img);
        mTitleView = mContentView.findViewById(Ids.title);
        mSubTitleView = mContentView.findViewById(Ids.content);
        mButton = mContentView.findViewById(Ids.right_button);
        mRightContainer = mContentView.findViewById(Ids.right_container);
        return mContentView;
    }

    @Override
    protected void doOnCreate() {
        View view = getView();
        if (view == null || !(mPushBundle.getFloatWindowUsability() || mPushBundle.getTypeToastUsability())) {
            onFailed();
            return;
        }
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                mPushBundle.getFloatWindowUsability() && Build.VERSION.SDK_INT >= 26
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_TOAST,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.TOP;
        try {
            windowManager().addView(view, lp);
        } catch (Throwable e) {
            onFailed();
            return;
        }
        mShownView = view;
        onPushShow();
        mMainHandler.postDelayed(mTimeout, mDuration);
    }

    private WindowManager windowManager() {
        return (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
    }

    /** Removes the banner; byUser reports a close, otherwise a dismiss. */
    protected void dismissView(boolean byUser) {
        mMainHandler.removeCallbacks(mTimeout);
        if (mShownView == null) {
            return;
        }
        try {
            windowManager().removeView(mShownView);
        } catch (Throwable ignored) {
        }
        mShownView = null;
        if (byUser) {
            if (getCurrentStep() != STEP_CLICKED) {
                onPushClose();
            }
        } else {
            onPushDismiss();
        }
    }

    @Override
    public void onPushClear() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                dismissView(false);
            }
        });
    }
}
