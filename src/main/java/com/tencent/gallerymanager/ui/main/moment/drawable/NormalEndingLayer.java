/*
 * Provides the default cloud-album ending layer, which shows only a logo that fades in.
 * NormalEndingLayer owns one NormalEndingViewDrawable, built from the app-wide context and a size
 * level. Each overridden EndingLayer method (listener, update, effect, release and timing)
 * forwards to that drawable and does nothing when it is null. The nested drawable inflates the
 * logo layout and sets its opacity from playback progress.
 */
package com.tencent.gallerymanager.ui.main.moment.drawable;

import android.content.Context;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.moment.MomentStateListener;
import com.tencent.gallerymanager.ui.main.moment.MomentSizeHelper;
import com.tencent.gallerymanager.ui.main.moment.effect.MomentEffect;
import common.foundation.platform.app.base.context.AppContextHolder;

/**
 * 云相册缺省结尾页
 * <p>
 */
public class NormalEndingLayer implements EndingLayer {

    private EndingDrawable drawable;

    public NormalEndingLayer(int level) {
        // The field is private and assigned only here, so every forwarding method below targets
        // this one instance.
        drawable = new NormalEndingViewDrawable(AppContextHolder.context, level);
    }

    @Override
    public void setStateListener(MomentStateListener listener) {
        if (null != drawable) {
            drawable.setStateListener(listener);
        }
    }

    @Override
    public void update(int time) {
        if (null != drawable) {
            drawable.update(time);
        }
    }

    @Override
    public void applyEffect(int time, MomentEffect momentEffect) {
        if (null != drawable) {
            drawable.applyEffect(time, momentEffect);
        }
    }

    @Override
    public void release() {
        if (null != drawable) {
            drawable.release();
        }
    }

    @Override
    public void setTime(int startTime, int duration) {
        if (null != drawable) {
            drawable.setTime(startTime, duration);
        }
    }

    public static class NormalEndingViewDrawable extends ViewDrawable {
        private View rootView;
        private int level;

        public NormalEndingViewDrawable(Context context, int level) {
            // Starts from a unit rectangle, then replaces the target size with a copy of the
            // level's rect from MomentSizeHelper.
            super(context, new RectF(0, 0, 1, 1), level);
            this.level = level;
            RectF size = new RectF(MomentSizeHelper.getTargetRect(level));
            setTargetSize(new RectF(size));
        }

        @Override
        protected void initView() {
            LayoutInflater.from(info.context).inflate(R.layout.moment_ending_logo, this);
            rootView = findViewById(R.id.moment_ending_log_root);
        }

        @Override
        protected void onTimeUpdate(int posInTime) {
            float p = getProgress(posInTime);
            // 前 40% 进度淡入
            float alpha = p < 0.4 ? p * 2.5f : 1f;
            // For example p = 0.1 gives alpha 0.25.
            rootView.setAlpha(alpha);
        }
    }
}
