package com.tencent.gallerymanager.ui.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.gallerymanager.R;

/**
 * Shows the removal of location info from the pictures as a short progress animation. The
 * caller's listener hears its start and end (or cancel, when the dialog is cancelled); the dialog
 * closes itself at the end.
 */
public class DesensitisationAnimDialog extends Dialog {

    private static final long DURATION = 1500L;

    private final ValueAnimator animator = ValueAnimator.ofInt(0, 100);
    private final Animator.AnimatorListener listener;

    public DesensitisationAnimDialog(Context context, Animator.AnimatorListener listener) {
        super(context);
        this.listener = listener;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        final ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        TextView text = new TextView(context);
        text.setText(R.string.desensitizing);
        content.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        content.addView(text);
        setContentView(content);

        animator.setDuration(DURATION);
        animator.addUpdateListener(animation -> progressBar.setProgress((Integer) animation.getAnimatedValue()));
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (isShowing()) {
                    dismiss();
                }
            }
        });
        setOnShowListener(dialog -> animator.start());
    }

    /**
     * The caller hears only the cancel, not the end that the animator reports after it.
     */
    @Override
    public void cancel() {
        if (listener != null && animator.isStarted()) {
            animator.removeListener(listener);
            listener.onAnimationCancel(animator);
        }
        animator.cancel();
        super.cancel();
    }
}
