package com.tencent.gallerymanager.ui.components.transition.helper;

import android.app.Activity;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.tencent.gallerymanager.R;

/**
 * Opens and closes an overlay screen: attach fades the screen's content in, dismiss closes the
 * screen with a fade out.
 */
public class TransitionHelper {
    private TransitionHelper() {
    }

    /** layoutId is the layout the screen has just set as its content. */
    public static void attach(Activity activity, int layoutId) {
        View content = activity.findViewById(android.R.id.content);
        if (content != null) {
            content.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.activity_fade_in));
        }
    }

    public static void dismiss(Activity activity) {
        activity.finish();
        activity.overridePendingTransition(0, R.anim.activity_exit_fade_out);
    }

    /** Closes the screen onto a view of width x height (the grid's photo): the content shrinks to that size while it fades out. */
    public static void finishWithSize(Activity activity, int width, int height) {
        View content = activity.findViewById(android.R.id.content);
        if (content != null && content.getWidth() > 0 && content.getHeight() > 0 && width > 0 && height > 0) {
            content.setPivotX(content.getWidth() / 2f);
            content.setPivotY(content.getHeight() / 2f);
            content.setScaleX((float) width / content.getWidth());
            content.setScaleY((float) height / content.getHeight());
        }
        dismiss(activity);
    }
}
