/*
 * Builds the cloud-album ending page that shows a user's personalized signature together with a
 * video clip that plays once. UserSignEndingLayer owns a UserSignEndingViewDrawable for the fading
 * signature text and a VideoEndingLayer. Each overridden method passes the call to both, the
 * drawable first, except release, which releases the video first. setTime also records the timing
 * in its own fields. The signature can be read back or replaced after construction; replacing it
 * re-measures the text and refreshes the drawable.
 */
package com.tencent.gallerymanager.ui.main.moment.drawable;

import android.content.Context;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.moment.MomentSizeHelper;
import com.tencent.gallerymanager.ui.main.moment.MomentStateListener;
import com.tencent.gallerymanager.ui.main.moment.cloud.CloudLayoutHelper;
import com.tencent.gallerymanager.ui.main.moment.effect.MomentEffect;
import com.tencent.gallerymanager.ui.main.moment.view.FixTextView;
import common.foundation.platform.app.base.context.AppContextHolder;

/**
 * 云相册用户个性签名结尾页
 * <p>
 */
public class UserSignEndingLayer implements EndingLayer {

    /**
     * Hold the last start time and duration given to setTime.
     */
    int startTime;
    int duration;
    private UserSignEndingViewDrawable signDrawable;
    private VideoEndingLayer videoLayer;

    public UserSignEndingLayer(String sign, int level) {
        signDrawable = new UserSignEndingViewDrawable(AppContextHolder.context, level, sign);
        // Level 0 places the video in one fixed rectangle and any other level in another;
        // CloudLayoutHelper.adjustRect then adapts the chosen rect to the level.
        RectF videoSize = level == 0 ? new RectF(364, 877, 724, 960) : new RectF(744, 437, 1184, 540);
        videoLayer = new VideoEndingLayer("asset://director_V.mp4", CloudLayoutHelper.adjustRect(videoSize, level), 0);
        // Plays the clip once instead of looping.
        videoLayer.setLoop(false);
    }

    public String getSign() {
        // Reads the nested drawable's private field directly, which is allowed because that class
        // is nested in this one.
        return signDrawable.sign;
    }

    /**
     * Forwards to setSign, which uses the inflated text view, so initView must have run first.
     */
    public void setSign2(String sign) {
        signDrawable.setSign(sign);
    }

    @Override
    public void setStateListener(MomentStateListener listener) {
        if (null != signDrawable) {
            signDrawable.setStateListener(listener);
        }
        if (null != videoLayer) {
            videoLayer.setStateListener(listener);
        }
    }

    @Override
    public void update(int time) {
        if (null != signDrawable) {
            signDrawable.update(time);
        }
        if (null != videoLayer) {
            videoLayer.update(time);
        }
    }

    @Override
    public void applyEffect(int time, MomentEffect momentEffect) {
        if (null != signDrawable) {
            signDrawable.applyEffect(time, momentEffect);
        }
        if (null != videoLayer) {
            videoLayer.applyEffect(time, momentEffect);
        }
    }

    @Override
    public void release() {
        if (null != videoLayer) {
            videoLayer.release();
        }
        if (null != signDrawable) {
            signDrawable.release();
        }
    }

    @Override
    public void setTime(int startTime, int duration) {
        this.startTime = startTime;
        this.duration = duration;
        if (null != signDrawable) {
            signDrawable.setTime(startTime, duration);
        }
        if (null != videoLayer) {
            videoLayer.setTime(startTime, duration);
        }
    }

    public static class UserSignEndingViewDrawable extends ViewDrawable {
        private View rootView;
        private FixTextView signText;
        private int level;
        private String sign;

        public UserSignEndingViewDrawable(Context context, int level, String sign) {
            super(context, new RectF(0, 0, 1, 1), level);
            this.level = level;
            this.sign = sign;
            RectF size = new RectF(MomentSizeHelper.getTargetRect(level));
            setTargetSize(new RectF(size));
        }

        @Override
        protected void initView() {
            LayoutInflater.from(info.context).inflate(R.layout.moment_ending_sign, this);
            rootView = findViewById(R.id.moment_ending_log_root);
            signText = (FixTextView) findViewById(R.id.tv_sign);
            signText.setText(sign);
            if (0 == level) {
                signText.setTextSize(18);
            } else {
                signText.setTextSize(22);
            }
            int size = (int) signText.getPaint().measureText(sign);
            // Adds 20 to the measured width only for signatures of six characters or fewer. A
            // 5-character sign measuring 60 gets 80, while a 7-character one keeps its measured
            // width.
            signText.getLayoutParams().width = size + (sign.length() > 6 ? 0 : 20);
            signText.adjustText();
        }

        protected void setSign(String sign) {
            this.sign = sign;
            signText.setText(sign);
            if (0 == level) {
                signText.setTextSize(18);
            } else {
                signText.setTextSize(22);
            }
            // Repeats initView's sizing rules for the new text, then requests a new layout and
            // calls refresh.
            int size = (int) signText.getPaint().measureText(this.sign);
            signText.getLayoutParams().width = size + (this.sign.length() > 6 ? 0 : 20);
            signText.adjustText();
            signText.requestLayout();
            refresh();
        }

        @Override
        protected void onTimeUpdate(int posInTime) {
            float p = getProgress(posInTime);
            // 前 40% 进度淡入
            float alpha = p < 0.4 ? p * 2.5f : 1f;
            // Example: p = 0.3 gives alpha 0.75, and opacity is full from p = 0.4.
            rootView.setAlpha(alpha);
        }
    }
}
